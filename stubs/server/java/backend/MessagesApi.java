// Stand-in for the app's own backend server (that can't be had): the chat screen's paths (follow, report, blacklist, skills, gifts, paid questions, private media).
package backend;

import static backend.Request.user;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths the chat (NewsPresenter, RedPacketPresenter) calls. User ids come without the IM prefix. Coins
 * ("Cafecoin", the app's rent_money) pay gifts and private media; the wallet ("Balance") pays questions; Alipay
 * and WeChat orders stay unpaid (no payment notification reaches this backend).
 */
public final class MessagesApi {
    private MessagesApi() {
    }

    public static void register(BackendServer s) {
        final State st = s.state();

        s.route("/users/follow/set/", r -> {
            st.follow(user(r), other(r, "followedid"), true);
            return "关注成功";
        });

        s.route("/users/unfollow/set/", r -> {
            st.follow(user(r), other(r, "followedid"), false);
            return "取消关注成功";
        });

        s.route("/users/report/set/", r -> {
            State.User me = user(r);
            State.User other = other(r, "touserid");
            String reason = r.str("reason");
            if (reason == null || !reason.matches("[1-5]")) {
                throw new ApiError("400", "请选择举报原因");
            }
            synchronized (st) {
                st.reports.add(new String[]{me.id, other.id, reason});
            }
            return "举报成功";
        });

        s.route("/users/black/set/", r -> {
            st.block(user(r), other(r, "touserid"));
            return "已加入黑名单";
        });

        s.route("/gift/send/info/", r -> {
            State.User me = user(r);
            State.User to = other(r, "touserid");
            String giftid = need(r, "giftid");
            long number = r.num("number", 1);
            Map<String, Object> gift = null;
            synchronized (st) {
                for (Map<String, Object> g : st.gifts) {
                    if (giftid.equals(g.get("Giftid"))) {
                        gift = g;
                    }
                }
            }
            if (gift == null || number < 1) {
                throw new ApiError("400", "礼物不存在");
            }
            if (!st.giveGift(me, to, giftid, (int) number, Double.parseDouble(String.valueOf(gift.get("Price"))) * number)) {
                throw new ApiError("400", "咖币不足");
            }
            return "赠送成功";
        });

        s.route("/pay/question/", r -> {
            State.User me = user(r);
            State.User to = other(r, "touserid");
            String paymode = need(r, "paymode");
            if (!paymode.matches("weixin|alipay|wallet")) {
                throw new ApiError("400", "不支持的支付方式");
            }
            double reward;
            try {
                reward = Double.parseDouble(need(r, "reward"));
            } catch (NumberFormatException e) {
                throw new ApiError("400", "金额错误");
            }
            if (reward <= 0) {
                throw new ApiError("400", "金额错误");
            }
            State.Question q = st.ask(me, to, paymode, r.str("method"), reward, r.str("remark"));
            if (q == null) {
                throw new ApiError("400", "余额不足");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Orderid", q.id);
            String order = "out_trade_no=Q" + q.id + "&total_amount=" + reward + "&subject=question&touserid=" + to.id;
            if ("alipay".equals(paymode)) {
                out.put("Sign", order + "&sign=" + md5(order));
            } else if ("weixin".equals(paymode)) {
                Map<String, Object> result = new LinkedHashMap<>();
                String stamp = Long.toString(System.currentTimeMillis() / 1000);
                result.put("nonce_str", md5(order + stamp).substring(0, 16));
                result.put("mch_id", "1000000001");
                result.put("prepay_id", "wxq" + q.id);
                result.put("timestamp", stamp);
                result.put("sign", md5(order + "&timestamp=" + stamp).toUpperCase());
                out.put("Result", result);
            }
            return out;
        });

        s.route("/users/getreward/set/", r -> {
            if (st.claim(user(r), r.num("orderid", -1)) == null) {
                throw new ApiError("400", "红包不可领取");
            }
            return "领取成功";
        });

        s.route("/users/decode/set/", r -> {
            State.User me = user(r);
            other(r, "touserid");
            double money;
            try {
                money = Double.parseDouble(need(r, "money"));
            } catch (NumberFormatException e) {
                throw new ApiError("400", "金额错误");
            }
            if (!st.spendCoins(me, money)) {
                throw new ApiError("400", "咖币不足");
            }
            return "解锁成功";
        });
    }

    /** The other user named by the key (not the asking user). */
    private static State.User other(Request r, String key) throws ApiError {
        State.User u = r.state().byId(need(r, key));
        if (u == null || u == r.user()) {
            throw new ApiError("400", "用户不存在");
        }
        return u;
    }

    private static String need(Request r, String key) throws ApiError {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("400", key + " missing");
        }
        return v.trim();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
