// Stand-in for RongCloud CallKit's RongCallKit: calls cannot be placed here, so a started call ends at once as not answered.
package io.rong.callkit;

import android.content.Context;
import android.widget.Toast;

public class RongCallKit {

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO,
        CALL_MEDIA_TYPE_VIDEO
    }

    private RongCallKit() {
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        Toast.makeText(context.getApplicationContext(), "对方无应答，通话已结束", Toast.LENGTH_SHORT).show();
    }
}
