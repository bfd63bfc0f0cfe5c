/*
 * Chat extension-panel button that shows a selector drawable with an empty title and, when tapped,
 * opens the ask screen for the conversation's target. Activity results are ignored, and the
 * permission callback does nothing.
 */
package com.syrevan.xianka.message.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.news.AskActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;

public class AskPlugin implements IPluginModule, IPluginRequestPermissionResultCallback {

    public AskPlugin() {

    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_redpack_selector);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Every occurrence of "youzu" is removed from the target id before it is passed on, so a
        // target id of "youzu42" reaches the activity as "42".
        AskActivity.start(currentFragment.getContext(), extension.getTargetId().replace("youzu",""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String obtainTitle(Context context) {
        return "";
    }

    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int i, @NonNull String[] strings, @NonNull int[] ints) {
        // Reports the permission result as not handled, since onClick never requests permissions.
        return false;
    }

}
