/*
 * Part of the local back end (stubs/): the home content, a stand-in for the activity, mobile
 * service, top-banner and trade-plan REST hosts, which can't be had here.
 * - State in memory, made at start: important events (one every 3 hours back from the start),
 *   banner activities, the home pop-up window, the launch advertisement, trade plans and their bids.
 *   Finance-calendar entries are computed per day: three data releases and one event on each
 *   weekday (local time), none at the weekend; a release not yet due has no actual value.
 * - Pages are not served (their addresses are under /page/); images are: GET /content/image?name=
 *   answers a small PNG whose colour follows the name.
 * - REST: GET /mobile/important-events?[nextTime=]&limit= (newest first, published before
 *   nextTime); /mobile/article?id=; /aggregate/financialcalendar?startTime=&endTime= (ms,
 *   [start, end)); /activities/published; /activities/popwindow;
 *   /activities/top-message; /tradeplan/plans, /tradeplan/last-bid, /tradeplan/dynamic-list
 *   ({code: 0, ...} on success).
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class Content {
    public static class Event {
        /** The key of /mobile/article; the app reads no id. */
        public transient long id;
        public String title;
        public String summary;
        public String url;
        public long publishTime;
    }

    public static class Activity {
        public String title;
        public String img;
        public String url;
    }

    public static class Plan {
        public String id;
        public String name;
        public Map<String, String> ext = new LinkedHashMap<>();
    }

    public static class Bid {
        public long id;
        /** A dynamic-list line; the app reads only a bid's id. */
        public transient String text;
    }

    private static final String[][] EVENTS = {
            {"美联储维持利率不变", "声明称将继续关注通胀走势，贵金属短线走高。"},
            {"非农就业数据超预期", "美元指数上行，白银承压回落。"},
            {"央行开展逆回购操作", "市场流动性保持合理充裕。"},
            {"欧洲央行会议纪要公布", "多数委员支持维持当前政策。"},
            {"原油库存意外下降", "大宗商品整体走强。"},
    };
    private static final String[][] RELEASES = {
            {"09:30", "中国", "CPI年率"},
            {"16:00", "欧元区", "制造业PMI"},
            {"20:30", "美国", "初请失业金人数"},
    };

    private final Backend backend;
    private final ZoneId zone = ZoneId.systemDefault();
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final List<Activity> activities = new CopyOnWriteArrayList<>();
    public final List<Plan> plans = new CopyOnWriteArrayList<>();
    public final List<Bid> bids = new CopyOnWriteArrayList<>();
    /** The pop-up's article. */
    public final Activity popWindow;

    Content(Backend backend) {
        this.backend = backend;
        long start = System.currentTimeMillis() / 60000 * 60000;
        for (int i = 0; i < 35; i++) {
            Event event = new Event();
            event.id = 1000 + i;
            event.title = EVENTS[i % EVENTS.length][0] + " (" + (i + 1) + ")";
            event.summary = EVENTS[i % EVENTS.length][1];
            event.url = page("article/" + event.id);
            event.publishTime = start - i * 3 * 3600_000L;
            events.add(event);
        }
        activities.add(activity("新手专享活动", "banner1", "activity/1"));
        activities.add(activity("交易大赛", "banner2", "activity/2"));
        popWindow = activity("首页公告", "popup", "article/popup");
        String[][] planSeed = {{"101", "白银短线计划", "12.5%"}, {"102", "黄金稳健计划", "8.3%"}, {"103", "原油波段计划", "15.1%"}};
        for (String[] seed : planSeed) {
            Plan plan = new Plan();
            plan.id = seed[0];
            plan.name = seed[1];
            plan.ext.put("yieldRate", seed[2]);
            plans.add(plan);
        }
        for (int i = 0; i < plans.size(); i++) {
            Bid bid = new Bid();
            bid.id = 5001 + i;
            bid.text = plans.get(i).name + " 新开仓，累计收益 " + plans.get(i).ext.get("yieldRate");
            bids.add(bid);
        }

        Rest rest = backend.rest;
        rest.route("/mobile/important-events", req -> {
            long nextTime = req.getLong("nextTime", Long.MAX_VALUE);
            long limit = req.getLong("limit", 10);
            List<Event> page = new ArrayList<>();
            for (Event event : events) {
                if (event.publishTime < nextTime && page.size() < limit) {
                    page.add(event);
                }
            }
            return page;
        });
        rest.route("/mobile/article", req -> {
            for (Event event : events) {
                if (String.valueOf(event.id).equals(req.get("id"))) {
                    return event;
                }
            }
            return "null";
        });
        rest.route("/aggregate/financialcalendar", req -> calendar(req.getLong("startTime", 0), req.getLong("endTime", 0)));
        rest.route("/activities/published", req -> activities);
        rest.route("/activities/popwindow", req -> {
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("img", popWindow.img);
            attributes.put("url", popWindow.url);
            return Collections.singletonMap("articles", Collections.singletonList(Collections.singletonMap("attributes", attributes)));
        });
        rest.route("/activities/top-message", req -> {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("type", "TRADE_PLAN");
            message.put("imgUrl", image("launch"));
            message.put("detail", Collections.singletonMap("plan", plans.get(0)));
            return message;
        });
        rest.route("/tradeplan/plans", req -> result("plans", plans));
        rest.route("/tradeplan/dynamic-list", req -> {
            List<String> texts = new ArrayList<>();
            for (Bid bid : bids) {
                texts.add(bid.text);
            }
            return result("data", texts);
        });
        rest.route("/tradeplan/last-bid", req -> result("data", bids.get(bids.size() - 1)));
        rest.route("/content/image", req -> png(req.get("name", "")));
    }

    private static Map<String, Object> result(String key, Object value) {
        Map<String, Object> result = Rest.answer(0, null);
        result.put(key, value);
        return result;
    }

    private Activity activity(String title, String imageName, String pagePath) {
        Activity activity = new Activity();
        activity.title = title;
        activity.img = image(imageName);
        activity.url = page(pagePath);
        return activity;
    }

    private static String page(String path) {
        return Backend.url("/page/" + path);
    }

    private static String image(String name) {
        return Backend.url("/content/image?name=" + name);
    }

    /** The entries of the days that meet [startTime, endTime), in time order. */
    List<Map<String, Object>> calendar(long startTime, long endTime) {
        List<Map<String, Object>> entries = new ArrayList<>();
        long now = System.currentTimeMillis();
        LocalDate day = Instant.ofEpochMilli(startTime).atZone(zone).toLocalDate();
        for (int n = 0; n < 62 && day.atStartOfDay(zone).toInstant().toEpochMilli() < endTime; n++, day = day.plusDays(1)) {
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                continue;
            }
            for (int slot = 0; slot <= RELEASES.length; slot++) {
                boolean isEvent = slot == RELEASES.length;
                String time = isEvent ? "22:00" : RELEASES[slot][0];
                long publish = day.atTime(LocalTime.parse(time)).atZone(zone).toInstant().toEpochMilli();
                if (publish < startTime || publish >= endTime) {
                    continue;
                }
                long seed = day.toEpochDay() * 7 + slot;
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("category", isEvent ? "event" : "data");
                entry.put("title", isEvent ? "美联储官员发表讲话" : RELEASES[slot][2]);
                entry.put("country", isEvent ? "美国" : RELEASES[slot][1]);
                entry.put("importance", (int) (seed % 3) + 1);
                entry.put("previous", isEvent ? "" : value(seed));
                entry.put("forecast", isEvent ? "" : value(seed + 1));
                entry.put("actual", isEvent ? "" : publish <= now ? value(seed + 2) : "--");
                entry.put("publishTimeMs", publish);
                entry.put("explain", isEvent ? "" : "公布值高于预期利多美元、利空贵金属；低于预期则相反。");
                entries.add(entry);
            }
        }
        return entries;
    }

    private static String value(long seed) {
        return String.format("%.1f%%", 1 + (seed * 37 % 40) / 10.0);
    }

    private static byte[] png(String name) throws Exception {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
