/*
 * The local back end (stubs/): a small working replacement for the servers this app talks to
 * (REST hosts, the quote push server and the trade socket server), which can't be had here.
 * State lives in memory, seeded from stubs/backend/seed.json (read from the repo root, where
 * maven runs). Listens on 127.0.0.1 only.
 * Run alone: see README; tests and the start class call Backend.start().
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Backend {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    public static final int QUOTE_PORT = 18081;
    public static final int TRADE_PORT = 18082;

    private static Backend running;

    public final JsonObject seed;
    public final Rest rest = new Rest();
    public final Agents agents;
    public final Market market;
    public final Charts charts;
    public final Content content;
    public final Users users;
    public final Profile profile;
    public final Trading trading;

    private Backend() throws Exception {
        seed = readSeed();
        agents = new Agents(this);
        market = new Market(this);
        charts = new Charts(this);
        content = new Content(this);
        users = new Users(this);
        profile = new Profile(this);
        trading = new Trading(this);
    }

    private static JsonObject readSeed() throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/backend/seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The back end's own REST address of a path (for the links its answers hold). */
    static String url(String path) {
        return "http://" + HOST + ":" + HTTP_PORT + path;
    }

    /** Starts the back end once per JVM and returns it; later calls return the running one. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                Backend backend = new Backend();
                backend.rest.start(HOST, HTTP_PORT);
                backend.market.start();
                backend.trading.start();
                running = backend;
            } catch (Exception e) {
                throw new IllegalStateException("the back end did not start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("back end on " + HOST + ": http " + HTTP_PORT + ", quotes " + QUOTE_PORT + ", trade " + TRADE_PORT);
        Thread.currentThread().join();
    }
}
