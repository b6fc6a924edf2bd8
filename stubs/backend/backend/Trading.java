/*
 * Part of the local back end (stubs/): the trade server, a stand-in for the company's trade relay,
 * which can't be had here. It speaks the app's trade wire (com.dx168.trade.network) on TRADE_PORT:
 * - Frame: a 20-byte big-endian header (FF, ver, enc, frag, wLen u16 = 20 + body, wCmd u16,
 *   wSeq u16, wCrc, dwSID u32, wTotal u16, wCurSeq u16) and a UTF-8 JSON body. Replies echo wCmd
 *   and wSeq; a body too long for one frame goes in fragments split between characters.
 * - Envelope: STATE (0 ok, 1 refused, 5 no token, 6 token unknown, 13 wrong password), MSG, and
 *   DATES (one object) or DATAS (a list) or the fields at the top. Enums are the app's model.e
 *   codes (BUYORSAL B/S, CSTATUS 1-4, STATUS O/C, CONDITION >= / <=), dates are yyyyMMdd.
 * - LOGIN 20000 {TRADERID, TRADEPASS} gives TOKEN, TOKENAPP (the user centre's app token),
 *   MEMBER and CSETPROTOCOL; LOGIN_AGAIN 9999 {TOKEN, TRADERID} resumes a session on a new
 *   connection. 11052 {TRADERID} sends a reset code and 11053 {TRADERID, VERIFCODE, NEWPWD}
 *   resets the password with it (the user centre keeps the codes). Every other command names its
 *   account by TOKEN (or, without one, by the connection's login). Heartbeat 3101 is echoed.
 * - Pushes: 30001 (an order changed), 30002 (a fill), 30003 (protocol signed), 40001 (market
 *   status). Orders fill, and condition and stop orders fire, on the quote feed's prices
 *   (backend.market).
 * - REST: GET /trade/gateway?serial= is the bank page of a transfer in; it leads to the return URL.
 * For the user centre: checkPassword, setPassword, accounts (phones, ID cards). For tests:
 * setMarketOpen, dropConnections.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Trading {
    static final int PUSH_DELEGATE = 30001;
    static final int PUSH_COMMIT = 30002;
    static final int PUSH_SIGN = 30003;
    static final int PUSH_STATUS = 40001;
    private static final int HEADER = 20;
    private static final int MAX_BODY = 0xFFFF - HEADER;
    private static final int HEARTBEAT = 3101;
    private static final int LOGIN = 20000;
    private static final int LOGIN_AGAIN = 9999;
    private static final int VERIFY_CODE = 11052;
    private static final int RESET_PASSWORD = 11053;
    private static final String MARKET = "NFXG.";
    private static final double RISK_RATE = 0.75;
    static final double DEPOSIT = 0.1;
    static final double COMMISSION = 0.0008;
    private static final double CHANGE_LIMIT = 0.1;

    private final Backend backend;
    /** Filled at start, then only read. */
    final Map<String, TradingAccount> accounts = new LinkedHashMap<>();
    private final Map<String, TradingAccount> tokens = new HashMap<>();
    /** ware → name, the seed's categories of the market this server trades. */
    private final Map<String, String> wares = new LinkedHashMap<>();
    /** transfer serial → the URL its gateway page leads back to */
    private final Map<String, String> gateways = new ConcurrentHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService matcher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "trade-match");
        thread.setDaemon(true);
        return thread;
    });
    private int serial;
    private int contNo;
    private boolean open = true;

    Trading(Backend backend) {
        this.backend = backend;
        for (JsonElement element : backend.seed.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            String id = category.get("id").getAsString();
            if (id.startsWith(MARKET)) {
                wares.put(id.substring(MARKET.length()), category.get("name").getAsString());
            }
        }
        for (JsonElement element : backend.seed.getAsJsonArray("accounts")) {
            TradingAccount account = new TradingAccount(this, element.getAsJsonObject());
            accounts.put(account.id, account);
        }
        backend.rest.route("/trade/gateway", req -> {
            String back = gateways.get(req.get("serial", ""));
            if (back == null) {
                return "<html><head><title>银行支付</title></head><body>无此支付</body></html>";
            }
            return "<html><head><title>银行支付</title><meta http-equiv=\"refresh\" content=\"1;url=" + back + "\"/></head>"
                    + "<body>支付成功 <a href=\"" + back + "\">返回</a></body></html>";
        });
    }

    void start() throws Exception {
        ServerSocket server = new ServerSocket(Backend.TRADE_PORT, 50, InetAddress.getByName(Backend.HOST));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Conn conn = new Conn(server.accept());
                    conns.add(conn);
                    conn.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "trade-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        backend.market.addListener((categoryId, price) -> {
            if (categoryId.startsWith(MARKET)) {
                match(categoryId.substring(MARKET.length()), price);
            }
        });
    }

    // ---- for the user centre and tests ----

    public synchronized boolean checkPassword(String account, String password) {
        TradingAccount a = accounts.get(account);
        return a != null && a.password.equals(password);
    }

    public synchronized void setPassword(String account, String password) {
        accounts.get(account).password = password;
    }

    /** Opens or closes the market and pushes the new status to every logged-in connection. */
    public synchronized void setMarketOpen(boolean open) {
        this.open = open;
        for (Conn conn : conns) {
            if (conn.account != null) {
                conn.send(PUSH_STATUS, conn.nextPushSeq(), status().toString());
            }
        }
    }

    /** Drops every connection, as a network loss would; the sessions' tokens stay valid. */
    public void dropConnections() {
        for (Conn conn : conns) {
            conn.close();
        }
    }

    // ---- for the accounts ----

    synchronized boolean isOpen() {
        return open;
    }

    boolean knows(String ware) {
        return ware != null && wares.containsKey(ware);
    }

    List<String> wares() {
        return new ArrayList<>(wares.keySet());
    }

    String name(String ware) {
        return wares.containsKey(ware) ? wares.get(ware) : ware;
    }

    double price(String ware) {
        return backend.market.price(MARKET + ware);
    }

    double priceAt(String ware, LocalDateTime time) {
        return backend.market.priceAt(MARKET + ware, time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    String priceText(String ware, double price) {
        return String.format("%." + backend.market.decimalDigits(MARKET + ware) + "f", price);
    }

    /** The lowest and highest price of the day: the previous close ∓ the change limit, rounded down. */
    double dropStop(String ware) {
        return limit(ware, 1 - CHANGE_LIMIT);
    }

    double riseStop(String ware) {
        return limit(ware, 1 + CHANGE_LIMIT);
    }

    private double limit(String ware, double factor) {
        double scale = Math.pow(10, backend.market.decimalDigits(MARKET + ware));
        return Math.floor(backend.market.preClose(MARKET + ware) * factor * scale + 1e-6) / scale;
    }

    String nextSerial() {
        return String.format("%08d", ++serial);
    }

    String nextContNo() {
        return String.format("%08d", ++contNo);
    }

    String gateway(String serial, String returnUrl) {
        gateways.put(serial, returnUrl);
        return Backend.url("/trade/gateway?serial=" + serial);
    }

    /** Runs the ware's fills and triggers at its current price shortly after an order. */
    void matchSoon(String ware) {
        matcher.schedule(() -> match(ware, price(ware)), 100, TimeUnit.MILLISECONDS);
    }

    private synchronized void match(String ware, double price) {
        if (!open) {
            return;
        }
        for (TradingAccount account : accounts.values()) {
            account.onPrice(ware, price);
        }
    }

    void push(TradingAccount account, int cmd, JsonObject body) {
        for (Conn conn : conns) {
            if (conn.account == account) {
                conn.send(cmd, conn.nextPushSeq(), body.toString());
            }
        }
    }

    // ---- commands ----

    private synchronized JsonObject handle(Conn conn, int cmd, JsonObject req) {
        if (cmd == LOGIN) {
            return login(conn, req);
        }
        if (cmd == LOGIN_AGAIN) {
            return loginAgain(conn, req);
        }
        if (cmd == VERIFY_CODE) {
            return backend.users.sendResetCode(str(req, "TRADERID")) != null ? ok() : fail(1, "账号不存在");
        }
        if (cmd == RESET_PASSWORD) {
            return backend.users.resetPassword(str(req, "TRADERID"), str(req, "VERIFCODE"), str(req, "NEWPWD"))
                    ? ok() : fail(1, "验证码错误");
        }
        String token = str(req, "TOKEN");
        TradingAccount a = token.isEmpty() ? conn.account : tokens.get(token);
        if (a == null) {
            return token.isEmpty() ? fail(5, "请先登录") : fail(6, "登录已失效，请重新登录");
        }
        LocalDate today = LocalDate.now();
        switch (cmd) {
            case 11008: return a.fund();
            case 11007: return a.holdings();
            case 11011: return a.delegates(today, null);
            case 11002: return a.delegates(today, TradingAccount.UN_COMMITTED);
            case 11006: return a.delegates(today, TradingAccount.CANCELED);
            case 11003: return a.commits(today);
            case 11012: return a.delegates(day(req, "HDATE"), null);
            case 11005: return a.commits(day(req, "HDATE"));
            case 50004: return a.history(req, false);
            case 50003: return a.history(req, true);
            case 11013: return a.place(req, false);
            case 11014: return a.place(req, true);
            case 11015: return a.cancel(req);
            case 11016: return a.stop(req);
            case 11017: return a.cancelTrigger(a.stops, req);
            case 11018: return a.condition(req);
            case 11019: return a.cancelTrigger(a.conditions, req);
            case 11020: return a.triggers(a.stops, false);
            case 11021: return a.triggers(a.conditions, true);
            case 41001: return status();
            case 41004: return config();
            case 20022: return TradingAccount.poundage();
            case 11029:
                backend.users.signProtocol(a.id);
                push(a, PUSH_SIGN, ok());
                return ok();
            case 11032:
                if (!a.password.equals(str(req, "OLDPWD"))) {
                    return fail(13, "原交易密码错误");
                }
                if (str(req, "NEWPWD").isEmpty()) {
                    return fail(1, "新密码不能为空");
                }
                a.password = str(req, "NEWPWD");
                return ok();
            case 50001:
            case 50002:
                return a.password.equals(str(req, "TRADEPASS")) ? ok() : fail(13, "交易密码错误");
            case 20010: return a.bankInfo();
            case 20002: return a.bankIds();
            case 13002: return a.transfers();
            case 13004:
            case 13005:
                return integer(req, "STATE") == (cmd == 13004 ? 1 : 2) ? a.transfer(req) : fail(1, "出入金标识错误");
            case 13007: return a.marketFund();
            case 13011: return a.extract(req);
            case 13012: return a.extractBalance();
            case 13013: return a.extractions(req);
            default: return fail(-1, "不支持的请求");
        }
    }

    private JsonObject login(Conn conn, JsonObject req) {
        TradingAccount a = accounts.get(str(req, "TRADERID"));
        if (a == null) {
            return fail(1, "账号不存在");
        }
        if (!a.password.equals(str(req, "TRADEPASS"))) {
            return fail(13, "交易密码错误");
        }
        String token = backend.users.newToken();
        tokens.put(token, a);
        conn.account = a;
        JsonObject answer = ok();
        answer.addProperty("MSG", "登录成功");
        answer.addProperty("TOKEN", token);
        answer.addProperty("TOKENAPP", backend.users.tokenFor(a.id));
        answer.addProperty("MEMBER", a.id);
        answer.addProperty("CSETPROTOCOL", backend.users.protocolFlag(a.id));
        return answer;
    }

    private JsonObject loginAgain(Conn conn, JsonObject req) {
        TradingAccount a = tokens.get(str(req, "TOKEN"));
        if (a == null || !a.id.equals(str(req, "TRADERID"))) {
            return fail(6, "登录已失效，请重新登录");
        }
        conn.account = a;
        return ok();
    }

    private JsonObject status() {
        LocalDate today = LocalDate.now();
        long start = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long end = today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1000;
        JsonObject answer = ok();
        answer.addProperty("STATUS", open ? "O" : "C");
        answer.addProperty("STARTTIME", start);
        answer.addProperty("ENDTIME", end);
        answer.addProperty("TRADEDATESTART", start);
        answer.addProperty("TRADEDATEEND", end);
        answer.addProperty("LASTTRADEDATE", today.minusDays(1).format(TradingAccount.DAY));
        answer.addProperty("TRADEDATE", today.format(TradingAccount.DAY));
        return answer;
    }

    /** 41004, keys in camelCase as TradeConfig reads them. */
    private JsonObject config() {
        JsonObject answer = ok();
        answer.addProperty("riskRate", RISK_RATE);
        answer.add("common", quoteConfig(""));
        JsonArray list = new JsonArray();
        for (String ware : wares.keySet()) {
            list.add(quoteConfig(MARKET + ware));
        }
        answer.add("quoteConfigList", list);
        return answer;
    }

    private static JsonObject quoteConfig(String quoteId) {
        JsonObject config = new JsonObject();
        config.addProperty("quoteId", quoteId);
        config.addProperty("priceRate", 1);
        config.addProperty("depositProportion", DEPOSIT);
        config.addProperty("commissionProportion", COMMISSION);
        config.addProperty("changeLimitPX", CHANGE_LIMIT);
        return config;
    }

    // ---- JSON helpers ----

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("STATE", 0);
        return answer;
    }

    static JsonObject fail(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("STATE", state);
        answer.addProperty("MSG", msg);
        return answer;
    }

    static JsonObject list(JsonArray rows) {
        JsonObject answer = ok();
        answer.add("DATAS", rows);
        return answer;
    }

    static String str(JsonObject req, String key) {
        JsonElement value = req.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int integer(JsonObject req, String key) {
        return (int) number(req, key);
    }

    static double number(JsonObject req, String key) {
        try {
            return Double.parseDouble(str(req, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalDate day(JsonObject req, String key) {
        String day = str(req, key);
        return day.isEmpty() ? LocalDate.now() : LocalDate.parse(day, TradingAccount.DAY);
    }

    /** One client connection: reads requests, answers each, and carries the account's pushes. */
    private final class Conn {
        final Socket socket;
        final DataOutputStream out;
        volatile TradingAccount account;
        private int pushSeq;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized int nextPushSeq() {
            pushSeq = (pushSeq + 1) % 0x8000;
            return pushSeq;
        }

        void start() {
            Thread reader = new Thread(() -> {
                try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    byte[] header = new byte[HEADER];
                    while (true) {
                        in.readFully(header);
                        ByteBuffer h = ByteBuffer.wrap(header);
                        int len = h.getShort(4) & 0xFFFF;
                        int cmd = h.getShort(6) & 0xFFFF;
                        int seq = h.getShort(8) & 0xFFFF;
                        if ((header[0] & 0xFF) != 0xFF || len < HEADER) {
                            throw new IOException("bad frame");
                        }
                        byte[] body = new byte[len - HEADER];
                        in.readFully(body);
                        JsonObject req = parse(new String(body, StandardCharsets.UTF_8));
                        JsonObject answer = cmd == HEARTBEAT ? new JsonObject() : handle(this, cmd, req);
                        send(cmd, seq, answer.toString());
                    }
                } catch (IOException | RuntimeException e) {
                    close();
                }
            }, "trade-client");
            reader.setDaemon(true);
            reader.start();
        }

        private JsonObject parse(String body) {
            try {
                JsonElement json = JsonParser.parseString(body);
                return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** Writes the body in as many frames as it needs, each cut between UTF-8 characters. */
        void send(int cmd, int seq, String body) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            List<byte[]> parts = new ArrayList<>();
            int from = 0;
            do {
                int to = Math.min(bytes.length, from + MAX_BODY);
                while (to < bytes.length && (bytes[to] & 0xC0) == 0x80) {
                    to--;
                }
                parts.add(Arrays.copyOfRange(bytes, from, to));
                from = to;
            } while (from < bytes.length);
            try {
                synchronized (out) {
                    for (int i = 0; i < parts.size(); i++) {
                        byte[] part = parts.get(i);
                        out.write(new byte[]{(byte) 0xFF, 0, 0, 0});
                        out.writeShort(HEADER + part.length);
                        out.writeShort(cmd);
                        out.writeShort(seq);
                        out.writeShort(0);
                        out.writeInt(0);
                        out.writeShort(parts.size());
                        out.writeShort(i);
                        out.write(part);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
