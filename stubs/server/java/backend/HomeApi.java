// Stand-in for the app's own backend server (that can't be had): the home and publish paths (dynamics, topics, labels, game categories, companions, fast match, search, publish, the banner page).
package backend;

import static backend.Request.empty;
import static backend.Request.need;
import static backend.Request.orEmpty;
import static backend.Request.page;
import static backend.Request.user;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Home tab and publish paths over State: its dynamics (with the likes and follows PersonApi keeps), topics, home
 * labels, game categories and details, skills and fast-match orders. Reply field names are the app's bean field
 * names. "offset" is a page index. Errors the app shows carry status "400"; "300" is "not logged in". Likes,
 * follows, share, the game detail, skills and gifts are answered by PersonApi, OrderApi and MessagesApi; the
 * dynamics' cards are PersonApi's.
 */
public final class HomeApi {
    private HomeApi() {
    }

    public static void register(BackendServer s) {
        final State st = s.state();

        s.route("/users/label/set/", r -> {
            synchronized (st) {
                return new ArrayList<>(st.labels);
            }
        });

        s.route("/news/topic/info/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> t : st.topics) {
                    java.util.Set<String> posters = new LinkedHashSet<>();
                    for (Map<String, Object> n : st.news) {
                        if (String.valueOf(t.get("Id")).equals(n.get("Topicid"))) {
                            posters.add(String.valueOf(n.get("Userid")));
                        }
                    }
                    Map<String, Object> m = new LinkedHashMap<>(t);
                    m.put("Join", Long.toString(num(String.valueOf(t.get("Join"))) + posters.size()));
                    out.add(m);
                }
            }
            return out;
        });

        // a topic's dynamics (topicid), a label's feed (find) or one user's (touserid), newest first
        s.route("/news/list/", r -> {
            String topic = r.str("topicid"), find = r.str("find"), to = r.str("touserid");
            State.User me = user(r);
            synchronized (st) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> n : st.news) {
                    boolean in;
                    if (!empty(topic)) {
                        in = topic.equals(n.get("Topicid"));
                    } else if (!empty(find)) {
                        in = "focus".equals(find) ? st.follows.contains(me.id + ">" + n.get("Userid"))
                                : !"video".equals(find) || "2".equals(n.get("Type"));
                    } else {
                        in = empty(to) || to.equals(n.get("Userid"));
                    }
                    if (in) {
                        list.add(n);
                    }
                }
                return newsPage(st, me, list, r);
            }
        });

        // the recommended feed: everyone's dynamics, by the poster's sex ("1" girls, "2" boys, else all)
        s.route("/users/push/", r -> {
            State.User me = user(r);
            String sex = r.str("sex");
            synchronized (st) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> n : st.news) {
                    State.User u = st.byId(String.valueOf(n.get("Userid")));
                    if (u != null && (!"1".equals(sex) && !"2".equals(sex) || sex.equals(u.sex))) {
                        list.add(n);
                    }
                }
                return newsPage(st, me, list, r);
            }
        });

        s.route("/game/category/info/", r -> {
            Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
            synchronized (st) {
                for (Map.Entry<String, List<String>> c : st.gamecategories.entrySet()) {
                    List<Map<String, Object>> games = new ArrayList<>();
                    for (String id : c.getValue()) {
                        Map<String, Object> g = st.game(id);
                        if (g != null) {
                            games.add(new LinkedHashMap<>(g));
                        }
                    }
                    out.put(c.getKey(), games);
                }
            }
            return out;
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
                    if (u == null || !gameId.equals(k.get("Gameid")) || "1".equals(k.get("Skillstatus"))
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
                    m.put("Userorder", Integer.toString(taken(st, u.id, null)));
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
                return page(r, list, 15, true);
            }
        });

        // the games of the home "fast match", with their areas and grades
        s.route("/game/toptag/info/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> g : st.games) {
                    if ("1".equals(g.get("Gametop"))) {
                        Map<String, Object> detail = st.gamedetails.get(String.valueOf(g.get("Gameid")));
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
                for (int i = st.fastorders.size() - 1; i >= 0 && out.size() < 20; i--) {
                    Map<String, Object> o = st.fastorders.get(i);
                    State.User u = st.byId(String.valueOf(o.get("Takerid")));
                    Map<String, Object> g = st.game(String.valueOf(o.get("Gameid")));
                    if (u == null || g == null) {
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Userid", u.id);
                    m.put("Nickname", orEmpty(u.nickname));
                    m.put("Usericon", orEmpty(u.avatar));
                    m.put("Gamename", g.get("Gamename"));
                    m.put("Gamearea", o.get("Gamearea") == null ? "" : o.get("Gamearea"));
                    m.put("Gamenumber", Integer.toString(taken(st, u.id, String.valueOf(o.get("Gameid")))));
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
                if (st.game(gameId) == null) {
                    throw new ApiError("400", "游戏不存在");
                }
                for (Map<String, Object> k : st.skills) {
                    String uid = String.valueOf(k.get("Userid"));
                    if (gameId.equals(k.get("Gameid")) && !"1".equals(k.get("Skillstatus")) && !uid.equals(me.id)
                            && (empty(area) || area.equals(k.get("Skillarea")) || "全区".equals(k.get("Skillarea")))) {
                        Map<String, Object> o = new LinkedHashMap<>();
                        o.put("Userid", me.id);
                        o.put("Takerid", uid);
                        o.put("Gameid", gameId);
                        o.put("Gamearea", area);
                        o.put("Gamegrading", r.str("gamegrading"));
                        st.fastorders.add(o);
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
                return page(r, list, 10, false);
            }
        });

        // the recommended page's banner: its links are the app's own (AppUtils.openLink)
        s.page("/homeview/", r -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
            synchronized (st) {
                for (Map<String, Object> b : st.homebanners) {
                    html.append("<a href=\"").append(FindApi.escape(String.valueOf(b.get("link")))).append("\">")
                            .append(FindApi.escape(String.valueOf(b.get("title")))).append("</a>");
                }
            }
            return html.append("</body></html>").toString();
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
            List<Map<String, Object>> content = new ArrayList<>();
            for (Request.Part p : files) {
                int dot = p.filename.lastIndexOf('.');
                String name = st.saveFile(p.bytes, dot >= 0 ? p.filename.substring(dot).toLowerCase(Locale.ROOT)
                        : "2".equals(type) ? ".mp4" : ".jpg");
                int[] size = "1".equals(type) ? imageSize(p.bytes) : null;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", content.size() + 1);
                c.put("original", s.fileUrl(name));
                // the cards read the size from the thumbnail's "#w..#h.." (1x1: unknown, shown square)
                c.put("thumbnail", s.fileUrl(name) + "#w" + (size == null ? 1 : size[0]) + "#h" + (size == null ? 1 : size[1]));
                content.add(c);
            }
            synchronized (st) {
                String topic = r.str("topicid");
                if (!empty(topic) && st.topic(topic) == null) {
                    throw new ApiError("400", "话题不存在");
                }
                String skill = r.str("skillid");
                if (!empty(skill) && st.skill(skill, me.id) == null) {
                    throw new ApiError("400", "技能不存在");
                }
                long max = 0;
                for (Map<String, Object> o : st.news) {
                    max = Math.max(max, num(String.valueOf(o.get("Id"))));
                }
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("Id", Long.toString(max + 1));
                n.put("Userid", me.id);
                n.put("Type", type);
                n.put("Title", title.trim());
                n.put("Topicid", orEmpty(topic));
                n.put("Skillid", orEmpty(skill));
                n.put("Location", orEmpty(r.str("location")));
                n.put("Lnglat", empty(r.str("location")) ? "" : orEmpty(r.str("lnglat")));
                n.put("Datetime", State.datetime(System.currentTimeMillis()));
                n.put("Contentinfo", content);
                st.news.add(n);
            }
            return "发布成功";
        });
    }

    // ---------------------------------------------------------------- replies

    /** DynamicBeanResponse of one page of the list, newest first, as me sees it. */
    private static Map<String, Object> newsPage(State st, State.User me, List<Map<String, Object>> list, Request r)
            throws ApiError {
        list.sort(Comparator.comparing((Map<String, Object> n) -> String.valueOf(n.get("Datetime")))
                .thenComparingLong(n -> num(String.valueOf(n.get("Id")))).reversed());
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Map<String, Object> n : list) {
            beans.add(PersonApi.dynamic(st, me, n));
        }
        return page(r, beans, 10, true);
    }

    private static int taken(State st, String takerId, String gameId) {
        int n = 0;
        for (Map<String, Object> o : st.fastorders) {
            if (takerId.equals(o.get("Takerid")) && (gameId == null || gameId.equals(o.get("Gameid")))) {
                n++;
            }
        }
        return n;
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

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
