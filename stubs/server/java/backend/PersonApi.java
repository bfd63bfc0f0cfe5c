// Stand-in for the app's own backend server (that can't be had): the profile paths (photos, video, dynamics, follows, skills, companions, reviews, share, gifts, hire orders).
package backend;

import static backend.Request.ext;
import static backend.Request.user;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /photo/..., /news/like|del/, /users/follow|unfollow|share/set/, /users/comment/, /game/getskill/info/,
 * /discover/masterlist/ and the hire payments /pay/alipay|weixinpay|walletpay/. Reply field
 * names are the app's bean field names; errors the app shows carry status "400".
 */
public final class PersonApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private PersonApi() {
    }

    public static void register(BackendServer s) {
        final State st = s.state();

        s.route("/photo/list/info/", r -> {
            String id = need(r, "userid");
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                Map<String, Object> video = null;
                for (Map<String, Object> v : st.videos) {
                    if (id.equals(v.get("Userid"))) {
                        video = new LinkedHashMap<>();
                        video.put("Large", v.get("Large"));
                        video.put("Small", v.get("Small"));
                    }
                }
                List<Map<String, Object>> photos = new ArrayList<>();
                for (Map<String, Object> p : photosOf(st, id)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (String k : new String[]{"Pid", "Order", "Large", "Small"}) {
                        m.put(k, String.valueOf(p.get(k)));
                    }
                    photos.add(m);
                }
                out.put("Video", video);
                out.put("Photo", photos);
            }
            return out;
        });

        // type "1": photos (parts upfile[], at most 6 in all); type "2": a video (part upfile), skillid "0" is the profile video
        s.route("/photo/upfile/info/", r -> {
            State.User u = user(r);
            boolean video = "2".equals(r.str("type"));
            if (!video && !"1".equals(r.str("type"))) {
                throw new ApiError("400", "上传类型错误");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                for (Request.Part p : r.parts()) {
                    if (p.filename == null || p.bytes.length == 0) {
                        continue;
                    }
                    if (!video && photosOf(st, u.id).size() >= 6) {
                        throw new ApiError("400", "最多上传6张照片");
                    }
                    String url = s.fileUrl(st.saveFile(p.bytes, ext(p.filename, video ? ".mp4" : ".jpg")));
                    Map<String, Object> m = new LinkedHashMap<>();
                    if (video) {
                        if ("0".equals(r.str("skillid"))) {
                            st.videos.removeIf(v -> u.id.equals(v.get("Userid")));
                            Map<String, Object> v = new LinkedHashMap<>();
                            v.put("Userid", u.id);
                            v.put("Large", url);
                            v.put("Small", url);
                            st.videos.add(v);
                        }
                    } else {
                        int pid = 0;
                        for (Map<String, Object> ph : st.photos) {
                            pid = Math.max(pid, num(ph.get("Pid")));
                        }
                        Map<String, Object> ph = new LinkedHashMap<>();
                        ph.put("Userid", u.id);
                        ph.put("Pid", Integer.toString(pid + 1));
                        ph.put("Order", Integer.toString(photosOf(st, u.id).size()));
                        ph.put("Large", url);
                        ph.put("Small", url);
                        st.photos.add(ph);
                        if (photosOf(st, u.id).size() == 1) {
                            u.avatar = url;
                        }
                        m.put("Pid", pid + 1);
                    }
                    m.put("Small", url);
                    m.put("Large", url);
                    list.add(m);
                }
            }
            if (list.isEmpty()) {
                throw new ApiError("400", "没有上传文件");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("List", list);
            return out;
        });

        // order: {"pid":"delete",...,"pid":index}; the first photo left is the avatar
        s.route("/photo/edit/info/", r -> {
            State.User u = user(r);
            Map<String, Object> order;
            try {
                order = new Gson().fromJson(need(r, "order"), new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                throw new ApiError("400", "参数错误");
            }
            synchronized (st) {
                List<Map<String, Object>> mine = photosOf(st, u.id);
                for (String pid : order.keySet()) {
                    if (mine.stream().noneMatch(p -> pid.equals(String.valueOf(p.get("Pid"))))) {
                        throw new ApiError("400", "照片不存在");
                    }
                }
                if (mine.stream().allMatch(p -> "delete".equals(order.get(String.valueOf(p.get("Pid")))))) {
                    throw new ApiError("400", "至少保留一张照片");
                }
                for (Map<String, Object> p : mine) {
                    Object o = order.get(String.valueOf(p.get("Pid")));
                    if ("delete".equals(o)) {
                        st.photos.remove(p);
                    } else if (o != null) {
                        p.put("Order", Integer.toString(num(o)));
                    }
                }
                u.avatar = String.valueOf(photosOf(st, u.id).get(0).get("Small"));
            }
            return "修改成功";
        });

        s.route("/users/follow/set/", r -> follow(st, r, true));
        s.route("/users/unfollow/set/", r -> follow(st, r, false));

        s.route("/users/share/set/", r -> {
            State.User u = st.byId(need(r, "userid"));
            if (u == null) {
                throw new ApiError("400", "用户不存在");
            }
            String mode = need(r, "sharemode");
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                out.put("Sharetitle", u.nickname + ("news".equals(mode) ? "的动态" : "的个人主页"));
                out.put("Sharepic", u.avatar);
                out.put("Sharecontent", u.intro);
                out.put("Shareurl", s.baseUrl() + "share/" + mode + "/?userid=" + u.id);
            }
            return out;
        });

        s.route("/news/like/info/", r -> {
            State.User u = user(r);
            String mode = need(r, "mode");
            synchronized (st) {
                Map<String, Object> n = news(st, need(r, "newsid"));
                String key = u.id + ">" + n.get("Id");
                if ("like".equals(mode) ? !st.likes.add(key) : !st.likes.remove(key)) {
                    throw new ApiError("400", "like".equals(mode) ? "已经赞过了" : "还没有赞过");
                }
            }
            return "like".equals(mode) ? "点赞成功" : "取消点赞成功";
        });

        s.route("/news/del/info/", r -> {
            State.User u = user(r);
            synchronized (st) {
                Map<String, Object> n = news(st, need(r, "newsid"));
                if (!u.id.equals(n.get("Userid"))) {
                    throw new ApiError("400", "只能删除自己的动态");
                }
                st.news.remove(n);
                st.likes.removeIf(k -> k.endsWith(">" + n.get("Id")));
            }
            return "删除成功";
        });

        s.route("/game/getskill/info/", r -> {
            String id = need(r, "userid");
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> k : st.skills) {
                    if (id.equals(k.get("Userid"))) {
                        out.add(new LinkedHashMap<>(k));
                    }
                }
            }
            return out;
        });

        // companions with an open skill, the most orders first
        s.route("/discover/masterlist/", r -> {
            user(r);
            int page = (int) r.num("offset", 0);
            int limit = (int) r.num("limit", 10);
            synchronized (st) {
                List<Map<String, Object>> all = new ArrayList<>();
                for (State.User u : st.users) {
                    List<Map<String, Object>> skills = new ArrayList<>();
                    for (Map<String, Object> k : st.skills) {
                        if (u.id.equals(k.get("Userid")) && open(k)) {
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("Gameid", k.get("Gameid"));
                            m.put("Gamename", k.get("Gamename"));
                            m.put("Gameprice", k.get("Gameprice"));
                            m.put("Gamelevel", k.get("Skilllevel"));
                            m.put("Gamearea", k.get("Skillarea"));
                            m.put("Gameoodrole", String.join(" ", strings(k.get("Skillgoodrole"))));
                            m.put("Showprice", empty(String.valueOf(k.get("Gameprice"))) ? ""
                                    : k.get("Gameprice") + "元/" + k.get("Priceunit"));
                            skills.add(m);
                        }
                    }
                    if (skills.isEmpty()) {
                        continue;
                    }
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("Userid", u.id);
                    info.put("Nickname", u.nickname);
                    info.put("Usersex", u.sex);
                    info.put("Usericon", u.avatar);
                    info.put("Uservip", or(u.vip, "0"));
                    info.put("Usertag", u.tags == null ? "" : String.join(" ", u.tags));
                    info.put("Userintro", u.intro);
                    int sold = 0;
                    for (State.Order o : st.orders) {
                        sold += u.id.equals(o.master) && o.paytime > 0 ? 1 : 0;
                    }
                    info.put("Ordersum", Integer.toString(sold));
                    info.put("Orderpraise", praise(st, u.id));
                    info.put("Praisecount", Integer.toString(commentsOf(st, u.id).size()));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Userinfo", info);
                    item.put("Skillinfo", skills);
                    all.add(item);
                }
                all.sort(Comparator.comparing((Map<String, Object> m) -> -num(((Map<?, ?>) m.get("Userinfo")).get("Ordersum"))));
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) {
                    list.add(all.get(i));
                }
                return pageOf(all.size(), page, list);
            }
        });

        s.route("/users/comment/", r -> {
            String id = need(r, "userid");
            int page = (int) r.num("offset", 0);
            int limit = (int) r.num("limit", 20);
            synchronized (st) {
                List<Map<String, Object>> all = commentsOf(st, id);
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) {
                    Map<String, Object> c = all.get(i);
                    State.User from = st.byId(String.valueOf(c.get("Fromuserid")));
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("userid", from == null ? "" : from.id);
                    info.put("icon", from == null ? "" : from.avatar);
                    info.put("nickname", from == null ? "" : from.nickname);
                    info.put("anonym", c.get("Anonym"));
                    Map<String, Object> comment = new LinkedHashMap<>();
                    comment.put("servelevel", c.get("Servelevel"));
                    comment.put("comment", c.get("Comment"));
                    comment.put("addtime", c.get("Addtime"));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Userinfo", info);
                    item.put("Comment", comment);
                    list.add(item);
                }
                return pageOf(all.size(), page, list);
            }
        });

        // the same paths pay recharges and VIP (MineApi, by product id): a hire names the companion it is for
        final Handler ali = s.handler("/pay/alipay/"), weixin = s.handler("/pay/weixinpay/"), wallet = s.handler("/pay/walletpay/");
        s.route("/pay/alipay/", r -> r.str("offeruserid") == null ? ali.handle(r) : hire(s, r, "alipay"));
        s.route("/pay/weixinpay/", r -> r.str("offeruserid") == null ? weixin.handle(r) : hire(s, r, "weixin"));
        s.route("/pay/walletpay/", r -> r.str("offeruserid") == null ? wallet.handle(r) : hire(s, r, "wallet"));
    }

    /**
     * The fields EditPersonActivity saves through /users/update/set/ (AccountApi) besides the name, intro and rates:
     * birthday (yyyy-MM-dd), job and city.
     */
    static void profileFields(Request r, State.User u) throws ApiError {
        String birthday = r.str("birthday");
        if (birthday != null) {
            try {
                LocalDate.parse(birthday.trim());
            } catch (DateTimeParseException e) {
                throw new ApiError("400", "生日格式错误");
            }
            u.birthday = birthday.trim();
        }
        if (r.str("job") != null) {
            u.job = r.str("job").trim();
        }
        if (r.str("city") != null) {
            u.city = r.str("city").trim();
        }
    }

    /** How many users id follows ("Follow") or how many follow id ("Fans"), as text. */
    static String followCount(State st, String id, boolean fans) {
        int n = 0;
        for (String f : st.follows) {
            n += fans ? (f.endsWith(">" + id) ? 1 : 0) : (f.startsWith(id + ">") ? 1 : 0);
        }
        return Integer.toString(n);
    }

    /** "1" if me follows u, else "0". */
    static String isFollow(State st, State.User me, State.User u) {
        return me != null && st.follows.contains(me.id + ">" + u.id) ? "1" : "0";
    }

    // ---------------------------------------------------------------- hire

    /**
     * A hire order (State.newGameOrder) for offeruserid's open skill (the id plain or as its IM id), priced by
     * the skill, and paid as the order screens pay one (OrderApi.pay). A short wallet leaves no order.
     */
    private static Object hire(BackendServer s, Request r, String paymode) throws ApiError {
        State st = s.state();
        State.User buyer = user(r);
        String offer = r.str("offeruserid");
        if (offer == null) {
            throw new ApiError("400", "缺少下单对象");
        }
        State.User seller = offer.startsWith("youzu") ? st.byImId(offer) : st.byId(offer);
        if (seller == null || seller == buyer) {
            throw new ApiError("400", seller == null ? "用户不存在" : "不能给自己下单");
        }
        String time = need(r, "servicetime");
        try {
            LocalDateTime.parse(time, TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError("400", "服务时间错误");
        }
        synchronized (st) {
            Map<String, Object> skill = null;
            for (Map<String, Object> k : st.skills) {
                if (seller.id.equals(k.get("Userid")) && String.valueOf(k.get("Skillid")).equals(r.str("skillid"))) {
                    skill = k;
                }
            }
            long count = r.num("serviceamount", 0);
            if (count < 1 || count > 999) {
                throw new ApiError("400", "请选择数量");
            }
            if (skill == null || !open(skill) || empty(String.valueOf(skill.get("Gameprice")))) {
                throw new ApiError("400", "该技能暂不接单");
            }
            double total = Double.parseDouble(String.valueOf(skill.get("Gameprice"))) * count;
            if ("wallet".equals(paymode) && buyer.balance < total) {
                throw new ApiError("400", "余额不足");
            }
            State.Order o = st.newGameOrder(buyer.id, r.str("skillid"), (int) count, time, r.str("servicenotes"));
            return OrderApi.pay(st, buyer, o, paymode);
        }
    }

    // ---------------------------------------------------------------- replies

    private static Object follow(State st, Request r, boolean on) throws ApiError {
        State.User u = user(r);
        State.User to = st.byId(need(r, "followedid"));
        if (to == null || to == u) {
            throw new ApiError("400", to == null ? "用户不存在" : "不能关注自己");
        }
        synchronized (st) {
            if (on ? !st.follows.add(u.id + ">" + to.id) : !st.follows.remove(u.id + ">" + to.id)) {
                throw new ApiError("400", on ? "已经关注了" : "还没有关注");
            }
        }
        return on ? "关注成功" : "取消关注成功";
    }

    /** DynamicBeanResponse.DynamicBean of n as me sees it, with the topic and the skill its poster chose. */
    static Map<String, Object> dynamic(State st, State.User me, Map<String, Object> n) {
        State.User u = st.byId(String.valueOf(n.get("Userid")));
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"Id", "Title", "Type", "Location", "Lnglat", "Datetime"}) {
            m.put(k, n.get(k) == null ? "" : String.valueOf(n.get(k)));
        }
        Map<String, Object> topic = st.topic(String.valueOf(n.get("Topicid")));
        m.put("Topic", topic == null ? "" : "#" + topic.get("Title") + "#");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", u.id);
        info.put("icon", u.avatar);
        info.put("nickname", u.nickname);
        info.put("age", AccountApi.age(u.birthday));
        info.put("sex", u.sex);
        info.put("isauth", or(u.isauth, "0"));
        info.put("isvip", or(u.vip, "0"));
        m.put("Userinfo", info);
        Map<String, Object> k = st.skill(String.valueOf(n.get("Skillid")), u.id);
        Map<String, Object> skill = null;
        if (k != null) {
            skill = new LinkedHashMap<>();
            skill.put("skillid", k.get("Skillid"));
            skill.put("gamename", k.get("Gamename"));
            skill.put("gameprice", k.get("Gameprice"));
            skill.put("gameicon", k.get("Gameicon"));
        }
        m.put("Skillinfo", skill);
        int likes = 0;
        for (String l : st.likes) {
            likes += l.endsWith(">" + n.get("Id")) ? 1 : 0;
        }
        m.put("Likes", Integer.toString(likes));
        m.put("Islike", st.likes.contains(me.id + ">" + n.get("Id")) ? "1" : "0");
        m.put("Isfollow", isFollow(st, me, u));
        m.put("Contentinfo", n.get("Contentinfo") != null ? n.get("Contentinfo") : new ArrayList<>());
        return m;
    }

    private static Map<String, Object> pageOf(int total, int page, List<Map<String, Object>> list) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Total", total);
        out.put("Offset", page);
        out.put("Count", list.size());
        out.put("List", list);
        return out;
    }

    private static List<Map<String, Object>> photosOf(State st, String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.photos) {
            if (id.equals(p.get("Userid"))) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingInt(p -> num(p.get("Order"))));
        return out;
    }

    private static List<Map<String, Object>> commentsOf(State st, String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.comments) {
            if (id.equals(c.get("Touserid"))) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> c) -> String.valueOf(c.get("Addtime"))).reversed());
        return out;
    }

    /** The mean service level of u's reviews to one decimal, "0" without reviews. */
    private static String praise(State st, String id) {
        List<Map<String, Object>> cs = commentsOf(st, id);
        double sum = 0;
        for (Map<String, Object> c : cs) {
            sum += Double.parseDouble(String.valueOf(c.get("Servelevel")));
        }
        return cs.isEmpty() ? "0" : String.format("%.1f", sum / cs.size());
    }

    /** Skillstatus "1" is a skill switched off (未开启, as My skills shows it); any other takes orders. */
    private static boolean open(Map<String, Object> skill) {
        return !"1".equals(skill.get("Skillstatus"));
    }

    private static Map<String, Object> news(State st, String id) throws ApiError {
        for (Map<String, Object> n : st.news) {
            if (id.equals(String.valueOf(n.get("Id")))) {
                return n;
            }
        }
        throw new ApiError("400", "动态不存在");
    }

    // ---------------------------------------------------------------- helpers

    private static String need(Request r, String key) throws ApiError {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("400", key + " missing");
        }
        return v.trim();
    }

    private static int num(Object o) {
        try {
            return (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object x : (List<?>) o) {
                out.add(String.valueOf(x));
            }
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    private static String or(String s, String def) {
        return s == null || s.trim().isEmpty() ? def : s;
    }
}
