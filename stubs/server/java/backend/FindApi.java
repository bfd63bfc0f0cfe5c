// Stand-in for the app's own backend server (that can't be had): the Find tab's paths (masters, follows, visitors, heart match, wishes, banner page).
package backend;

import static backend.Request.orEmpty;
import static backend.Request.page;
import static backend.Request.user;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * /discover/masterlist/, /discover/heartmatch/, /discover/matchlog/, /users/match/set/, /users/friend/,
 * /users/focuspush/set/, /users/follow/set/, /users/get/set/ (a visit), /users/footprint/, /wish/... ,
 * /pay/wishorder/ and the banner page /discview/. Lists are paged by page index ("offset") and "limit". The follow,
 * visitor and match lists answer "304" to a first-page request whose If-Modified-Since is later than their last
 * change. Their data (seeded from data.json's "find"; the visits are State's footprints) lives beside the State and
 * is guarded by it.
 */
public final class FindApi {
    private FindApi() {
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** A follow or a heart-match like (from likes to), with its time. */
    static final class Link {
        String from, to, date;
    }

    static final class Wish {
        String id, userid, content, rates, privacy, topicid, date;
        List<String> likes = new ArrayList<>();
    }

    /** A reward order for a wish; only the wallet pays at once, Alipay and WeChat orders stay unpaid. */
    static final class Order {
        String id, paymode, wishid, payer;
        double reward;
        boolean paid;
    }

    private static final class Seed {
        Map<String, Map<String, String>> masters = new HashMap<>();
        List<Link> follows = new ArrayList<>(), matches = new ArrayList<>();
        LinkedHashMap<String, String> wishtopics = new LinkedHashMap<>();
        List<Wish> wishes = new ArrayList<>();
        List<Map<String, String>> banners = new ArrayList<>();
    }

    public static void register(BackendServer s) {
        final State st = s.state();
        final Seed d = seed();
        final List<Order> orders = new ArrayList<>();
        final Map<String, Long> changed = new HashMap<>();   // "follow|id", "visit|id", "match|id" -> millis
        final long started = System.currentTimeMillis();

        // the profile's recommended companions (match "ai") are PersonApi's list
        final Handler recommended = s.handler("/discover/masterlist/");
        s.route("/discover/masterlist/", r -> {
            user(r);
            String match = r.str("match");
            if ("ai".equals(match) && recommended != null) {
                return recommended.handle(r);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                List<State.User> masters = new ArrayList<>();
                for (State.User u : st.users) {
                    List<Map<String, Object>> on = skills(st, u, true);
                    if (!on.isEmpty() && (!"toppoint".equals(match) || hasLabel(on, "上分"))) {
                        masters.add(u);
                    }
                }
                if ("praise".equals(match)) {
                    masters.sort(Comparator.comparingDouble((State.User u) -> -num(stat(d, u, "orderpraise"))));
                } else if ("hits".equals(match)) {
                    masters.sort(Comparator.comparingInt((State.User u) -> -visitors(st, u.id).size()));
                } else if (match != null && !match.isEmpty() && !"all".equals(match) && !"toppoint".equals(match)) {
                    throw new ApiError("400", "未知的排序方式");
                }
                for (State.User u : masters) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("Userid", u.id);
                    info.put("Nickname", orEmpty(u.nickname));
                    info.put("Usersex", orEmpty(u.sex));
                    info.put("Usericon", orEmpty(u.avatar));
                    info.put("Uservip", or(u.vip, "0"));
                    info.put("Usertag", u.tags == null ? "" : String.join("#", u.tags));
                    info.put("Userintro", orEmpty(u.intro));
                    info.put("Ordersum", stat(d, u, "ordersum"));
                    info.put("Orderpraise", stat(d, u, "orderpraise"));
                    info.put("Praisecount", stat(d, u, "praisecount"));
                    List<Map<String, Object>> skillinfo = new ArrayList<>();
                    for (Map<String, Object> k : skills(st, u, true)) {
                        Map<String, Object> g = new LinkedHashMap<>();
                        g.put("Gameid", k.get("Gameid"));
                        g.put("Gamename", k.get("Gamename"));
                        g.put("Gameprice", k.get("Gameprice"));
                        g.put("Gamelevel", k.get("Skilllevel"));
                        g.put("Gamearea", k.get("Skillarea"));
                        g.put("Gameoodrole", joined(k.get("Skillgoodrole"), "#"));
                        g.put("Showprice", or((String) k.get("Gameprice"), "0"));
                        skillinfo.add(g);
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("Userinfo", info);
                    row.put("Skillinfo", skillinfo);
                    list.add(row);
                }
            }
            return page(r, list, 10, true);
        });

        s.route("/users/focuspush/set/", r -> {
            State.User me = user(r);
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (State.User u : st.users) {
                    if (u != me && "1".equals(u.isfull) && !linked(d.follows, me.id, u.id) && out.size() < 10) {
                        List<Map<String, Object>> all = skills(st, u, false);
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("Userid", u.id);
                        m.put("Icon", orEmpty(u.avatar));
                        m.put("Nickname", orEmpty(u.nickname));
                        m.put("Gamename", all.isEmpty() ? "" : all.get(0).get("Gamename"));
                        out.add(m);
                    }
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("Focuspush", out);
            return reply;
        });

        // follows are kept by the profile's paths (State.follows); this list adds when each was made
        final Handler follow = s.handler("/users/follow/set/"), unfollow = s.handler("/users/unfollow/set/");
        s.route("/users/follow/set/", r -> {
            State.User me = user(r);
            Object reply = follow != null ? follow.handle(r) : "关注成功";
            synchronized (st) {
                State.User to = other(st, me, r.str("followedid"), "不能关注自己");
                if (!linked(d.follows, me.id, to.id)) {
                    d.follows.add(link(me.id, to.id));
                    changed.put("follow|" + me.id, System.currentTimeMillis());
                }
            }
            return reply;
        });
        s.route("/users/unfollow/set/", r -> {
            State.User me = user(r);
            Object reply = unfollow.handle(r);
            synchronized (st) {
                String to = r.str("followedid");
                if (d.follows.removeIf(l -> l.from.equals(me.id) && l.to.equals(to))) {
                    changed.put("follow|" + me.id, System.currentTimeMillis());
                }
            }
            return reply;
        });

        s.route("/users/friend/", r -> {
            State.User me = user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                notModified(r, changed, "follow|" + me.id, started);
                for (Link l : newestFirst(d.follows)) {
                    State.User u = l.from.equals(me.id) ? st.byId(l.to) : null;
                    if (u != null) {
                        Map<String, Object> m = person(u);
                        m.put("Constell", horoscope(u.birthday));
                        m.put("Isauth", or(u.isauth, "0"));
                        m.put("Isvip", or(u.vip, "0"));
                        list.add(m);
                    }
                }
            }
            return page(r, list, 10, true);
        });

        // reading another user's info (AccountApi), as their profile does, leaves a footprint on their visitors list
        final Handler userinfo = s.handler("/users/get/set/");
        s.route("/users/get/set/", r -> {
            Object reply = userinfo.handle(r);
            State.User me = user(r);
            synchronized (st) {
                if (!me.id.equals(r.str("userid"))) {
                    State.Footprint f = new State.Footprint();
                    f.from = r.str("userid");
                    f.to = me.id;
                    f.date = LocalDateTime.now().format(DATE);
                    st.footprints.add(f);
                    changed.put("visit|" + f.from, System.currentTimeMillis());
                }
            }
            return reply;
        });

        s.route("/users/footprint/", r -> {
            State.User me = user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                notModified(r, changed, "visit|" + me.id, started);
                for (State.Footprint l : visitors(st, me.id)) {
                    State.User u = st.byId(l.to);
                    if (u != null) {
                        Map<String, Object> m = person(u);
                        m.put("Isauth", or(u.isauth, "0"));
                        m.put("Isvip", or(u.vip, "0"));
                        m.put("Date", l.date);
                        list.add(m);
                    }
                }
            }
            return page(r, list, 10, true);
        });

        s.route("/discover/heartmatch/", r -> {
            State.User me = user(r);
            String sex = r.str("match");
            if (!"1".equals(sex) && !"2".equals(sex) && !"3".equals(sex)) {
                throw new ApiError("400", "match must be 1, 2 or 3");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                for (State.User u : st.users) {
                    if (u != me && !linked(d.matches, me.id, u.id) && ("3".equals(sex) || sex.equals(u.sex))) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("Userid", u.id);
                        m.put("Usericon", orEmpty(u.avatar));
                        m.put("Nickname", orEmpty(u.nickname));
                        m.put("Usersex", orEmpty(u.sex));
                        m.put("Userage", age(u.birthday));
                        m.put("Usercity", orEmpty(u.city));
                        List<Map<String, Object>> bubbles = new ArrayList<>();
                        for (Map<String, Object> k : skills(st, u, false)) {
                            Map<String, Object> b = new LinkedHashMap<>();
                            b.put("Gameicon", k.get("Gameicon"));
                            b.put("Gamename", k.get("Gamename"));
                            bubbles.add(b);
                        }
                        m.put("Skilllist", bubbles);
                        list.add(m);
                    }
                }
            }
            return page(r, list, 10, false);
        });

        s.route("/users/match/set/", r -> {
            State.User me = user(r);
            synchronized (st) {
                State.User to = other(st, me, r.str("followedid"), "不能喜欢自己");
                if (!linked(d.matches, me.id, to.id)) {
                    d.matches.add(link(me.id, to.id));
                    changed.put("match|" + me.id, System.currentTimeMillis());
                }
            }
            return "已喜欢";
        });

        s.route("/discover/matchlog/", r -> {
            State.User me = user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                notModified(r, changed, "match|" + me.id, started);
                for (Link l : newestFirst(d.matches)) {
                    State.User u = l.from.equals(me.id) ? st.byId(l.to) : null;
                    if (u != null) {
                        list.add(person(u));
                    }
                }
            }
            return page(r, list, 10, false);
        });

        s.route("/wish/topic/info/", r -> {
            user(r);
            synchronized (st) {
                return new LinkedHashMap<>(d.wishtopics);
            }
        });

        s.route("/wish/list/", r -> {
            user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            Set<String> helped = new LinkedHashSet<>();
            synchronized (st) {
                for (Wish w : d.wishes) {
                    if (!w.likes.isEmpty()) {
                        helped.add(w.userid);
                    }
                }
                for (int i = d.wishes.size() - 1; i >= 0; i--) {
                    Wish w = d.wishes.get(i);
                    State.User u = st.byId(w.userid);
                    Map<String, Object> icon = new LinkedHashMap<>();
                    icon.put("Icon", u == null ? "" : orEmpty(u.avatar));
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", w.id);
                    m.put("Privacy", w.privacy);
                    m.put("Userinfo", icon);
                    list.add(m);
                }
            }
            Map<String, Object> reply = page(r, list, 10, false);
            reply.remove("Total");
            reply.put("Realize", helped.size());
            return reply;
        });

        s.route("/wish/get/info/", r -> {
            State.User me = user(r);
            synchronized (st) {
                Wish w = wish(d, r.str("wishid"));
                State.User u = st.byId(w.userid);
                String islike = w.likes.contains(me.id) ? "1" : "0";
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("userid", w.userid);
                info.put("icon", u == null ? "" : orEmpty(u.avatar));
                info.put("nickname", u == null ? "" : orEmpty(u.nickname));
                info.put("isvip", u == null ? "0" : or(u.vip, "0"));
                Map<String, Object> wish = new LinkedHashMap<>();
                wish.put("Id", w.id);
                wish.put("Userid", w.userid);
                wish.put("Content", w.content);
                wish.put("Rates", w.rates);
                wish.put("Privacy", w.privacy);
                wish.put("Likes", Integer.toString(w.likes.size()));
                wish.put("Islike", islike);
                List<Map<String, Object>> likes = new ArrayList<>();
                for (String id : w.likes) {
                    State.User l = st.byId(id);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Userid", id);
                    m.put("Icon", l == null ? "" : orEmpty(l.avatar));
                    likes.add(m);
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("Userinfo", info);
                reply.put("Wish", wish);
                reply.put("Islike", islike);
                reply.put("Like", likes);
                return reply;
            }
        });

        s.route("/wish/like/info/", r -> {
            State.User me = user(r);
            String mode = r.str("mode");
            synchronized (st) {
                Wish w = othersWish(d, me, r);
                if ("like".equals(mode)) {
                    if (!"0".equals(w.rates)) {
                        throw new ApiError("400", "帮TA实现星愿需要" + w.rates + "元");
                    }
                    if (!w.likes.contains(me.id)) {
                        w.likes.add(me.id);
                    }
                    return "已帮TA实现愿望";
                } else if ("unlike".equals(mode)) {
                    w.likes.remove(me.id);
                    return "已取消";
                }
            }
            throw new ApiError("400", "mode must be like or unlike");
        });

        s.route("/wish/send/info/", r -> {
            State.User me = user(r);
            String content = r.str("content") == null ? "" : r.str("content").trim();
            String rates = r.str("rates") == null ? "" : r.str("rates").trim();
            String privacy = "1".equals(r.str("privacy")) ? "1" : "0";
            if (content.isEmpty() || content.length() > 200) {
                throw new ApiError("400", "您还没有输入内容");
            }
            if (!rates.matches("\\d{1,6}")) {
                throw new ApiError("400", "请选择金额");
            }
            rates = Long.toString(Long.parseLong(rates));
            synchronized (st) {
                if (r.str("topicid") == null || !d.wishtopics.containsKey(r.str("topicid"))) {
                    throw new ApiError("400", "您还没有选择话题");
                }
                if (!"0".equals(rates) && !"1".equals(me.isauth)) {
                    throw new ApiError("400", "该账户未进行实名认证，认证成功才能设置资费");
                }
                if (!"0".equals(rates) && "1".equals(privacy)) {
                    throw new ApiError("400", "您设置金额后不能匿名发布哦");
                }
                Wish w = new Wish();
                long max = 0;
                for (Wish x : d.wishes) {
                    max = Math.max(max, Long.parseLong(x.id));
                }
                w.id = Long.toString(max + 1);
                w.userid = me.id;
                w.content = content;
                w.rates = rates;
                w.privacy = privacy;
                w.topicid = r.str("topicid");
                w.date = LocalDateTime.now().format(DATE);
                d.wishes.add(w);
            }
            return "许愿成功";
        });

        s.route("/pay/wishorder/", r -> {
            State.User me = user(r);
            String paymode = r.str("paymode");
            double reward;
            try {
                reward = Double.parseDouble(String.valueOf(r.str("reward")));
            } catch (NumberFormatException e) {
                throw new ApiError("400", "reward is not a number");
            }
            if (!(reward > 0)) {
                throw new ApiError("400", "reward must be more than 0");
            }
            synchronized (st) {
                Wish w = othersWish(d, me, r);
                Order o = new Order();
                o.id = Integer.toString(orders.size() + 1);
                o.paymode = paymode;
                o.wishid = w.id;
                o.payer = me.id;
                o.reward = reward;
                if ("wallet".equals(paymode)) {
                    if (me.balance < reward) {
                        throw new ApiError("400", "余额不足");
                    }
                    st.credit(me, "account", "心愿打赏", -reward);
                    o.paid = true;
                    orders.add(o);
                    if (!w.likes.contains(me.id)) {
                        w.likes.add(me.id);
                    }
                    return "支付成功";
                }
                String amount = String.format("%.2f", reward);
                if ("alipay".equals(paymode)) {
                    orders.add(o);
                    Map<String, Object> reply = new LinkedHashMap<>();
                    // The Sign string carries a few order fields and, as sign, the hex of a Java
                    // String.hashCode over the order id and amount. A real Alipay order string is
                    // signed by the merchant's server with an RSA key and names the merchant's
                    // app, and this one does neither.
                    reply.put("Sign", "out_trade_no=wish" + o.id + "&total_amount=" + amount + "&subject=wish" + w.id
                            + "&sign=" + Integer.toHexString(("wish" + o.id + amount).hashCode()));
                    return reply;
                }
                if ("weixin".equals(paymode)) {
                    orders.add(o);
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
                    // WeChat Pay gives each merchant a non-empty mch_id and checks a signature
                    // made with the merchant's key over the request fields. Here mch_id is empty
                    // and sign is only the hex of a String.hashCode of the order id and amount.
                    // The prepay_id is also built locally, where WeChat Pay would return one from
                    // its unified order call.
                    result.put("mch_id", "");
                    result.put("prepay_id", "wish" + o.id);
                    result.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
                    result.put("sign", Integer.toHexString(("wish" + o.id + amount).hashCode()));
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("Result", result);
                    return reply;
                }
            }
            throw new ApiError("400", "paymode must be alipay, weixin or wallet");
        });

        s.page("/discview/", r -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
            synchronized (st) {
                for (Map<String, String> b : d.banners) {
                    html.append("<a href=\"").append(escape(b.get("link"))).append("\">")
                            .append(escape(b.get("title"))).append("</a>");
                }
            }
            return html.append("</body></html>").toString();
        });
    }

    // ---------------------------------------------------------------- data

    /** data.json's "find" object (the file State.load() reads). */
    private static Seed seed() {
        try {
            String file = System.getProperty("backend.data", "stubs/server/data.json");
            JsonObject all = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement find = all.get("find");
            return find == null ? new Seed() : BackendServer.GSON.fromJson(find, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers "304" to a first page asked with an If-Modified-Since later than the list's last change. */
    private static void notModified(Request r, Map<String, Long> changed, String key, long started) throws ApiError {
        String since = r.header("If-Modified-Since");
        if (since == null || since.trim().isEmpty() || r.num("offset", 0) != 0) {
            return;
        }
        long stamp;
        try {
            stamp = ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return;
        }
        Long last = changed.get(key);
        if ((last == null ? started : last) < stamp) {
            throw new ApiError("304", "not modified");
        }
    }

    private static Map<String, Object> person(State.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Userid", u.id);
        m.put("Nickname", orEmpty(u.nickname));
        m.put("Icon", orEmpty(u.avatar));
        m.put("Age", age(u.birthday));
        m.put("Sex", orEmpty(u.sex));
        m.put("Tag", u.tags == null ? "" : String.join(",", u.tags));
        return m;
    }

    /** The user's skills (only those taking orders, Skillstatus "0", when on). */
    private static List<Map<String, Object>> skills(State st, State.User u, boolean on) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> k : st.skills) {
            if (u.id.equals(k.get("Userid")) && (!on || "0".equals(k.get("Skillstatus")))) {
                out.add(k);
            }
        }
        return out;
    }

    private static boolean hasLabel(List<Map<String, Object>> skills, String label) {
        for (Map<String, Object> k : skills) {
            if (k.get("Skilllabel") instanceof List && ((List<?>) k.get("Skilllabel")).contains(label)) {
                return true;
            }
        }
        return false;
    }

    private static String stat(Seed d, State.User u, String key) {
        Map<String, String> m = d.masters.get(u.id);
        return m == null || m.get(key) == null ? "0" : m.get(key);
    }

    /** Each visitor of the user once (the latest visit), newest first; Footprint.to is the visitor. */
    private static List<State.Footprint> visitors(State st, String visited) {
        Map<String, State.Footprint> latest = new LinkedHashMap<>();
        for (State.Footprint l : st.footprints) {
            State.Footprint seen = latest.get(l.to);
            if (l.from.equals(visited) && (seen == null || seen.date.compareTo(l.date) < 0)) {
                latest.put(l.to, l);
            }
        }
        List<State.Footprint> out = new ArrayList<>(latest.values());
        out.sort((a, b) -> b.date.compareTo(a.date));
        return out;
    }

    private static List<Link> newestFirst(List<Link> links) {
        List<Link> out = new ArrayList<>();
        for (int i = links.size() - 1; i >= 0; i--) {
            out.add(links.get(i));
        }
        return out;
    }

    private static boolean linked(List<Link> links, String from, String to) {
        for (Link l : links) {
            if (l.from.equals(from) && l.to.equals(to)) {
                return true;
            }
        }
        return false;
    }

    private static Link link(String from, String to) {
        Link l = new Link();
        l.from = from;
        l.to = to;
        l.date = LocalDateTime.now().format(DATE);
        return l;
    }

    private static State.User other(State st, State.User me, String id, String self) throws ApiError {
        State.User u = st.byId(id);
        if (u == null) {
            throw new ApiError("400", "用户不存在");
        }
        if (u == me) {
            throw new ApiError("400", self);
        }
        return u;
    }

    private static Wish wish(Seed d, String id) throws ApiError {
        for (Wish w : d.wishes) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        throw new ApiError("400", "愿望不存在");
    }

    /** The wish named by wishid and touserid, which must be another user's. */
    private static Wish othersWish(Seed d, State.User me, Request r) throws ApiError {
        Wish w = wish(d, r.str("wishid"));
        if (!w.userid.equals(r.str("touserid"))) {
            throw new ApiError("400", "愿望不存在");
        }
        if (w.userid.equals(me.id)) {
            throw new ApiError("400", "不能给自己打赏");
        }
        return w;
    }

    // ---------------------------------------------------------------- helpers

    private static String age(String birthday) {
        LocalDate b = date(birthday);
        return b == null ? "" : Integer.toString(Period.between(b, LocalDate.now()).getYears());
    }

    private static String horoscope(String birthday) {
        LocalDate b = date(birthday);
        if (b == null) {
            return "";
        }
        int m = b.getMonthValue() - 1;
        return b.getDayOfMonth() < SIGN_START[m] ? SIGNS[m] : SIGNS[(m + 1) % 12];
    }

    private static LocalDate date(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String joined(Object list, String sep) {
        List<String> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                out.add(String.valueOf(o));
            }
        }
        return String.join(sep, out);
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String or(String s, String def) {
        return s == null || s.trim().isEmpty() ? def : s;
    }
}
