// Stand-in for RongCloud Sight's SightRecordActivity: no camera can be had, so it says so and closes without a recording.
package io.rong.sight.record;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class SightRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "相机不可用，无法录制", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
