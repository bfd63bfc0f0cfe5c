// Stand-in for the app's own backend server (that can't be had): the Mine tab's paths (wallet history, recharge orders, withdrawals, gifts, statistics, blacklist).
package backend;

import static backend.Request.need;
import static backend.Request.user;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * /users/income/, /pay/alipay/, /pay/weixinpay/, /pay/walletpay/, /users/exchange/set/, /gift/get/info/,
 * /users/statistic/set/, /users/black/, /users/delblack/set/. Alipay and WeChat orders stay unpaid until
 * State.notifyPaid; the rules and the data live in State. Errors shown to the user carry status "400".
 */
public final class MineApi {
    private MineApi() {
    }

    public static void register(BackendServer s) {
        final State st = s.state();

        // offset is the page index (as every list of the app sends it); mode 1 coins, 2 cash, 3 income of a month
        s.route("/users/income/", r -> {
            State.User u = user(r);
            String mode = r.str("mode");
            String book = "1".equals(mode) ? "virtual" : "2".equals(mode) ? "account" : "income";
            int limit = (int) r.num("limit", 20);
            int page = (int) r.num("offset", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            double sum = 0;
            int total;
            synchronized (st) {
                List<State.Record> all = st.records(u, book, "income".equals(book) ? r.str("month") : null);
                total = all.size();
                for (int i = 0; i < all.size(); i++) {
                    State.Record rec = all.get(i);
                    sum += rec.amount;
                    if (i >= page * limit && i < (page + 1) * limit) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("Title", rec.title);
                        m.put("Datetime", rec.datetime);
                        m.put("Number", (rec.amount > 0 ? "+" : "") + money(rec.amount));
                        m.put("Unit", "virtual".equals(book) ? "咖币" : "元");
                        list.add(m);
                    }
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Total", total);
            out.put("Sum", money(sum));
            out.put("List", list);
            return out;
        });

        s.route("/pay/alipay/", r -> {
            State.PayOrder o = order(st, r, "alipay");
            String info = "out_trade_no=" + o.id + "&total_amount=" + money(o.money)
                    + "&subject=" + (o.product != null ? o.product.get("Title") : "充值");
            return Collections.singletonMap("Sign", info + "&sign=" + digest(info));
        });

        s.route("/pay/weixinpay/", r -> {
            State.PayOrder o = order(st, r, "weixin");
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("nonce_str", digest(o.id + System.nanoTime()).substring(0, 32));
            result.put("mch_id", Integer.toString(s.port()));
            result.put("prepay_id", "wx" + o.id);
            result.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            result.put("sign", digest(result.toString()).substring(0, 32).toUpperCase());
            return Collections.singletonMap("Result", result);
        });

        s.route("/pay/walletpay/", r -> {
            State.User u = user(r);
            Map<String, Object> p = st.product(need(r, "proid"));
            if (p == null || "money".equals(p.get("Category"))) {
                throw new ApiError("400", "商品不存在");
            }
            if (!st.payFromBalance(u, p)) {
                throw new ApiError("400", "余额不足");
            }
            return "支付成功";
        });

        s.route("/users/exchange/set/", r -> {
            State.User u = user(r);
            double money;
            try {
                money = Double.parseDouble(need(r, "money"));
            } catch (NumberFormatException e) {
                throw new ApiError("400", "提现金额有误");
            }
            Object rate = st.system.get("Moneyrate");
            int step = rate instanceof Number ? ((Number) rate).intValue() : 50;
            synchronized (st) {
                if (!"1".equals(u.isauth)) {
                    throw new ApiError("400", "您还未认证，请优先认证！");
                }
                if (money <= 0 || money % step != 0) {
                    throw new ApiError("400", "提现金额需为" + step + "的整数倍");
                }
                if (money > u.income) {
                    throw new ApiError("400", "可提现收益不足");
                }
                st.withdraw(u, money, need(r, "account"), need(r, "realname"), need(r, "phone"));
            }
            return "提现申请已提交";
        });

        // aggregated per gift: what touserid received (mode receive) or gave (mode send)
        s.route("/gift/get/info/", r -> {
            String who = need(r, "touserid");
            boolean send = "send".equals(r.str("mode"));
            Map<String, Map<String, Object>> byGift = new LinkedHashMap<>();
            synchronized (st) {
                for (State.GiftRecord g : st.giftRecords) {
                    if (!who.equals(send ? g.from : g.to)) {
                        continue;
                    }
                    Map<String, Object> m = byGift.get(g.giftid);
                    if (m == null) {
                        Map<String, Object> gift = gift(st, g.giftid);
                        if (gift == null) {
                            continue;
                        }
                        m = new LinkedHashMap<>();
                        m.put("Icon", gift.get("Picurl"));
                        m.put("Name", gift.get("Title"));
                        m.put("Amount", 0);
                        byGift.put(g.giftid, m);
                    }
                    m.put("Amount", (Integer) m.get("Amount") + g.amount);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : byGift.values()) {
                m.put("Amount", String.valueOf(m.get("Amount")));
                list.add(m);
            }
            return Collections.singletonMap("Giftinfo", list);
        });

        // rates are "a#b#pct%" over the last 30 days: views are visits of the profile, bookings the paid orders
        // taken as companion, finished those completed; calls (kept by the app) are 0. Bookincome is the income so far.
        s.route("/users/statistic/set/", r -> {
            State.User u = st.byId(need(r, "userid"));
            if (u == null) {
                throw new ApiError("400", "用户不存在");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                Map<String, Object> c = st.statistics.get(u.id);
                long since = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
                int views = 0, booked = 0, finished = 0, calls = 0, answered = 0;
                String sinceDate = State.datetime(since);
                for (State.Footprint f : st.footprints) {
                    views += f.from.equals(u.id) && f.date.compareTo(sinceDate) >= 0 ? 1 : 0;
                }
                for (State.Order o : st.orders) {
                    if (o.master.equals(u.id) && !"B0".equals(o.supply) && o.ordertime * 1000 >= since) {
                        booked++;
                        finished += "B13".equals(o.supply) || "B14".equals(o.supply) ? 1 : 0;
                    }
                }
                double earned = 0;
                for (State.Record rec : st.records(u, "income", null)) {
                    earned += Math.max(0, rec.amount);
                }
                out.put("Bookorder", booked);
                out.put("Finishorder", finished);
                out.put("Bookincome", (int) earned);
                out.put("Bookrate", views + "#" + booked + "#" + percent(booked, views));
                out.put("Finishrate", booked + "#" + finished + "#" + percent(finished, booked));
                out.put("Callrate", calls + "#" + answered + "#" + percent(answered, calls));
                out.put("Credit", c != null && c.get("Credit") != null ? String.valueOf(c.get("Credit")) : "100");
            }
            return out;
        });

        s.route("/users/black/", r -> {
            State.User u = user(r);
            int limit = (int) r.num("limit", 20);
            int page = (int) r.num("offset", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            List<State.User> all = st.blacklist(u);
            synchronized (st) {
                for (int i = page * limit; i < all.size() && i < (page + 1) * limit; i++) {
                    State.User b = all.get(i);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", b.id);
                    m.put("Userid", b.id);
                    m.put("Nickname", b.nickname);
                    m.put("Icon", b.avatar);
                    list.add(m);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Total", Integer.toString(all.size()));
            out.put("Offset", page);
            out.put("Count", list.size());
            out.put("List", list);
            return out;
        });

        s.route("/users/delblack/set/", r -> {
            if (!st.unblock(user(r), need(r, "blackid"))) {
                throw new ApiError("400", "该用户不在黑名单中");
            }
            return "已移出黑名单";
        });
    }

    /** A new unpaid order for proid: a product, or a custom cash amount (at least 10) AES-hex with the token. */
    private static State.PayOrder order(State st, Request r, String channel) throws ApiError {
        State.User u = user(r);
        String proid = need(r, "proid");
        Map<String, Object> p = st.product(proid);
        double money = 0;
        if (p == null) {
            try {
                money = Double.parseDouble(aesText(proid, u.token));
            } catch (RuntimeException e) {
                throw new ApiError("400", "商品不存在");
            }
            if (money < 10) {
                throw new ApiError("400", "充值金额需大于10元");
            }
        }
        return st.newPayOrder(u, channel, p, money);
    }

    private static Map<String, Object> gift(State st, String id) {
        for (Map<String, Object> g : st.gifts) {
            if (id.equals(String.valueOf(g.get("Giftid")))) {
                return g;
            }
        }
        return null;
    }

    private static String percent(int part, int whole) {
        return (whole == 0 ? 0 : part * 100 / whole) + "%";
    }

    /** Two decimals, without trailing zeros ("12.5", "60", "-0.5"). */
    private static String money(double v) {
        return new BigDecimal(String.format("%.2f", v)).stripTrailingZeros().toPlainString();
    }

    /** The reverse of AccountApi.aesHex: hex of AES/CBC/NoPadding with key token (32) and IV its first 16, zeros cut off. */
    private static String aesText(String hex, String token) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] key = Arrays.copyOf((token + token).getBytes(StandardCharsets.UTF_8), 32);
            byte[] iv = Arrays.copyOf(token.getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(c.doFinal(data), StandardCharsets.UTF_8).replace("\u0000", "").trim();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
