// Stand-in for the app's own backend server (that can't be had): game orders and becoming a companion (orders, refunds, appeals, appraisals, skills, identity, video).
package backend;

import static backend.Request.ext;
import static backend.Request.need;
import static backend.Request.orEmpty;
import static backend.Request.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /game/... order and skill paths, /pay/gameorder/, /users/authidentiy/set/, /photo/upfile/info/ (videos). An order
 * keeps the buyer's status (A*) and the companion's (B*); each operate mode moves it from the statuses it allows.
 * Money moves on a wallet payment, and back to the wallet when the companion refuses a wallet order or agrees to its
 * refund; a completion pays the companion 60 % of the total as income.
 */
public final class OrderApi {
    private OrderApi() {
    }

    /** Statuses listed under "进行中" (the rest are history), as the list adapters group them. */
    private static final List<String> ONGOING = Arrays.asList("A1", "A3", "A5", "A7", "A8", "A10", "A11", "A12",
            "B1", "B3", "B5", "B6", "B8", "B10");

    public static void register(BackendServer s) {
        final State st = s.state();

        s.route("/game/bookorder/list/", r -> list(st, user(r), r, true));
        s.route("/game/takeorder/list/", r -> list(st, user(r), r, false));

        s.route("/game/details/info/", r -> {
            State.User me = user(r);
            synchronized (st) {
                return detail(st, party(st, me, r.str("orderid"), null));
            }
        });

        s.route("/game/reason/info/", r -> {
            synchronized (st) {
                List<String> l = st.reasons.get(need(r, "mode"));
                return l == null ? new ArrayList<String>() : new ArrayList<>(l);
            }
        });

        s.route("/game/operate/info/", r -> {
            State.User me = user(r);
            String mode = need(r, "mode");
            synchronized (st) {
                State.Order o = party(st, me, r.str("orderid"), null);
                boolean buyer = me.id.equals(o.buyer);
                long now = System.currentTimeMillis() / 1000;
                switch (mode) {
                    case "xcancel":
                        move(o, buyer, "A1", "A2", "B0");
                        o.cancelreason = need(r, "reason");
                        return "订单已取消";
                    case "jrefuse":
                        move(o, !buyer, "B1", "A4", "B2");
                        if ("wallet".equals(o.paymode)) {
                            st.credit(st.byId(o.buyer), "account", "订单退款", total(o));
                        }
                        return "已拒绝接单";
                    case "jaccept":
                        move(o, !buyer, "B1", "A5", "B3");
                        return "接单成功";
                    case "jserve":
                        move(o, !buyer, "B3", "A7", "B5");
                        o.serivetime = now;
                        return "开始服务";
                    case "xfinish":
                        move(o, buyer, "A7", "A15", "B13");
                        st.credit(st.byId(o.master), "income", "陪玩订单收入", total(o) * 0.6);
                        return "订单已完成";
                    case "xrefund":
                    case "xrefundxg":
                        String reason = need(r, "reason");
                        move(o, buyer, "xrefund".equals(mode) ? "A7" : "A10", "A8", "B6");
                        o.xrefundreason = reason;
                        o.xrefundcontent = orEmpty(r.str("refundremark"));
                        o.refundtime = now;
                        return "退款申请已提交";
                    case "jrefund":
                        if ("2".equals(r.str("refundstatus"))) {
                            String refuse = need(r, "reason");
                            String remark = need(r, "refundremark");
                            move(o, !buyer, "B6", "A10", "B8");
                            o.jrefundreason = refuse;
                            o.jrefundcontent = remark;
                            return "已拒绝退款";
                        }
                        if (!"1".equals(r.str("refundstatus"))) {
                            throw new ApiError("400", "refundstatus missing");
                        }
                        if ("B8".equals(o.supply)) {
                            move(o, !buyer, "B8", "A9", "B7");
                        } else {
                            move(o, !buyer, "B6", "A6", "B4");
                        }
                        if ("wallet".equals(o.paymode)) {
                            st.credit(st.byId(o.buyer), "account", "订单退款", total(o));
                        }
                        return "已同意退款";
                    default:
                        throw new ApiError("400", "不支持的操作");
                }
            }
        });

        s.route("/game/appeal/info/", r -> {
            State.User me = user(r);
            String remark = need(r, "appealremark");
            boolean buyer = "Xiadan".equals(need(r, "appealmode"));
            List<String> urls = new ArrayList<>();
            for (Request.Part p : r.parts()) {
                if ("upfile[]".equals(p.name) && p.bytes.length > 0) {
                    urls.add(s.fileUrl(st.saveFile(p.bytes, ext(p.filename, ".jpg"))));
                }
            }
            if (urls.isEmpty()) {
                throw new ApiError("400", "请上传凭证");
            }
            synchronized (st) {
                State.Order o = party(st, me, r.str("appealid"), buyer);
                if (buyer) {
                    move(o, true, "A10", "A11", "B10");
                    o.xappealreason = o.xrefundreason;
                    o.xappealcontent = remark;
                    o.xappealurl = String.join("#", urls);
                } else {
                    move(o, true, "B8", "A12", "B10");
                    o.jappealreason = o.jrefundreason;
                    o.jappealcontent = remark;
                    o.jappealurl = String.join("#", urls);
                }
                o.appealtime = System.currentTimeMillis() / 1000;
            }
            return "提交成功";
        });

        s.route("/game/appraise/info/", r -> {
            State.User me = user(r);
            String mode = need(r, "appraismode");
            boolean buyer = "pjiedan".equals(mode);
            if (!buyer && !"pxiadan".equals(mode)) {
                throw new ApiError("400", "appraismode missing");
            }
            Map<String, String> pj = new LinkedHashMap<>();
            pj.put("Anonym", "yes".equals(r.str("anonym")) ? "1" : "0");
            pj.put("Servelevel", level(r, "servelevel"));
            if (buyer) {
                pj.put("Techlevel", level(r, "techlevel"));
                pj.put("Chatlevel", level(r, "chatlevel"));
                pj.put("Reslevel", level(r, "resespeed"));
            }
            pj.put("Contnet", need(r, "appraisemsg"));
            synchronized (st) {
                State.Order o = party(st, me, r.str("orderid"), buyer);
                if (buyer) {
                    move(o, true, "A15", "A16", o.supply);
                    o.xiadanpj = pj;
                } else {
                    move(o, true, "B13", o.need, "B14");
                    o.jiedanpj = pj;
                }
            }
            return "评价成功";
        });

        s.route("/game/getappraise/info/", r -> {
            State.User me = user(r);
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (st) {
                State.Order o = party(st, me, r.str("orderid"), null);
                out.put("Xiadanpj", o.xiadanpj);
                out.put("Jiedanpj", o.jiedanpj);
            }
            return out;
        });

        s.route("/pay/gameorder/", r -> {
            State.User me = user(r);
            String mode = need(r, "paymode");
            synchronized (st) {
                State.Order o = party(st, me, r.str("orderid"), true);
                if (!"A1".equals(o.need)) {
                    throw new ApiError("400", "订单状态已变更");
                }
                return pay(st, me, o, mode);
            }
        });

        // ------------------------------------------------------------ becoming a companion, skills

        s.route("/game/getgame/info/", r -> {
            String gameid = need(r, "gameid");
            synchronized (st) {
                Map<String, Object> game = game(st, gameid);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("Gameid", gameid);
                out.put("Gamename", game.get("Gamename"));
                Map<String, Object> d = st.gamedetails.get(gameid);
                if (d != null) {
                    out.putAll(d);
                }
                return out;
            }
        });

        s.route("/game/getskill/info/", r -> {
            String userid = need(r, "userid");
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> k : st.skills) {
                    if (userid.equals(k.get("Userid"))) {
                        out.add(new LinkedHashMap<>(k));
                    }
                }
            }
            return out;
        });

        s.route("/game/switch/info/", r -> {
            State.User me = user(r);
            String state = need(r, "skillstate");
            synchronized (st) {
                Map<String, Object> k = mySkill(st, me, r.str("skillid"));
                // the app shows a skill as on unless its Skillstatus is "1"
                k.put("Skillstatus", "open".equals(state) ? "0" : "1");
            }
            return "设置成功";
        });

        s.route("/game/apply/info/", r -> {
            State.User me = user(r);
            String gameid = need(r, "gameid");
            String[] price = need(r, "gameprice").split("#");
            Request.Part pic = r.part("upfile");
            if (pic == null || pic.bytes.length == 0) {
                throw new ApiError("400", "请上传证明截图");
            }
            String icon = s.fileUrl(st.saveFile(pic.bytes, ext(pic.filename, ".jpg")));
            synchronized (st) {
                Map<String, Object> game = game(st, gameid);
                long max = 0;
                for (Map<String, Object> k : st.skills) {
                    if (me.id.equals(k.get("Userid")) && gameid.equals(k.get("Gameid"))) {
                        throw new ApiError("400", "您已经添加过该技能");
                    }
                    max = Math.max(max, Long.parseLong(String.valueOf(k.get("Skillid"))));
                }
                Map<String, Object> k = new LinkedHashMap<>();
                k.put("Skillid", Long.toString(max + 1));
                k.put("Userid", me.id);
                k.put("Skillicon", icon);
                k.put("Gameid", gameid);
                k.put("Gameicon", game.get("Gameicon"));
                k.put("Gamename", game.get("Gamename"));
                k.put("Skillstatus", "0");
                k.put("Skillmode", "");
                k.put("Gameprice", "");
                k.put("Priceunit", "");
                k.put("Skilllevel", "");
                k.put("Skillarea", "");
                k.put("Skillpointslevel", "");
                k.put("Skilllabel", new ArrayList<String>());
                k.put("Skillgoodrole", new ArrayList<String>());
                edit(k, r, price);
                st.skills.add(k);
            }
            return "提交成功";
        });

        s.route("/game/edit/info/", r -> {
            State.User me = user(r);
            String p = r.str("gameprice");
            Request.Part pic = r.part("upfile");
            String icon = pic == null || pic.bytes.length == 0 ? null : s.fileUrl(st.saveFile(pic.bytes, ext(pic.filename, ".jpg")));
            synchronized (st) {
                Map<String, Object> k = mySkill(st, me, r.str("skillid"));
                edit(k, r, p == null || p.isEmpty() ? null : p.split("#"));
                if (icon != null) {
                    k.put("Skillicon", icon);
                }
            }
            return "修改成功";
        });

        s.route("/users/authidentiy/set/", r -> {
            State.User me = user(r);
            need(r, "realname");
            need(r, "idnumber");
            int files = 0;
            for (Request.Part p : r.parts()) {
                if ("upfile[]".equals(p.name) && p.bytes.length > 0) {
                    st.saveFile(p.bytes, ext(p.filename, ".jpg"));
                    files++;
                }
            }
            if (files < 3) {
                throw new ApiError("400", "请上传身份证照片");
            }
            synchronized (st) {
                me.isauth = "2";  // under review
            }
            return "提交成功，请等待审核";
        });

        s.route("/photo/upfile/info/", r -> {
            user(r);
            if (!"2".equals(r.str("type"))) {
                throw new ApiError("400", "不支持的上传类型");
            }
            Request.Part video = r.part("upfile");
            if (video == null || video.bytes.length == 0) {
                throw new ApiError("400", "该视频不存在！");
            }
            Map<String, Object> v = new LinkedHashMap<>();
            String url = s.fileUrl(st.saveFile(video.bytes, ext(video.filename, ".mp4")));
            v.put("Small", url);
            v.put("Large", url);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("List", new ArrayList<>(Arrays.asList(v)));
            return out;
        });
    }

    // ---------------------------------------------------------------- orders

    /** One page (offset = page index) of the user's orders as buyer or as companion, in progress first, newest first. */
    private static Map<String, Object> list(State st, State.User me, Request r, boolean asBuyer) throws ApiError {
        long page = r.num("offset", 0);
        long limit = r.num("limit", 20);
        List<State.Order> mine = new ArrayList<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (st) {
            for (State.Order o : st.orders) {
                if (asBuyer ? me.id.equals(o.buyer) : me.id.equals(o.master) && !"B0".equals(o.supply)) {
                    mine.add(o);
                }
            }
            mine.sort((a, b) -> {
                int c = Boolean.compare(ONGOING.contains(status(b, asBuyer)), ONGOING.contains(status(a, asBuyer)));
                return c != 0 ? c : Long.compare(b.ordertime, a.ordertime);
            });
            for (int i = (int) (page * limit); i < mine.size() && i < (page + 1) * limit; i++) {
                State.Order o = mine.get(i);
                Map<String, Object> orderinfo = new LinkedHashMap<>();
                orderinfo.put("Orderid", o.orderid);
                orderinfo.put("Ordertime", o.ordertime);
                orderinfo.put("Serivetime", o.serivetime);
                orderinfo.put("Refundtime", o.refundtime);
                orderinfo.put("Appealtime", o.appealtime);
                orderinfo.put("Orderstatus", status(o, asBuyer));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Userinfo", userinfo(st, asBuyer ? o.master : o.buyer));
                row.put("Skillinfo", skillinfo(o));
                row.put("Orderinfo", orderinfo);
                rows.add(row);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Total", mine.size());
        out.put("Offset", page);
        out.put("Count", rows.size());
        out.put("List", rows);
        return out;
    }

    private static String status(State.Order o, boolean asBuyer) {
        return asBuyer ? o.need : o.supply;
    }

    private static Map<String, Object> detail(State st, State.Order o) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Orderid", o.orderid);
        info.put("Needorderstatus", o.need);
        info.put("Supplyorderstatus", o.supply);
        info.put("Ordertime", o.ordertime);
        info.put("Paytime", o.paytime);
        info.put("Serivetime", o.serivetime);
        info.put("Refundtime", o.refundtime);
        info.put("Appealtime", o.appealtime);
        info.put("Xrefundreason", orEmpty(o.xrefundreason));
        info.put("Xrefundcontent", orEmpty(o.xrefundcontent));
        info.put("Jrefundreason", orEmpty(o.jrefundreason));
        info.put("Jrefundcontent", orEmpty(o.jrefundcontent));
        info.put("Refuseremoney", o.need.equals("A4") || o.need.equals("A6") || o.need.equals("A9") || o.need.equals("A13")
                ? String.format("%.2f", total(o)) : "0");
        info.put("Xappealurl", orEmpty(o.xappealurl));
        info.put("Xappealreason", orEmpty(o.xappealreason));
        info.put("Xappealcontent", orEmpty(o.xappealcontent));
        info.put("Jappealurl", orEmpty(o.jappealurl));
        info.put("Jappealreason", orEmpty(o.jappealreason));
        info.put("Jappealcontent", orEmpty(o.jappealcontent));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Xuserinfo", userinfo(st, o.buyer));
        out.put("Juserinfo", userinfo(st, o.master));
        out.put("Skillinfo", skillinfo(o));
        out.put("Orderinfo", info);
        return out;
    }

    private static Map<String, Object> userinfo(State st, String id) {
        State.User u = st.byId(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Userid", id);
        m.put("Usericon", u == null ? "" : orEmpty(u.avatar));
        m.put("Username", u == null ? "" : orEmpty(u.nickname));
        return m;
    }

    private static Map<String, Object> skillinfo(State.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Gameid", o.gameid);
        m.put("Gameicon", orEmpty(o.gameicon));
        m.put("Gamename", o.gamename);
        m.put("Gametime", o.gametime);
        m.put("Gameprice", o.gameprice);
        m.put("Gamecount", o.gamecount);
        return m;
    }

    /**
     * Pays the buyer's unpaid order in mode: the wallet at once (A3/B1, the companion is told, as a payment notification
     * does); Alipay and WeChat leave it unpaid, for only a payment notification (State.notifyGameOrderPaid) pays it, and
     * answer what their SDKs are handed.
     */
    static Object pay(State st, State.User buyer, State.Order o, String mode) throws ApiError {
        double total = total(o);
        String amount = String.format("%.2f", total);
        switch (mode) {
            case "wallet":
                if (buyer.balance < total) {
                    throw new ApiError("400", "余额不足");
                }
                st.credit(buyer, "account", "陪玩下单", -total);
                o.paymode = mode;
                st.notifyGameOrderPaid(o.orderid);
                return "支付成功";
            case "alipay": {
                o.paymode = mode;
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("Sign", "out_trade_no=" + o.orderid + "&total_amount=" + amount + "&subject=" + o.gamename);
                return out;
            }
            case "weixin": {
                o.paymode = mode;
                String stamp = Long.toString(System.currentTimeMillis() / 1000);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("nonce_str", Integer.toHexString((o.orderid + stamp).hashCode()));
                result.put("mch_id", "");
                result.put("prepay_id", "wx" + stamp + o.orderid);
                result.put("timestamp", stamp);
                result.put("sign", Integer.toHexString((o.orderid + amount + stamp).hashCode()));
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("Result", result);
                return out;
            }
            default:
                throw new ApiError("400", "请选择正确的支付方式");
        }
    }

    /** What the order costs: its unit price ("20元/局") times its count. */
    private static double total(State.Order o) {
        return Double.parseDouble(o.gameprice.split("元")[0]) * Integer.parseInt(o.gamecount);
    }

    /** The order, if me is its buyer (asBuyer true), its companion (false) or either (null). */
    private static State.Order party(State st, State.User me, String orderId, Boolean asBuyer) throws ApiError {
        State.Order o = orderId == null ? null : st.order(orderId);
        if (o == null) {
            throw new ApiError("400", "订单不存在");
        }
        boolean buyer = me.id.equals(o.buyer);
        boolean master = me.id.equals(o.master);
        if (asBuyer == null ? !buyer && !master : asBuyer ? !buyer : !master) {
            throw new ApiError("400", "无权操作该订单");
        }
        return o;
    }

    /** Moves the order from status from (A* or B*, as the acting side sees it) to need/supply. */
    private static void move(State.Order o, boolean allowed, String from, String need, String supply) throws ApiError {
        if (!allowed) {
            throw new ApiError("400", "无权操作该订单");
        }
        if (!from.equals(from.startsWith("A") ? o.need : o.supply)) {
            throw new ApiError("400", "订单状态已变更");
        }
        o.need = need;
        o.supply = supply;
    }

    private static String level(Request r, String key) throws ApiError {
        long v = r.num(key, 0);
        if (v < 1 || v > 5) {
            throw new ApiError("400", "请给本次服务打分");
        }
        return Long.toString(v);
    }

    // ---------------------------------------------------------------- skills

    private static Map<String, Object> game(State st, String gameid) throws ApiError {
        Map<String, Object> g = st.game(gameid);
        if (g == null) {
            throw new ApiError("400", "游戏不存在");
        }
        return g;
    }

    private static Map<String, Object> mySkill(State st, State.User me, String skillid) throws ApiError {
        for (Map<String, Object> k : st.skills) {
            if (String.valueOf(k.get("Skillid")).equals(skillid)) {
                if (!me.id.equals(k.get("Userid"))) {
                    throw new ApiError("400", "无权修改该技能");
                }
                return k;
            }
        }
        throw new ApiError("400", "技能不存在");
    }

    /** Sets the skill fields the request carries; price is {amount, unit} or null. */
    private static void edit(Map<String, Object> k, Request r, String[] price) {
        if (price != null) {
            k.put("Gameprice", price[0]);
            k.put("Priceunit", price.length > 1 ? price[1] : "");
        }
        String[][] fields = {{"skillmode", "Skillmode"}, {"skilllevel", "Skilllevel"}, {"skillarea", "Skillarea"},
                {"pointslevel", "Skillpointslevel"}};
        for (String[] f : fields) {
            if (r.str(f[0]) != null) {
                k.put(f[1], r.str(f[0]));
            }
        }
        if (r.str("skilllabel") != null) {
            k.put("Skilllabel", new ArrayList<>(Arrays.asList(r.str("skilllabel").split("#"))));
        }
        if (r.str("skillgoodrole") != null) {
            k.put("Skillgoodrole", new ArrayList<>(Arrays.asList(r.str("skillgoodrole").split("#"))));
        }
    }
}
