// Stand-in for the app's own backend server (that can't be had): the web pages the app's web and invite screens load.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET pages on the app host: invite/ (share buttons calling window.AndroidJs.share), help/, dongtai/, setting/ and
 * the agreements registexy/xianka/ and privacyxy/xianka/. The page's user is the one whose token is the query's
 * "token" (the web screens append token and sid).
 */
public final class PagesApi {
    private PagesApi() {
    }

    public static void register(final BackendServer s) {
        final State st = s.state();

        s.page("/invite/", r -> {
            State.User me = st.byToken(r.query("token"));
            if (me == null) {
                State.User inviter = st.byId(String.valueOf(r.query("inviter")));
                if (inviter == null) {
                    throw new ApiError("404", "请先登录");
                }
                return html("邀请好友", "<p>" + esc(inviter.nickname) + " 邀请你一起来玩</p>");
            }
            Map<String, String> invite = new LinkedHashMap<>();
            synchronized (st) {
                invite.put("title", me.nickname + "邀请你一起开黑");
                invite.put("pic", me.avatar == null ? "" : me.avatar);
                invite.put("content", "注册填写邀请人ID " + me.id + "，一起组队上分");
                invite.put("url", s.baseUrl() + "invite/?inviter=" + me.id);
            }
            String json = BackendServer.GSON.toJson(invite).replace("</", "<\\/");
            StringBuilder body = new StringBuilder();
            body.append("<p>").append(esc(invite.get("title"))).append("</p>\n")
                    .append("<script>\nvar invite = ").append(json).append(";\n")
                    .append("function share(type) {\n")
                    .append("    window.AndroidJs.share(type, invite.title, invite.pic, invite.content, invite.url);\n")
                    .append("}\n</script>\n");
            String[][] buttons = {{"weixin", "微信"}, {"qq", "QQ"}, {"weibo", "微博"}, {"more", "更多"}};
            for (String[] b : buttons) {
                body.append("<button onclick=\"share('").append(b[0]).append("')\">").append(b[1]).append("</button>\n");
            }
            return html("邀请好友", body.toString());
        });

        String[][] pages = {
                {"/help/", "帮助中心", "<h3 id=\"xindong\">心动</h3><h3 id=\"fuwu\">服务</h3><h3 id=\"xiadan\">下单</h3>"
                        + "<h3 id=\"fukuan\">付款</h3><h3 id=\"tousu\">投诉</h3><h3 id=\"zhanghao\">账号</h3>"},
                {"/dongtai/", "动态案例", "<p>发布动态时请上传本人照片，文明发言。</p>"},
                {"/setting/", "权限设置", "<p>请在系统设置中开启通知、麦克风、相机和悬浮窗权限。</p>"},
                {"/registexy/xianka/", "用户注册协议", "<p>注册即表示你同意遵守本协议。</p>"},
                {"/privacyxy/xianka/", "用户隐私政策", "<p>我们只为提供服务收集必要的信息。</p>"},
        };
        for (final String[] p : pages) {
            s.page(p[0], r -> {
                State.User me = st.byToken(r.query("token"));
                String greeting = me == null ? "" : "<p>你好，" + esc(me.nickname) + "</p>";
                return html(p[1], greeting + p[2]);
            });
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h2>"
                + title + "</h2>\n" + body + "\n</body></html>\n";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
