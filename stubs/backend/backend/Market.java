/*
 * Part of the local back end (stubs/): the quote feed, a stand-in for the quote server and the
 * quote REST calls, which can't be had here.
 * - The category list is the seed's "categories" (each with a seed price).
 * - Prices are a deterministic function of time per category (a sum of smooth random curves of a
 *   day, an hour, 5 minutes and 20 seconds around the seed price), so any past price can be
 *   computed again: priceAt(id, t). The charts and the trade server use the same source.
 * - REST: GET /quote/categories?timestamp=&token= → {timestamp, categories (absent when the
 *   timestamp is current), snapshots}; GET /quote/permissions → {categories:[ids]} (all).
 * - Quote socket (QUOTE_PORT): frames of a 4-byte big-endian length and a UTF-8 JSON object
 *   {cmd, seq, ...}. Client: subscribe{sids} (replaces the set; answered, then the current quote
 *   of each sid), unsubscribe, heartbeat (each answered with the same cmd and seq). Server, every
 *   second for the subscribed sids: {cmd:"quote", quote}; at each 5/15/30/60-minute bar start:
 *   {cmd:"qiankun", qiankun:{sid, field:"QK", period, beginDateTime, updateTime}}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Market {
    /** Told of each new price, every second per category. */
    public interface PriceListener {
        void onPrice(String categoryId, double price);
    }

    private static final int[] QIANKUN_MINUTES = {5, 15, 30, 60};

    private final Backend backend;
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final long timestamp = System.currentTimeMillis();
    private final Map<String, Day> days = new ConcurrentHashMap<>();
    private final List<PriceListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    Market(Backend backend) {
        this.backend = backend;
        for (JsonElement element : backend.seed.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            categories.put(category.get("id").getAsString(), category);
        }
        backend.rest.route("/quote/categories", req -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("timestamp", timestamp);
            if (req.getLong("timestamp", 0) != timestamp) {
                JsonArray list = new JsonArray();
                for (JsonObject category : categories.values()) {
                    JsonObject copy = category.deepCopy();
                    copy.remove("price");
                    list.add(copy);
                }
                answer.add("categories", list);
            }
            JsonArray snapshots = new JsonArray();
            for (String id : categories.keySet()) {
                snapshots.add(quote(id));
            }
            answer.add("snapshots", snapshots);
            return answer;
        });
        // Every category is open to every user in this build.
        backend.rest.route("/quote/permissions", req -> {
            JsonObject answer = new JsonObject();
            JsonArray ids = new JsonArray();
            categories.keySet().forEach(ids::add);
            answer.add("categories", ids);
            return answer;
        });
    }

    void start() throws Exception {
        ServerSocket server = new ServerSocket(Backend.QUOTE_PORT, 50, InetAddress.getByName(Backend.HOST));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    client.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "market-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "market-tick");
            thread.setDaemon(true);
            return thread;
        });
        ticker.scheduleAtFixedRate(this::tick, 1000 - System.currentTimeMillis() % 1000, 1000, TimeUnit.MILLISECONDS);
    }

    // ---- the price source, for the charts and the trade server ----

    public void addListener(PriceListener listener) {
        listeners.add(listener);
    }

    /** The latest price of the category. */
    public double price(String categoryId) {
        return priceAt(categoryId, System.currentTimeMillis());
    }

    /** The price in the second that holds timeMillis, at the category's decimal digits. */
    public double priceAt(String categoryId, long timeMillis) {
        JsonObject category = categories.get(categoryId);
        long seed = categoryId.hashCode();
        double s = Math.floorDiv(timeMillis, 1000);
        double offset = 0.04 * noise(seed, s / 86400) + 0.01 * noise(seed + 1, s / 3600)
                + 0.003 * noise(seed + 2, s / 300) + 0.001 * noise(seed + 3, s / 20);
        return round(category.get("price").getAsDouble() * Math.exp(offset), decimalDigits(categoryId));
    }

    /** The lots traded in the second that holds timeMillis; 0 for a category without volume. */
    public long volumeAt(String categoryId, long timeMillis) {
        if (categories.get(categoryId).get("offSet").getAsInt() <= 1) {
            return 0;
        }
        return 1 + Math.floorMod(mix(categoryId.hashCode() * 31L + Math.floorDiv(timeMillis, 1000)), 30);
    }

    /** The last price of the previous day (days start at 00:00 in the system's time zone). */
    public double preClose(String categoryId) {
        return priceAt(categoryId, dayStart(System.currentTimeMillis()) - 1000);
    }

    public int decimalDigits(String categoryId) {
        return categories.get(categoryId).get("decimalDigits").getAsInt();
    }

    // ---- quotes ----

    /** The figures of one category's current day, up to the last second counted. */
    private final class Day {
        final String id;
        final long start;
        long until;
        double open, high, low, turnover, volume, last, lastVolume;

        Day(String id, long start) {
            this.id = id;
            this.start = start;
            this.until = start - 1000;
            open = high = low = priceAt(id, start);
        }

        void countTo(long time) {
            for (long t = until + 1000; t <= time; t += 1000) {
                last = priceAt(id, t);
                lastVolume = volumeAt(id, t);
                high = Math.max(high, last);
                low = Math.min(low, last);
                turnover += last * lastVolume;
                volume += lastVolume;
                until = t;
            }
        }
    }

    private Day day(String id, long time) {
        long start = dayStart(time);
        Day day = days.get(id);
        if (day == null || day.start != start) {
            days.put(id, day = new Day(id, start));
        }
        day.countTo(time - Math.floorMod(time, 1000));
        return day;
    }

    private synchronized JsonObject quote(String id) {
        long time = System.currentTimeMillis();
        JsonObject category = categories.get(id);
        int digits = decimalDigits(id);
        Day day = day(id, time);
        JsonObject quote = new JsonObject();
        quote.addProperty("id", category.get("nickName").getAsString());
        quote.addProperty("market", category.get("market").getAsString());
        quote.addProperty("quoteName", category.get("name").getAsString());
        quote.addProperty("now", day.last);
        quote.addProperty("open", day.open);
        quote.addProperty("high", day.high);
        quote.addProperty("low", day.low);
        quote.addProperty("preClose", preClose(id));
        quote.addProperty("average", day.volume == 0 ? day.last : round(day.turnover / day.volume, digits));
        quote.addProperty("tradeVolume", day.lastVolume);
        quote.addProperty("totalTradeVolume", day.volume);
        quote.addProperty("decimalDigits", digits);
        quote.addProperty("dateTime", day.until);
        double tick = Math.pow(10, -digits);
        JsonObject fiveSales = new JsonObject();
        JsonArray buy = new JsonArray();
        JsonArray sell = new JsonArray();
        for (int level = 1; level <= 5; level++) {
            buy.add(order(round(day.last - level * tick, digits), 1 + Math.floorMod(mix(id.hashCode() * 31L + day.until + level), 100)));
            sell.add(order(round(day.last + level * tick, digits), 1 + Math.floorMod(mix(id.hashCode() * 31L + day.until - level), 100)));
        }
        fiveSales.add("buy", buy);
        fiveSales.add("sell", sell);
        quote.add("fiveSales", fiveSales);
        return quote;
    }

    private static JsonObject order(double value, long volume) {
        JsonObject order = new JsonObject();
        order.addProperty("value", value);
        order.addProperty("volume", volume);
        return order;
    }

    private void tick() {
        try {
            long time = System.currentTimeMillis();
            for (String id : categories.keySet()) {
                JsonObject quote = quote(id);
                for (PriceListener listener : listeners) {
                    listener.onPrice(id, quote.get("now").getAsDouble());
                }
                JsonObject push = new JsonObject();
                push.addProperty("cmd", "quote");
                push.add("quote", quote);
                JsonObject qiankun = qiankun(id, time);
                for (Client client : clients) {
                    if (client.sids.contains(id)) {
                        client.send(push);
                        if (qiankun != null) {
                            client.send(qiankun);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The Qiankun push when time is in the first second of a 5/15/30/60-minute bar, else null. */
    private JsonObject qiankun(String id, long time) {
        long minute = Math.floorDiv(time, 60000);
        if (Math.floorMod(time, 60000) >= 1000) {
            return null;
        }
        for (int i = QIANKUN_MINUTES.length - 1; i >= 0; i--) {
            if (minute % QIANKUN_MINUTES[i] == 0) {
                JsonObject qiankun = new JsonObject();
                qiankun.addProperty("sid", id);
                qiankun.addProperty("field", "QK");
                qiankun.addProperty("period", "k" + QIANKUN_MINUTES[i] + "m");
                qiankun.addProperty("beginDateTime", minute * 60000);
                qiankun.addProperty("updateTime", time);
                JsonObject push = new JsonObject();
                push.addProperty("cmd", "qiankun");
                push.add("qiankun", qiankun);
                return push;
            }
        }
        return null;
    }

    /** One connected quote client. */
    private final class Client {
        final Socket socket;
        final DataOutputStream out;
        volatile Set<String> sids = Collections.emptySet();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void start() {
            Thread reader = new Thread(() -> {
                try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    while (true) {
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        handle(JsonParser.parseString(new String(frame, StandardCharsets.UTF_8)).getAsJsonObject());
                    }
                } catch (IOException | RuntimeException e) {
                    clients.remove(this);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }, "market-client");
            reader.setDaemon(true);
            reader.start();
        }

        void handle(JsonObject request) {
            String cmd = request.get("cmd").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("cmd", cmd);
            answer.add("seq", request.get("seq"));
            if ("subscribe".equals(cmd)) {
                Set<String> wanted = new HashSet<>();
                for (JsonElement sid : request.getAsJsonArray("sids")) {
                    if (categories.containsKey(sid.getAsString())) {
                        wanted.add(sid.getAsString());
                    }
                }
                sids = wanted;
                send(answer);
                for (String sid : new ArrayList<>(wanted)) {
                    JsonObject push = new JsonObject();
                    push.addProperty("cmd", "quote");
                    push.add("quote", quote(sid));
                    send(push);
                }
            } else {
                if ("unsubscribe".equals(cmd)) {
                    sids = Collections.emptySet();
                }
                send(answer);
            }
        }

        void send(JsonObject message) {
            byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
            try {
                synchronized (out) {
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                clients.remove(this);
            }
        }
    }

    // ---- helpers ----

    private static long dayStart(long timeMillis) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(timeMillis).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private static double round(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /** A smooth curve in [-1, 1]: random values at whole x, eased between. */
    private static double noise(long seed, double x) {
        long i = (long) Math.floor(x);
        double f = x - i;
        double a = lattice(seed, i);
        double b = lattice(seed, i + 1);
        double u = f * f * (3 - 2 * f);
        return a + (b - a) * u;
    }

    private static double lattice(long seed, long i) {
        return (mix(seed * 0x9E3779B97F4A7C15L + i) >>> 11) * 0x1.0p-53 * 2 - 1;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
