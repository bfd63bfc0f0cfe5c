/*
 * Exercises the in-app web screen and the invite screen against pages the test backend serves. The
 * Robolectric WebView loads nothing, so each test reads the URL its shadow was last asked to load,
 * checks that URL's query, and fetches it over HTTP to check the page body. Taps inside a page are
 * stood in for by calling the WebViewClient's shouldOverrideUrlLoading, or the invite page's
 * script bridge, directly. Each test logs in with the seeded account before it opens a screen,
 * except the bare-page test, which loads first and logs in only before following links.
 */
package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.InviteActivity;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.ui.mine.WalletActivity;
import com.syrevan.xianka.ui.mine.setting.SettingActivity;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.Dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The in-app web page and the invite page, both on pages the backend serves. */
public class WebPagesTest extends AppTestCase {

    /** What the backend serves at url (the Robolectric WebView loads nothing itself). */
    private static String fetch(String url) throws IOException {
        // Asserting 200 before reading makes an error reply fail here, not later as a puzzling
        // missing-text assertion; the body is decoded as UTF-8 so the Chinese page text compares
        // equal.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * WebActivity and InviteActivity both lay out their WebView under R.id.webview, so one lookup
     * serves both screens.
     */
    private static ShadowWebView webOf(android.app.Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview));
    }

    @Test
    public void settingsPageOpensOnTheAppHostWithTheUsersTokenAndSid() throws IOException {
        loggedIn("13800000012", "123456", "1");
        // Clicking the settings row only records the start; nextStarted hands back that intent,
        // and building WebActivity from it shows the URL exactly as the app composed it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_setting).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();

        assertEquals("权限设置", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        Uri loaded = Uri.parse(webOf(web).getLastLoadedUrl());
        // The page must open on the backend's own host under setting/ with a query string, which
        // is where the token and sid are appended.
        assertTrue(loaded.toString().startsWith(backend.baseUrl() + "setting/?"));
        String token = Prefs.getString("token");
        assertEquals(token, loaded.getQueryParameter("token"));
        // The sid arrives hex-encoded and AES-encrypted with the token as key; trim drops any
        // leading or trailing characters at or below U+0020 left after decryption, so the prefix
        // check sees user id, phone and platform joined by '#'.
        String sid = CryptoUtils.aesDecryptHex(loaded.getQueryParameter("sid"), token).trim();
        assertTrue(sid, sid.startsWith("12#13800000012#Android#"));
        assertTrue(fetch(loaded.toString()).contains("你好，小鹿"));
    }

    @Test
    public void anOutsidePageGetsNeitherTheTokenNorTheSid() {
        loggedIn("13800000012", "123456", "1");
        Intent intent = new Intent(app, WebActivity.class).putExtra("tagerUrl", backend.baseUrl() + "help/");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Following a link to another host makes the app start a fresh WebActivity, which is then
        // built from that intent.
        webOf(web).getWebViewClient().shouldOverrideUrlLoading(web.findViewById(R.id.webview), "https://outside.example/act");
        WebActivity outside = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
        // Exact equality proves nothing was appended: a token or sid query would make the loaded
        // URL longer than the link.
        assertEquals("https://outside.example/act", webOf(outside).getLastLoadedUrl());
    }

    @Test
    public void aPageWithoutLoginLoadsBareAndItsLinksOpenTheirScreens() throws IOException {
        String url = backend.baseUrl() + "registexy/xianka/";
        Intent intent = new Intent(app, WebActivity.class).putExtra("tagerUrl", url).putExtra("title", "用户注册协议");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Before login, the URL is loaded exactly as given, with no token or sid added.
        assertEquals(url, webOf(web).getLastLoadedUrl());
        assertTrue(fetch(url).contains("用户注册协议"));

        loggedIn("13800000012", "123456", "1");
        WebView view = web.findViewById(R.id.webview);
        assertTrue(webOf(web).getWebViewClient().shouldOverrideUrlLoading(view, "youzu://ui_wallet"));
        assertEquals(WalletActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void invitePageSharesThroughTheScriptBridge() throws IOException {
        loggedIn("13800000012", "123456", "1");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        String loaded = webOf(invite).getLastLoadedUrl();
        assertEquals(Prefs.getString("token"), Uri.parse(loaded).getQueryParameter("token"));
        assertTrue(loaded.startsWith(backend.baseUrl() + "invite/?"));

        String page = fetch(loaded);
        // The non-greedy group stops at the first "};" and '.' matches no newline, so the page
        // must write the invite object on a single line.
        Matcher m = Pattern.compile("var invite = (\\{.*?\\});").matcher(page);
        assertTrue(page, m.find());
        assertTrue(page.contains("window.AndroidJs.share(type, invite.title, invite.pic, invite.content, invite.url)"));
        JsonObject data = new Gson().fromJson(m.group(1), JsonObject.class);
        // The share link names the inviter by the logged-in user's id, 12.
        assertEquals(backend.baseUrl() + "invite/?inviter=12", data.get("url").getAsString());

        // The bridge is the object registered under the name AndroidJs, the same name the page
        // script calls through window.AndroidJs.
        InviteActivity.AndroidJs bridge = (InviteActivity.AndroidJs) webOf(invite).getJavascriptInterface("AndroidJs");
        String title = data.get("title").getAsString(), pic = data.get("pic").getAsString();
        String content = data.get("content").getAsString(), shareUrl = data.get("url").getAsString();
        // The arguments come from the page's own invite object, as its script would pass them;
        // without WeChat installed, weixin shows a toast rather than sharing.
        bridge.share("weixin", title, pic, content, shareUrl);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        bridge.share("more", title, pic, content, shareUrl);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
