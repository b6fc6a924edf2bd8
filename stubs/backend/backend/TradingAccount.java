/*
 * Part of the local back end (stubs/): one account of the trade server (Trading). Holds the funds,
 * the positions netted per ware, the orders and their fills, the condition and stop profit/loss
 * orders, the bank transfers and cash extractions, and answers the account's commands with the
 * wire's JSON. Always called under the Trading lock.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class TradingAccount {
    static final String BUY = "B";
    static final String SELL = "S";
    static final String UN_COMMITTED = "1";
    static final String PART_COMMITTED = "2";
    static final String COMMITTED = "3";
    static final String CANCELED = "4";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");
    private static final double TRANSFER_FEE = 2;
    private static final double TRANSFER_FEE_LIMIT = 1000;
    /** Round trips on the busiest past day: 22 fills, more than the app's history page of 20. */
    private static final int BUSY_DAY = 11;

    static class Position {
        int qty; // > 0 long, < 0 short
        double avg;
    }

    static class Order {
        String serial, ware, side, state = UN_COMMITTED;
        int num, filled, closing;
        double price, frozen;
        boolean market;
        LocalDateTime time;
    }

    static class Fill {
        String contNo, serial, ware, side;
        int num;
        double price;
        LocalDateTime time;
    }

    static class Trigger {
        String billNo, ware, side, condition;
        int num;
        double touch, price, up, down;
        LocalDate fdate, validDate;
        long setTime;
    }

    private final Trading trading;
    final String id, phone, idCard;
    String password;
    double balance;
    private final JsonObject bank;
    final Map<String, Position> positions = new TreeMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Fill> fills = new ArrayList<>();
    final List<Trigger> conditions = new ArrayList<>();
    final List<Trigger> stops = new ArrayList<>();
    private final List<JsonObject> transfers = new ArrayList<>();
    private final List<JsonObject> extractions = new ArrayList<>();

    TradingAccount(Trading trading, JsonObject seed) {
        this.trading = trading;
        id = seed.get("id").getAsString();
        phone = seed.get("phone").getAsString();
        idCard = seed.get("idCard").getAsString();
        password = seed.get("password").getAsString();
        balance = seed.get("balance").getAsDouble();
        bank = seed.has("bank") && seed.get("bank").isJsonObject() ? seed.getAsJsonObject("bank") : null;
        if (seed.has("pastTrades")) {
            addPastTrades(seed.get("pastTrades").getAsInt());
        }
    }

    /**
     * Round trips of one lot on the first ware on past days, oldest first, priced from the feed,
     * for the history: the latest past day (two days ago) holds BUSY_DAY of them, more than a page
     * of fills, and each day before it one.
     */
    private void addPastTrades(int count) {
        String ware = trading.wares().get(0);
        int busy = Math.min(count, BUSY_DAY);
        LocalDate busyDay = LocalDate.now().minusDays(2);
        for (int i = 0; i < count; i++) {
            LocalDateTime open = i < count - busy
                    ? busyDay.minusDays(count - busy - i).atTime(10, 0).plusMinutes(17 * i)
                    : busyDay.atTime(9, 30).plusMinutes(50 * (i - count + busy));
            String side = i % 2 == 0 ? BUY : SELL;
            pastFill(ware, side, open);
            pastFill(ware, side.equals(BUY) ? SELL : BUY, open.plusMinutes(45));
        }
    }

    private void pastFill(String ware, String side, LocalDateTime time) {
        Order order = new Order();
        order.serial = trading.nextSerial();
        order.ware = ware;
        order.side = side;
        order.num = order.filled = 1;
        order.price = trading.priceAt(ware, time);
        order.state = COMMITTED;
        order.time = time;
        orders.add(order);
        fills.add(fill(order, order.price, time));
    }

    // ---- funds ----

    private double bail() {
        double bail = 0;
        for (Map.Entry<String, Position> entry : positions.entrySet()) {
            Position p = entry.getValue();
            bail += Math.abs(p.qty) * p.avg * Trading.DEPOSIT;
        }
        return bail;
    }

    private double frozen() {
        double frozen = 0;
        for (Order order : orders) {
            frozen += order.frozen;
        }
        return frozen;
    }

    private double floating(String ware, Position p) {
        return (trading.price(ware) - p.avg) * p.qty;
    }

    private double floating() {
        double floating = 0;
        for (Map.Entry<String, Position> entry : positions.entrySet()) {
            floating += floating(entry.getKey(), entry.getValue());
        }
        return floating;
    }

    /** Money free for new orders and transfers out: unrealised losses count, profits don't. */
    double enable() {
        return balance - bail() - frozen() + Math.min(0, floating());
    }

    JsonObject fund() {
        double bail = bail();
        double net = balance + floating();
        double in = 0;
        double out = 0;
        String today = LocalDate.now().format(DAY);
        for (JsonObject transfer : transfers) {
            if (transfer.get("FDATE").getAsString().equals(today)) {
                double money = transfer.get("MONEYCOUNTT").getAsDouble();
                in += Math.max(money, 0);
                out -= Math.min(money, 0);
            }
        }
        JsonObject fund = Trading.ok();
        fund.addProperty("FIRMID", id);
        fund.addProperty("FDATE", today);
        fund.addProperty("BALANCEMONEY", round2(balance));
        fund.addProperty("ENABLEMONEY", round2(enable()));
        fund.addProperty("ENABLEOUTMONEY", round2(Math.max(0, enable())));
        fund.addProperty("INMONEY", round2(in));
        fund.addProperty("OUTMONEY", round2(out));
        fund.addProperty("FREEZEMONEY", round2(frozen()));
        fund.addProperty("BAILMONEY", round2(bail));
        fund.addProperty("PICKGOODVALUE", 0);
        fund.addProperty("ASSETTOTALVALUE", round2(net));
        fund.addProperty("ASSETNETVALUE", round2(net));
        fund.addProperty("SAFERATE", net > 0 ? Math.round(bail / net * 10000) / 10000.0 : 0);
        fund.addProperty("FINANMARKETVAL", 0);
        fund.addProperty("FINANCING", 0);
        return fund;
    }

    JsonObject holdings() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Position> entry : positions.entrySet()) {
            String ware = entry.getKey();
            Position p = entry.getValue();
            int lots = Math.abs(p.qty);
            double now = trading.price(ware);
            double floating = floating(ware, p);
            double cost = p.avg * lots;
            JsonObject row = new JsonObject();
            row.addProperty("FIRMID", id);
            row.addProperty("WAREID", ware);
            row.addProperty("SWARENAME", trading.name(ware));
            row.addProperty("GOODSNUM", p.qty > 0 ? lots : 0);
            row.addProperty("GOODSVALUE", p.qty > 0 ? round2(cost) : 0);
            row.addProperty("RZMONEY", 0);
            row.addProperty("RHNUMBER", p.qty < 0 ? lots : 0);
            row.addProperty("RHVALUE", p.qty < 0 ? round2(cost) : 0);
            row.addProperty("BAVGPRICE", p.qty > 0 ? round4(p.avg) : 0);
            row.addProperty("SAVGPRICE", p.qty < 0 ? round4(p.avg) : 0);
            row.addProperty("CONSULTFLAT", round2(floating));
            row.addProperty("FLATSCALE", cost > 0 ? round2(floating / cost * 100) : 0); // a percentage, as the app shows it
            row.addProperty("CONSULTMARKVAL", round2(now * lots));
            row.addProperty("CONSULTCOST", round4(p.avg));
            row.addProperty("NEWPRICE", now);
            list.add(row);
        }
        return Trading.list(list);
    }

    // ---- orders ----

    /** 11013 / 11014: a limit order at PRICE, or a market order at the current price. */
    JsonObject place(JsonObject req, boolean market) {
        String ware = Trading.str(req, "WAREID");
        String side = Trading.str(req, "BUYORSAL");
        int num = Trading.integer(req, "NUM");
        double price = Trading.number(req, "PRICE");
        if (!trading.isOpen()) {
            return Trading.fail(1, "当前非交易时间");
        }
        if (!trading.knows(ware)) {
            return Trading.fail(1, "商品不存在");
        }
        if (!BUY.equals(side) && !SELL.equals(side)) {
            return Trading.fail(1, "买卖方向错误");
        }
        if (num <= 0) {
            return Trading.fail(1, "委托数量错误");
        }
        if (market) {
            price = trading.price(ware);
        } else if (price < trading.dropStop(ware) || price > trading.riseStop(ware)) {
            return Trading.fail(1, "委托价格超出涨跌停范围");
        }
        Order order = order(ware, side, num, price, market);
        if (order == null) {
            return Trading.fail(1, "可用资金不足");
        }
        JsonObject answer = delegate(order);
        answer.addProperty("MSG", "委托成功");
        trading.matchSoon(ware);
        return answer;
    }

    /** A new pending order, with the margin of its opening lots frozen; null if funds lack. */
    Order order(String ware, String side, int num, double price, boolean market) {
        Position p = positions.get(ware);
        int opposite = p == null ? 0 : (BUY.equals(side) ? Math.max(-p.qty, 0) : Math.max(p.qty, 0));
        for (Order pending : orders) {
            if (isPending(pending) && pending.ware.equals(ware) && pending.side.equals(side)) {
                opposite -= pending.closing;
            }
        }
        int closing = Math.min(num, Math.max(opposite, 0));
        double frozen = round2(price * (num - closing) * Trading.DEPOSIT);
        if (frozen > 0 && frozen > enable() + 1e-9) {
            return null;
        }
        Order order = new Order();
        order.serial = trading.nextSerial();
        order.ware = ware;
        order.side = side;
        order.num = num;
        order.price = price;
        order.market = market;
        order.closing = closing;
        order.frozen = frozen;
        order.time = LocalDateTime.now();
        orders.add(order);
        return order;
    }

    static boolean isPending(Order order) {
        return UN_COMMITTED.equals(order.state) || PART_COMMITTED.equals(order.state);
    }

    /** 11015. */
    JsonObject cancel(JsonObject req) {
        String serial = Trading.str(req, "SERIALNO");
        for (Order order : orders) {
            if (order.serial.equals(serial)) {
                if (!isPending(order)) {
                    return Trading.fail(1, "该委托不可撤销");
                }
                order.state = CANCELED;
                order.frozen = 0;
                trading.push(this, Trading.PUSH_DELEGATE, delegate(order));
                JsonObject answer = delegate(order);
                answer.addProperty("MSG", "撤单成功");
                return answer;
            }
        }
        return Trading.fail(1, "委托不存在");
    }

    /** Fills the pending orders of the ware that the price reaches, then fires its triggers. */
    void onPrice(String ware, double price) {
        for (Order order : new ArrayList<>(orders)) {
            if (isPending(order) && order.ware.equals(ware) && (order.market
                    || (BUY.equals(order.side) ? price <= order.price : price >= order.price))) {
                fill(order, price);
            }
        }
        LocalDate today = LocalDate.now();
        for (Iterator<Trigger> it = conditions.iterator(); it.hasNext(); ) {
            Trigger c = it.next();
            if (c.validDate != null && c.validDate.isBefore(today)) {
                it.remove();
            } else if (c.ware.equals(ware) && (">=".equals(c.condition) ? price >= c.touch : price <= c.touch)) {
                it.remove();
                fire(ware, c.side, c.num, c.price, false);
            }
        }
        for (Iterator<Trigger> it = stops.iterator(); it.hasNext(); ) {
            Trigger s = it.next();
            Position p = positions.get(s.ware);
            if (p == null || (s.validDate != null && s.validDate.isBefore(today))) {
                it.remove();
            } else if (s.ware.equals(ware)) {
                if ((s.up > 0 && price >= s.up) || (s.down > 0 && price <= s.down)) {
                    it.remove();
                    fire(ware, p.qty > 0 ? SELL : BUY, Math.min(s.num, Math.abs(p.qty)), price, true);
                }
            }
        }
    }

    /** Places the order of a fired trigger, if funds allow, and tells the client of it. */
    private void fire(String ware, String side, int num, double price, boolean market) {
        Order order = order(ware, side, num, price, market);
        if (order != null) {
            trading.push(this, Trading.PUSH_DELEGATE, delegate(order));
            trading.matchSoon(ware);
        }
    }

    /** Fills the rest of the order at the price: closes the opposite position first, then opens. */
    private void fill(Order order, double price) {
        int lots = order.num - order.filled;
        Position p = positions.get(order.ware);
        if (p == null) {
            positions.put(order.ware, p = new Position());
        }
        int sign = BUY.equals(order.side) ? 1 : -1;
        int closing = p.qty * sign < 0 ? Math.min(lots, Math.abs(p.qty)) : 0;
        balance += (price - p.avg) * -sign * closing;
        p.qty += sign * closing;
        int opening = lots - closing;
        if (opening > 0) {
            p.avg = (p.avg * Math.abs(p.qty) + price * opening) / (Math.abs(p.qty) + opening);
            p.qty += sign * opening;
        }
        if (p.qty == 0) {
            positions.remove(order.ware);
        }
        balance -= round2(price * lots * Trading.COMMISSION);
        order.filled = order.num;
        order.state = COMMITTED;
        order.frozen = 0;
        Fill fill = fill(order, price, LocalDateTime.now());
        fills.add(fill);
        trading.push(this, Trading.PUSH_DELEGATE, delegate(order));
        trading.push(this, Trading.PUSH_COMMIT, commit(fill));
    }

    private Fill fill(Order order, double price, LocalDateTime time) {
        Fill fill = new Fill();
        fill.contNo = trading.nextContNo();
        fill.serial = order.serial;
        fill.ware = order.ware;
        fill.side = order.side;
        fill.num = order.num;
        fill.price = price;
        fill.time = time;
        return fill;
    }

    JsonObject delegate(Order order) {
        JsonObject row = row(order.ware, order.side, order.num, order.price, order.serial, order.time, "TIME");
        row.addProperty("CONTNUM", order.filled);
        row.addProperty("BAILMONEY", round2(order.price * (order.num - order.closing) * Trading.DEPOSIT));
        row.addProperty("CSTATUS", order.state);
        return row;
    }

    JsonObject commit(Fill fill) {
        JsonObject row = row(fill.ware, fill.side, fill.num, fill.price, fill.serial, fill.time, "FTIME");
        row.addProperty("CONTNO", fill.contNo);
        return row;
    }

    /** The fields an order and a fill share; timeKey names the time of day. */
    private static JsonObject row(String ware, String side, int num, double price, String serial, LocalDateTime time, String timeKey) {
        JsonObject row = Trading.ok();
        row.addProperty("WAREID", ware);
        row.addProperty("BUYORSAL", side);
        row.addProperty("NUM", num);
        row.addProperty("PRICE", price);
        row.addProperty("SERIALNO", serial);
        row.addProperty("DATE", time.format(DAY));
        row.addProperty(timeKey, time.format(TIME));
        return row;
    }

    // ---- order queries ----

    /** 11011, 11002, 11006 and 11012: the orders of a day (all, pending or cancelled). */
    JsonObject delegates(LocalDate day, String onlyState) {
        JsonArray list = new JsonArray();
        for (Order order : orders) {
            if (order.time.toLocalDate().equals(day) && (onlyState == null
                    || onlyState.equals(order.state) || (UN_COMMITTED.equals(onlyState) && isPending(order)))) {
                JsonObject row = delegate(order);
                if (onlyState != null) {
                    row.addProperty("NUM", order.num - order.filled);
                }
                list.add(row);
            }
        }
        return Trading.list(list);
    }

    /** 11003 and 11005: the fills of a day. */
    JsonObject commits(LocalDate day) {
        JsonArray list = new JsonArray();
        for (Fill fill : fills) {
            if (fill.time.toLocalDate().equals(day)) {
                list.add(commit(fill));
            }
        }
        return Trading.list(list);
    }

    /**
     * 50003 / 50004: a page of the fills or orders of days before today, newest first: those up
     * to DATE that come before the cursor (DATE, TIME, LASTSEQNO: the last row of the previous
     * page) and not before BEGINDATE BEGINTIME, at most PAGESIZE.
     */
    JsonObject history(JsonObject req, boolean ofFills) {
        String endDay = Trading.str(req, "DATE");
        String time = Trading.str(req, "TIME");
        String last = Trading.str(req, "LASTSEQNO");
        String cursor = endDay + (time.isEmpty() ? "240000" : time) + (last.isEmpty() ? "~" : last);
        String begin = Trading.str(req, "BEGINDATE") + Trading.str(req, "BEGINTIME");
        String today = LocalDate.now().format(DAY);
        int size = Integer.parseInt(Trading.str(req, "PAGESIZE").isEmpty() ? "20" : Trading.str(req, "PAGESIZE"));
        List<JsonObject> rows = new ArrayList<>();
        if (ofFills) {
            for (Fill fill : fills) {
                rows.add(commit(fill));
            }
        } else {
            for (Order order : orders) {
                rows.add(delegate(order));
            }
        }
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject row = rows.get(i);
            String day = row.get("DATE").getAsString();
            String key = day + row.get(ofFills ? "FTIME" : "TIME").getAsString()
                    + row.get(ofFills ? "CONTNO" : "SERIALNO").getAsString();
            if (day.compareTo(today) < 0 && key.compareTo(cursor) < 0 && key.compareTo(begin) >= 0) {
                list.add(row);
            }
        }
        return Trading.list(list);
    }

    // ---- condition and stop profit/loss orders ----

    /** 11018. */
    JsonObject condition(JsonObject req) {
        String ware = Trading.str(req, "WAREID");
        Trigger c = new Trigger();
        c.ware = ware;
        c.side = Trading.str(req, "BUYORSAL");
        c.condition = Trading.str(req, "CONDITION");
        c.num = Trading.integer(req, "NUM");
        c.touch = Trading.number(req, "TOUCHPRICE");
        c.price = Trading.number(req, "PRICE");
        if (!trading.knows(ware)) {
            return Trading.fail(1, "商品不存在");
        }
        if (c.num <= 0 || c.touch <= 0 || c.price <= 0 || !(">=".equals(c.condition) || "<=".equals(c.condition))
                || !(BUY.equals(c.side) || SELL.equals(c.side))) {
            return Trading.fail(1, "条件单参数错误");
        }
        return trigger(conditions, c, req);
    }

    /** 11016. */
    JsonObject stop(JsonObject req) {
        String ware = Trading.str(req, "WAREID");
        Trigger s = new Trigger();
        s.ware = ware;
        s.num = Trading.integer(req, "NUM");
        s.up = Trading.number(req, "UPPRICE");
        s.down = Trading.number(req, "DOWNPRICE");
        Position p = positions.get(ware);
        if (p == null || s.num <= 0 || s.num > Math.abs(p.qty)) {
            return Trading.fail(1, "持仓数量不足");
        }
        if (s.up <= 0 && s.down <= 0) {
            return Trading.fail(1, "请设置止盈或止损价格");
        }
        return trigger(stops, s, req);
    }

    private JsonObject trigger(List<Trigger> list, Trigger t, JsonObject req) {
        t.billNo = trading.nextSerial();
        t.fdate = LocalDate.now();
        t.setTime = System.currentTimeMillis();
        String valid = Trading.str(req, "VALIDDATE");
        t.validDate = valid.isEmpty() ? null : LocalDate.parse(valid, DAY);
        list.add(t);
        JsonObject row = new JsonObject();
        row.addProperty("SERIALNO", t.billNo);
        row.addProperty("FDATE", t.fdate.format(DAY));
        JsonArray rows = new JsonArray();
        rows.add(row);
        return Trading.list(rows);
    }

    /** 11019 and 11017: by SERIALNO (the bill number); FDATE is not needed to find it. */
    JsonObject cancelTrigger(List<Trigger> list, JsonObject req) {
        String serial = Trading.str(req, "SERIALNO");
        for (Iterator<Trigger> it = list.iterator(); it.hasNext(); ) {
            if (it.next().billNo.equals(serial)) {
                it.remove();
                return Trading.ok();
            }
        }
        return Trading.fail(1, "单据不存在");
    }

    /** 11021 and 11020. */
    JsonObject triggers(List<Trigger> list, boolean isCondition) {
        JsonArray rows = new JsonArray();
        for (Trigger t : list) {
            JsonObject row = new JsonObject();
            row.addProperty("WAREID", t.ware);
            row.addProperty("BILLNO", t.billNo);
            row.addProperty("FDATE", t.fdate.format(DAY));
            row.addProperty("NUM", t.num);
            if (isCondition) {
                row.addProperty("SETTIME", String.valueOf(t.setTime));
                row.addProperty("BUYORSAL", t.side);
                row.addProperty("CONDITION", (">=".equals(t.condition) ? "≥" : "≤") + trading.priceText(t.ware, t.touch));
                row.addProperty("TOUCHPRICE", t.touch);
                row.addProperty("PRICE", t.price);
            } else {
                row.addProperty("UPPRICE", t.up);
                row.addProperty("DOWNPRICE", t.down);
            }
            rows.add(row);
        }
        return Trading.list(rows);
    }

    // ---- bank, transfers and cash ----

    JsonObject bankInfo() {
        if (bank == null) {
            return Trading.fail(1, "未绑定银行卡");
        }
        JsonObject info = new JsonObject();
        info.addProperty("BANKCARDNUMBER", bank.get("cardNumber").getAsString());
        info.addProperty("CURRENNODE", bank.get("node").getAsString());
        info.addProperty("BANKCODE", bank.get("bankCode").getAsString());
        JsonObject answer = Trading.ok();
        answer.add("DATES", info);
        return answer;
    }

    JsonObject bankIds() {
        if (bank == null) {
            return Trading.fail(1, "未绑定银行卡");
        }
        JsonObject bankId = new JsonObject();
        bankId.addProperty("ID", bank.get("bankId").getAsString());
        JsonArray ids = new JsonArray();
        ids.add(bankId);
        JsonObject answer = Trading.ok();
        answer.add("DATES", ids);
        return answer;
    }

    /**
     * 13004 (STATE 1) and 13005 (STATE 2). The bank side is instant: money in is credited at once
     * and the gateway page only leads back to RETURNURL; money out (plus the fee for small
     * amounts) must be free.
     */
    JsonObject transfer(JsonObject req) {
        boolean in = Trading.integer(req, "STATE") == 1;
        double money;
        try {
            money = Double.parseDouble(Trading.str(req, "CHANGEMONEY"));
        } catch (NumberFormatException e) {
            return Trading.fail(1, "金额错误");
        }
        if (bank == null || !bank.get("bankId").getAsString().equals(Trading.str(req, "BANKID"))) {
            return Trading.fail(1, "未绑定该银行");
        }
        if (money <= 0) {
            return Trading.fail(1, "金额错误");
        }
        double fee = !in && money <= TRANSFER_FEE_LIMIT ? TRANSFER_FEE : 0;
        if (!in && money + fee > enable() + 1e-9) {
            return Trading.fail(1, "可转资金不足");
        }
        balance += in ? money : -(money + fee);
        String serial = trading.nextSerial();
        LocalDateTime now = LocalDateTime.now();
        JsonObject record = new JsonObject();
        record.addProperty("FDATE", now.format(DAY));
        record.addProperty("FTIME", now.format(TIME));
        record.addProperty("TRADETYPE", in ? 1 : 2);
        record.addProperty("STATUS", 0);
        record.addProperty("MONEYCOUNTT", in ? money : -money);
        transfers.add(record);
        JsonObject answer = Trading.ok();
        answer.addProperty("amount", String.format("%.2f", money));
        if (in) {
            answer.addProperty("gateway", trading.gateway(serial, Trading.str(req, "RETURNURL")));
        }
        return answer;
    }

    /** 13002, newest first. */
    JsonObject transfers() {
        JsonArray rows = new JsonArray();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            rows.add(transfers.get(i));
        }
        return Trading.list(rows);
    }

    /** 13012: what a cash extraction may take, the free money. */
    JsonObject extractBalance() {
        JsonObject answer = Trading.ok();
        answer.addProperty("ENABLEBAL", round2(Math.max(0, enable())));
        answer.addProperty("BALANCE", round2(balance));
        return answer;
    }

    /** 13011. */
    JsonObject extract(JsonObject req) {
        double money = Trading.number(req, "ORDERMONEY");
        if (money <= 0 || money > enable() + 1e-9) {
            return Trading.fail(1, "可提现金额不足");
        }
        balance -= money;
        LocalDateTime now = LocalDateTime.now();
        JsonObject record = new JsonObject();
        record.addProperty("ORDERMONEY", round2(money));
        record.addProperty("ORDERDATE", now.format(DAY));
        record.addProperty("ORDERTIME", now.format(TIME));
        record.addProperty("STATUSDESC", "成功");
        extractions.add(record);
        JsonObject answer = Trading.ok();
        answer.addProperty("MSG", "提现成功");
        return answer;
    }

    /** 13013: the extractions from QUERYDATE on, newest first. */
    JsonObject extractions(JsonObject req) {
        String from = Trading.str(req, "QUERYDATE");
        JsonArray rows = new JsonArray();
        for (int i = extractions.size() - 1; i >= 0; i--) {
            if (extractions.get(i).get("ORDERDATE").getAsString().compareTo(from) >= 0) {
                rows.add(extractions.get(i));
            }
        }
        return Trading.list(rows);
    }

    /** 13007. */
    JsonObject marketFund() {
        JsonObject answer = Trading.ok();
        answer.addProperty("BALANCE", round2(balance));
        answer.addProperty("ENABLEOUTMONEY", round2(Math.max(0, enable())));
        return answer;
    }

    /** 20022: the transfer fee. */
    static JsonObject poundage() {
        JsonObject row = new JsonObject();
        row.addProperty("MAXMONEY", TRANSFER_FEE_LIMIT);
        row.addProperty("POUNDAGE", TRANSFER_FEE);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return Trading.list(rows);
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static double round4(double value) {
        return Math.round(value * 10000) / 10000.0;
    }
}
