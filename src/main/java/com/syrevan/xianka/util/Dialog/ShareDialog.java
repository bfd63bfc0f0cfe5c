/*
 * Share sheet that sends a web link described by ShareResponse to WeChat chat, WeChat Moments,
 * Sina Weibo, QQ or QQ Zone through the Umeng share SDK, or copies the link to the clipboard.
 * setShareData must be called first; until then, every option returns without doing anything. Each
 * platform branch first checks that the target app is installed, then builds a UMWeb from the
 * share URL and adds the title, thumbnail and description only when they are non-empty. The dialog
 * stays open after sharing or copying, so the user can pick another target.
 */
package com.syrevan.xianka.util.Dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享dialog
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept here so onClick can cast it to Activity for ShareAction. The dialog must therefore be
     * built with an Activity context, or the cast throws ClassCastException.
     */
    private Context context;
    private View rootView;
    private LinearLayout wechatLayout;
    private LinearLayout friendsLayout;
    private LinearLayout weiboLayout;
    private LinearLayout qqLayout;
    private LinearLayout qqzoneLayout;
    private LinearLayout linkLayout;
    /**
     * Null until setShareData receives a non-null value. Later null calls keep the previous data.
     */
    private ShareResponse shareData;

    public ShareDialog(Context context, float widthScale, int gravity) {
        super(context, widthScale, gravity);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        setContentView(rootView);

        wechatLayout = rootView.findViewById(R.id.ll_wechat);
        friendsLayout = rootView.findViewById(R.id.ll_friends);
        weiboLayout = rootView.findViewById(R.id.ll_weibo);
        qqLayout = rootView.findViewById(R.id.ll_qq);
        qqzoneLayout = rootView.findViewById(R.id.ll_qqzone);
        linkLayout = rootView.findViewById(R.id.ll_link);

        // All six rows route to onClick, which dispatches on the view id.
        wechatLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qqzoneLayout.setOnClickListener(this);
        linkLayout.setOnClickListener(this);
    }

    /**
     * ClipboardManager from android.content and ClipData, used by the copy-link branch, were added
     * in API 11.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat://分享到微信

                // The install check comes before the data check, so a missing WeChat shows a toast
                // even when no data is set. return leaves onClick without dismissing the dialog.
                if (!AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
                    ToastUtil.showToast(context, "您还没有安装微信");
                    return;
                }

                if (shareData == null) {
                    return;
                }
                // The share URL is passed as-is; only the optional fields are guarded by
                // isEmptyString.
                UMWeb web = new UMWeb(shareData.getShareurl());
                if (!AppUtils.isEmptyString(shareData.getSharetitle())) {
                    web.setTitle(shareData.getSharetitle());//标题
                }
                if (!AppUtils.isEmptyString(shareData.getSharepic())) {
                    // The thumbnail is a UMImage built from the context and the picture URL
                    // string.
                    web.setThumb(new UMImage(context, shareData.getSharepic()));  //缩略图
                }
                if (!AppUtils.isEmptyString(shareData.getSharecontent())) {
                    web.setDescription(shareData.getSharecontent());//描述
                }

                // WEIXIN targets a single chat. The Moments branch below differs only in using the
                // WEIXIN_CIRCLE platform.
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .share();

                break;
            case R.id.ll_friends://分享到朋友圈

                // Moments shares go through the same WeChat app, so the same package is checked.
                if (!AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
                    ToastUtil.showToast(context, "您还没有安装微信");
                    return;
                }

                if (shareData == null) {
                    return;
                }

                // Uses the same field mapping as the chat branch.
                UMWeb web2 = new UMWeb(shareData.getShareurl());
                if (!AppUtils.isEmptyString(shareData.getSharetitle())) {
                    web2.setTitle(shareData.getSharetitle());//标题
                }
                if (!AppUtils.isEmptyString(shareData.getSharepic())) {
                    web2.setThumb(new UMImage(context, shareData.getSharepic()));  //缩略图
                }
                if (!AppUtils.isEmptyString(shareData.getSharecontent())) {
                    web2.setDescription(shareData.getSharecontent());//描述
                }

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web2)
                        .share();


                break;
            case R.id.ll_weibo://分享到微博

                // Same steps as the WeChat branches, but checks the Sina Weibo package and shares
                // to SINA.
                if (!AppUtils.isPackageInstalled(context, "com.sina.weibo")) {
                    ToastUtil.showToast(context, "您还没有安装新浪微博");
                    return;
                }

                if (shareData == null) {
                    return;
                }

                UMWeb web3 = new UMWeb(shareData.getShareurl());
                if (!AppUtils.isEmptyString(shareData.getSharetitle())) {
                    web3.setTitle(shareData.getSharetitle());//标题
                }
                if (!AppUtils.isEmptyString(shareData.getSharepic())) {
                    web3.setThumb(new UMImage(context, shareData.getSharepic()));  //缩略图
                }
                if (!AppUtils.isEmptyString(shareData.getSharecontent())) {
                    web3.setDescription(shareData.getSharecontent());//描述
                }

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(web3)
                        .share();
                break;
            case R.id.ll_qq://分享到QQ

                // QQ and QQ Zone both go through the QQ app, so both branches check the same
                // package.
                if (!AppUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                    ToastUtil.showToast(context, "您还没有安装QQ");
                    return;
                }

                if (shareData == null) {
                    return;
                }

                UMWeb web4 = new UMWeb(shareData.getShareurl());
                if (!AppUtils.isEmptyString(shareData.getSharetitle())) {
                    web4.setTitle(shareData.getSharetitle());//标题
                }
                if (!AppUtils.isEmptyString(shareData.getSharepic())) {
                    web4.setThumb(new UMImage(context, shareData.getSharepic()));  //缩略图
                }
                if (!AppUtils.isEmptyString(shareData.getSharecontent())) {
                    web4.setDescription(shareData.getSharecontent());//描述
                }

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web4)
                        .share();
                break;
            case R.id.ll_qqzone://分享到QQ空间

                if (!AppUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                    ToastUtil.showToast(context, "您还没有安装QQ");
                    return;
                }

                if (shareData == null) {
                    return;
                }

                UMWeb web5 = new UMWeb(shareData.getShareurl());
                if (!AppUtils.isEmptyString(shareData.getSharetitle())) {
                    web5.setTitle(shareData.getSharetitle());//标题
                }
                if (!AppUtils.isEmptyString(shareData.getSharepic())) {
                    web5.setThumb(new UMImage(context, shareData.getSharepic()));  //缩略图
                }
                if (!AppUtils.isEmptyString(shareData.getSharecontent())) {
                    web5.setDescription(shareData.getSharecontent());//描述
                }

                // Differs from the QQ branch only in using the QZONE platform.
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(web5)
                        .share();
                break;
            case R.id.ll_link://复制链接

                // Copying the link needs no installed app, but it still needs share data and a
                // non-empty URL.
                if (shareData == null) {
                    return;
                }

                if (AppUtils.isEmptyString(shareData.getShareurl())) {
                    return;
                }
                // Copies the raw share URL under the clip label "shareurl", then confirms with a
                // toast.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("shareurl", shareData.getShareurl()));
                ToastUtil.showToast(context, "复制成功");
                break;
            default:
                break;
        }
    }


    /**
     * 设置分享数据
     */
    public void setShareData(ShareResponse shareData) {
        // A null argument is ignored, so the sheet keeps its last valid data.
        if (shareData != null) {
            this.shareData = shareData;
        }
    }

}
