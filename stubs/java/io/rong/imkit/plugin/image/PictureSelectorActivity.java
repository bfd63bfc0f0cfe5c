// Stands in for RongCloud's IM SDK (not served): its picture picker; there is none, so it returns at once, cancelled.
package io.rong.imkit.plugin.image;

import android.app.Activity;
import android.os.Bundle;

public class PictureSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
