/*
 * Runs the SocketConnection client against a ServerSocket on a free loopback port and plays the
 * server side by hand: read and write use the same framing as Frame.toBytes, a 4-byte big-endian
 * length followed by UTF-8 text. The listeners set up in setUp push received packets, failed
 * packets and connection events into blocking queues, so the test thread can wait on the client's
 * background work with timeouts. Frame and Factory supply the client's packets, whose id and flags
 * decide heartbeat, auth, waiting and fragment handling. tearDown releases the connection before
 * it closes the server.
 */
package com.nortevio.socketConnection.network;

import com.dx168.efsmobile.AppHost;
import com.nortevio.socketConnection.listener.ConnectionListener;
import com.nortevio.socketConnection.listener.PacketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The socket client the trade library builds on, against a server made here. A frame is a
 * 4-byte length and "id;flags;body" (flags: a auth, w waits for auth, n more fragments follow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocketConnectionTest {
    private ServerSocket server;
    private final SocketConnection connection = new SocketConnection();
    /**
     * These queues are filled from the client's threads and are read only with poll, so a missing
     * event fails the test instead of hanging it.
     */
    private final BlockingQueue<Packet> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Packet> failed = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        AppHost.reset();
        // Port 0 lets the system pick a free port; with a backlog of 1, the client's connect can
        // finish before accept is called.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        connection.setServer("127.0.0.1", server.getLocalPort());
        connection.setFactory(new Factory());
        // With auto auth on, the factory's auth packet is the first frame the server reads.
        connection.setIsAutoAuth(true);
        connection.setSendTimeout(5000);
        connection.addPacketListener(new PacketListener() {
            public boolean shouldProcess(Packet packet) {
                return true;
            }

            public void processReceiverPacket(Packet packet, SocketConnection c) {
                received.add(packet);
            }

            public void processSendFailPacket(Packet packet, SocketConnection c) {
                failed.add(packet);
            }
        });
        connection.addConnectionListener(new ConnectionListener() {
            public void connected(SocketConnection c) {
                events.add("connected");
            }

            public void connectionClosed() {
                events.add("closed");
            }

            public void connectionError(Exception e) {
                events.add("error");
            }

            public void reconnectingIn(int seconds) {
            }
        });
    }

    @After
    public void tearDown() throws IOException {
        connection.release();
        server.close();
    }

    @Test
    public void authGoesFirstHeldPacketsFollowAuthAndFragmentsAreJoined() throws Exception {
        assertTrue(connection.connect(false));
        Socket peer = server.accept();
        connection.sendPacket(new Frame("1;w;order"));
        // The auth frame arrives first even though the order was sent before it.
        assertEquals("auth;a;", read(peer));
        write(peer, "auth;;ok");
        assertEquals("ok", received.poll(5, TimeUnit.SECONDS).getBody());
        Thread.sleep(300);
        // After 300 ms nothing more has arrived: the "w" packet stays held even after the auth
        // reply is delivered.
        assertEquals(0, peer.getInputStream().available());
        // Setting authed releases the held packet, which arrives next.
        connection.setAuthed(true);
        assertEquals("1;w;order", read(peer));
        write(peer, "1;n;hel");
        // The "n" flag marks a fragment; the two bodies are joined into one packet, "hel" + "lo" =
        // "hello".
        write(peer, "1;;lo");
        Packet reply = received.poll(5, TimeUnit.SECONDS);
        assertEquals("hello", reply.getBody());
        assertEquals(null, failed.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unansweredPacketsExpireAndADropFailsTheRest() throws Exception {
        assertTrue(connection.connect(false));
        Socket peer = server.accept();
        read(peer);
        write(peer, "auth;;ok");
        received.poll(5, TimeUnit.SECONDS);
        connection.setAuthed(true);
        // With 300 ms and no answer from the server, the packet is reported as failed and marked
        // expired.
        connection.setSendTimeout(300);
        Frame slow = new Frame("2;;x");
        connection.sendPacket(slow);
        assertEquals("2;;x", read(peer));
        assertEquals(slow, failed.poll(5, TimeUnit.SECONDS));
        assertTrue(slow.isExpired());

        // A 60 s timeout rules out expiry, so the failure below can only come from the dropped
        // connection.
        connection.setSendTimeout(60000);
        Frame lost = new Frame("3;;y");
        connection.sendPacket(lost);
        assertEquals("3;;y", read(peer));
        // Closing the server side fails the pending packet without marking it expired, leaves the
        // client disconnected, and reports error and then closed.
        peer.close();
        assertEquals(lost, failed.poll(5, TimeUnit.SECONDS));
        assertFalse(lost.isExpired());
        assertFalse(connection.isConnected());
        // "connected" was queued during connect, so it can be polled without waiting.
        assertEquals("connected", events.poll());
        assertEquals("error", events.poll(5, TimeUnit.SECONDS));
        assertEquals("closed", events.poll(5, TimeUnit.SECONDS));
    }

    private static String read(Socket peer) throws IOException {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // readFully blocks until the whole frame announced by the length is in.
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return new String(frame, StandardCharsets.UTF_8);
    }

    private static void write(Socket peer, String frame) throws IOException {
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        byte[] bytes = frame.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    private static class Frame extends Packet {
        final String id;
        final String flags;
        String body;

        Frame(String frame) {
            // A limit of 3 keeps any further ';' inside the body.
            String[] parts = frame.split(";", 3);
            id = parts[0];
            flags = parts[1];
            body = parts[2];
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public byte[] toBytes() {
            byte[] bytes = (id + ";" + flags + ";" + body).getBytes(StandardCharsets.UTF_8);
            // The length prefix makes these bytes the same frame that read on the server side
            // expects.
            return new Buffer().writeInt(bytes.length).write(bytes).readByteArray();
        }

        public String getPacketId() {
            return id;
        }

        public boolean isHeartBeatPacket() {
            return id.equals("hb");
        }

        public boolean isAuthPacket() {
            return flags.contains("a");
        }

        public boolean isShouldWaitAuth() {
            return flags.contains("w");
        }

        public boolean hasNextSubPacket() {
            return flags.contains("n");
        }
    }

    private static class Factory implements PacketFactory {
        public Packet getHeartBeat() {
            return new Frame("hb;;");
        }

        public Packet buildPacket(BufferedSource source) throws IOException {
            // The inverse of toBytes: it reads the 4-byte length, then that many bytes as UTF-8.
            return new Frame(source.readUtf8(source.readInt()));
        }

        public Packet getAuthPacket() {
            return new Frame("auth;a;");
        }
    }
}
