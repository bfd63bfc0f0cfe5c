/*
 * Shows and edits the user's charges: the voice call rate, the video call rate, and the rates
 * others pay to view your chat photos and chat short videos. It also has on/off switches for voice
 * and video calls. Saved values are read from Prefs when the screen opens, and each rate gets a
 * picker dialog that initDialogs builds once and reuses. Tapping a switch or confirming a picker
 * only sends the new value through presenter.updateField; Prefs and the on-screen text or icon
 * change later, when showReport arrives with that field name, so the keys used in both places must
 * match.
 */
package com.syrevan.xianka.ui.mine;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.ui.mine.presenter.ProfilePresenter;
import com.syrevan.xianka.ui.mine.view.ReportView;
import com.syrevan.xianka.util.Dialog.PostagePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的资费页面
 */

public class PostageActivity extends BaseActivity<ProfilePresenter> implements View.OnClickListener, ReportView {

    private ImageView backButton,audioToggle,videoToggle;
    private LinearLayout audioLayout,videoLayout,sePhotoLayout,seVideoLayout;
    private TextView audioPostageText,videoPostageText,sePhotoText,seVideoText;
    /**
     * One picker per rate, all sharing the same 21-entry list. They are created in initDialogs at
     * the end of initView and reused on every tap, which is why onClick checks them for null
     * before showing.
     */
    private PostagePickerDialog voiceRateDialog,videoRateDialog,sePhotoDialog,seVideoDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_postage;
    }

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    protected void initView() {
        backButton=findViewById(R.id.iv_back);
        audioLayout=findViewById(R.id.ll_audio);
        audioPostageText=findViewById(R.id.tv_audio_postage);
        audioToggle=findViewById(R.id.iv_audio_toggle);
        videoLayout=findViewById(R.id.ll_video);
        videoPostageText=findViewById(R.id.tv_video_postage);
        videoToggle=findViewById(R.id.iv_video_toggle);
        sePhotoLayout=findViewById(R.id.ll_sephoto_postage);
        sePhotoText=findViewById(R.id.tv_sephoto_postage);
        seVideoLayout=findViewById(R.id.ll_sevideo_postage);
        seVideoText=findViewById(R.id.tv_sevideo_postage);

        // The toggle icons follow the stored switch state; a missing key counts as off.
        boolean audioOpened = Prefs.getBoolean("audio_toggle", false);
        if (audioOpened) {
            audioToggle.setImageResource(R.drawable.my_ic_on);

        } else {
            audioToggle.setImageResource(R.drawable.my_ic_down);
        }
        // Rates are stored as plain number strings. "0" is shown as free, and any other value gets
        // the coin unit appended, so "15" becomes "15咖币". A missing key defaults to "0".
        String vorates=Prefs.getString("vorates","0");
        if (vorates.equals("0")){
            audioPostageText.setText("免费");
        }else{
            audioPostageText.setText(vorates+"咖币");
        }


        boolean videoOpened = Prefs.getBoolean("video_toggle", false);
        if (videoOpened) {
            videoToggle.setImageResource(R.drawable.my_ic_on);
        } else {
            videoToggle.setImageResource(R.drawable.my_ic_down);
        }
        String virates=Prefs.getString("virates","0");
        if (virates.equals("0")){
            videoPostageText.setText("免费");
        }else{
            videoPostageText.setText(virates+"咖币");
        }

        String sephoto=Prefs.getString("sephoto");
        if (sephoto.equals("0")){
            sePhotoText.setText("免费");
        }else{
            sePhotoText.setText(sephoto+"咖币");
        }

        String sevideo=Prefs.getString("sevideo");
        if (sevideo.equals("0")){
            seVideoText.setText("免费");
        }else{
            seVideoText.setText(sevideo+"咖币");
        }

        backButton.setOnClickListener(this);
        audioToggle.setOnClickListener(this);
        videoToggle.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        sePhotoLayout.setOnClickListener(this);
        seVideoLayout.setOnClickListener(this);

        // The dialogs are built after the labels are set and read the same Prefs keys, so each
        // picker first opens on the rate shown on screen.
        initDialogs();

    }

    private void initDialogs(){
        // Entry i of this list stands for i*5 coins: index 0 is free, then 5, 10 … 100, 21 entries
        // in all. Every position/5 below and the label-to-number mapping in onConfirm depend on
        // this layout.
        List<String> items1=new ArrayList<>();
        items1.add("免费");
        int j=5;
        while (j<=100){
            String x=j+"咖币";
            items1.add(x);
            j=j+5;
        }

        voiceRateDialog = new PostagePickerDialog(this, 1.0F, Gravity.CENTER);
        String vorate=Prefs.getString("vorates","0");

        // Converts the stored rate to a list index: "35" gives 35/5 = 7, the "35咖币" entry. A value
        // that is not an integer falls back to index 1, the "5咖币" entry.
        try {
            int position=Integer.parseInt(vorate);
            voiceRateDialog.setItems(items1);
            voiceRateDialog.setSelection(position/5);
        }
        catch (NumberFormatException nfe)
        {
            voiceRateDialog.setItems(items1);
            voiceRateDialog.setSelection(1);
        }

        voiceRateDialog.setTitle("设置对方与你语音通话资费");
        // Cancel only closes the dialog; the scrolled position stays until onClick resets it from
        // Prefs before the next show.
        voiceRateDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                voiceRateDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Turns the chosen label back into the stored form: "免费" becomes "0" and "20咖币"
                // becomes "20". Nothing is written locally here; the label and Prefs update only
                // when showReport reports back for vorates.
                String voiceRate=voiceRateDialog.getSelected();
                if (voiceRate.equals("免费")){
                    voiceRate="0";
                }else{
                    voiceRate=voiceRate.replace("咖币","");
                }

                presenter.updateField("vorates", voiceRate);
                voiceRateDialog.dismiss();
            }
        });


//video rate
        videoRateDialog = new PostagePickerDialog(this, 1.0F, Gravity.CENTER);
        String virate=Prefs.getString("virates","0");
        try {
            int position=Integer.parseInt(virate);
            videoRateDialog.setItems(items1);
            videoRateDialog.setSelection(position/5);
        }
        catch (NumberFormatException nfe)
        {
            videoRateDialog.setItems(items1);
            videoRateDialog.setSelection(1);
        }

        videoRateDialog.setTitle("设置对方与你视频通话资费");
        videoRateDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                videoRateDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                String videoRate=videoRateDialog.getSelected();
                if (videoRate.equals("免费")){
                    videoRate="0";
                }else{
                    videoRate=videoRate.replace("咖币","");
                }

                // Same flow as the voice picker, under the virates key.
                presenter.updateField("virates", videoRate);
                videoRateDialog.dismiss();
            }
        });

//sephoto rate
        sePhotoDialog = new PostagePickerDialog(this, 1.0F, Gravity.CENTER);
        String sephoto=Prefs.getString("sephoto");
        try {
            int position=Integer.parseInt(sephoto);
            sePhotoDialog.setItems(items1);
            sePhotoDialog.setSelection(position/5);
        }
        catch (NumberFormatException nfe)
        {
            sePhotoDialog.setItems(items1);
            sePhotoDialog.setSelection(1);
        }

        sePhotoDialog.setTitle("设置对方看你聊天图片资费");
        sePhotoDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                sePhotoDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                String sePhotoRate=sePhotoDialog.getSelected();
                if (sePhotoRate.equals("免费")){
                    sePhotoRate="0";
                }else{
                    sePhotoRate=sePhotoRate.replace("咖币","");
                }

                // Sent under the sephoto key; when showReport comes back for it, it also sets the
                // set_sephoto flag.
                presenter.updateField("sephoto", sePhotoRate);
                sePhotoDialog.dismiss();
            }
        });

//sevideo rate
        seVideoDialog = new PostagePickerDialog(this, 1.0F, Gravity.CENTER);
        String sevideo=Prefs.getString("sevideo");
        try {
            int position=Integer.parseInt(sevideo);
            seVideoDialog.setItems(items1);
            seVideoDialog.setSelection(position/5);
        }
        catch (NumberFormatException nfe)
        {
            seVideoDialog.setItems(items1);
            seVideoDialog.setSelection(1);
        }

        seVideoDialog.setTitle("设置对方看你聊天短视频资费");
        seVideoDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                seVideoDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                String sevideoRate=seVideoDialog.getSelected();
                if (sevideoRate.equals("免费")){
                    sevideoRate="0";
                }else{
                    sevideoRate=sevideoRate.replace("咖币","");
                }

                // Sent under the sevideo key; when showReport comes back for it, it also sets
                // set_sevideo.
                presenter.updateField("sevideo", sevideoRate);
                seVideoDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_audio_toggle:
                // The switch sends a status code based on the stored state: when the switch is on,
                // "1" is sent, and showReport reads "1" as off; when it is off, "0" is sent and
                // read as on. The stored flag and the icon change only in showReport.
                boolean audioen = Prefs.getBoolean("audio_toggle", false);
                if (audioen) {

                    presenter.updateField("vostatus", "1");
                } else {

                    presenter.updateField("vostatus", "0");
                }

                break;
            case R.id.iv_video_toggle:
                boolean videoen = Prefs.getBoolean("video_toggle", false);
                if (videoen) {

                    presenter.updateField("vistatus", "1");
                } else {

                    presenter.updateField("vistatus", "0");
                }
                break;
            case R.id.ll_audio:
                // The isShowing check keeps a second tap from reopening a dialog that is already
                // open. The selection is reset from Prefs each time, so a dialog that was scrolled
                // and then cancelled reopens on the saved rate; a saved "10" selects index 2.
                if (voiceRateDialog != null && !voiceRateDialog.isShowing()) {
                    String vorate=Prefs.getString("vorates","0");
                    try {
                        int position=Integer.parseInt(vorate);
                        voiceRateDialog.setSelection(position/5);
                    }
                    catch (NumberFormatException nfe)
                    {
                        voiceRateDialog.setSelection(1);
                    }
                    voiceRateDialog.show();
                }
                break;
            case R.id.ll_video:
                // Same reset-then-show steps as the voice picker, using the virates key.
                if (videoRateDialog != null && !videoRateDialog.isShowing()) {
                    String virate=Prefs.getString("virates","0");
                    try {
                        int position=Integer.parseInt(virate);
                        videoRateDialog.setSelection(position/5);
                    }
                    catch (NumberFormatException nfe)
                    {
                        videoRateDialog.setSelection(1);
                    }
                    videoRateDialog.show();
                }
                break;

            case R.id.ll_sephoto_postage:
                // Same reset-then-show steps, using the sephoto key.
                if (sePhotoDialog != null && !sePhotoDialog.isShowing()) {
                    String sephoto=Prefs.getString("sephoto");
                    try {
                        int position=Integer.parseInt(sephoto);
                        sePhotoDialog.setSelection(position/5);
                    }
                    catch (NumberFormatException nfe)
                    {
                        sePhotoDialog.setSelection(1);
                    }
                    sePhotoDialog.show();
                }
                break;
            case R.id.ll_sevideo_postage:
                // Same reset-then-show steps, using the sevideo key.
                if (seVideoDialog != null && !seVideoDialog.isShowing()) {
                    String sevideo=Prefs.getString("sevideo");
                    try {
                        int position=Integer.parseInt(sevideo);
                        seVideoDialog.setSelection(position/5);
                    }
                    catch (NumberFormatException nfe)
                    {
                        seVideoDialog.setSelection(1);
                    }
                    seVideoDialog.show();
                }

                break;
        }
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showReport(String field, String value, String msg) {

        // Each case handles one key that this screen passes to updateField. It saves value to
        // Prefs and refreshes the matching view, so the screen and Prefs change together. A field
        // name with no case is ignored.
        switch (field){
            case "vostatus":
                // Status "1" means switched off, so the flag is cleared and the off icon shown;
                // any other value switches it on.
                if (value.equals("1")){
                    Prefs.putBoolean("audio_toggle",false);
                    audioToggle.setImageResource(R.drawable.my_ic_down);

                }else{
                    Prefs.putBoolean("audio_toggle",true);
                    audioToggle.setImageResource(R.drawable.my_ic_on);
                }
                break;

            case "vistatus":
                if (value.equals("1")){
                    Prefs.putBoolean("video_toggle",false);
                    videoToggle.setImageResource(R.drawable.my_ic_down);

                }else{
                    Prefs.putBoolean("video_toggle",true);
                    videoToggle.setImageResource(R.drawable.my_ic_on);
                }
                break;
            case "vorates":
                if (value.equals("0")){
                    audioPostageText.setText("免费");
                }else{
                    audioPostageText.setText(value+"咖币");
                }
                // Saved only after the label is updated; the next time a picker opens, it reads
                // this value to choose its row.
                Prefs.putString("vorates",value);

                break;
            case "virates":
                if (value.equals("0")){
                    videoPostageText.setText("免费");
                }else{
                    videoPostageText.setText(value+"咖币");
                }
                Prefs.putString("virates",value);
                break;
            case "sephoto":
                if (value.equals("0")){
                    sePhotoText.setText("免费");
                }else{
                    sePhotoText.setText(value+"咖币");
                }
                Prefs.putString("sephoto",value);
                // Records that the photo rate has been set at least once, separately from the
                // value itself.
                Prefs.putBoolean("set_sephoto",true);
                break;
            case "sevideo":
                if (value.equals("0")){
                    seVideoText.setText("免费");
                }else{
                    seVideoText.setText(value+"咖币");
                }
                Prefs.putString("sevideo",value);
                // Records that the short-video rate has been set at least once, separately from
                // the value itself.
                Prefs.putBoolean("set_sevideo",true);
                break;
        }

    }
}
