/*
 * Chat panel button that shows a gift selector drawable with an empty title. When tapped inside a
 * ConversationFragmentEx, it asks that fragment to show its gift dialog, and a tap in any other
 * fragment does nothing. Activity-result and permission callbacks are no-ops.
 */
package com.syrevan.xianka.message.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.news.ConversationFragmentEx;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;

public class GiftPlugin implements IPluginModule, IPluginRequestPermissionResultCallback {

    private Context context;

    public GiftPlugin() {

    }

    @Override
    public Drawable obtainDrawable(Context context) {
        // Keeps the context the panel supplied when it asked for the icon.
        this.context = context;
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_gift_selector);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The instanceof check keeps the cast from failing when the panel is hosted by another
        // fragment type, and in that case the tap is silently ignored.
        if (currentFragment instanceof ConversationFragmentEx) {
            ((ConversationFragmentEx) currentFragment).showGiftDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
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
