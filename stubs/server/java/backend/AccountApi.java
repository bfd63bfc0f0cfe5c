// Stand-in for the app's own backend server (that can't be had): the start and account paths (update check, login, register, profile, wallet, catalogues).
package backend;

import static backend.Request.empty;
import static backend.Request.need;
import static backend.Request.orEmpty;
import static backend.Request.user;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * /users/... account paths, /game/gametag/info/, /gift/list/info/, /products/list/. Reply field names are the
 * app's bean field names (capitalised). Errors the app shows to the user carry status "400" (a "300" reply reaches
 * the screens only as the text "300"); "300" is kept for "not logged in" and for a free nickname.
 */
public final class AccountApi {
    private AccountApi() {
    }

    public static void register(BackendServer s) {
        final State st = s.state();

        s.route("/users/update/info/", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                for (String k : new String[]{"Version", "Force", "Title", "Messgae", "Button", "Target", "Goodluck", "Faceluck"}) {
                    Object v = st.update.get(k);
                    out.put(k, v == null ? "" : String.valueOf(v));
                }
            }
            return out;
        });

        s.route("/users/login/info/", r -> {
            String phone = need(r, "user");
            String pwd = decode(need(r, "upwd"));
            String token = pwd == null ? null : st.login(phone, pwd);
            if (token == null) {
                throw new ApiError("400", "账号或密码错误");
            }
            return loginReply(st, st.byPhone(phone));
        });

        s.route("/users/openidlogin/info/", r -> {
            String openid = need(r, "openid");
            State.User u;
            synchronized (st) {
                u = st.byOpenid(openid);
                if (u == null) {
                    u = st.newUser();
                    u.openid = openid;
                    u.openidtype = r.str("openidtype");
                    u.nickname = orEmpty(r.str("nickname"));
                    u.sex = sexOf(r.str("gender"));
                    u.city = orEmpty(r.str("location"));
                }
                u.udid = r.str("udid");
                u.lnglat = r.str("lnglat");
            }
            st.session(u);
            return loginReply(st, u);
        });

        for (final String purpose : new String[]{"regcode", "findcode", "bindcode"}) {
            s.route("/users/" + purpose + "/info/", r -> {
                String phone = phone(r, "user");
                State.User owner = st.byPhone(phone);
                if ("regcode".equals(purpose) && owner != null) {
                    throw new ApiError("400", "该手机号已注册");
                }
                if ("findcode".equals(purpose) && owner == null) {
                    throw new ApiError("400", "该手机号未注册");
                }
                if ("bindcode".equals(purpose) && owner != null && owner != r.user()) {
                    throw new ApiError("400", "该手机号已被绑定");
                }
                st.issueSmsCode(phone);
                return "验证码已发送";
            });
        }

        s.route("/users/register/", r -> {
            String phone = phone(r, "user");
            String pwd = password(r);
            State.User u;
            synchronized (st) {
                if (st.byPhone(phone) != null) {
                    throw new ApiError("400", "该手机号已注册");
                }
                if (!st.useSmsCode(phone, r.str("code"))) {
                    throw new ApiError("400", "验证码错误");
                }
                u = st.newUser();
                u.phone = phone;
                u.password = pwd;
                u.isbind = "1";
                u.city = orEmpty(r.str("location"));
                u.udid = r.str("udid");
                u.lnglat = r.str("lnglat");
            }
            st.session(u);
            return loginReply(st, u);
        });

        s.route("/users/find/info/", r -> {
            String phone = phone(r, "user");
            String pwd = password(r);
            synchronized (st) {
                State.User u = st.byPhone(phone);
                if (u == null) {
                    throw new ApiError("400", "该手机号未注册");
                }
                if (!st.useSmsCode(phone, r.str("code"))) {
                    throw new ApiError("400", "验证码错误");
                }
                u.password = pwd;
            }
            return "密码已重置";
        });

        s.route("/users/binding/set/", r -> {
            State.User u = user(r);
            String phone = phone(r, "mobile");
            synchronized (st) {
                State.User owner = st.byPhone(phone);
                if (owner != null && owner != u) {
                    throw new ApiError("400", "该手机号已被绑定");
                }
                if (!st.useSmsCode(phone, r.str("code"))) {
                    throw new ApiError("400", "验证码错误");
                }
                u.phone = phone;
                u.isbind = "1";
            }
            return "绑定成功";
        });

        s.route("/users/testnickname/info/", r -> {
            String nickname = need(r, "nickname").trim();
            if (st.byNickname(nickname, r.user()) == null) {
                throw new ApiError("300", "昵称可用");
            }
            return "昵称已存在";
        });

        s.route("/users/update/set/", r -> {
            State.User u = user(r);
            Request.Part ico = r.part("ico");
            String name = null;
            if (ico != null && ico.bytes.length > 0) {
                String fn = ico.filename == null ? "" : ico.filename;
                int dot = fn.lastIndexOf('.');
                name = st.saveFile(ico.bytes, dot >= 0 ? fn.substring(dot).toLowerCase() : ".jpg");
            }
            synchronized (st) {
                if (name != null) {
                    u.avatar = s.fileUrl(name);
                }
                PersonApi.profileFields(r, u);
                if (r.str("nickname") != null) {
                    u.nickname = r.str("nickname").trim();
                }
                if (r.str("sex") != null) {
                    u.sex = r.str("sex");
                }
                if (r.str("intro") != null) {
                    u.intro = r.str("intro");
                }
                if (r.str("gametag") != null) {
                    u.gametags = split(r.str("gametag"));
                }
                if (r.str("tag") != null) {
                    u.tags = split(r.str("tag"));
                }
                // call and chat-media rates (PostageActivity): one field per request
                u.vorates = or(r.str("vorates"), u.vorates);
                u.virates = or(r.str("virates"), u.virates);
                u.vostatus = or(r.str("vostatus"), u.vostatus);
                u.vistatus = or(r.str("vistatus"), u.vistatus);
                u.sephoto = or(r.str("sephoto"), u.sephoto);
                u.sevideo = or(r.str("sevideo"), u.sevideo);
                if (!empty(u.nickname) && !empty(u.sex) && !empty(u.avatar)) {
                    u.isfull = "1";
                }
                return orEmpty(u.avatar);
            }
        });

        s.route("/game/gametag/info/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> g : st.games) {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("Gameid", g.get("Gameid"));
                    t.put("Gamename", g.get("Gamename"));
                    out.add(t);
                }
            }
            return out;
        });

        s.route("/users/plables/set/", r -> {
            synchronized (st) {
                return new LinkedHashMap<>(st.plables);
            }
        });

        s.route("/users/get/set/", r -> {
            State.User me = user(r);
            State.User u = st.byId(need(r, "userid"));
            if (u == null) {
                throw new ApiError("400", "用户不存在");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                out.put("Userinfo", userinfo(st, me, u));
            }
            return out;
        });

        s.route("/users/wallet/set/", r -> {
            State.User u = user(r);
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                out.put("Balance", u.balance);
                out.put("Cafecoin", u.cafecoin);
                out.put("Income", u.income);
            }
            return out;
        });

        s.route("/gift/list/info/", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                out.put("Giftlist", new ArrayList<>(st.gifts));
            }
            return out;
        });

        s.route("/products/list/", r -> {
            String category = r.str("category");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> p : st.products) {
                    if (category == null || category.equals(p.get("Category")) || category.equals(p.get("Group"))) {
                        list.add(p);
                    }
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Paymark", st.paymark);
            out.put("Productlist", list);
            return out;
        });
    }

    // ---------------------------------------------------------------- replies

    /** LoginResponse for a user whose token is current. */
    private static Map<String, Object> loginReply(State st, State.User u) {
        synchronized (st) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Users", u.id);
            out.put("Token", u.token);
            out.put("Imuserid", u.imId());
            out.put("Imtoken", u.imtoken);
            out.put("Isfull", u.isfull);
            out.put("Isbind", u.isbind);

            Map<String, Object> system = new LinkedHashMap<>();
            Object rate = st.system.get("Moneyrate");
            system.put("Moneyrate", rate instanceof Number ? ((Number) rate).intValue() : 0);
            Object tips = st.system.get("Chattips");
            system.put("Chattips", tips != null ? tips : new ArrayList<Object>());
            Map<String, Object> piccheck = new LinkedHashMap<>();
            piccheck.put("Status", "1");  // third-party moderation off
            piccheck.put("Secretid", "");
            piccheck.put("Secretkey", "");
            piccheck.put("Imageid", "");
            piccheck.put("Textid", "");
            system.put("Piccheck", piccheck);
            system.put("Keywords", aesHex(String.join("#", st.keywords), u.token));
            out.put("System", system);

            Map<String, Object> icon = new LinkedHashMap<>();
            for (String k : new String[]{"One", "Two", "Three", "Four", "Five"}) {
                icon.put(k, orEmpty(st.icons.get(k)));
            }
            out.put("Icon", icon);
            return out;
        }
    }

    /** UserinfoResponse.UserinfoBean of u as me sees it. */
    private static Map<String, Object> userinfo(State st, State.User me, State.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Userid", u.id);
        m.put("Status", or(u.status, "0"));
        m.put("Icon", orEmpty(u.avatar));
        m.put("Nickname", orEmpty(u.nickname));
        // the bound phone, AES-hex with the asker's token (the app decrypts only its own)
        m.put("Bindnumber", u == me && "1".equals(u.isbind) && !empty(u.phone) ? aesHex(u.phone, me.token) : "");
        m.put("Sex", or(u.sex, "0"));
        m.put("Tag", u.tags != null ? new ArrayList<>(u.tags) : new ArrayList<String>());
        m.put("Intro", orEmpty(u.intro));
        m.put("Job", orEmpty(u.job));
        m.put("City", orEmpty(u.city));
        m.put("Birthday", orEmpty(u.birthday));
        m.put("Horoscope", horoscope(u.birthday));
        m.put("Age", age(u.birthday));
        m.put("Follow", PersonApi.followCount(st, u.id, false));
        m.put("Fans", PersonApi.followCount(st, u.id, true));
        m.put("Vorates", or(u.vorates, "0"));
        m.put("Vostatus", or(u.vostatus, "0"));
        m.put("Virates", or(u.virates, "0"));
        m.put("Vistatus", or(u.vistatus, "0"));
        m.put("Chatstatus", or(u.chatstatus, "0"));  // the chat screen keeps a user's messages back when "1"
        m.put("Chatforbid", or(u.chatforbid, "0"));
        m.put("Isauth", or(u.isauth, "0"));
        m.put("Isfollow", st.follows(me, u) ? "1" : "0");
        m.put("Viprecord", or(u.viprecord, or(u.vip, "0")));
        m.put("Isvip", or(u.vip, "0"));
        m.put("Vipexpired", orEmpty(u.vipexpired));
        m.put("Isonline", u.token != null ? "0" : "1");  // the app shows "0" as 在线
        m.put("Onlinetime", 0);
        int skills = 0;
        for (Map<String, Object> k : st.skills) {
            if (u.id.equals(k.get("Userid"))) {
                skills++;
            }
        }
        m.put("Ismaster", skills > 0 ? "1" : "0");
        m.put("Mastervalue", "0");
        m.put("Ordernumber", "0");
        m.put("Orderpraise", "0");
        m.put("Secretphoto", or(u.sephoto, "0"));
        m.put("Secretvideo", or(u.sevideo, "0"));
        String[] parts = {u.avatar, u.nickname, u.intro, u.city, u.birthday, u.job, u.tags == null || u.tags.isEmpty() ? null : "x"};
        int filled = 0;
        for (String p : parts) {
            if (!empty(p)) {
                filled++;
            }
        }
        m.put("Completratio", Integer.toString(filled * 100 / parts.length));
        m.put("Selfmoney", or(u.selfmoney, "0"));
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** AES/CBC/NoPadding, zero-padded UTF-8, key = first 32 bytes of token+token, IV = first 16; upper-case hex. */
    static String aesHex(String text, String token) {
        try {
            byte[] key = Arrays.copyOf((token + token).getBytes(StandardCharsets.UTF_8), 32);
            byte[] iv = Arrays.copyOf(token.getBytes(StandardCharsets.UTF_8), 16);
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            byte[] plain = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(plain);
            StringBuilder sb = new StringBuilder(enc.length * 2);
            for (byte b : enc) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String phone(Request r, String key) throws ApiError {
        String v = r.str(key);
        if (v == null || !v.trim().matches("1\\d{10}")) {
            throw new ApiError("400", "请输入正确手机号");
        }
        return v.trim();
    }

    /** The body's upwd (base64) decoded, 6 to 16 characters. */
    private static String password(Request r) throws ApiError {
        String pwd = decode(need(r, "upwd"));
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
            throw new ApiError("400", "请输入正确密码");
        }
        return pwd;
    }

    private static String decode(String b64) {
        try {
            return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The app's sex codes ("1" female, "2" male) from a third-party gender ("男"/"女" or a code). */
    private static String sexOf(String gender) {
        if (gender == null) {
            return "0";
        }
        switch (gender.trim().toLowerCase()) {
            case "男":
            case "m":
            case "male":
            case "2":
                return "2";
            case "女":
            case "f":
            case "female":
            case "1":
                return "1";
            default:
                return "0";
        }
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split("#")) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    static String age(String birthday) {
        LocalDate b = date(birthday);
        return b == null ? "" : Integer.toString(Period.between(b, LocalDate.now()).getYears());
    }

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // first day of the next sign

    private static String horoscope(String birthday) {
        LocalDate b = date(birthday);
        if (b == null) {
            return "";
        }
        int m = b.getMonthValue() - 1;
        return b.getDayOfMonth() < SIGN_START[m] ? SIGNS[m] : SIGNS[(m + 1) % 12];
    }

    private static LocalDate date(String s) {
        if (empty(s)) {
            return null;
        }
        try {
            return LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String or(String s, String def) {
        return empty(s) ? def : s;
    }
}
