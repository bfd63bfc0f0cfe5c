// Stand-in for the app's own backend server (that can't be had): the /im/ paths the IM stand-in talks to.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /im/* paths: auth by the body field "imtoken"; the data and its rules live in State. /im/connect/ opens a session;
 * /im/receive/ with an older session of the user (a later connect came from elsewhere) answers status "409";
 * /im/connect/ names the newest message /im/receive/ has handed to the user ("received"), where the client goes on.
 */
public final class ImApi {
    private ImApi() {
    }

    public static void register(BackendServer s) {
        final State st = s.state();
        s.route("/im/connect/", r -> {
            State.User u = auth(r);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("userid", u.imId());
            out.put("session", st.imConnect(u));
            out.put("received", st.imReceived(u));
            return out;
        });
        s.route("/im/send/", r -> {
            State.User u = auth(r);
            if ("true".equals(r.str("status"))) {
                return st.imSendStatus(u, type(r), need(r, "target"), need(r, "objectname"), need(r, "content"), r.str("extra"));
            }
            return st.imSend(u, type(r), need(r, "target"), need(r, "objectname"), need(r, "content"), r.str("extra"));
        });
        s.route("/im/receive/", r -> {
            State.User u = auth(r);
            if (!st.imSessionCurrent(u, r.num("session", 0))) {
                throw new ApiError("409", "connected elsewhere");
            }
            return st.imReceive(u, r.num("after", 0));
        });
        s.route("/im/history/", r -> {
            State.User u = auth(r);
            return st.imHistory(u, type(r), need(r, "target"), r.num("before", -1), (int) r.num("count", 20));
        });
        s.route("/im/conversations/", r -> st.imConversations(auth(r)));
        s.route("/im/read/", r -> {
            State.User u = auth(r);
            st.imRead(u, type(r), need(r, "target"));
            return true;
        });
        s.route("/im/unread/", r -> {
            State.User u = auth(r);
            return r.str("target") == null ? st.imUnreadTotal(u) : st.imUnread(u, type(r), r.str("target"));
        });
        s.route("/im/insert/", r -> {
            State.User u = auth(r);
            String target = need(r, "target");
            String direction = "receive".equals(r.str("direction")) ? "receive" : "send";
            String sender = r.str("sender");
            if (sender == null) {
                sender = "send".equals(direction) ? u.imId() : target;
            }
            boolean read = r.str("read") != null ? Boolean.parseBoolean(r.str("read")) : "send".equals(direction);
            return st.imInsert(u, type(r), target, sender, direction, need(r, "objectname"), need(r, "content"),
                    r.num("sentTime", System.currentTimeMillis()), read, r.str("extra"));
        });
        s.route("/im/delete/", r -> {
            State.User u = auth(r);
            st.imDelete(u, ids(r));
            return true;
        });
        s.route("/im/clear/", r -> {
            State.User u = auth(r);
            st.imClear(u, type(r), need(r, "target"));
            return true;
        });
        s.route("/im/remove/", r -> {
            State.User u = auth(r);
            st.imRemove(u, type(r), need(r, "target"));
            return true;
        });
        s.route("/im/search/", r -> {
            State.User u = auth(r);
            return st.imSearch(u, type(r), r.str("target"), need(r, "keyword"));
        });
        s.route("/im/update/", r -> {
            State.User u = auth(r);
            State.Msg m = st.imUpdate(u, r.num("id", -1), r.str("content"), r.str("extra"));
            if (m == null) {
                throw new ApiError("300", "no such message");
            }
            return m;
        });
    }

    private static State.User auth(Request r) throws ApiError {
        State.User u = r.state().byImToken(r.str("imtoken"));
        if (u == null) {
            throw new ApiError("401", "token incorrect");
        }
        return u;
    }

    /** The conversation type; PRIVATE (1) when absent. */
    private static int type(Request r) throws ApiError {
        return (int) r.num("type", 1);
    }

    private static String need(Request r, String key) throws ApiError {
        String v = r.str(key);
        if (v == null) {
            throw new ApiError("300", key + " missing");
        }
        return v;
    }

    /** "ids" as a JSON array of numbers/strings or a comma-separated string. */
    private static List<Long> ids(Request r) throws ApiError {
        Object v = r.json().get("ids");
        List<Object> items = new ArrayList<>();
        if (v instanceof List) {
            items.addAll((List<?>) v);
        } else if (v != null) {
            Collections.addAll(items, (Object[]) r.str("ids").split(","));
        }
        List<Long> out = new ArrayList<>();
        for (Object o : items) {
            try {
                out.add(o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim()));
            } catch (NumberFormatException e) {
                throw new ApiError("300", "ids must be numbers");
            }
        }
        return out;
    }
}
