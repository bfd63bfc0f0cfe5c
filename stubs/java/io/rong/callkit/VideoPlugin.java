// Stand-in for RongCloud CallKit's VideoPlugin: the video-call button of the chat input bar; the call goes unanswered.
package io.rong.callkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class VideoPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.RECTANGLE);
        icon.setCornerRadius(8f);
        icon.setColor(Color.rgb(0x21, 0x96, 0xF3));
        return icon;
    }

    @Override
    public String obtainTitle(Context context) {
        return "视频通话";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Calls at once, unlike CallKit's plugin, which first asks for camera and microphone
        // access.
        RongCallKit.startSingleCall(currentFragment.getContext(), extension.getTargetId(),
                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
