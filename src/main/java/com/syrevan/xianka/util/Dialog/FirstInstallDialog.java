/*
 * Shows a first-install notice whose body is HTML with two links. Each link is built from the
 * stored "host" preference, falling back to RetrofitClient.baseUrl, plus a registexy/ or
 * privacyxy/ segment and MyApplication.appName. initView inflates the layout and wires both
 * buttons to onClick. It then passes the HTML through buildClickableText, which swaps every
 * URLSpan for a ClickableSpan that opens WebActivity. Confirm calls FirstInstallListener.onConfirm
 * and dismisses; cancel only calls onCancel. The listener is read only at click time, so
 * setListener may come after construction.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.util.AppUtils;

/**
 * 用户第一次安装弹窗
 */
public class FirstInstallDialog extends BaseDialog implements View.OnClickListener {

  private View rootView;

  private TextView contentText;

  private TextView okButton, cancelButton;

  /**
   * Null until setListener is called; with no listener, confirm only dismisses and cancel does
   * nothing.
   */
  private FirstInstallListener listener;

  public FirstInstallDialog(Context context, float widthScale, int gravity) {
    super(context, widthScale, gravity);
    initView(context);
  }

  private void initView(Context context) {

    rootView = LayoutInflater.from(context).inflate(R.layout.dialog_first_install, null);
    setContentView(rootView);

    contentText = rootView.findViewById(R.id.tv_content);
    okButton = rootView.findViewById(R.id.tv_ok);
    cancelButton = rootView.findViewById(R.id.tv_cancel);

    okButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    String text;

    // Each link is host + segment + appName + "/", e.g. host H and appName A give H + "privacyxy/"
    // + A + "/". Prefs is read once per link.
    text = "感谢您使用"
        + AppUtils.getAppName(context)
        + "！为了更好地保障您的个人隐私安全，并且提供给您更好优质服务前，请仔细阅读"
        + "<a href='"
        + Prefs.getString("host", RetrofitClient.baseUrl)
        + "registexy/"
        + MyApplication.appName
        + "/'>"
        + "《用户协议》"
        + "</a>"
        + "和"
        + "<a href='"
        + Prefs.getString("host", RetrofitClient.baseUrl)
        + "privacyxy/"
        + MyApplication.appName
        + "/'>"
        + "《隐私政策》"
        + "</a>"
        + "，如有任何疑问可进入软件【我的】里面【在线客服】详情咨询，"
        + "点击「我知道了」，开始今天的愉快之旅吧。";

    // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links render
    // but do not respond.
    contentText.setMovementMethod(LinkMovementMethod.getInstance());
    contentText.setText(buildClickableText(context, text));
    contentText.setLinkTextColor(Color.parseColor("#ff1b64"));
  }

  /**
   * Returns the parsed HTML with its links rebound to WebActivity. For null or empty input, or
   * when Html.fromHtml yields something other than a SpannableStringBuilder, the raw input is
   * wrapped unparsed instead.
   */
  public SpannableStringBuilder buildClickableText(final Context context, String htmlRichText) {
    if (!TextUtils.isEmpty(htmlRichText)) {
      Spanned spanned = Html.fromHtml(htmlRichText);
      if (spanned instanceof SpannableStringBuilder) {
        SpannableStringBuilder stringBuilder = (SpannableStringBuilder) spanned;
        int length = stringBuilder.length();
        // Spans are collected once over the whole text before any is removed, so replacing them
        // inside the loop does not disturb the iteration.
        Object[] spans = stringBuilder.getSpans(0, length, URLSpan.class);
        if (spans != null && spans.length != 0) {
          Object[] spanArray = spans;
          int spanCount = spans.length;
          for (int index = 0; index < spanCount; ++index) {
            //循环
            Object span = spanArray[index];
            if (span instanceof URLSpan) {
              // Start and end are read before removeSpan because a removed span no longer has a
              // position in the text.
              int start = stringBuilder.getSpanStart(span);
              int end = stringBuilder.getSpanEnd(span);
              final String url = ((URLSpan) span).getURL();
              //替换
              stringBuilder.removeSpan(span);
              stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                  // The page title is chosen by URL text: any link containing privacyxy opens as
                  // the privacy policy, and every other link as the registration agreement.
                  if (url.contains("privacyxy")) {
                    WebActivity.start(context, url, "用户隐私政策");
                  } else {
                    WebActivity.start(context, url, "用户注册协议");
                  }
                }
              }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
          }
        }
        return stringBuilder;
      }
    }
    return new SpannableStringBuilder(htmlRichText);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.tv_ok:

        if (listener != null) {
          listener.onConfirm();
        }

        // dismiss follows onConfirm, so the listener runs while the dialog is still showing.
        dismiss();

        break;

      case R.id.tv_cancel:

        if (listener != null) {
          listener.onCancel();
        }

        // Cancel leaves the dialog open; closing it on that path is up to the listener.
        break;

      default:
        break;
    }
  }

  public void setListener(FirstInstallListener firstInstallListener) {
    this.listener = firstInstallListener;
  }

  public interface FirstInstallListener {

    void onConfirm();

    void onCancel();
  }
}
