/*
 * Singleton that owns the trade socket connection and the TradeHandler that pairs requests with
 * their replies. initProxy configures the connection (timeouts, resend count, packet factory,
 * server address) and registers two packet listeners. One handles login results and persists
 * credentials; the other forwards every non-heartbeat packet or send failure to TradeHandler.
 * sendRequest sends directly when connected, and for login-type commands connects on a background
 * thread first. Every other command fails at once with SOCKET_CLOSED. initProxy must run before
 * anything that uses the stored context.
 */
package com.dx168.trade;

import android.content.Context;
import android.util.Log;

import com.belromex.library.provider.ServerDomain;
import com.nortevio.socketConnection.listener.ConnectionListener;
import com.nortevio.socketConnection.listener.PacketListener;
import com.nortevio.socketConnection.network.Packet;
import com.nortevio.socketConnection.network.SocketConnection;
import com.dx168.trade.listener.LoginListener;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.LoginResult;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.StatusCode;
import com.dx168.trade.model.TradeConfig;
import com.dx168.trade.network.Command;
import com.dx168.trade.network.TradePacket;
import com.dx168.trade.network.TradePacketFactory;
import com.dx168.trade.network.TradeSocketConnection;

public class TradeProxy {
    /**
     * Send timeout in milliseconds, passed to setSendTimeout during init.
     */
    public static final int TIME_OUT = 20000;
    private static final String TAG = "TradeProxy";
    private static volatile TradeProxy tradeProxy;
    private TradeHandler tradeHandler;
    private TradeSocketConnection socketConnection;
    /**
     * Guards the one-time setup in the two-argument initProxy. release resets it so that init can
     * run again.
     */
    private boolean isInit;
    private boolean isDebug = false;
    private LoginListener loginListener;
    private Context context;
    private PacketListener packetListener;
    /**
     * Read by the login listener after a successful manual login and saved as the login account;
     * stays null if never assigned.
     */
    String loginAccount;

    private TradeProxy() {
        isInit = false;
        socketConnection = new TradeSocketConnection();
        tradeHandler = new TradeHandler(socketConnection);
    }

    public boolean isDebug() {
        return isDebug;
    }

    private String getHost() {
        return ServerDomain.getHost();
    }

    private int getPort() {
        return ServerDomain.TRADE_PORT;
    }

    void post(java.lang.Runnable runnable) {
        // Runs the task synchronously on the calling thread; no thread switch happens here.
        runnable.run();
    }

    public static TradeProxy getInstance() {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to other threads.
        if (tradeProxy == null) {
            synchronized (TradeProxy.class) {
                if (tradeProxy == null) {
                    tradeProxy = new TradeProxy();
                }
            }
        }
        return tradeProxy;
    }

    /**
     * 初始化交易Proxy
     */
    public synchronized void initProxy(Context context, boolean isDebug) {
        // Calls after the first only log, so a new context or debug flag is ignored until release
        // clears isInit.
        if (!isInit) {
            isInit = true;
            this.isDebug = isDebug;
            this.context = context;
            socketConnection.setConnectTimeout(5000);//5 seconds
            socketConnection.setIsAutoAuth(true);
            socketConnection.setIsAutoReconnect(false);
            socketConnection.setSendTimeout(TIME_OUT);//20seconds
            socketConnection.setResendTimes(3);//resend 3 times
            socketConnection.setFactory(new TradePacketFactory(context));
            socketConnection.setServer(getHost(), getPort());
            initListener();
            Log.i(TAG, "--TradeProxy init");
        } else {
            Log.i(TAG, "--TradeProxy already init");
        }
    }

    /**
     * Reapplies every setting unconditionally; forceInit itself is not read.
     */
    public synchronized void initProxy(Context context, boolean isDebug, boolean forceInit) {
        this.isDebug = isDebug;
        this.context = context;

        socketConnection.setConnectTimeout(5000);//5 seconds
        socketConnection.setIsAutoAuth(true);
        socketConnection.setIsAutoReconnect(false);
        socketConnection.setSendTimeout(TIME_OUT);//20seconds
        socketConnection.setResendTimes(3);//resend 3 times
        socketConnection.setFactory(new TradePacketFactory(context));
        socketConnection.setServer(getHost(), getPort());
        isInit = true;
        initListener();
    }


    private void initListener() {
        // Each listener is created at most once per instance, but addPacketListener is called on
        // every init.
        if (packetListener == null) {
            packetListener = new PacketListener() {
                @Override
                public boolean shouldProcess(Packet responsePacket) {
                    // Heartbeats are filtered out so they never reach TradeHandler lookups.
                    return !responsePacket.isHeartBeatPacket();
                }

                @Override
                public void processReceiverPacket(Packet responsePacket, SocketConnection socketConnection) {
                    if (tradeHandler != null)
                        tradeHandler.response((TradePacket) responsePacket);
                }

                @Override
                public void processSendFailPacket(Packet requestPacket, SocketConnection socketConnection) {
                    if (tradeHandler != null)
                        tradeHandler.responseSendFailed((TradePacket) requestPacket);
                }
            };
        }

        if (loginListener == null) {
            loginListener = new LoginListener() {

                @Override
                public void onFailure() {

                }

                @Override
                public void onProcess(Result result, boolean isAutoLogin) {
                    // Success marks the connection authenticated. Only a manual login saves the
                    // token and account and clears the expired flag; automatic re-auth does not.
                    // Only a failed manual login wipes stored credentials.
                    if (result.state == StatusCode.SUCCESS.getId()) {
                        socketConnection.setAuthed(true);
                        if (!isAutoLogin) {
                            TradeHelper.saveLoginToken(context, ((LoginResult) result).token);
                            TradeHelper.saveLoginAccount(context, loginAccount);
                            saveTokenIsExpired(false);
                        }
                        // Runs after both manual and automatic logins.
                        onLoginSuccess();

                    } else {
                        if (!isAutoLogin) {
                            TradeHelper.clearLoginInfo(context);
                        }
                    }
                }
            };
        }

        addPacketListener(loginListener);
        addPacketListener(packetListener);
    }

    private void onLoginSuccess() {
        //加载市场的状态
        TradeApi.getMarketStatus().subscribe(new TradeSubscriber<MarketStatus>() {
            @Override
            public void onError(TradeException e) {

            }

            @Override
            public void onNext(MarketStatus marketStatus) {

            }
        });

        //读取配置
        TradeApi.getConfig().subscribe(new TradeSubscriber<TradeConfig>() {
            @Override
            public void onError(TradeException e) {

            }

            @Override
            public void onNext(TradeConfig tradeConfig) {
                // The config is stored, in preferences and cache, only when the server reports
                // success.
                if (tradeConfig.isSuccess()) {
                    TradeHelper.setOnlineTradeConfig(context, tradeConfig);
                }
            }
        });
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        if (socketConnection == null)
            return false;

        // Logged in means the login listener has marked the socket authenticated.
        return socketConnection.isAuthed();
    }

    /**
     * 连接交易服务器
     */
    public void connect() {
        connect(false);
    }

    String getLoginAccount() {
        return TradeHelper.getLoginAccount(context);
    }

    String getLoginToken() {
        return TradeHelper.getLoginToken(context);
    }

    void clearLoginToken() {
        TradeHelper.clearLoginToken(context);
    }

    void saveTokenIsExpired(boolean isExpired) {
        TradeHelper.saveTokenIsExpired(context, isExpired);
    }

    public void connect(boolean forceLogin) {
        if (socketConnection == null) {
            Log.i(TAG, "socketConnection is null");
        } else {
            // The connect runs on a fresh thread, so this returns at once and its result is not
            // reported back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socketConnection.connect(forceLogin);
                }
            }).start();
        }
    }

    //断开连接
    public void disconnect() {
        if (socketConnection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socketConnection.disconnect();
                }
            }).start();
        }
    }

    /**
     * 查询是否已连接
     */
    public boolean isConnected() {
        // Reads through the static singleton field rather than this instance.
        if (TradeProxy.tradeProxy.socketConnection == null)
            return false;

        return TradeProxy.tradeProxy.socketConnection.isConnected();
    }

    /**
     * 退出时释放交易Proxy
     */
    public void release() {
        Log.i(TAG, "--trade proxy release");
        socketConnection.release();
        // Clearing isInit lets initProxy configure again; listeners and tradeHandler are kept.
        isInit = false;
    }

    /**
     * 设置交易服务器host和端口
     */
    public void setServer(String host, int port) {
        socketConnection.setServer(host, port);
    }

    void sendRequest(final TradePacket tradePacket, final CallBack callBack) {
        //如果连接成功则发送请求，否则提示失败
        if (isConnected()) {
            tradeHandler.sendPacket(tradePacket, callBack);
        } else if (tradePacket.header.wCmd == Command.LOGIN.getId()
                || tradePacket.header.wCmd == Command.LOGIN_AGAIN.getId()
                || tradePacket.header.wCmd == Command.GET_VARIF_CODE.getId()
                || tradePacket.header.wCmd == Command.RESET_PASSWORD.getId()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // connect(true) blocks this background thread. On success the packet is sent;
                    // on failure the callback gets SOCKET_CLOSED.
                    if (socketConnection.connect(true)) {
                        tradeHandler.sendPacket(tradePacket, callBack);
                    }
                    else {
                        if (callBack != null) {
                            callBack.error(ErrorCode.SOCKET_CLOSED, "请求失败");
                        }
                    }
                }
            }).start();
        } else {
            //当非登录协议未连接时回调请求失败
            if (callBack != null) {
                callBack.error(ErrorCode.SOCKET_CLOSED, "请求失败");
            }
        }

        // Runs after every branch, including the immediate-failure one, so a TradeCallback is
        // always given its packet id.
        if (callBack instanceof TradeCallback) {
            TradeCallback realCallBack = (TradeCallback) callBack;
            realCallBack.setPacketId(tradePacket.getPacketId());
        }
    }

    void removeCallBack(String packetId) {
        if (tradeHandler != null) {
            // After removal, any reply or send failure for that id finds no callback and is
            // ignored.
            tradeHandler.removeCallBack(packetId);
        }
    }

    public void addPacketListener(PacketListener packetListener) {
        socketConnection.addPacketListener(packetListener);
    }

    public void removePacketListener(PacketListener packetListener) {
        socketConnection.removePacketListener(packetListener);
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        socketConnection.addConnectionListener(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        socketConnection.removeConnectionListener(connectionListener);
    }
}
