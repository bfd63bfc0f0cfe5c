// Stand-in for the mini-game SDK's own server (that can't be had): guest accounts, token refresh and the game data.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * /xyx_sdk/... paths of the mini-game SDK (com.cmcm.cmgame): JSON bodies from its HttpUtils (app_id, device_id,
 * uid, token, restore_payload; header X-Digest = SHA-256 of the body), replies in its own shape
 * {"resp_common":{"ret","msg"}, ...} without the app's envelope. ret 0 is success. Seed: data.json "minigames".
 */
public final class GameApi {
    /** One SDK account: a guest per device, restorable by its payload. */
    static final class Account {
        long uid;
        String deviceId;
        String token;
        String restorePayload;
    }

    private final List<Map<String, Object>> games;
    private final List<Map<String, Object>> tabs;
    private final Map<String, Map<String, Object>> apps;
    private final List<Account> accounts = new ArrayList<>();
    private long nextUid = 100001;

    private GameApi(Map<String, Object> seed) {
        games = list(seed.get("games"));
        tabs = list(seed.get("tabs"));
        apps = new HashMap<>();
        Object a = seed.get("apps");
        if (a instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) a).entrySet()) {
                apps.put(String.valueOf(e.getKey()), map(e.getValue()));
            }
        }
    }

    public static void register(BackendServer s) {
        final GameApi api = new GameApi(seed());
        s.route("/xyx_sdk/user/tourist_login", r -> api.checked(r, () -> api.touristLogin(r)));
        s.route("/xyx_sdk/user/refresh_token", r -> api.checked(r, () -> api.refreshToken(r)));
        s.route("/xyx_sdk/user/auth_login", r -> api.checked(r, () -> api.authLogin(r)));
        s.route("/xyx_sdk/game/info", r -> api.checked(r, () -> api.gameInfo(r)));
        s.route("/xyx_sdk/game/tabs", r -> api.checked(r, () -> api.gameTabs(r)));
    }

    private interface Reply {
        Map<String, Object> get();
    }

    /** Replies ret 2 for a body whose digest does not match, else the reply. */
    private Object checked(Request r, Reply reply) {
        String digest = r.header("X-Digest");
        if (digest == null || !digest.equals(sha256(r.body))) {
            return new BackendServer.Raw(fail(2, "bad digest"));
        }
        synchronized (this) {
            return new BackendServer.Raw(reply.get());
        }
    }

    private Map<String, Object> touristLogin(Request r) {
        String deviceId = r.str("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            return fail(1, "no device_id");
        }
        Account acc = null;
        for (Account a : accounts) {
            if (deviceId.equals(a.deviceId)) {
                acc = a;
            }
        }
        if (acc == null) {
            acc = new Account();
            acc.uid = nextUid++;
            acc.deviceId = deviceId;
            acc.restorePayload = UUID.randomUUID().toString();
            accounts.add(acc);
        }
        acc.token = UUID.randomUUID().toString().replace("-", "");
        return userReply(acc);
    }

    private Map<String, Object> refreshToken(Request r) {
        Account acc = byToken(r.str("token"));
        if (acc == null) {
            return fail(1, "token not valid");
        }
        acc.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> out = ok();
        out.put("refresh_token", acc.token);
        out.put("restore_payload", acc.restorePayload);
        return out;
    }

    private Map<String, Object> authLogin(Request r) {
        String payload = r.str("restore_payload");
        for (Account a : accounts) {
            if (payload != null && payload.equals(a.restorePayload)) {
                a.token = UUID.randomUUID().toString().replace("-", "");
                return userReply(a);
            }
        }
        return fail(1, "restore_payload not known");
    }

    private Map<String, Object> gameInfo(Request r) {
        Map<String, Object> app = apps.get(r.str("app_id"));
        if (app == null) {
            return fail(1, "app_id not known");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("game_list", games);
        data.put("app_info", app);
        Map<String, Object> out = ok();
        out.put("data", data);
        return out;
    }

    /** Each page with those of its games that the list has. */
    private Map<String, Object> gameTabs(Request r) {
        if (!apps.containsKey(r.str("app_id"))) {
            return fail(1, "app_id not known");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> tab : tabs) {
            List<String> ids = new ArrayList<>();
            for (Object id : list(tab.get("game_ids"))) {
                for (Map<String, Object> g : games) {
                    if (String.valueOf(id).equals(g.get("game_id"))) {
                        ids.add(String.valueOf(id));
                    }
                }
            }
            Map<String, Object> t = new LinkedHashMap<>(tab);
            t.put("game_ids", ids);
            out.add(t);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tabs", out);
        Map<String, Object> reply = ok();
        reply.put("data", data);
        return reply;
    }

    private Account byToken(String token) {
        for (Account a : accounts) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> userReply(Account acc) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", acc.uid);
        user.put("token", acc.token);
        user.put("restore_payload", acc.restorePayload);
        Map<String, Object> out = ok();
        out.put("user_info", user);
        return out;
    }

    private static Map<String, Object> ok() {
        return fail(0, "ok");
    }

    private static Map<String, Object> fail(int ret, String msg) {
        Map<String, Object> common = new LinkedHashMap<>();
        common.put("ret", ret);
        common.put("msg", msg);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("resp_common", common);
        return out;
    }

    private static String sha256(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** data.json's "minigames" (the file State.load() reads). */
    private static Map<String, Object> seed() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/server/data.json"))),
                    StandardCharsets.UTF_8);
            Map<String, Object> all = new Gson().fromJson(text, new TypeToken<Map<String, Object>>() {
            }.getType());
            return map(all.get("minigames"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object o) {
        return o instanceof List ? (List<T>) o : new ArrayList<T>();
    }
}
