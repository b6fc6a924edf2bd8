/*
 * Exercises TradeApi and the TradeProxy singleton against a trade back end that is started with a
 * known password for ACCOUNT. setUp resets the app host, starts the back end and re-initialises
 * the proxy, and tearDown releases it, so every test starts with no connection and no login. Calls
 * go through await, which blocks for a single value and returns a TradeException instead of
 * throwing it, so tests can assert on errorCode. waitUntil polls proxy state while the connection
 * drops or comes back.
 */
package com.dx168.trade;

import android.content.Context;

import com.belromex.library.provider.ServerDomain;
import com.dx168.efsmobile.AppHost;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.LoginResult;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.e.MarketStatusType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The trade library against the local trade server: waiting for auth, re-login after a dropped
 * connection, an expired token and a server that is down, each reaching the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradeApiTest {
    static final String ACCOUNT = "111111";
    static final String PASSWORD = "TRADE_PASSWORD";

    private Context app;
    private TradeProxy proxy;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // The back end accepts PASSWORD for ACCOUNT; any other password is refused.
        backend.Backend.start().trading.setPassword(ACCOUNT, PASSWORD);
        app = AppHost.app();
        proxy = TradeProxy.getInstance();
        // Releasing before initProxy clears whatever an earlier test left in the singleton.
        proxy.release();
        proxy.initProxy(app, false);
    }

    @After
    public void tearDown() {
        proxy.release();
    }

    /** The one value of the call, or the TradeException it ended in. */
    static Object await(Observable<?> call) {
        try {
            // single() needs exactly one emission; a call that finishes with none or several fails
            // here. Exceptions other than TradeException, such as the 30 second timeout, propagate
            // and fail the test.
            return call.timeout(30, TimeUnit.SECONDS).toBlocking().single();
        } catch (TradeException e) {
            return e;
        }
    }

    static LoginResult login(String password) {
        Parameter.LoginParamter paramter = new Parameter.LoginParamter();
        paramter.traderId = ACCOUNT;
        paramter.tradePassword = password;
        return (LoginResult) await(TradeApi.login(paramter));
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails with "timed out" once 10000 ms pass without the condition
        // holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void aCallBeforeLoginWaitsForAuthAndRunsAfterIt() throws Exception {
        // Before connect, a call fails at once with SOCKET_CLOSED rather than waiting.
        assertEquals(ErrorCode.SOCKET_CLOSED, ((TradeException) await(TradeApi.getFund())).errorCode);

        proxy.connect();
        waitUntil(() -> proxy.isConnected());
        // Once connected but not logged in, the call is held; the future stays open until a login
        // succeeds.
        Future<Fund> fund = TradeApi.getFund().toBlocking().toFuture();

        LoginResult refused = login("wrong");
        assertEquals(13, refused.state);
        assertEquals("交易密码错误", refused.msg);
        // The pause gives a wrong completion time to show, so the two assertions below prove the
        // refused login neither logs in nor releases the held call.
        Thread.sleep(300);
        assertFalse(proxy.isLogin());
        assertFalse(fund.isDone());

        LoginResult result = login(PASSWORD);
        assertTrue(result.isSuccess());
        assertEquals(ACCOUNT, TradeHelper.getLoginAccount(app));
        assertEquals(result.token, TradeHelper.getLoginToken(app));
        // The held fund call completes only after the good login, within 10 seconds.
        assertTrue(fund.get(10, TimeUnit.SECONDS).balanceMoney > 0);
        // 41001 is above 32767: its reply is matched only if the header is read unsigned
        assertEquals(MarketStatusType.STATUS_OPEN, ((MarketStatus) await(TradeApi.getMarketStatus())).status);
    }

    @Test
    public void aForcedInitHandlesTheLoginReplyToo() {
        proxy.release();
        // The third argument forces the init; the login reply must still set the proxy to logged
        // in.
        proxy.initProxy(app, false, true);
        assertTrue(login(PASSWORD).isSuccess());
        assertTrue(proxy.isLogin());
    }

    @Test
    public void reLoginRunsWhenADroppedConnectionIsConnectedAgain() throws Exception {
        assertTrue(login(PASSWORD).isSuccess());
        // The requests that follow a login go out first: one still unsent at the drop would connect again.
        await(TradeApi.getFund());
        // Dropping the connection on the server side must clear both the connected and the login
        // state in the proxy.
        backend.Backend.start().trading.dropConnections();
        waitUntil(() -> !proxy.isConnected());
        assertFalse(proxy.isLogin());

        proxy.connect();
        // Connecting again logs in by itself, with no login call from the test.
        waitUntil(() -> proxy.isLogin());
        assertTrue(((Fund) await(TradeApi.getFund())).isSuccess());
    }

    @Test
    public void anExpiredTokenOrADownServerEndsInTheCallersError() throws Exception {
        assertTrue(login(PASSWORD).isSuccess());
        TradeHelper.saveLoginToken(app, "expired");
        // A call sent with the bad token ends in TOKEN_IS_EXPIRED, and TradeHelper then flags the
        // token as expired and asks for a new login.
        assertEquals(ErrorCode.TOKEN_IS_EXPIRED, ((TradeException) await(TradeApi.getFund())).errorCode);
        assertTrue(TradeHelper.isTokenExpired(app));
        assertTrue(TradeHelper.isShouldGoToLogin(app));

        proxy.disconnect();
        waitUntil(() -> !proxy.isConnected());
        int closedPort;
        // Port 0 makes the system pick a free port; closing the socket leaves nothing listening
        // there, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        proxy.setServer(ServerDomain.getHost(), closedPort);
        assertEquals(ErrorCode.SOCKET_CLOSED, ((TradeException) await(TradeApi.getFund())).errorCode);
        Parameter.LoginParamter paramter = new Parameter.LoginParamter();
        paramter.traderId = ACCOUNT;
        paramter.tradePassword = PASSWORD;
        // The login call fails the same way, with SOCKET_CLOSED, instead of hanging.
        assertEquals(ErrorCode.SOCKET_CLOSED, ((TradeException) await(TradeApi.login(paramter))).errorCode);
    }

    @Test
    public void aTradeSubscriberGetsEveryErrorAsATradeException() {
        final TradeException[] error = new TradeException[1];
        // Observable.error emits on subscribe, so error[0] is already set when the assertion runs.
        // A plain IllegalStateException arrives wrapped as a TradeException with ErrorCode.OTHER.
        Observable.<Fund>error(new IllegalStateException("parse")).subscribe(new TradeSubscriber<Fund>() {
            @Override
            public void onError(TradeException e) {
                error[0] = e;
            }

            @Override
            public void onNext(Fund fund) {
            }
        });
        assertEquals(ErrorCode.OTHER, error[0].errorCode);
    }
}
