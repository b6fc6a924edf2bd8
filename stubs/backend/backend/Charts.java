/*
 * Part of the local back end (stubs/): the chart series, a stand-in for the chart server, which
 * can't be had here. Bars are aggregated from the market's price source (Market.priceAt and
 * volumeAt: the prices the quote feed pushes) over each category's trading sessions, its
 * bondCategory read as the app's chart reads it: sessions "HH:mm-HH:mm" in order, Monday to
 * Friday, a day running past midnight on its trade date, except that a TD market's (SGE's) night
 * sessions lie on the previous trading day's evening.
 * REST: GET /chart/series?id&lineType&queryType[&count][&start][&end] →
 *   {info:{tradeDate, preClose, start}, data:[{sid, tradeDate, updateTime, open, close, high, low,
 *   avg, volume, totalVolume}]} with times in ms. NORMAL: avg → the current trading day so far,
 *   avg2d → the day before too, K-lines → the last `count` bars; FUTURE: the bars from `start` on;
 *   HISTORY: `count` bars before `end`. A bar's time is its first minute (for daily and longer
 *   bars the start of its first trade date); minute bars count trading minutes from the open.
 * The chart's calendar is Content's /aggregate/financialcalendar.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Charts {
    private static final Pattern SESSION = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})");
    private static final int DAY = 24 * 60;
    private static final long MINUTE = 60000;

    private final Backend backend;
    private final ZoneId zone = ZoneId.systemDefault();
    // Bars of finished minutes and days, which never change.
    private final Map<String, Bar> minuteBars = new ConcurrentHashMap<>();
    private final Map<String, Bar> dayBars = new ConcurrentHashMap<>();

    static final class Bar {
        long time;
        long update;
        double open, close, high, low, volume;
    }

    /** A category's sessions and where its prices come from. */
    private final class Cat {
        final String id;
        final int[][] template;
        final boolean td;

        Cat(JsonObject category) {
            id = category.get("id").getAsString();
            template = parse(category.get("bondCategory").getAsString());
            td = "SGE".equals(category.get("market").getAsString());
        }
    }

    Charts(Backend backend) {
        this.backend = backend;
        backend.rest.route("/chart/series", this::series);
    }

    private Object series(Rest.Req req) {
        Cat cat = null;
        for (JsonElement element : backend.seed.getAsJsonArray("categories")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(req.get("id"))) {
                cat = new Cat(element.getAsJsonObject());
            }
        }
        if (cat == null) {
            throw new IllegalArgumentException("unknown category " + req.get("id"));
        }
        String lineType = req.get("lineType", "avg");
        String query = req.get("queryType", "NORMAL");
        long now = System.currentTimeMillis();
        LocalDate current = tradeDateAt(cat, now);
        LocalDate first = lineType.equals("avg2d") ? previous(current) : current;
        List<Map<String, Object>> data = new ArrayList<>();
        if (lineType.equals("avg") || lineType.equals("avg2d")) {
            for (LocalDate date = first; !date.isAfter(current); date = next(date)) {
                data.addAll(points(cat.id, minutesOf(cat, date, now), true, query.equals("FUTURE") ? req.getLong("start", 0) : 0));
            }
        } else if (query.equals("FUTURE")) {
            long start = req.getLong("start", now);
            List<Bar> bars = new ArrayList<>();
            for (LocalDate unit = unitOf(lineType, tradeDateAt(cat, start)); !unit.isAfter(current); unit = nextUnit(lineType, unit)) {
                bars.addAll(unitBars(cat, lineType, unit, current, now));
            }
            data = points(cat.id, bars, false, start);
        } else {
            long end = query.equals("HISTORY") ? req.getLong("end", now) : Long.MAX_VALUE;
            int count = (int) req.getLong("count", 200);
            LinkedList<Bar> bars = new LinkedList<>();
            LocalDate unit = unitOf(lineType, query.equals("HISTORY") ? tradeDateAt(cat, end - 1) : current);
            for (int guard = 0; bars.size() < count && guard < 10000; guard++, unit = previousUnit(lineType, unit)) {
                List<Bar> unitBars = unitBars(cat, lineType, unit, current, now);
                for (int i = unitBars.size() - 1; i >= 0 && bars.size() < count; i--) {
                    if (unitBars.get(i).time < end) {
                        bars.addFirst(unitBars.get(i));
                    }
                }
            }
            data = points(cat.id, bars, false, 0);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("tradeDate", current.atStartOfDay(zone).toInstant().toEpochMilli());
        // A day is measured against the close the quote shows (Market.preClose), two days against
        // the close before them.
        info.put("preClose", lineType.equals("avg2d") ? dayClose(cat, previous(first), now) : backend.market.preClose(cat.id));
        info.put("start", data.isEmpty() ? null : data.get(0).get("tradeDate"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("info", info);
        answer.put("data", data);
        return answer;
    }

    /**
     * The bars from the time `from` on, as the app reads them. Intraday points (one trade date)
     * carry the day's average price and volume so far.
     */
    private static List<Map<String, Object>> points(String id, List<Bar> bars, boolean intraday, long from) {
        List<Map<String, Object>> points = new ArrayList<>();
        double amount = 0, total = 0, closes = 0;
        int n = 0;
        for (Bar bar : bars) {
            n++;
            amount += bar.close * bar.volume;
            total += bar.volume;
            closes += bar.close;
            if (bar.time < from) {
                continue;
            }
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("sid", id);
            point.put("tradeDate", bar.time);
            point.put("updateTime", intraday ? bar.time : bar.update);
            point.put("open", bar.open);
            point.put("close", bar.close);
            point.put("high", bar.high);
            point.put("low", bar.low);
            point.put("avg", intraday ? (total > 0 ? amount / total : closes / n) : bar.close);
            point.put("volume", bar.volume);
            point.put("totalVolume", intraday ? total : bar.volume);
            points.add(point);
        }
        return points;
    }

    // ---- bars ----

    private Bar minute(Cat cat, long time, long now) {
        String key = cat.id + "|" + time;
        Bar cached = minuteBars.get(key);
        if (cached != null) {
            return cached;
        }
        Market market = backend.market;
        long last = Math.min(time + MINUTE - 1000, now);
        Bar bar = new Bar();
        bar.time = time;
        bar.update = last;
        bar.open = market.priceAt(cat.id, time);
        bar.close = market.priceAt(cat.id, last);
        bar.high = Math.max(bar.open, bar.close);
        bar.low = Math.min(bar.open, bar.close);
        for (long t = time + 10000; t < last; t += 10000) {
            double price = market.priceAt(cat.id, t);
            bar.high = Math.max(bar.high, price);
            bar.low = Math.min(bar.low, price);
        }
        for (long t = time; t <= last; t += 1000) {
            bar.volume += market.volumeAt(cat.id, t);
        }
        if (time + MINUTE <= now) {
            minuteBars.put(key, bar);
        }
        return bar;
    }

    /** The trading minutes of a trade date up to now. */
    private List<Bar> minutesOf(Cat cat, LocalDate date, long now) {
        List<Bar> bars = new ArrayList<>();
        for (long[] session : sessions(cat, date)) {
            for (long t = session[0]; t < session[1] && t <= now; t += MINUTE) {
                bars.add(minute(cat, t, now));
            }
        }
        return bars;
    }

    /**
     * A trade date's bar: from its minutes while it runs, from a price every five minutes once
     * it is over.
     */
    private Bar day(Cat cat, LocalDate date, long now) {
        List<long[]> sessions = sessions(cat, date);
        long end = sessions.get(sessions.size() - 1)[1];
        String key = cat.id + "|" + date;
        if (end <= now && dayBars.containsKey(key)) {
            return dayBars.get(key);
        }
        Bar bar;
        if (end > now) {
            bar = merge(minutesOf(cat, date, now));
        } else {
            Market market = backend.market;
            bar = new Bar();
            bar.open = market.priceAt(cat.id, sessions.get(0)[0]);
            bar.close = market.priceAt(cat.id, end - 1000);
            bar.high = Math.max(bar.open, bar.close);
            bar.low = Math.min(bar.open, bar.close);
            for (long[] session : sessions) {
                for (long t = session[0]; t < session[1]; t += 5 * MINUTE) {
                    double price = market.priceAt(cat.id, t);
                    bar.high = Math.max(bar.high, price);
                    bar.low = Math.min(bar.low, price);
                    bar.volume += 5 * market.volumeAt(cat.id, t) * 60;
                }
            }
            bar.update = end - 1000;
            dayBars.put(key, bar);
        }
        bar.time = date.atStartOfDay(zone).toInstant().toEpochMilli();
        return bar;
    }

    private static Bar merge(List<Bar> bars) {
        Bar bar = new Bar();
        if (bars.isEmpty()) {
            return bar;
        }
        bar.time = bars.get(0).time;
        bar.open = bars.get(0).open;
        bar.close = bars.get(bars.size() - 1).close;
        bar.update = bars.get(bars.size() - 1).update;
        bar.high = bar.open;
        bar.low = bar.open;
        for (Bar part : bars) {
            bar.high = Math.max(bar.high, part.high);
            bar.low = Math.min(bar.low, part.low);
            bar.volume += part.volume;
        }
        return bar;
    }

    /**
     * The bars of one unit: a trade date for minute and daily bars, a week or a month of trade
     * dates for weekly and monthly ones.
     */
    private List<Bar> unitBars(Cat cat, String lineType, LocalDate unit, LocalDate current, long now) {
        List<Bar> bars = new ArrayList<>();
        if (lineType.equals("k1w") || lineType.equals("k1M")) {
            List<Bar> days = new ArrayList<>();
            for (LocalDate date = unit; !date.isAfter(current) && unitOf(lineType, date).equals(unit); date = date.plusDays(1)) {
                if (date.getDayOfWeek().getValue() <= 5) {
                    days.add(day(cat, date, now));
                }
            }
            if (!days.isEmpty()) {
                Bar bar = merge(days);
                bar.time = days.get(0).time;
                bars.add(bar);
            }
        } else if (lineType.equals("k1d")) {
            bars.add(day(cat, unit, now));
        } else if (!unit.isAfter(current)) {
            int period = Integer.parseInt(lineType.substring(1, lineType.length() - 1));
            List<Bar> minutes = minutesOf(cat, unit, now);
            for (int i = 0; i < minutes.size(); i += period) {
                bars.add(merge(minutes.subList(i, Math.min(minutes.size(), i + period))));
            }
        }
        return bars;
    }

    private static LocalDate unitOf(String lineType, LocalDate date) {
        if (lineType.equals("k1w")) {
            return date.with(DayOfWeek.MONDAY);
        } else if (lineType.equals("k1M")) {
            return date.withDayOfMonth(1);
        }
        return date;
    }

    private static LocalDate previousUnit(String lineType, LocalDate unit) {
        if (lineType.equals("k1w")) {
            return unit.minusWeeks(1);
        } else if (lineType.equals("k1M")) {
            return unit.minusMonths(1);
        }
        return previous(unit);
    }

    private static LocalDate nextUnit(String lineType, LocalDate unit) {
        if (lineType.equals("k1w")) {
            return unit.plusWeeks(1);
        } else if (lineType.equals("k1M")) {
            return unit.plusMonths(1);
        }
        return next(unit);
    }

    // ---- sessions ----

    private static int[][] parse(String bondCategory) {
        List<int[]> list = new ArrayList<>();
        Matcher matcher = SESSION.matcher(bondCategory);
        int previousEnd = 0;
        while (matcher.find()) {
            int start = Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2));
            int end = Integer.parseInt(matcher.group(3)) * 60 + Integer.parseInt(matcher.group(4));
            while (start < previousEnd) {
                start += DAY;
            }
            while (end <= start) {
                end += DAY;
            }
            list.add(new int[]{start, end});
            previousEnd = end;
        }
        if (list.isEmpty()) {
            list.add(new int[]{0, DAY});
        }
        return list.toArray(new int[0][]);
    }

    private List<long[]> sessions(Cat cat, LocalDate tradeDate) {
        boolean night = cat.td && cat.template[cat.template.length - 1][1] > DAY;
        List<long[]> list = new ArrayList<>();
        for (int[] session : cat.template) {
            boolean onTradeDate = !night || session[0] >= DAY;
            long day = (onTradeDate ? tradeDate : previous(tradeDate)).atStartOfDay(zone).toInstant().toEpochMilli();
            int shift = night && onTradeDate ? DAY : 0;
            list.add(new long[]{day + (session[0] - shift) * MINUTE, day + (session[1] - shift) * MINUTE});
        }
        return list;
    }

    /** The latest trade date that has opened by the time. */
    private LocalDate tradeDateAt(Cat cat, long time) {
        LocalDate date = weekday(Instant.ofEpochMilli(time).atZone(zone).toLocalDate().plusDays(4));
        while (sessions(cat, date).get(0)[0] > time) {
            date = previous(date);
        }
        return date;
    }

    private double dayClose(Cat cat, LocalDate date, long now) {
        List<long[]> sessions = sessions(cat, date);
        return backend.market.priceAt(cat.id, Math.min(now, sessions.get(sessions.size() - 1)[1] - 1000));
    }

    private static LocalDate weekday(LocalDate date) {
        while (date.getDayOfWeek().getValue() > 5) {
            date = date.minusDays(1);
        }
        return date;
    }

    private static LocalDate previous(LocalDate date) {
        return weekday(date.minusDays(1));
    }

    private static LocalDate next(LocalDate date) {
        LocalDate next = date.plusDays(1);
        while (next.getDayOfWeek().getValue() > 5) {
            next = next.plusDays(1);
        }
        return next;
    }
}
