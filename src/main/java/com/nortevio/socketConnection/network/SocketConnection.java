/*
 * Keeps one TCP session to a configured server and turns it into an asynchronous packet service.
 * Callers set the options, factory and server before connect, then send with sendPacket. pending
 * and pendingTimes track each non-heartbeat packet until its answer arrives on the reader thread,
 * expirePackets times it out, or a drop fails it. A single worker thread runs writes, heartbeats,
 * expiry checks and scheduled reconnects in turn, so a reconnect started inside a write holds the
 * others up. session is the shared handle: it is published only after the socket connects, cleared
 * first on close, and close acts at most once per Session.
 */
package com.nortevio.socketConnection.network;

import android.util.Log;

import com.nortevio.socketConnection.listener.ConnectionListener;
import com.nortevio.socketConnection.listener.PacketListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * A client socket that speaks the protocol of its {@link PacketFactory}.
 * <ul>
 * <li>connect blocks up to the connect timeout; when auto auth is on, the factory's auth packet
 * goes out right after connecting, and packets that must wait for auth are held until
 * setAuthed(true).</li>
 * <li>Packets are written on the connection's worker thread. A failed write is tried again, after
 * a reconnect, up to the resend times; then the packet fails. A packet that gets no answer (a
 * packet with the same id) within the send timeout expires and fails.</li>
 * <li>A heartbeat goes out every {@value #HEARTBEAT_SECONDS} seconds; a connection that reads
 * nothing for three heartbeats is dropped.</li>
 * <li>A reader thread builds packets with the factory, joins fragments and hands each packet to
 * the listeners whose shouldProcess accepts it. Listeners are called on the connection's threads.</li>
 * <li>A dropped connection fails the packets waiting for an answer and, when auto reconnect is
 * on, is connected again after 1, 2, 4 ... 30 seconds.</li>
 * </ul>
 */
public class SocketConnection {
    private static final String TAG = "SocketConnection";
    /**
     * Also sets the read timeout: 3 × 15 = 45 seconds without data drops the connection.
     */
    private static final int HEARTBEAT_SECONDS = 15;
    /**
     * Caps the backoff, so delays run 1, 2, 4, 8, 16, then 30 and stay at 30.
     */
    private static final int MAX_RECONNECT_SECONDS = 30;

    private String host;
    private int port;
    /**
     * Milliseconds, passed to Socket.connect by each connect.
     */
    private int connectTimeout = 10000;
    /**
     * Milliseconds, counted from sendPacket and read on every expiry check, so a change also
     * applies to packets already pending.
     */
    private int sendTimeout = 20000;
    /**
     * Extra writes after a failed one, each after a reconnect; the default 0 means a single write
     * attempt.
     */
    private int resendTimes;
    private boolean isAutoAuth;
    private boolean isAutoReconnect;
    private PacketFactory factory;
    /**
     * Set by callers and by close, and read on the worker in deliver.
     */
    private volatile boolean authed;

    /**
     * Copy-on-write lists let a listener be added or removed, even from inside a callback, while
     * another thread iterates them.
     */
    private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /** Packets sent or held that wait for their answer, by packet id, with the time they were sent. */
    private final Map<String, Long> pendingTimes = new HashMap<>();
    /**
     * Insertion order keeps failAll reporting failures in send order; both maps change only under
     * the pending monitor.
     */
    private final Map<String, Packet> pending = new LinkedHashMap<>();
    /** Packets held until the connection is authenticated, in send order. */
    private final List<Packet> waitingAuth = new ArrayList<>();

    /**
     * Serializes connect, disconnect and reconnect scheduling, and is held across the blocking
     * socket connect.
     */
    private final Object connectLock = new Object();
    private final ScheduledExecutorService worker;
    private volatile Session session;
    /**
     * True from connect until disconnect; reconnects are scheduled and run only while it is true.
     */
    private volatile boolean wantConnected;
    /**
     * The last backoff delay in seconds; 0 after a successful connect.
     */
    private int reconnectSeconds;
    /**
     * The pending automatic reconnect, if any; at most one exists at a time.
     */
    private ScheduledFuture<?> reconnectFuture;
    /** The packet the worker is writing, which a drop during the write must not fail. */
    private volatile Packet delivering;

    public SocketConnection() {
        // One daemon thread, so every task below and every write runs strictly one after another
        // and the thread does not keep the process alive.
        worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG + "-worker");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Checks once a second, so a packet fails between sendTimeout and about sendTimeout + 1 s
        // after sendPacket. A periodic task stops repeating if it throws, which is why fail
        // catches listener exceptions.
        worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                expirePackets();
            }
        }, 1, 1, TimeUnit.SECONDS);
        worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Reads session once. Heartbeats are never put in pending, so they cannot expire
                // or fail, and a failed heartbeat write just drops the session inside
                // Session.write.
                Session current = session;
                if (current != null && factory != null) {
                    current.write(factory.getHeartBeat());
                }
            }
        }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSendTimeout(int sendTimeout) {
        this.sendTimeout = sendTimeout;
    }

    /**
     * Example: resendTimes 2 allows up to three writes, with a reconnect before the second and the
     * third.
     */
    public void setResendTimes(int resendTimes) {
        this.resendTimes = resendTimes;
    }

    public void setIsAutoAuth(boolean isAutoAuth) {
        this.isAutoAuth = isAutoAuth;
    }

    public void setIsAutoReconnect(boolean isAutoReconnect) {
        this.isAutoReconnect = isAutoReconnect;
    }

    public void setFactory(PacketFactory factory) {
        this.factory = factory;
    }

    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean isAuthed() {
        return authed;
    }

    /**
     * Setting true sends the packets that were held for authentication.
     */
    public void setAuthed(boolean authed) {
        this.authed = authed;
        if (authed) {
            // The held packets go out on the worker, in hold order and after writes already
            // queued; deliver checks authed again, so packets are held again if it turned false
            // meanwhile.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    List<Packet> held;
                    synchronized (waitingAuth) {
                        // Copies and clears under the lock, then delivers outside it, because
                        // deliver may add to waitingAuth again.
                        held = new ArrayList<>(waitingAuth);
                        waitingAuth.clear();
                    }
                    for (Packet packet : held) {
                        deliver(packet);
                    }
                }
            });
        }
    }

    public boolean isConnected() {
        // True from a successful socket connect until the start of close.
        return session != null;
    }

    /**
     * Connects and returns true when connected. When already connected it returns true at once,
     * unless force asks for a new connection.
     */
    public boolean connect(boolean force) {
        Session opened;
        synchronized (connectLock) {
            // Set first, so even a failed attempt keeps automatic reconnects going.
            wantConnected = true;
            // An explicit connect replaces any automatic reconnect that is waiting.
            cancelReconnect();
            Session current = session;
            if (current != null) {
                if (!force) {
                    return true;
                }
                // Closing without an error fails the old session's pending packets (all but the
                // one being written) and schedules no reconnect.
                close(current, null);
            }
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), connectTimeout);
                // With no bytes for 45 s, buildPacket throws a SocketTimeoutException, which the
                // reader treats as an error: the connection closes and may reconnect.
                socket.setSoTimeout(HEARTBEAT_SECONDS * 3 * 1000);
                opened = new Session(socket);
            } catch (IOException e) {
                Log.w(TAG, "connect to " + host + ":" + port + " failed: " + e);
                for (ConnectionListener listener : connectionListeners) {
                    listener.connectionError(e);
                }
                // Schedules the next backoff step; inside the reconnect task this works because
                // reconnectFuture was cleared before connect was called.
                scheduleReconnect();
                return false;
            }
            // Reset before the session is published, so packets that must wait for auth are held
            // until setAuthed(true) on this connection.
            authed = false;
            // A successful connect resets the backoff, so the next drop waits 1 s again.
            reconnectSeconds = 0;
            session = opened;
            // The reader starts only after session is set, so an immediate read error closes this
            // session and clears the field.
            opened.startReading();
        }
        // Listeners and the auth send run outside connectLock, so listener code does not hold up
        // connect, disconnect or reconnect scheduling on other threads.
        for (ConnectionListener listener : connectionListeners) {
            listener.connected(this);
        }
        if (isAutoAuth && factory != null) {
            Packet auth = factory.getAuthPacket();
            if (auth != null) {
                // The auth packet goes through sendPacket like any other packet: it is tracked,
                // can expire, and queues behind work already on the worker.
                sendPacket(auth);
            }
        }
        return true;
    }

    /**
     * Closes the connection without reconnecting; the packets waiting for an answer fail.
     */
    public void disconnect() {
        synchronized (connectLock) {
            wantConnected = false;
            cancelReconnect();
            Session current = session;
            if (current != null) {
                close(current, null);
            } else {
                // With no session, the packets sent while unconnected or held for auth still fail.
                failAll();
            }
        }
    }

    /**
     * Disconnects and forgets the listeners.
     */
    public void release() {
        disconnect();
        packetListeners.clear();
        connectionListeners.clear();
    }

    public void sendPacket(final Packet packet) {
        // Heartbeats expect no answer, so they are never tracked.
        if (!packet.isHeartBeatPacket()) {
            // Clearing the flag lets a packet object that timed out be sent again.
            packet.setExpired(false);
            synchronized (pending) {
                // Registered before the worker runs, so an answer or an expiry can match the
                // packet even before it is written. A later packet with the same id replaces this
                // one in both maps.
                pending.put(packet.getPacketId(), packet);
                pendingTimes.put(packet.getPacketId(), System.currentTimeMillis());
            }
        }
        // Writes always happen on the worker, so callers never block on socket I/O or reconnects.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(packet);
            }
        });
    }

    public void addPacketListener(PacketListener listener) {
        // A listener added twice is still called once.
        if (listener != null && !packetListeners.contains(listener)) {
            packetListeners.add(listener);
        }
    }

    public void removePacketListener(PacketListener listener) {
        packetListeners.remove(listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Runs on the worker. */
    private void deliver(Packet packet) {
        // Counts failed writes of this packet.
        int tries = 0;
        while (true) {
            synchronized (pending) {
                // Heartbeats skip this check because they are never in pending. For other packets,
                // an answer also removes the id, so a packet whose 20 s timeout passed while the
                // worker was busy reconnecting is never written.
                if (!packet.isHeartBeatPacket() && !pending.containsKey(packet.getPacketId())) {
                    return; // expired or failed meanwhile
                }
            }
            // A held packet stays in pending, so it can still expire, and fail removes it from
            // waitingAuth.
            if (packet.isShouldWaitAuth() && !authed) {
                synchronized (waitingAuth) {
                    waitingAuth.add(packet);
                }
                return;
            }
            Session current = session;
            // Marks the packet so failAll, run by a drop during this write, leaves it alone and
            // this loop decides whether to retry or fail it.
            delivering = packet;
            // No session counts as a failed write and leads to the reconnect path.
            boolean written = current != null && current.write(packet);
            delivering = null;
            if (written) {
                if (current.closed) {
                    fail(packet, false); // dropped right after the write, while failAll passed it over
                }
                return;
            }
            // connect(false) runs here on the worker and blocks it for up to connectTimeout; if
            // another thread has already reconnected, it returns true at once and the loop writes
            // again.
            if (tries++ >= resendTimes || !connect(false)) {
                fail(packet, false);
                return;
            }
        }
    }

    private void expirePackets() {
        // Collects under the lock and fails outside it, because fail runs listener code and takes
        // the lock itself.
        List<Packet> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (pending) {
            for (Map.Entry<String, Long> entry : pendingTimes.entrySet()) {
                // Example: with sendTimeout 20000, a packet sent at t = 1000 ms fails on the first
                // check after t = 21000 ms.
                if (now - entry.getValue() > sendTimeout) {
                    expired.add(pending.get(entry.getKey()));
                }
            }
        }
        for (Packet packet : expired) {
            fail(packet, true);
        }
    }

    private void fail(Packet packet, boolean expired) {
        synchronized (pending) {
            // Does nothing for a packet already answered, already failed, or whose id now belongs
            // to a different packet, so a packet failed twice is reported once.
            if (pending.get(packet.getPacketId()) != packet) {
                return;
            }
            pending.remove(packet.getPacketId());
            pendingTimes.remove(packet.getPacketId());
        }
        synchronized (waitingAuth) {
            // A held packet that fails is never sent after auth.
            waitingAuth.remove(packet);
        }
        // true only for timeouts from expirePackets; write and connection failures pass false.
        packet.setExpired(expired);
        for (PacketListener listener : packetListeners) {
            // Catching here keeps one throwing listener from skipping the others or killing the
            // reader thread or the worker's periodic tasks.
            try {
                if (listener.shouldProcess(packet)) {
                    listener.processSendFailPacket(packet, this);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "send-fail listener", e);
            }
        }
    }

    private void failAll() {
        List<Packet> all;
        synchronized (pending) {
            // A snapshot, because fail removes entries from pending.
            all = new ArrayList<>(pending.values());
        }
        for (Packet packet : all) {
            // The packet being written is left for deliver to retry or fail.
            if (packet != delivering) {
                fail(packet, false);
            }
        }
    }

    private void received(Packet packet, Map<String, StringBuilder> fragments) {
        String id = packet.getPacketId();
        // Fragments are joined by id in the reader's map, and the packet handed on is the last
        // fragment with the joined body. Example: bodies "ab", "cd" and "ef" give the last
        // fragment the body "abcdef".
        if (packet.hasNextSubPacket()) {
            StringBuilder joined = fragments.get(id);
            if (joined == null) {
                fragments.put(id, joined = new StringBuilder());
            }
            joined.append(packet.getBody());
            return;
        }
        // Removed, so the next reply with this id starts from an empty buffer.
        StringBuilder joined = fragments.remove(id);
        if (joined != null) {
            packet.setBody(joined.append(packet.getBody()).toString());
        }
        // Any complete packet whose id is pending counts as its answer; packets with unknown ids
        // pass straight to the listeners.
        synchronized (pending) {
            pending.remove(id);
            pendingTimes.remove(id);
        }
        for (PacketListener listener : packetListeners) {
            try {
                if (listener.shouldProcess(packet)) {
                    listener.processReceiverPacket(packet, this);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "packet listener", e);
            }
        }
    }

    private void close(Session closing, Exception error) {
        // The reader and the worker may both close the same session; the lock and the closed flag
        // let only the first call through.
        synchronized (closing) {
            if (closing.closed) {
                return;
            }
            // Cleared first: whoever sees the session closed (the worker failing a packet) sees it gone.
            if (session == closing) {
                session = null;
            }
            closing.closed = true;
        }
        // Cleared so packets that must wait for auth are held until the next setAuthed(true).
        authed = false;
        // Closing the socket ends the reader's blocked read. The reader then sees closed, passes
        // no error, and its close call returns at once.
        closing.closeSocket();
        // Pending packets fail with expired false, all except the one being written.
        failAll();
        if (error != null) {
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionError(error);
            }
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosed();
        }
        // Only error closes reconnect; disconnect and a forced connect pass null.
        if (error != null) {
            scheduleReconnect();
        }
    }

    private void scheduleReconnect() {
        // No reconnect unless auto reconnect is on and no disconnect has come since the last
        // connect.
        if (!isAutoReconnect || !wantConnected || worker.isShutdown()) {
            return;
        }
        synchronized (connectLock) {
            // Only one reconnect waits at a time, so further drops neither stack nor shorten the
            // delay.
            if (reconnectFuture != null && !reconnectFuture.isDone()) {
                return;
            }
            // Example: 0 → 1, then 2, 4, 8 and 16, then min(32, 30) = 30, which holds until a
            // successful connect resets it to 0.
            reconnectSeconds = Math.min(Math.max(reconnectSeconds * 2, 1), MAX_RECONNECT_SECONDS);
            for (ConnectionListener listener : connectionListeners) {
                listener.reconnectingIn(reconnectSeconds);
            }
            reconnectFuture = worker.schedule(new Runnable() {
                @Override
                public void run() {
                    // Cleared before connecting because the running task's future is not yet done,
                    // and a failed connect must be able to schedule the next step.
                    reconnectFuture = null;
                    // Skipped if a disconnect came meanwhile or another thread has already
                    // connected.
                    if (wantConnected && session == null) {
                        connect(false);
                    }
                }
            }, reconnectSeconds, TimeUnit.SECONDS);
        }
    }

    private void cancelReconnect() {
        if (reconnectFuture != null) {
            // cancel(false) stops only a reconnect that has not started; one already running
            // finishes.
            reconnectFuture.cancel(false);
            reconnectFuture = null;
        }
    }

    /** One open socket with its reader thread. */
    private class Session {
        final Socket socket;
        final BufferedSink sink;
        final BufferedSource source;
        /**
         * Read without the lock by the reader loop and by deliver on the worker.
         */
        volatile boolean closed;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.sink = Okio.buffer(Okio.sink(socket));
            this.source = Okio.buffer(Okio.source(socket));
        }

        void startReading() {
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fragments belong to this session, so the parts of a reply cut off by a drop
                    // are discarded with it.
                    Map<String, StringBuilder> fragments = new HashMap<>();
                    try {
                        // Checked between packets; a close from another thread usually ends the
                        // loop by closing the socket under a blocked read.
                        while (!closed) {
                            received(factory.buildPacket(source), fragments);
                        }
                    } catch (IOException e) {
                        // After a deliberate close, no error is reported and no reconnect follows;
                        // any other read failure drops the connection and may reconnect.
                        close(Session.this, closed ? null : e);
                    } catch (RuntimeException e) {
                        // received catches listener exceptions, so this comes from the factory or
                        // from joining fragments; it is treated as a connection error.
                        close(Session.this, e);
                    }
                }
            }, TAG + "-reader");
            reader.setDaemon(true);
            reader.start();
        }

        /** Returns false, and drops the connection, when the write fails. */
        boolean write(Packet packet) {
            try {
                // The lock keeps the bytes of two packets from interleaving, and the flush sends
                // each packet at once.
                synchronized (sink) {
                    sink.write(packet.toBytes());
                    sink.flush();
                }
                return true;
            } catch (IOException e) {
                // A write error drops the session with that error: pending packets other than this
                // one fail, listeners hear of it, and a reconnect may be scheduled.
                close(this, e);
                return false;
            }
        }

        void closeSocket() {
            try {
                // The socket is being dropped anyway, so an error while closing it is ignored.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
