// Stands in for RongCloud's IM SDK (not served): a button of the chat input bar.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    /** A result of RongExtension.startActivityForPluginResult, with the plugin's own request code. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
