// Stand-in for the app's own backend server (that can't be had): the home and publish paths (dynamics, topics, labels, games, companions, likes, follows, share, fast match, search, publish, gifts).
package backend;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Home tab and publish paths. Their data (home labels, dynamics, game categories and details, fast-match orders)
 * is seeded from the same data file as State and kept here beside it, with the follows; users,
 * games, skills, gifts and topics are State's. Reply field names are the app's bean field names. "offset" is a
 * page index. Errors the app shows carry status "400"; "300" is "not logged in".
 */
public final class HomeApi {
    private HomeApi() {
    }

    /** One dynamic; Likes holds the ids of the users who liked it. */
    static final class News {
        String Id, Userid, Type, Title, Topicid, Skillid, Location, Lnglat, Datetime;
        Set<String> Likes = new LinkedHashSet<>();
        List<Map<String, String>> Contentinfo = new ArrayList<>();
    }

    /** A fast-match order: Userid asked, Takerid (a companion with an open skill for the game) took it. */
    static final class FastOrder {
        String Userid, Takerid, Gameid, Gamearea, Gamegrading;
    }

    private static final class Seed {
        List<Map<String, Object>> labels;
        List<News> news;
        LinkedHashMap<String, List<String>> gamecategories;
        Map<String, Map<String, Object>> gamedetails;
        List<FastOrder> fastorders;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(BackendServer s) {
        final State st = s.state();
        final Seed d = load();
        final Map<String, Set<String>> follows = new HashMap<>();  // user id -> followed user ids

        s.route("/users/label/set/", r -> {
            synchronized (st) {
                return new ArrayList<>(d.labels);
            }
        });

        s.route("/news/topic/info/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> t : st.topics) {
                    Set<String> posters = new LinkedHashSet<>();
                    for (News n : d.news) {
                        if (String.valueOf(t.get("Id")).equals(n.Topicid)) {
                            posters.add(n.Userid);
                        }
                    }
                    Map<String, Object> m = new LinkedHashMap<>(t);
                    m.put("Join", Long.toString(num(String.valueOf(t.get("Join"))) + posters.size()));
                    out.add(m);
                }
            }
            return out;
        });

        // a topic's dynamics (topicid; touserid is then the viewer), a label's feed (find), or one user's (touserid)
        s.route("/news/list/", r -> {
            State.User me = r.user();
            String topic = r.str("topicid"), find = r.str("find"), to = r.str("touserid");
            synchronized (st) {
                List<News> list = new ArrayList<>();
                for (News n : d.news) {
                    boolean in;
                    if (!empty(topic)) {
                        in = topic.equals(n.Topicid);
                    } else if (!empty(find)) {
                        in = "focus".equals(find) ? me != null && followed(follows, me).contains(n.Userid)
                                : !"video".equals(find) || "2".equals(n.Type);
                    } else {
                        in = empty(to) || to.equals(n.Userid);
                    }
                    if (in) {
                        list.add(n);
                    }
                }
                return newsPage(st, follows, me, list, r);
            }
        });

        // the recommended feed: everyone's dynamics, by the poster's sex ("1" girls, "2" boys, else all)
        s.route("/users/push/", r -> {
            State.User me = r.user();
            String sex = r.str("sex");
            synchronized (st) {
                List<News> list = new ArrayList<>();
                for (News n : d.news) {
                    State.User u = st.byId(n.Userid);
                    if (u != null && (!"1".equals(sex) && !"2".equals(sex) || sex.equals(u.sex))) {
                        list.add(n);
                    }
                }
                return newsPage(st, follows, me, list, r);
            }
        });

        s.route("/news/like/info/", r -> {
            State.User me = user(r);
            String mode = r.str("mode");
            synchronized (st) {
                News n = news(d, need(r, "newsid"));
                if ("like".equals(mode)) {
                    if (!n.Likes.add(me.id)) {
                        throw new ApiError("400", "已经赞过了");
                    }
                } else if ("unlike".equals(mode)) {
                    if (!n.Likes.remove(me.id)) {
                        throw new ApiError("400", "还没有赞过");
                    }
                } else {
                    throw new ApiError("400", "mode missing");
                }
                return Integer.toString(n.Likes.size());
            }
        });

        s.route("/users/follow/set/", r -> {
            State.User me = user(r);
            State.User u = other(st, need(r, "followedid"));
            if (u == me) {
                throw new ApiError("400", "不能关注自己");
            }
            synchronized (st) {
                followed(follows, me).add(u.id);
            }
            return "关注成功";
        });

        s.route("/users/unfollow/set/", r -> {
            State.User me = user(r);
            State.User u = other(st, need(r, "followedid"));
            synchronized (st) {
                followed(follows, me).remove(u.id);
            }
            return "已取消关注";
        });

        // companions (an open skill) the user does not follow yet
        s.route("/users/focuspush/set/", r -> {
            State.User me = user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                Set<String> seen = new LinkedHashSet<>();
                for (Map<String, Object> k : st.skills) {
                    String uid = String.valueOf(k.get("Userid"));
                    State.User u = st.byId(uid);
                    if (u == null || u == me || !"1".equals(k.get("Skillstatus")) || followed(follows, me).contains(uid)
                            || !seen.add(uid)) {
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Userid", u.id);
                    m.put("Icon", orEmpty(u.avatar));
                    m.put("Nickname", orEmpty(u.nickname));
                    m.put("Gamename", k.get("Gamename"));
                    list.add(m);
                }
            }
            return Collections.singletonMap("Focuspush", list);
        });

        s.route("/users/share/set/", r -> {
            user(r);
            State.User u = other(st, need(r, "userid"));
            String mode = r.str("sharemode") == null ? "user" : r.str("sharemode");
            Map<String, Object> m = new LinkedHashMap<>();
            synchronized (st) {
                m.put("Sharetitle", orEmpty(u.nickname) + ("news".equals(mode) ? "的动态" : "的主页"));
                m.put("Sharepic", orEmpty(u.avatar));
                m.put("Sharecontent", orEmpty(u.intro));
                m.put("Shareurl", s.baseUrl() + "share/" + mode + "/" + u.id);
            }
            return m;
        });

        s.route("/game/category/info/", r -> {
            Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
            synchronized (st) {
                for (Map.Entry<String, List<String>> c : d.gamecategories.entrySet()) {
                    List<Map<String, Object>> games = new ArrayList<>();
                    for (String id : c.getValue()) {
                        Map<String, Object> g = game(st, id);
                        if (g != null) {
                            games.add(new LinkedHashMap<>(g));
                        }
                    }
                    out.put(c.getKey(), games);
                }
            }
            return out;
        });

        s.route("/game/getgame/info/", r -> {
            synchronized (st) {
                Map<String, Object> g = game(st, need(r, "gameid"));
                if (g == null) {
                    throw new ApiError("400", "游戏不存在");
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Gameid", g.get("Gameid"));
                m.put("Gamename", g.get("Gamename"));
                m.put("Gametop", g.get("Gametop"));
                Map<String, Object> detail = d.gamedetails.get(String.valueOf(g.get("Gameid")));
                for (String k : new String[]{"Gamecharge", "Gamehelp", "Gameshow"}) {
                    m.put(k, detail != null && detail.get(k) != null ? detail.get(k) : "");
                }
                for (String k : new String[]{"Gameskilllabel", "Gamegoodrole", "Gameskill", "Gamearea", "Gamegrading"}) {
                    m.put(k, list(detail, k));
                }
                return m;
            }
        });

        // open skills of one game, filtered and sorted as asked
        s.route("/game/skill/list/", r -> {
            String gameId = need(r, "categoryid");
            String sex = r.str("sex"), onstate = r.str("onstate"), area = r.str("area"), adept = r.str("adept"),
                    price = r.str("price"), level = r.str("level"), city = r.str("city");
            synchronized (st) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> k : st.skills) {
                    State.User u = st.byId(String.valueOf(k.get("Userid")));
                    if (u == null || !gameId.equals(k.get("Gameid")) || !"1".equals(k.get("Skillstatus"))
                            || ("1".equals(sex) || "2".equals(sex)) && !sex.equals(u.sex)
                            || "online".equals(onstate) && u.token == null
                            || !empty(area) && !area.equals(k.get("Skillarea"))
                            || !empty(level) && !level.equals(k.get("Skilllevel"))
                            || !empty(adept) && !list(k, "Skillgoodrole").contains(adept)
                            || !empty(city) && !city.equals(u.city)
                            || !empty(price) && !inRange(String.valueOf(k.get("Gameprice")), price)) {
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Userid", u.id);
                    m.put("Usericon", orEmpty(u.avatar));
                    m.put("Userorder", Integer.toString(taken(d, u.id, null)));
                    m.put("Userpraise", "0");
                    m.put("Usercity", orEmpty(u.city));
                    m.put("Isonline", u.token != null ? "0" : "1");  // the app shows "0" as online
                    m.put("Gameid", k.get("Gameid"));
                    m.put("Gamename", k.get("Gamename"));
                    m.put("Gameprice", k.get("Gameprice"));
                    m.put("Skilllevel", k.get("Skilllevel"));
                    m.put("Skillid", k.get("Skillid"));
                    list.add(m);
                }
                if ("new".equals(r.str("order"))) {
                    list.sort(Comparator.comparingLong((Map<String, Object> m) -> num(String.valueOf(m.get("Skillid")))).reversed());
                } else {
                    list.sort(Comparator.comparingLong((Map<String, Object> m) -> num(String.valueOf(m.get("Userorder")))).reversed());
                }
                return page(list, r, 15);
            }
        });

        // the games of the home "fast match", with their areas and grades
        s.route("/game/toptag/info/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> g : st.games) {
                    if ("1".equals(g.get("Gametop"))) {
                        Map<String, Object> detail = d.gamedetails.get(String.valueOf(g.get("Gameid")));
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("Gameid", g.get("Gameid"));
                        m.put("Gamename", g.get("Gamename"));
                        m.put("Gamearea", list(detail, "Gamearea"));
                        m.put("Gamegrading", list(detail, "Gamegrading"));
                        out.add(m);
                    }
                }
            }
            return out;
        });

        // the latest taken fast-match orders: who took which game in which area, and how many of that game they took
        s.route("/game/rolltips/info/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (int i = d.fastorders.size() - 1; i >= 0 && out.size() < 20; i--) {
                    FastOrder o = d.fastorders.get(i);
                    State.User u = st.byId(o.Takerid);
                    Map<String, Object> g = game(st, o.Gameid);
                    if (u == null || g == null) {
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Userid", u.id);
                    m.put("Nickname", orEmpty(u.nickname));
                    m.put("Usericon", orEmpty(u.avatar));
                    m.put("Gamename", g.get("Gamename"));
                    m.put("Gamearea", orEmpty(o.Gamearea));
                    m.put("Gamenumber", Integer.toString(taken(d, u.id, o.Gameid)));
                    out.add(m);
                }
            }
            return out;
        });

        // a quick order: the first other companion with an open skill for the game (and its area, or all areas) takes it
        s.route("/game/fastmatch/info/", r -> {
            State.User me = user(r);
            String gameId = need(r, "gameid");
            String area = r.str("gamearea");
            synchronized (st) {
                if (game(st, gameId) == null) {
                    throw new ApiError("400", "游戏不存在");
                }
                for (Map<String, Object> k : st.skills) {
                    String uid = String.valueOf(k.get("Userid"));
                    if (gameId.equals(k.get("Gameid")) && "1".equals(k.get("Skillstatus")) && !uid.equals(me.id)
                            && (empty(area) || area.equals(k.get("Skillarea")) || "全区".equals(k.get("Skillarea")))) {
                        FastOrder o = new FastOrder();
                        o.Userid = me.id;
                        o.Takerid = uid;
                        o.Gameid = gameId;
                        o.Gamearea = area;
                        o.Gamegrading = r.str("gamegrading");
                        d.fastorders.add(o);
                        return "匹配成功";
                    }
                }
            }
            throw new ApiError("400", "暂无可接单的大咖");
        });

        s.route("/users/searchhint/info/", r -> {
            Map<String, List<String>> out = new LinkedHashMap<>();
            synchronized (st) {
                List<String> games = new ArrayList<>();
                for (Map<String, Object> g : st.games) {
                    games.add(String.valueOf(g.get("Gamename")));
                }
                List<String> topics = new ArrayList<>();
                for (Map<String, Object> t : st.topics) {
                    topics.add(String.valueOf(t.get("Title")));
                }
                out.put("games", games);
                out.put("topics", topics);
            }
            return out;
        });

        // users whose nickname or id holds the keyword, by sex ("1" girls, "2" boys, else all), 10 a page
        s.route("/users/search/", r -> {
            String key = need(r, "keyword").trim();
            String sex = r.str("sex");
            synchronized (st) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (State.User u : st.users) {
                    if ((orEmpty(u.nickname).contains(key) || u.id.contains(key))
                            && (!"1".equals(sex) && !"2".equals(sex) || sex.equals(u.sex))) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("Userid", u.id);
                        m.put("Icon", orEmpty(u.avatar));
                        m.put("Nickname", orEmpty(u.nickname));
                        m.put("Vostatus", empty(u.vostatus) ? "0" : u.vostatus);
                        list.add(m);
                    }
                }
                Map<String, Object> p = page(list, r, 10);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("Total", p.get("Total"));
                out.put("List", p.get("List"));
                return out;
            }
        });

        s.route("/game/getskill/info/", r -> {
            State.User me = r.user();
            String uid = empty(r.str("userid")) && me != null ? me.id : need(r, "userid");
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> k : st.skills) {
                    if (uid.equals(k.get("Userid"))) {
                        out.add(new LinkedHashMap<>(k));
                    }
                }
            }
            return out;
        });

        // a new dynamic: title, type "1" (photos) or "2" (one video), optional topic, skill and place, files "upfile[]"
        s.route("/news/send/info/", r -> {
            State.User me = user(r);
            String title = r.str("title");
            String type = r.str("type");
            if (empty(title)) {
                throw new ApiError("400", "请输入发布内容");
            }
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new ApiError("400", "请选择动态类型");
            }
            List<Request.Part> files = new ArrayList<>();
            for (Request.Part p : r.parts()) {
                if ("upfile[]".equals(p.name) && p.filename != null && p.bytes.length > 0) {
                    files.add(p);
                }
            }
            if (files.isEmpty()) {
                throw new ApiError("400", "请上传照片或视频");
            }
            if ("2".equals(type) && files.size() > 1) {
                throw new ApiError("400", "视频只能单个上传");
            }
            News n = new News();
            for (Request.Part p : files) {
                int dot = p.filename.lastIndexOf('.');
                String name = st.saveFile(p.bytes, dot >= 0 ? p.filename.substring(dot).toLowerCase(Locale.ROOT)
                        : "2".equals(type) ? ".mp4" : ".jpg");
                int[] size = "1".equals(type) ? imageSize(p.bytes) : null;
                Map<String, String> c = new LinkedHashMap<>();
                c.put("original", s.fileUrl(name));
                // the cards read the size from the thumbnail's "#w..#h.." (1x1: unknown, shown square)
                c.put("thumbnail", s.fileUrl(name) + "#w" + (size == null ? 1 : size[0]) + "#h" + (size == null ? 1 : size[1]));
                n.Contentinfo.add(c);
            }
            synchronized (st) {
                String topic = r.str("topicid");
                if (!empty(topic) && topic(st, topic) == null) {
                    throw new ApiError("400", "话题不存在");
                }
                String skill = r.str("skillid");
                if (!empty(skill) && skill(st, skill, me.id) == null) {
                    throw new ApiError("400", "技能不存在");
                }
                long max = 0;
                for (News o : d.news) {
                    max = Math.max(max, num(o.Id));
                }
                n.Id = Long.toString(max + 1);
                n.Userid = me.id;
                n.Type = type;
                n.Title = title.trim();
                n.Topicid = orEmpty(topic);
                n.Skillid = orEmpty(skill);
                n.Location = orEmpty(r.str("location"));
                n.Lnglat = empty(n.Location) ? "" : orEmpty(r.str("lnglat"));
                n.Datetime = ZonedDateTime.now(ZoneId.of("GMT+8")).format(TIME);
                d.news.add(n);
            }
            return "发布成功";
        });

        // a gift paid from the sender's coins (price x number); too few coins is an error
        s.route("/gift/send/info/", r -> {
            State.User me = user(r);
            other(st, need(r, "touserid"));
            long number = r.num("number", 1);
            synchronized (st) {
                Map<String, Object> gift = null;
                for (Map<String, Object> g : st.gifts) {
                    if (String.valueOf(g.get("Giftid")).equals(r.str("giftid"))) {
                        gift = g;
                    }
                }
                if (gift == null || number < 1) {
                    throw new ApiError("400", "礼物不存在");
                }
                double cost = Double.parseDouble(String.valueOf(gift.get("Price"))) * number;
                if (me.cafecoin < cost) {
                    throw new ApiError("400", "咖币不足");
                }
                me.cafecoin -= cost;
            }
            return "赠送成功";
        });
    }

    // ---------------------------------------------------------------- replies

    /** DynamicBeanResponse of one page of the list, newest first, as me sees it. */
    private static Map<String, Object> newsPage(State st, Map<String, Set<String>> follows, State.User me, List<News> list,
                                                Request r) throws ApiError {
        list.sort(Comparator.comparing((News n) -> n.Datetime).thenComparingLong(n -> num(n.Id)).reversed());
        List<Map<String, Object>> beans = new ArrayList<>();
        for (News n : list) {
            beans.add(bean(st, follows, me, n));
        }
        return page(beans, r, 10);
    }

    private static Map<String, Object> bean(State st, Map<String, Set<String>> follows, State.User me, News n) {
        State.User u = st.byId(n.Userid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", n.Id);
        m.put("Title", n.Title);
        m.put("Type", n.Type);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", n.Userid);
        info.put("icon", u == null ? "" : orEmpty(u.avatar));
        info.put("nickname", u == null ? "" : orEmpty(u.nickname));
        info.put("age", u == null ? "" : age(u.birthday));
        info.put("sex", u == null || empty(u.sex) ? "0" : u.sex);
        info.put("isauth", u == null || empty(u.isauth) ? "0" : u.isauth);
        info.put("isvip", u == null || empty(u.vip) ? "0" : u.vip);
        m.put("Userinfo", info);
        Map<String, Object> skill = empty(n.Skillid) ? null : skill(st, n.Skillid, n.Userid);
        if (skill != null) {
            Map<String, Object> si = new LinkedHashMap<>();
            si.put("skillid", skill.get("Skillid"));
            si.put("gamename", skill.get("Gamename"));
            si.put("gameprice", skill.get("Gameprice"));
            si.put("gameicon", skill.get("Gameicon"));
            m.put("Skillinfo", si);
        } else {
            m.put("Skillinfo", null);
        }
        m.put("Location", orEmpty(n.Location));
        m.put("Lnglat", orEmpty(n.Lnglat));
        Map<String, Object> topic = empty(n.Topicid) ? null : topic(st, n.Topicid);
        m.put("Topic", topic == null ? "" : "#" + topic.get("Title") + "#");
        m.put("Likes", Integer.toString(n.Likes.size()));
        m.put("Islike", me != null && n.Likes.contains(me.id) ? "1" : "0");
        m.put("Isfollow", me != null && followed(follows, me).contains(n.Userid) ? "1" : "0");
        m.put("Datetime", n.Datetime);
        List<Map<String, Object>> content = new ArrayList<>();
        for (int i = 0; i < n.Contentinfo.size(); i++) {
            Map<String, Object> c = new LinkedHashMap<>(n.Contentinfo.get(i));
            c.put("id", i + 1);
            content.add(c);
        }
        m.put("Contentinfo", content);
        return m;
    }

    /** {Total, Offset, Count, List} of page "offset" (a page index) with "limit" items (default def). */
    private static Map<String, Object> page(List<Map<String, Object>> all, Request r, int def) throws ApiError {
        int offset = (int) Math.max(0, r.num("offset", 0));
        int limit = (int) r.num("limit", def);
        if (limit < 1) {
            limit = def;
        }
        int from = Math.min(all.size(), offset * limit);
        List<Map<String, Object>> list = new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Total", all.size());
        out.put("Offset", offset);
        out.put("Count", list.size());
        out.put("List", list);
        return out;
    }

    // ---------------------------------------------------------------- data

    /** The home seed from the file State.load() reads (system property backend.data). */
    private static Seed load() {
        String file = System.getProperty("backend.data", "stubs/server/data.json");
        Seed seed;
        try {
            seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (seed.labels == null) {
            seed.labels = new ArrayList<>();
        }
        if (seed.news == null) {
            seed.news = new ArrayList<>();
        }
        if (seed.gamecategories == null) {
            seed.gamecategories = new LinkedHashMap<>();
        }
        if (seed.gamedetails == null) {
            seed.gamedetails = new HashMap<>();
        }
        if (seed.fastorders == null) {
            seed.fastorders = new ArrayList<>();
        }
        return seed;
    }

    private static Set<String> followed(Map<String, Set<String>> follows, State.User u) {
        return follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    private static int taken(Seed d, String takerId, String gameId) {
        int n = 0;
        for (FastOrder o : d.fastorders) {
            if (takerId.equals(o.Takerid) && (gameId == null || gameId.equals(o.Gameid))) {
                n++;
            }
        }
        return n;
    }

    private static News news(Seed d, String id) throws ApiError {
        for (News n : d.news) {
            if (n.Id.equals(id)) {
                return n;
            }
        }
        throw new ApiError("400", "动态不存在");
    }

    private static Map<String, Object> game(State st, String id) {
        for (Map<String, Object> g : st.games) {
            if (String.valueOf(g.get("Gameid")).equals(id)) {
                return g;
            }
        }
        return null;
    }

    private static Map<String, Object> topic(State st, String id) {
        for (Map<String, Object> t : st.topics) {
            if (String.valueOf(t.get("Id")).equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static Map<String, Object> skill(State st, String id, String userId) {
        for (Map<String, Object> k : st.skills) {
            if (String.valueOf(k.get("Skillid")).equals(id) && String.valueOf(k.get("Userid")).equals(userId)) {
                return k;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v instanceof List ? new ArrayList<>((List<String>) v) : new ArrayList<String>();
    }

    /** price within "min#max". */
    private static boolean inRange(String price, String range) {
        String[] mm = range.split("#");
        try {
            double p = Double.parseDouble(price);
            return mm.length == 2 && p >= Double.parseDouble(mm[0]) && p <= Double.parseDouble(mm[1]);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** {width, height} of a PNG/JPEG/GIF, or null. */
    private static int[] imageSize(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                return new int[]{reader.getWidth(0), reader.getHeight(0)};
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static State.User user(Request r) throws ApiError {
        State.User u = r.user();
        if (u == null) {
            throw new ApiError("300", "请先登录");
        }
        return u;
    }

    private static State.User other(State st, String id) throws ApiError {
        State.User u = st.byId(id);
        if (u == null) {
            throw new ApiError("400", "用户不存在");
        }
        return u;
    }

    private static String need(Request r, String key) throws ApiError {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("400", key + " missing");
        }
        return v;
    }

    private static String age(String birthday) {
        try {
            return empty(birthday) ? "" : Integer.toString(Period.between(LocalDate.parse(birthday.trim()), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
