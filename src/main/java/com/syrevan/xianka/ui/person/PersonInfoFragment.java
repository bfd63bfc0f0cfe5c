/*
 * Shows a user's profile details as text rows and a one-line summary. The data is pushed in from
 * outside rather than loaded by a presenter: createPresenter returns null and initData does
 * nothing. initView binds the views, reads the user id from the arguments, displays it and wires
 * the copy button, then sets viewReady. The host then passes a UserinfoBean to showUserInfo. That
 * method sets the badges, the member rank label, the name, age and location rows, a composed
 * description and the follow relation.
 */
package com.syrevan.xianka.ui.person;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;

import java.util.List;

public class PersonInfoFragment extends BaseFragment {

    private TextView authView;
    private TextView creditView;
    private TextView godView;
    private LinearLayout vipLayout;
    private ImageView vipIcon;
    private TextView vipText;

    private TextView describeView;
    private TextView nicknameView;
    private TextView idView;
    private TextView copyIdView;
    private TextView ageView;
    private TextView locationView;
    private TextView relationView;
    /**
     * Whatever text the layout first gives the relation row, kept so showUserInfo can restore it
     * when the user is not followed.
     */
    private CharSequence relationDefaultText;
    private String userId;
    /**
     * Set at the end of initView. showUserInfo ignores calls made before then, and such calls are
     * not replayed later.
     */
    private boolean viewReady = false;

    /**
     * Puts the user id under "userid". Unlike the other person fragments, initView tolerates
     * missing arguments and leaves userId null.
     */
    public static PersonInfoFragment newInstance(String userId) {

        PersonInfoFragment fragment = new PersonInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userid", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userid");
        }
        authView = rootView.findViewById(R.id.tv_auth);
        creditView = rootView.findViewById(R.id.tv_credit);
        godView = rootView.findViewById(R.id.tv_god);
        vipLayout = rootView.findViewById(R.id.ll_vip);
        vipIcon = rootView.findViewById(R.id.iv_vip);
        vipText = rootView.findViewById(R.id.tv_vip);

        describeView = rootView.findViewById(R.id.tv_describe);
        nicknameView = rootView.findViewById(R.id.tv_nickname);
        idView = rootView.findViewById(R.id.tv_id);
        copyIdView = rootView.findViewById(R.id.tv_copy_id);
        ageView = rootView.findViewById(R.id.tv_age);
        locationView = rootView.findViewById(R.id.tv_location);
        relationView = rootView.findViewById(R.id.tv_relation);
        relationDefaultText = relationView.getText();

        // Copies the id from the arguments to the clipboard. The confirmation toast shows only
        // when the clipboard service was obtained.
        copyIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText(null, userId));
                    ToastUtil.showToast(getContext(), "复制成功");
                }
            }
        });
        idView.setText("ID：" + userId);
        viewReady = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_info;
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {

    }

    /**
     * equals is called directly on isauth, isvip, sex and isfollow, so those fields must be
     * non-null. City, tags and job are checked before use.
     */
    public void showUserInfo(UserinfoResponse.UserinfoBean mUserinfo) {
        if (!viewReady) {
            return;
        }
        boolean isauth = mUserinfo.getIsauth().equals("1");
        if (isauth) {
            authView.setVisibility(View.VISIBLE);
        } else {
            authView.setVisibility(View.GONE);
        }

        String masterValue = mUserinfo.getMastervalue();
        godView.setText("大咖值:" + masterValue);

        String vip = mUserinfo.getIsvip();
        // An isvip of "0" or empty hides the member row. Values "5" to "11" each pick a named rank
        // label, and any other value gets the generic member label. AppUtils.setVipIcon chooses
        // the icon from the same value.
        if (vip.equals("0") || vip.equals("")) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
            AppUtils.setVipIcon(vipIcon,vip);
            switch (vip) {
                case "5":
                    vipText.setText("贵族游侠");
                    break;
                case "6":
                    vipText.setText("贵族剑士");
                    break;
                case "7":
                    vipText.setText("贵族骑士");
                    break;
                case "8":
                    vipText.setText("贵族公爵");
                    break;
                case "9":
                    vipText.setText("贵族亲王");
                    break;
                case "10":
                    vipText.setText("贵族国王");
                    break;
                case "11":
                    vipText.setText("贵族帝皇");
                    break;
                default:
                    vipText.setText("会员用户");
                    break;
            }
        }

        nicknameView.setText("昵称：" + mUserinfo.getNickname());

        // The summary is built in this order: city with a trailing comma, age, horoscope, a sex
        // word, liked tags, then job. No separators are added beyond the ones written out here.
        StringBuffer buffer = new StringBuffer();
        String city = mUserinfo.getCity();
        if (!AppUtils.isEmptyString(city)) {
            buffer.append("来自" + city + ",");
            locationView.setText("位置：" + city);
            locationView.setVisibility(View.VISIBLE);
        } else {
            // The location row is hidden while there is no city and shown again once one arrives.
            locationView.setVisibility(View.GONE);
        }
        String age = mUserinfo.getAge();
        ageView.setText("年龄：" + age);
        buffer.append(age + "岁");


        buffer.append(mUserinfo.getHoroscope());


        // Only "1" selects the first label; every other value, including empty, falls through to
        // the second.
        if (mUserinfo.getSex().equals("1")) {
            buffer.append("女生,");
        } else {
            buffer.append("男生,");
        }


        String tag = "";
        List<String> tagList = mUserinfo.getTag();
        if (tagList != null && tagList.size() > 0) {
            // Each tag is put in front of the text built so far, so tags come out reversed and end
            // with a comma. Example: [a, b] builds "a," and then "b,a,".
            for (String s : tagList) {
                tag = s + "," + tag;
            }
        }

        // A null or empty tag list adds nothing to the summary here.
        if (!AppUtils.isEmptyString(tag)) {
            buffer.append("喜欢" + tag);
        }

        String job = mUserinfo.getJob();
        if (!AppUtils.isEmptyString(job)) {
            buffer.append("从事" + job);
        }

        describeView.setText(buffer.toString());
        String isfollow = mUserinfo.getIsfollow();
        // Only "1" sets the relation text. Any other value restores the text the layout first
        // showed.
        if (isfollow.equals("1")) {
            relationView.setText("关系：我关注了TA");
        } else {
            relationView.setText(relationDefaultText);
        }

    }
}
