/*
 * Runs as an unbound service that owns the TradeProxy connection. onCreate initialises the proxy
 * and registers a connection listener, a market-status listener and an order-change listener.
 * onStartCommand connects when the proxy is down and no fresh login is required, and onDestroy
 * unregisters and releases the proxy. Each listener callback re-posts its news onto the bus
 * through the service's Handler. connectFlag keeps the last reported state, so server-status
 * events are posted only on a change.
 */
package com.dx168.efsmobile.trade;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nortevio.socketConnection.listener.ConnectionListener;
import com.nortevio.socketConnection.network.SocketConnection;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.trade.listener.TradeOrderStatusChangedListener;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.listener.TradeStatusListener;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.StatusCode;

public class TradeService extends Service implements TradeOrderStatusChangedListener.OnOrderChangedListener {

	/**
	 * Created with the service, so it is tied to the main looper, and every bus post from a
	 * listener is routed through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Starts false, so the first connect always posts a connected event, while a close before any
	 * connect posts nothing.
	 */
	private boolean connectFlag = false;
	private TradeOrderStatusChangedListener notificationListener;
	private TradeProxy                      tradeProxy;

	public TradeService() {
	}

	@Override
	public void onOrderChanged(final Event.TradeOrderStatusChanged tradeOrderStatusChanged) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BusProvider.getInstance().post(tradeOrderStatusChanged);
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationListener = new TradeOrderStatusChangedListener(this);

		tradeProxy = TradeProxy.getInstance();
		tradeProxy.initProxy(getApplicationContext(), false);
		tradeProxy.addConnectionListener(connectionListener);
		tradeProxy.addPacketListener(tradeStatusListener);
		tradeProxy.addPacketListener(notificationListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (tradeProxy != null) {
			tradeProxy.initProxy(getApplicationContext(), false);

			// The connection is attempted only when TradeHelper reports that the user need not log
			// in again.
			if (!tradeProxy.isConnected() && isShouldCheckConnect()) {
				tradeProxy.connect();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isShouldCheckConnect() {
		return !TradeHelper.isShouldGoToLogin(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (tradeProxy != null) {
			// The order listener is detached before the proxy is released.
			notificationListener.removeListener();
			tradeProxy.release();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding always throws, so the service can only be started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void reconnectingIn(int seconds) {

		}

		@Override
		public void connectionError(Exception e) {

		}

		@Override
		public void connectionClosed() {
			if (connectFlag) {
				connectFlag = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						BusProvider.getInstance().post(new Event.TradeServeStatusChanged(false));
					}
				});
			}
		}

		@Override
		public void connected(SocketConnection connection) {
            if (!connectFlag) {
                connectFlag = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new Event.TradeServeStatusChanged(true));
                    }
                });
            }
        }
	};

	private TradeStatusListener tradeStatusListener = new TradeStatusListener() {
		@Override
		public void onProcess(final MarketStatus status) {
			// Only statuses whose state equals the SUCCESS id are saved and broadcast, and all
			// others are dropped.
			if (status.state == StatusCode.SUCCESS.getId()) {
				TradeHelper.saveMarketStatus(getApplicationContext(), status);
				handler.post(new Runnable() {
					@Override
					public void run() {
						BusProvider.getInstance().post(new Event.TradeMarketStatusChanged(status));
					}
				});
			}
		}

		@Override
		public void onFailure() {
			
		}
	};
}
