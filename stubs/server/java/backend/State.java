// Stand-in for the app's own backend server (that can't be had): the in-memory data, seeded from data.json.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Users, catalogue data and IM messages, all in memory. Methods are synchronized on the State. */
public class State {

    public static class User {
        public String id;          // numeric string
        public String phone;
        public String password;    // plain
        public String nickname;
        public String sex;         // 0 female, 1 male, 2 secret
        public String avatar;
        public String intro;
        public String city;
        public String birthday;
        public String imtoken;
        public String isfull;      // "1" profile complete
        public String isbind;      // "1" phone bound
        public String vip;         // "0" none, else level
        public String vipexpired;
        public double balance;
        public double cafecoin;
        public double income;
        public String token;       // set at login
        public String openid;      // third-party account id (openidlogin), else null
        public String openidtype;  // qq | sina | weixin
        public String udid;
        public String lnglat;
        public String job;
        public String status;      // account status as UserinfoResponse.Status; default "0" (the chat screen treats "1" as banned)
        public String isauth;      // "1" verified
        public String viprecord;
        public String vorates, vostatus, virates, vistatus, chatstatus, chatforbid, selfmoney;
        public String sephoto, sevideo; // rates for a private photo / video in chat
        public List<String> tags;      // hobby tags (update/set "tag" a#b)
        public List<String> gametags;  // game ids (update/set "gametag" id#id)

        public String imId() {
            return "youzu" + id;
        }
    }

    /** A game order (OrderApi): the buyer's status (A*) and the companion's (B*) move together, only as requests ask. */
    public static class Order {
        public String orderid, buyer, master, skillid;  // buyer and master (companion) are user ids
        public String gameid, gamename, gameicon, gameprice, gamecount, gametime, remark;  // gameprice like "20元/局"
        public long ordertime, paytime, serivetime, refundtime, appealtime;                 // seconds
        public String need = "A1", supply = "B0";  // A1/B0: placed, unpaid
        public String paymode;                     // wallet | alipay | weixin
        public String cancelreason, xrefundreason, xrefundcontent, jrefundreason, jrefundcontent;
        public String xappealreason, xappealcontent, xappealurl, jappealreason, jappealcontent, jappealurl;
        public Map<String, String> xiadanpj, jiedanpj;  // the buyer's and the companion's appraisal
    }

    /** One IM message as one user sees it (each user's view holds its own copies). */
    public static class Msg {
        public long id;
        public int type;
        public String target;
        public String sender;
        public String direction;   // "send" | "receive"
        public String objectname;
        public String content;
        public long sentTime;
        public boolean read;
        public String extra;
        transient boolean delivered; // arrived through /im/send/, so /im/receive/ returns it
    }

    private static class Seed {
        List<User> users;
        List<Map<String, Object>> games, skills, gifts, products, topics;
        List<Map<String, Object>> photos, videos, news, comments, labels, fastorders, homebanners;
        List<String> follows, likes;
        LinkedHashMap<String, List<String>> gamecategories;
        Map<String, Object> update, system;
        Map<String, String> icons;
        LinkedHashMap<String, List<String>> plables;
        List<String> keywords;
        String paymark;
        List<Record> records;
        List<GiftRecord> giftrecords;
        Map<String, List<String>> blacklist;
        List<Footprint> footprints;
        Map<String, Map<String, Object>> statistics;
        List<Order> orders;
        Map<String, List<String>> reasons;
        Map<String, Map<String, Object>> gamedetails;
    }

    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();

    public final List<User> users;
    public final List<Map<String, Object>> games, skills, gifts, products, topics;
    /** Profile data (PersonApi): photos {Userid,Pid,Order,Large,Small}, profile videos {Userid,Large,Small},
     *  dynamics {Id,Userid,Type,Title,Topicid,Skillid,Location,Lnglat,Datetime,Contentinfo}, reviews {Touserid,Fromuserid,
     *  Anonym,Servelevel,Comment,Addtime}; follows "followerId>followedId"; likes "userId>newsId". */
    public final List<Map<String, Object>> photos, videos, news, comments;
    /** Home data (HomeApi): the showcase's labels {Id,Name,Link,Type}, game categories (name -> game ids),
     *  fast-match orders {Userid,Takerid,Gameid,Gamearea,Gamegrading}, the banner's links {title,link}. */
    public final List<Map<String, Object>> labels, fastorders, homebanners;
    public final Map<String, List<String>> gamecategories;
    public final Set<String> follows = new LinkedHashSet<>(), likes = new HashSet<>();
    /** Account data (AccountApi): update info, System block, tab icons, hobby tags, filter keywords, pay mark. */
    public final Map<String, Object> update, system;
    public final Map<String, String> icons;
    public final Map<String, List<String>> plables;
    public final List<String> keywords;
    public final String paymark;
    /** Order data (OrderApi): game orders, reason lists by mode, game details by game id. */
    public final List<Order> orders;
    public final Map<String, List<String>> reasons;
    public final Map<String, Map<String, Object>> gamedetails;

    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, List<Msg>> views = new HashMap<>();                  // userId -> messages
    private final Map<String, Set<String>> conversations = new HashMap<>();        // userId -> "type|target"
    private final Map<String, String> smsCodes = new HashMap<>();                  // phone -> last code issued
    private final Map<String, byte[]> files = new HashMap<>();                     // name -> uploaded bytes
    private final Map<String, Long> imSessions = new HashMap<>();                  // userId -> newest IM session
    private final Map<String, Long> imReceived = new HashMap<>();                  // userId -> newest id /im/receive/ handed out
    private final Map<String, List<Msg>> statusInbox = new HashMap<>();            // userId -> status messages
    private long nextMsgId = 1;
    private long nextImSession = 1;

    /** Seeds from the file named by system property backend.data, default stubs/server/data.json. */
    public static State load() {
        return new State(System.getProperty("backend.data", "stubs/server/data.json"));
    }

    public State(String dataFile) {
        Seed seed;
        try {
            seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users = seed.users != null ? seed.users : new ArrayList<User>();
        games = orEmpty(seed.games);
        skills = orEmpty(seed.skills);
        gifts = orEmpty(seed.gifts);
        products = orEmpty(seed.products);
        topics = orEmpty(seed.topics);
        photos = orEmpty(seed.photos);
        videos = orEmpty(seed.videos);
        news = orEmpty(seed.news);
        comments = orEmpty(seed.comments);
        if (seed.follows != null) {
            follows.addAll(seed.follows);
        }
        if (seed.likes != null) {
            likes.addAll(seed.likes);
        }
        labels = orEmpty(seed.labels);
        fastorders = orEmpty(seed.fastorders);
        homebanners = orEmpty(seed.homebanners);
        gamecategories = seed.gamecategories != null ? seed.gamecategories : new LinkedHashMap<String, List<String>>();
        update = seed.update != null ? seed.update : new LinkedHashMap<String, Object>();
        system = seed.system != null ? seed.system : new LinkedHashMap<String, Object>();
        icons = seed.icons != null ? seed.icons : new LinkedHashMap<String, String>();
        plables = seed.plables != null ? seed.plables : new LinkedHashMap<String, List<String>>();
        keywords = seed.keywords != null ? seed.keywords : new ArrayList<String>();
        paymark = seed.paymark != null ? seed.paymark : "";
        if (seed.records != null) {
            seed.records.sort((a, b) -> Integer.compare(b.minutesAgo, a.minutesAgo));
            for (Record r : seed.records) {
                r.datetime = datetime(System.currentTimeMillis() - r.minutesAgo * 60_000L);
                records.add(r);
            }
        }
        giftRecords = seed.giftrecords != null ? seed.giftrecords : new ArrayList<GiftRecord>();
        footprints = seed.footprints != null ? seed.footprints : new ArrayList<Footprint>();
        if (seed.blacklist != null) {
            for (Map.Entry<String, List<String>> e : seed.blacklist.entrySet()) {
                blacklist.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
            }
        }
        statistics = seed.statistics != null ? seed.statistics : new HashMap<String, Map<String, Object>>();
        orders = seed.orders != null ? seed.orders : new ArrayList<Order>();
        reasons = seed.reasons != null ? seed.reasons : new LinkedHashMap<String, List<String>>();
        gamedetails = seed.gamedetails != null ? seed.gamedetails : new LinkedHashMap<String, Map<String, Object>>();
    }

    private static List<Map<String, Object>> orEmpty(List<Map<String, Object>> l) {
        return l != null ? l : new ArrayList<Map<String, Object>>();
    }

    // ---------------------------------------------------------------- users and tokens

    /** The user's token (a new 32-char one if none is current), or null for a wrong phone/password. */
    public synchronized String login(String phone, String password) {
        User u = byPhone(phone);
        if (u == null || password == null || !password.equals(u.password)) {
            return null;
        }
        return session(u);
    }

    /** The user's current token, making a new 32-char one if none is current. */
    public synchronized String session(User u) {
        if (u.token == null) {
            u.token = newToken();
        }
        return u.token;
    }

    /** Marks the user's current token expired: requests carrying it get HTTP 888; the next login makes a new one. */
    public synchronized void expireToken(String userId) {
        User u = byId(userId);
        if (u != null && u.token != null) {
            expiredTokens.add(u.token);
            u.token = null;
        }
    }

    public synchronized boolean isExpired(String token) {
        return expiredTokens.contains(token);
    }

    public synchronized User byToken(String token) {
        if (token == null) {
            return null;
        }
        for (User u : users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byImToken(String imtoken) {
        if (imtoken == null) {
            return null;
        }
        for (User u : users) {
            if (imtoken.equals(u.imtoken)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byId(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byPhone(String phone) {
        for (User u : users) {
            if (u.phone != null && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose IM id ("youzu"+id) this is, or null. */
    public synchronized User byImId(String imId) {
        return imId != null && imId.startsWith("youzu") ? byId(imId.substring(5)) : null;
    }

    public synchronized User byOpenid(String openid) {
        for (User u : users) {
            if (openid != null && openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    /** Another user than except (may be null) whose nickname is this one, or null. */
    public synchronized User byNickname(String nickname, User except) {
        for (User u : users) {
            if (u != except && nickname != null && nickname.equals(u.nickname)) {
                return u;
            }
        }
        return null;
    }

    /** A new user with the next free numeric id, a new IM token, isfull "0", isbind "0", no money. */
    public synchronized User newUser() {
        long max = 0;
        for (User u : users) {
            try {
                max = Math.max(max, Long.parseLong(u.id));
            } catch (NumberFormatException ignored) {
            }
        }
        User u = new User();
        u.id = Long.toString(max + 1);
        u.nickname = "";
        u.sex = "0";
        u.avatar = "";
        u.intro = "";
        u.city = "";
        u.birthday = "";
        u.imtoken = newToken();
        u.isfull = "0";
        u.isbind = "0";
        u.vip = "0";
        u.vipexpired = "";
        users.add(u);
        return u;
    }

    // ---------------------------------------------------------------- game orders

    /** A new unpaid order (A1/B0) of count units of a priced skill, placed now; null if it can't be ordered. */
    public synchronized Order newGameOrder(String buyerId, String skillId, int count, String gametime, String remark) {
        Map<String, Object> skill = null;
        for (Map<String, Object> k : skills) {
            if (String.valueOf(k.get("Skillid")).equals(skillId)) {
                skill = k;
            }
        }
        String price = skill == null ? "" : String.valueOf(skill.get("Gameprice"));
        if (byId(buyerId) == null || price.isEmpty() || count < 1 || buyerId.equals(skill.get("Userid"))) {
            return null;
        }
        long max = 0;
        for (Order o : orders) {
            max = Math.max(max, Long.parseLong(o.orderid));
        }
        Order o = new Order();
        o.orderid = Long.toString(max + 1);
        o.buyer = buyerId;
        o.master = String.valueOf(skill.get("Userid"));
        o.skillid = skillId;
        o.gameid = String.valueOf(skill.get("Gameid"));
        o.gamename = String.valueOf(skill.get("Gamename"));
        o.gameicon = String.valueOf(skill.get("Gameicon"));
        o.gameprice = price + "元/" + skill.get("Priceunit");
        o.gamecount = Integer.toString(count);
        o.gametime = gametime;
        o.remark = remark;
        o.ordertime = System.currentTimeMillis() / 1000;
        orders.add(o);
        return o;
    }

    public synchronized Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderid.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Marks an unpaid game order paid, to wait for its companion (A3/B1), and tells the companion: on a wallet
     * payment, or on a payment notification (a test's own call). False for an unknown or already paid order.
     */
    public synchronized boolean notifyGameOrderPaid(String orderId) {
        Order o = order(orderId);
        if (o == null || !"A1".equals(o.need)) {
            return false;
        }
        o.need = "A3";
        o.supply = "B1";
        o.paytime = System.currentTimeMillis() / 1000;
        noticeGameOrder(o);
        return true;
    }

    /** Tells the companion of a paid order, as the order account does: app:takingbill in SYSTEM (6) "dingdan2". */
    public synchronized void noticeGameOrder(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderid", o.orderid);
        m.put("ordertime", o.ordertime);
        m.put("fromusername", byId(o.buyer).nickname);
        m.put("gamename", o.gamename);
        m.put("gamenprice", o.gameprice);
        m.put("gamenamount", o.gamecount);
        m.put("gamentime", o.gametime);
        m.put("gamencontent", o.remark == null ? "" : o.remark);
        imDeliver(byId(o.master), 6, "dingdan2", "dingdan2", "app:takingbill", new Gson().toJson(m));
    }

    // ---------------------------------------------------------------- SMS codes, update info, files

    /** Issues a new 4-digit SMS code for the phone (the last one issued is the valid one). */
    public synchronized String issueSmsCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last SMS code issued for the phone and not yet used, or null (a test's own call). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True if code is the phone's current SMS code; a matching code is used up. */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Sets the Version that /users/update/info/ reports (a test's own call). */
    public synchronized void setVersion(String version) {
        update.put("Version", version);
    }

    /** Keeps an uploaded file under a new name with the given extension (e.g. ".jpg"); returns the name. */
    public synchronized String saveFile(byte[] data, String ext) {
        String name = newToken().substring(0, 16).toLowerCase() + (ext == null ? "" : ext);
        files.put(name, data);
        return name;
    }

    /** An uploaded file's bytes, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- IM

    /** A new IM session for u (one /im/connect/); u's older sessions are over: connected elsewhere. */
    public synchronized long imConnect(User u) {
        long session = nextImSession++;
        imSessions.put(u.id, session);
        return session;
    }

    /** False when a later connect of u (elsewhere) has replaced this session (0: none named, always current). */
    public synchronized boolean imSessionCurrent(User u, long session) {
        Long newest = imSessions.get(u.id);
        return session <= 0 || newest == null || newest == session;
    }

    private List<Msg> view(User u) {
        List<Msg> l = views.get(u.id);
        if (l == null) {
            l = new ArrayList<>();
            views.put(u.id, l);
        }
        return l;
    }

    private Set<String> convs(User u) {
        Set<String> s = conversations.get(u.id);
        if (s == null) {
            s = new LinkedHashSet<>();
            conversations.put(u.id, s);
        }
        return s;
    }

    private static String key(int type, String target) {
        return type + "|" + target;
    }

    private static boolean inConv(Msg m, int type, String target) {
        return m.type == type && m.target.equals(target);
    }

    private Msg store(User owner, int type, String target, String sender, String direction, String objectname,
                      String content, long sentTime, boolean read, String extra) {
        Msg m = msg(type, target, sender, direction, objectname, content, sentTime, read, extra);
        view(owner).add(m);
        convs(owner).add(key(type, target));
        return m;
    }

    private Msg msg(int type, String target, String sender, String direction, String objectname,
                    String content, long sentTime, boolean read, String extra) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.type = type;
        m.target = target;
        m.sender = sender;
        m.direction = direction;
        m.objectname = objectname;
        m.content = content;
        m.sentTime = sentTime;
        m.read = read;
        m.extra = extra;
        return m;
    }

    /**
     * Stores the message in the sender's view; if target is another user's IM id it also lands, unread, in
     * that user's view with target = the sender. Returns the sender's copy.
     */
    public synchronized Msg imSend(User from, int type, String target, String objectname, String content, String extra) {
        long now = System.currentTimeMillis();
        Msg mine = store(from, type, target, from.imId(), "send", objectname, content, now, true, extra);
        User to = byImId(target);
        if (to != null && to != from) {
            Msg theirs = store(to, type, from.imId(), from.imId(), "receive", objectname, content, now, false, extra);
            theirs.delivered = true;
        }
        return mine;
    }

    /**
     * A status message (its MessageTag flag STATUS): delivered to the target user like imSend, but kept in no
     * view, so it is in no history, conversation, unread count or search. Returns the sender's (unkept) copy.
     */
    public synchronized Msg imSendStatus(User from, int type, String target, String objectname, String content, String extra) {
        long now = System.currentTimeMillis();
        Msg mine = msg(type, target, from.imId(), "send", objectname, content, now, true, extra);
        User to = byImId(target);
        if (to != null && to != from) {
            Msg theirs = msg(type, from.imId(), from.imId(), "receive", objectname, content, now, false, extra);
            theirs.delivered = true;
            statusInbox.computeIfAbsent(to.id, k -> new ArrayList<Msg>()).add(theirs);
        }
        return mine;
    }

    /** A message from a service account (e.g. "hold6", "dingdan2", "tonggao3"), stored in u's view and delivered. */
    public synchronized Msg imDeliver(User u, int type, String target, String sender, String objectname, String content) {
        Msg m = store(u, type, target, sender, "receive", objectname, content, System.currentTimeMillis(), false, null);
        m.delivered = true;
        return m;
    }

    /** Messages delivered to u by imSend, imSendStatus or imDeliver with id > after, oldest first; the newest is kept. */
    public synchronized List<Msg> imReceive(User u, long after) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : view(u)) {
            if (m.delivered && m.id > after) {
                out.add(m);
            }
        }
        for (Msg m : statusInbox.getOrDefault(u.id, new ArrayList<Msg>())) {
            if (m.id > after) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong(m -> m.id));
        if (!out.isEmpty()) {
            imReceived.merge(u.id, out.get(out.size() - 1).id, Math::max);
        }
        return out;
    }

    /** The newest message id imReceive has handed to u (0: none): the later ones arrived while u was offline. */
    public synchronized long imReceived(User u) {
        return imReceived.getOrDefault(u.id, 0L);
    }

    /** Messages of one conversation with id < before (before <= 0: from the newest), newest first, at most count (<= 0: all). */
    public synchronized List<Msg> imHistory(User u, int type, String target, long before, int count) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : view(u)) {
            if (inConv(m, type, target) && (before <= 0 || m.id < before)) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(b.id, a.id));
        return count > 0 && out.size() > count ? new ArrayList<>(out.subList(0, count)) : out;
    }

    /** u's conversation list: {type, target, latest (message or null), unread}, newest latest first. */
    public synchronized List<Map<String, Object>> imConversations(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String k : convs(u)) {
            int bar = k.indexOf('|');
            int type = Integer.parseInt(k.substring(0, bar));
            String target = k.substring(bar + 1);
            Msg latest = null;
            for (Msg m : view(u)) {
                if (inConv(m, type, target) && (latest == null || m.sentTime > latest.sentTime
                        || (m.sentTime == latest.sentTime && m.id > latest.id))) {
                    latest = m;
                }
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("type", type);
            c.put("target", target);
            c.put("latest", latest);
            c.put("unread", imUnread(u, type, target));
            out.add(c);
        }
        out.sort((a, b) -> {
            Msg x = (Msg) a.get("latest"), y = (Msg) b.get("latest");
            int r = Long.compare(y == null ? 0 : y.sentTime, x == null ? 0 : x.sentTime);
            return r != 0 ? r : Long.compare(y == null ? 0 : y.id, x == null ? 0 : x.id);
        });
        return out;
    }

    /** Marks the conversation's received messages read. */
    public synchronized void imRead(User u, int type, String target) {
        for (Msg m : view(u)) {
            if (inConv(m, type, target) && "receive".equals(m.direction)) {
                m.read = true;
            }
        }
    }

    /** Unread received messages of one conversation. */
    public synchronized int imUnread(User u, int type, String target) {
        int n = 0;
        for (Msg m : view(u)) {
            if (inConv(m, type, target) && "receive".equals(m.direction) && !m.read) {
                n++;
            }
        }
        return n;
    }

    /** Unread received messages over u's conversation list. */
    public synchronized int imUnreadTotal(User u) {
        int n = 0;
        for (Msg m : view(u)) {
            if ("receive".equals(m.direction) && !m.read && convs(u).contains(key(m.type, m.target))) {
                n++;
            }
        }
        return n;
    }

    /** A message put only into u's view (not delivered to anyone). */
    public synchronized Msg imInsert(User u, int type, String target, String sender, String direction,
                                     String objectname, String content, long sentTime, boolean read, String extra) {
        return store(u, type, target, sender, direction, objectname, content, sentTime, read, extra);
    }

    /** Removes these ids from u's view. */
    public synchronized void imDelete(User u, Collection<Long> ids) {
        view(u).removeIf(m -> ids.contains(m.id));
    }

    /** Empties u's view of the conversation; it stays in the list. */
    public synchronized void imClear(User u, int type, String target) {
        view(u).removeIf(m -> inConv(m, type, target));
    }

    /** Takes the conversation off u's list; its messages stay, and a new one brings it back. */
    public synchronized void imRemove(User u, int type, String target) {
        convs(u).remove(key(type, target));
    }

    /** Messages whose content contains keyword (in one conversation, or all when target is null), newest first. */
    public synchronized List<Msg> imSearch(User u, int type, String target, String keyword) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : view(u)) {
            if ((target == null || inConv(m, type, target)) && m.content != null && m.content.contains(keyword)) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(b.id, a.id));
        return out;
    }

    /** Sets content and/or extra (null = unchanged) of a message in u's view; null if u has no such message. */
    public synchronized Msg imUpdate(User u, long id, String content, String extra) {
        for (Msg m : view(u)) {
            if (m.id == id) {
                if (content != null) {
                    m.content = content;
                }
                if (extra != null) {
                    m.extra = extra;
                }
                return m;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- wallet, recharge orders, withdrawals, gifts, blacklist (MineApi)

    /** One line of a user's wallet history; book "account" (cash), "virtual" (coins) or "income". */
    public static class Record {
        public String userid;
        public String book;
        public String title;
        public String datetime;    // yyyy-MM-dd HH:mm:ss, the machine's time zone
        public double amount;      // signed
        public int minutesAgo;     // seed only: the line is dated this long before the server started
    }

    /** A recharge order made by /pay/alipay/ or /pay/weixinpay/: unpaid until its payment notification. */
    public static class PayOrder {
        public String id;
        public String userid;
        public String channel;                // alipay | weixin
        public Map<String, Object> product;   // null for a custom cash amount
        public double money;
        public boolean paid;
    }

    /** A withdrawal request (/users/exchange/set/), already taken off the income. */
    public static class Withdrawal {
        public String userid, account, realname, phone, datetime;
        public double money;
    }

    /** Gifts one user gave another. */
    public static class GiftRecord {
        public String from, to, giftid;
        public int amount;
    }

    /** A visit of a profile (FindApi's visitors, the statistics' views): from the visited user, to the visitor. */
    public static class Footprint {
        public String from, to, date;  // date yyyy-MM-dd HH:mm:ss
    }

    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final List<Record> records = new ArrayList<>();
    public final List<PayOrder> payOrders = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<GiftRecord> giftRecords;
    public final List<Footprint> footprints;
    private final Map<String, Set<String>> blacklist = new HashMap<>();            // userId -> blocked ids
    /** userId -> Credit (the statistics' counts come from the orders and footprints). */
    public final Map<String, Map<String, Object>> statistics;
    private long nextOrderId = 1;

    static String datetime(long millis) {
        return DATETIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /** Moves a signed amount into one of u's books (account = balance, virtual = cafecoin, income) and records the line. */
    public synchronized Record credit(User u, String book, String title, double amount) {
        if ("account".equals(book)) {
            u.balance += amount;
        } else if ("virtual".equals(book)) {
            u.cafecoin += amount;
        } else if ("income".equals(book)) {
            u.income += amount;
        } else {
            throw new IllegalArgumentException(book);
        }
        Record r = new Record();
        r.userid = u.id;
        r.book = book;
        r.title = title;
        r.amount = amount;
        r.datetime = datetime(System.currentTimeMillis());
        records.add(r);
        return r;
    }

    /** u's lines of one book, newest first; month "Y-M-D" keeps that month's only (null or empty: all). */
    public synchronized List<Record> records(User u, String book, String month) {
        String prefix = null;
        if (month != null && !month.trim().isEmpty()) {
            String[] ym = month.trim().split("-");
            prefix = String.format("%04d-%02d-", Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
        }
        List<Record> out = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (r.userid.equals(u.id) && r.book.equals(book) && (prefix == null || r.datetime.startsWith(prefix))) {
                out.add(r);
            }
        }
        return out;
    }

    /** A game by its Gameid, or null. */
    public synchronized Map<String, Object> game(String id) {
        for (Map<String, Object> g : games) {
            if (String.valueOf(g.get("Gameid")).equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** A topic by its Id, or null. */
    public synchronized Map<String, Object> topic(String id) {
        for (Map<String, Object> t : topics) {
            if (String.valueOf(t.get("Id")).equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The user's skill by its Skillid, or null. */
    public synchronized Map<String, Object> skill(String id, String userId) {
        for (Map<String, Object> k : skills) {
            if (String.valueOf(k.get("Skillid")).equals(id) && String.valueOf(k.get("Userid")).equals(userId)) {
                return k;
            }
        }
        return null;
    }

    /** A catalogue product by its Porid, or null. */
    public synchronized Map<String, Object> product(String porid) {
        for (Map<String, Object> p : products) {
            if (String.valueOf(p.get("Porid")).equals(porid)) {
                return p;
            }
        }
        return null;
    }

    /** A new unpaid order of u for the product, or (product null) for a custom cash amount. */
    public synchronized PayOrder newPayOrder(User u, String channel, Map<String, Object> product, double money) {
        PayOrder o = new PayOrder();
        o.id = "R" + (nextOrderId++);
        o.userid = u.id;
        o.channel = channel;
        o.product = product;
        o.money = product != null ? number(product.get("Money")) : money;
        payOrders.add(o);
        return o;
    }

    /**
     * The payment notification of an order (only a test's own call sends one): marks it paid and delivers it.
     * False for an unknown or already paid order.
     */
    public synchronized boolean notifyPaid(String orderId) {
        for (PayOrder o : payOrders) {
            if (o.id.equals(orderId) && !o.paid) {
                o.paid = true;
                User u = byId(o.userid);
                if (o.product == null) {
                    credit(u, "account", "充值", o.money);
                } else {
                    deliver(u, o.product);
                }
                return true;
            }
        }
        return false;
    }

    /** Pays the product from u's balance and delivers it; false (nothing changed) when the balance is short. */
    public synchronized boolean payFromBalance(User u, Map<String, Object> product) {
        double money = number(product.get("Money"));
        if (u.balance < money) {
            return false;
        }
        credit(u, "account", "购买" + product.get("Title"), -money);
        deliver(u, product);
        return true;
    }

    /** Coins ("pay"), cash ("money"), or a VIP level (Group "vip", Category = level) for 30 days. */
    private void deliver(User u, Map<String, Object> p) {
        if ("vip".equals(p.get("Group"))) {
            String level = String.valueOf(p.get("Category"));
            LocalDate from = LocalDate.now();
            try {
                LocalDate until = LocalDate.parse(u.vipexpired);
                if (level.equals(u.vip) && until.isAfter(from)) {
                    from = until;  // a renewal runs on from the current expiry
                }
            } catch (RuntimeException ignored) {
            }
            u.vip = level;
            u.viprecord = level;
            u.vipexpired = from.plusDays(30).toString();
        } else if ("pay".equals(p.get("Category"))) {
            credit(u, "virtual", "充值" + p.get("Title"), number(p.get("Coins")));
        } else {
            credit(u, "account", "充值", number(p.get("Money")));
        }
    }

    /** Takes money off u's income for a withdrawal to the Alipay account and records the request. */
    public synchronized Withdrawal withdraw(User u, double money, String account, String realname, String phone) {
        Record r = credit(u, "income", "提现到支付宝", -money);
        Withdrawal w = new Withdrawal();
        w.userid = u.id;
        w.money = money;
        w.account = account;
        w.realname = realname;
        w.phone = phone;
        w.datetime = r.datetime;
        withdrawals.add(w);
        return w;
    }

    /** u puts other on the blacklist; false if already there. */
    public synchronized boolean block(User u, User other) {
        return blacklist.computeIfAbsent(u.id, k -> new LinkedHashSet<String>()).add(other.id);
    }

    /** The users on u's blacklist, newest first. */
    public synchronized List<User> blacklist(User u) {
        List<User> out = new ArrayList<>();
        for (String id : blacklist.getOrDefault(u.id, new LinkedHashSet<String>())) {
            User b = byId(id);
            if (b != null) {
                out.add(0, b);
            }
        }
        return out;
    }

    /** Takes a user off u's blacklist; false if not on it. */
    public synchronized boolean unblock(User u, String blockedId) {
        return blacklist.getOrDefault(u.id, new HashSet<String>()).remove(blockedId);
    }

    static double number(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v).trim());
    }

    // ---------------------------------------------------------------- follows, blacklist, reports, paid questions

    /** A paid question (the chat's red pack) from one user to another; only a wallet payment pays it here. */
    public static class Question {
        public int id;
        public String from, to, paymode, method, remark;
        public double reward;
        public boolean paid, claimed;
    }

    /** Reports made: {from id, to id, reason}. */
    public final List<String[]> reports = new ArrayList<>();
    public final List<Question> questions = new ArrayList<>();

    /** u follows (on) or stops following other; false if nothing changed. */
    public synchronized boolean follow(User u, User other, boolean on) {
        String key = u.id + ">" + other.id;
        return on ? follows.add(key) : follows.remove(key);
    }

    public synchronized boolean follows(User u, User other) {
        return u != null && other != null && follows.contains(u.id + ">" + other.id);
    }

    public synchronized boolean blocks(User u, User other) {
        return blacklist.getOrDefault(u.id, new HashSet<String>()).contains(other.id);
    }

    /** A new question order; a wallet order is paid from the balance at once, or null when the balance is short. */
    public synchronized Question ask(User from, User to, String paymode, String method, double reward, String remark) {
        boolean wallet = "wallet".equals(paymode);
        if (wallet && from.balance < reward) {
            return null;
        }
        Question q = new Question();
        q.id = questions.size() + 1;
        q.from = from.id;
        q.to = to.id;
        q.paymode = paymode;
        q.method = method;
        q.reward = reward;
        q.remark = remark;
        if (wallet) {
            credit(from, "account", "付费提问", -reward);
            q.paid = true;
        }
        questions.add(q);
        return q;
    }

    /** The question's receiver claims its reward (an income line): only a paid, unclaimed question; else null. */
    public synchronized Question claim(User u, long orderId) {
        for (Question q : questions) {
            if (q.id == orderId && q.to.equals(u.id) && q.paid && !q.claimed) {
                q.claimed = true;
                credit(u, "income", "问答红包", q.reward);
                return q;
            }
        }
        return null;
    }

    /** Takes coins (cafecoin) from u for a private photo/video, with a coin line; false when u has too few. */
    public synchronized boolean spendCoins(User u, double coins) {
        if (coins < 0 || u.cafecoin < coins) {
            return false;
        }
        credit(u, "virtual", "解锁私密内容", -coins);
        return true;
    }

    /** from gives to number of a gift for coins, with a coin line and a gift record; false when from has too few coins. */
    public synchronized boolean giveGift(User from, User to, String giftid, int number, double coins) {
        if (from.cafecoin < coins) {
            return false;
        }
        credit(from, "virtual", "送出礼物", -coins);
        GiftRecord g = new GiftRecord();
        g.from = from.id;
        g.to = to.id;
        g.giftid = giftid;
        g.amount = number;
        giftRecords.add(g);
        return true;
    }
}
