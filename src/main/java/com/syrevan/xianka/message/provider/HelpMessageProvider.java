/*
 * Renders a help-center message as a bubble with six links. bindView sets the bubble background
 * from the message direction, builds an encrypted sid from stored user fields and app info, and
 * attaches a click listener to each link. Each listener opens a help-page URL built from the
 * stored host, the stored token, that sid and a section anchor. The payment link is shown only
 * when the stored "kucool" value is "0". No summary is returned and item clicks do nothing.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.message.HelpMessage;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = HelpMessage.class, showSummaryWithName = false, showPortrait = true, showReadState = false, centerInHorizontal = false)
public class HelpMessageProvider extends IContainerItemProvider.MessageProvider<HelpMessage> {

    /**
     * Maps the layout's tv_link1 to tv_link6, in that order, as newView assigns them.
     */
    private static class ViewHolder {
        private TextView linkHelp;
        private TextView linkService;
        private TextView linkOrder;
        private TextView linkPayment;
        private TextView linkComplaint;
        private TextView linkAccount;
    }

    @Override
    public void bindView(View v, int position, HelpMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (message.getMessageDirection()== Message.MessageDirection.SEND){
            v.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }

        // User and device info, encrypted with the login token, passed to the help pages
        String sid = CryptoUtils.aesEncryptHex(Prefs.getString("userid")+"#"+Prefs.getString("login_phone")+"#Android#"+ AppUtils.getVersionName(v.getContext())+"#"+ MyApplication.channelId+"#"+MyApplication.appName, Prefs.getString("token"));
        // Each listener reads host and token from Prefs when clicked, but the sid captured at bind
        // time; if the token changes in between, the two come from different tokens. Host falls
        // back to RetrofitClient.baseUrl, giving host + "help/?token=T&sid=S#xindong".
        holder.linkHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Prefs.getString("host", RetrofitClient.baseUrl)+"help/?token="+Prefs.getString("token")+"&sid="+sid+"#xindong";
                AppUtils.openLink(view.getContext(), url, "心动匹配怎么玩");
            }
        });
        // The listeners differ only in the URL anchor and the page title passed to openLink.
        holder.linkService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Prefs.getString("host", RetrofitClient.baseUrl)+"help/?token="+Prefs.getString("token")+"&sid="+sid+"#fuwu";
                AppUtils.openLink(view.getContext(), url, "闲咖提供什么服务");
            }
        });
        holder.linkOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Prefs.getString("host", RetrofitClient.baseUrl)+"help/?token="+Prefs.getString("token")+"&sid="+sid+"#xiadan";
                AppUtils.openLink(view.getContext(), url, "下单遇到的问题");
            }
        });
        holder.linkPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Prefs.getString("host", RetrofitClient.baseUrl)+"help/?token="+Prefs.getString("token")+"&sid="+sid+"#fukuan";
                AppUtils.openLink(view.getContext(), url, "付款与退款");
            }
        });
        holder.linkComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Prefs.getString("host", RetrofitClient.baseUrl)+"help/?token="+Prefs.getString("token")+"&sid="+sid+"#tousu";
                AppUtils.openLink(view.getContext(), url, "投诉与仲裁");
            }
        });
        holder.linkAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Prefs.getString("host", RetrofitClient.baseUrl)+"help/?token="+Prefs.getString("token")+"&sid="+sid+"#zhanghao";
                AppUtils.openLink(view.getContext(), url, "账号问题");
            }
        });
        // Only the exact value "0" shows the payment link and any other value hides it. Both
        // branches set visibility because item views are reused.
        String isKucool = Prefs.getString("kucool");
        if (isKucool.equals("0")) {
            holder.linkPayment.setVisibility(View.VISIBLE);
        } else {
            holder.linkPayment.setVisibility(View.GONE);
        }
    }

    @Override
    public Spannable getContentSummary(HelpMessage data) {
        // Returns no summary for the conversation list.
        return null;
    }


    @Override
    public void onItemClick(View view, int position, HelpMessage content, UIMessage message) {
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null root means the layout's own layout_* attributes are not applied to
        // the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_help_message, null);
        ViewHolder holder = new ViewHolder();

        holder.linkHelp = view.findViewById(R.id.tv_link1);
        holder.linkService = view.findViewById(R.id.tv_link2);
        holder.linkOrder = view.findViewById(R.id.tv_link3);
        holder.linkPayment = view.findViewById(R.id.tv_link4);
        holder.linkComplaint = view.findViewById(R.id.tv_link5);
        holder.linkAccount = view.findViewById(R.id.tv_link6);

        view.setTag(holder);

        return view;
    }
}
