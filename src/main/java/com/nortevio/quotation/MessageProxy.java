/*
 * Keeps one socket to the quote server and one single-thread executor, on which every category
 * sync and the connect run in submission order. Pushed quotes go through onPush, which resolves
 * the category, stores the snapshot in CategoryHelper and hands subscribed quotes to the listener;
 * sync does the same for the REST snapshots. The subscription lives in the volatile fields sids
 * and listener, each replaced whole, so the reader thread always sees a complete list. connect
 * must be called first: until it sets context, sync and onPush do nothing.
 */
package com.nortevio.quotation;

import android.content.Context;
import android.util.Log;

import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.serverConfig.ServerDomainType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortevio.socketConnection.listener.ConnectionListener;
import com.nortevio.socketConnection.listener.PacketListener;
import com.nortevio.socketConnection.network.Packet;
import com.nortevio.socketConnection.network.PacketFactory;
import com.nortevio.socketConnection.network.SocketConnection;
import com.nortevio.tools.UserHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

/**
 * The quote feed. The category list and the snapshots come by REST
 * (GET quote/categories?timestamp=&token= → {timestamp, categories (absent when the timestamp is
 * current), snapshots}); quotes are pushed over the quote socket, whose frame is a 4-byte
 * big-endian length and a UTF-8 JSON object {cmd, seq, ...}: the client sends
 * {cmd:"subscribe", sids:[...]} (replaces the set), {cmd:"unsubscribe"} and {cmd:"heartbeat"},
 * each answered with the same cmd and seq; the server pushes {cmd:"quote", quote:{...}} and
 * {cmd:"qiankun", qiankun:{...}}.
 * <p>
 * There is one subscription: subscribe replaces the categories and the listener, unsubscribe
 * drops both. The listener is called on the socket's reader thread, not the UI thread.
 */
public class MessageProxy {
    private static final String TAG = "MessageProxy";
    private static final Gson GSON = new Gson();
    private static final MessageProxy instance = new MessageProxy();

    public interface OnQuoteListener {
        void onNewQuote(Quote quote);

        void onQiankun(Qiankun qiankun);
    }

    private final SocketConnection connection = new SocketConnection();
    private final OkHttpClient http = new OkHttpClient();
    /**
     * One daemon thread named after TAG. Being single, it runs syncs and the connect one at a time
     * in the order they were queued, and as a daemon it does not keep the process alive.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile Context context;
    private volatile OnQuoteListener listener;
    /**
     * Starts empty rather than null, so contains and isEmpty work before any subscribe.
     */
    private volatile List<String> sids = Collections.emptyList();

    public static MessageProxy getInstance() {
        return instance;
    }

    private MessageProxy() {
        connection.setFactory(new QuotePacketFactory());
        connection.setIsAutoReconnect(true);
        connection.setConnectTimeout(5000);
        connection.setSendTimeout(10000);
        connection.addPacketListener(new PacketListener() {
            @Override
            public boolean shouldProcess(Packet packet) {
                // Only pushes go to onPush; the answers to subscribe, unsubscribe and heartbeat
                // carry their own cmd and are not handled here.
                String cmd = ((QuotePacket) packet).cmd;
                return "quote".equals(cmd) || "qiankun".equals(cmd);
            }

            @Override
            public void processReceiverPacket(Packet packet, SocketConnection connection) {
                onPush(((QuotePacket) packet).json);
            }

            @Override
            public void processSendFailPacket(Packet packet, SocketConnection connection) {
            }
        });
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(SocketConnection connection) {
                // A list the start could not load (the server was down) comes with the connection.
                syncCategoriesByTimestamp();
                // The subscription is sent again after every connect, reconnects included, so the
                // new socket gets the current sids. With no sids, nothing is sent.
                if (!sids.isEmpty()) {
                    sendSubscription();
                }
            }

            @Override
            public void connectionClosed() {
            }

            @Override
            public void connectionError(Exception e) {
                // Errors are only logged; reconnecting is left to the auto-reconnect set above.
                Log.w(TAG, "quote connection: " + e);
            }

            @Override
            public void reconnectingIn(int seconds) {
            }
        });
    }

    /**
     * Starts the feed: syncs the category list, then connects the quote socket (reconnecting
     * when it drops), so the list doesn't wait for the connect. Called once at the app's start.
     */
    public void connect(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        connection.setServer(ServerDomain.getHost(), ServerDomain.QUOTE_PORT);
        // Both tasks go to the io thread, so the connect task starts only after the sync task has
        // finished.
        syncCategories();
        io.execute(new Runnable() {
            @Override
            public void run() {
                connection.connect(false);
            }
        });
    }

    public void subscribe(List<Category> categories, OnQuoteListener listener) {
        List<String> ids = new ArrayList<>();
        for (Category category : categories) {
            ids.add(category.id);
        }
        // Readers on the socket thread see either the old list or the new one, never a partly
        // built list. For example, subscribe([A, B]) followed by subscribe([C]) sends sids [C] the
        // second time, replacing the set on the server.
        this.sids = Collections.unmodifiableList(ids);
        this.listener = listener;
        // When disconnected nothing is sent now; the connected callback sends the current sids
        // later.
        if (connection.isConnected()) {
            sendSubscription();
        }
    }

    public void unsubscribe() {
        // State is cleared even when disconnected, so the next connect sends no subscription.
        sids = Collections.emptyList();
        listener = null;
        if (connection.isConnected()) {
            connection.sendPacket(QuotePacket.request("unsubscribe"));
        }
    }

    /**
     * Loads the whole category list again (the list depends on the user).
     */
    public void syncCategories() {
        sync(false);
    }

    /**
     * Loads the category list only when the server's list is newer than the one kept.
     */
    public void syncCategoriesByTimestamp() {
        sync(true);
    }

    private void sendSubscription() {
        // request takes the next seq before sids is added. cmd and seq were read when the packet
        // was built, and adding sids does not change them.
        QuotePacket packet = QuotePacket.request("subscribe");
        JsonArray array = new JsonArray();
        for (String sid : sids) {
            array.add(sid);
        }
        packet.json.add("sids", array);
        connection.sendPacket(packet);
    }

    private void sync(final boolean byTimestamp) {
        final Context context = this.context;
        // Before connect there is no context, so there are no preferences or token to use, and the
        // call returns without queuing anything.
        if (context == null) {
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                // Timestamp 0 asks for the whole list; the kept timestamp lets the server leave
                // categories out when the list is current.
                HttpUrl url = HttpUrl.parse(ServerDomain.get(ServerDomainType.MOBILE_SERVICE)).newBuilder()
                        .addPathSegments("quote/categories")
                        .addQueryParameter("timestamp", String.valueOf(byTimestamp ? CategoryHelper.getTimestamp(context) : 0))
                        .addQueryParameter("token", UserHelper.getInstance(context).getToken())
                        .build();
                try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // Without categories, the kept list and timestamp stay as they are and only
                    // the snapshots below are read.
                    if (json.has("categories")) {
                        List<Category> list = new ArrayList<>();
                        for (JsonElement element : json.getAsJsonArray("categories")) {
                            list.add(GSON.fromJson(element, Category.class));
                        }
                        CategoryHelper.update(context, json.get("timestamp").getAsLong(), list);
                    }
                    // Snapshots are resolved against the list just stored, so a quote for a
                    // category not in it is dropped.
                    for (JsonElement element : json.getAsJsonArray("snapshots")) {
                        Quote quote = GSON.fromJson(element, Quote.class);
                        quote.category = CategoryHelper.getCategoryById(context, quote.getSid());
                        if (quote.category != null) {
                            CategoryHelper.putSnapshot(quote);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // A failed request, a bad status or JSON missing a required part such as
                    // snapshots all end here with a log line. The kept list stays unchanged unless
                    // update already ran.
                    Log.w(TAG, "category sync failed: " + e);
                }
            }
        });
    }

    private void onPush(JsonObject json) {
        Context context = this.context;
        // listener is read once into a local, so an unsubscribe on another thread between the
        // check and the call cannot null it midway.
        OnQuoteListener current = listener;
        if (context == null) {
            return;
        }
        if (json.has("quote")) {
            Quote quote = GSON.fromJson(json.get("quote"), Quote.class);
            quote.category = CategoryHelper.getCategoryById(context, quote.getSid());
            if (quote.category == null) {
                return;
            }
            // The snapshot is stored for every known category, whether subscribed or not.
            CategoryHelper.putSnapshot(quote);
            // The sid check limits the listener to the currently subscribed categories, even when
            // a push for another sid arrives.
            if (current != null && sids.contains(quote.getSid())) {
                current.onNewQuote(quote);
            }
        } else if (json.has("qiankun")) {
            Qiankun qiankun = GSON.fromJson(json.get("qiankun"), Qiankun.class);
            // Qiankun pushes are neither checked against the category list nor stored; they are
            // only passed on for subscribed sids.
            if (current != null && sids.contains(qiankun.sid)) {
                current.onQiankun(qiankun);
            }
        }
    }

    /** One frame of the quote socket. */
    private static class QuotePacket extends Packet {
        /**
         * Shared by all requests. incrementAndGet makes the first seq 1 and keeps seqs distinct
         * across threads.
         */
        private static final AtomicInteger SEQUENCE = new AtomicInteger();
        final JsonObject json;
        final String cmd;
        final int seq;
        private String body;

        private QuotePacket(JsonObject json) {
            this.json = json;
            // A frame without cmd gets "" and one without seq gets 0, so shouldProcess and
            // getPacketId never see null.
            this.cmd = json.has("cmd") ? json.get("cmd").getAsString() : "";
            this.seq = json.has("seq") ? json.get("seq").getAsInt() : 0;
        }

        static QuotePacket request(String cmd) {
            JsonObject json = new JsonObject();
            json.addProperty("cmd", cmd);
            json.addProperty("seq", SEQUENCE.incrementAndGet());
            return new QuotePacket(json);
        }

        @Override
        public String getBody() {
            // A body set through setBody takes the place of the JSON text in both getBody and
            // toBytes.
            return body != null ? body : json.toString();
        }

        @Override
        public void setBody(String body) {
            this.body = body;
        }

        @Override
        public byte[] toBytes() {
            // For example, {"cmd":"heartbeat","seq":3} is 27 UTF-8 bytes, so the frame is 00 00 00
            // 1B followed by those 27 bytes, 31 in all. Okio writes the int big-endian.
            byte[] bytes = getBody().getBytes(StandardCharsets.UTF_8);
            Buffer buffer = new Buffer();
            buffer.writeInt(bytes.length);
            buffer.write(bytes);
            return buffer.readByteArray();
        }

        @Override
        public String getPacketId() {
            // Joins cmd and seq, as in "subscribe_5"; the answer carries the same cmd and seq, so
            // it yields the same id.
            return cmd + "_" + seq;
        }

        @Override
        public boolean isHeartBeatPacket() {
            return "heartbeat".equals(cmd);
        }

        @Override
        public boolean isAuthPacket() {
            // There is no auth step: isAuthPacket and isShouldWaitAuth are false and the factory's
            // getAuthPacket is null, so no send waits for a login.
            return false;
        }

        @Override
        public boolean isShouldWaitAuth() {
            return false;
        }

        @Override
        public boolean hasNextSubPacket() {
            return false;
        }
    }

    private static class QuotePacketFactory implements PacketFactory {
        /**
         * 1 << 20 is 1,048,576 bytes, the largest body accepted.
         */
        private static final int MAX_FRAME = 1 << 20;

        @Override
        public Packet getHeartBeat() {
            return QuotePacket.request("heartbeat");
        }

        @Override
        public Packet buildPacket(BufferedSource source) throws IOException {
            int length = source.readInt();
            // The shortest JSON object, "{}", is 2 bytes, so a length below 2 cannot hold a body.
            // A length above the cap is refused before the body is read.
            if (length < 2 || length > MAX_FRAME) {
                throw new IOException("Invalid quote frame length: " + length);
            }
            // Exactly length bytes are read as UTF-8; a body that is not a JSON object makes
            // getAsJsonObject throw.
            return new QuotePacket(JsonParser.parseString(source.readUtf8(length)).getAsJsonObject());
        }

        @Override
        public Packet getAuthPacket() {
            return null;
        }
    }
}
