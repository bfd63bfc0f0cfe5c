// Stand-in for the app's customised RongCloud CallKit's RongCallKit: calls cannot be placed here, so a started call ends at once as not answered and goes into the app's call history.
package io.rong.callkit;

import android.content.Context;
import android.widget.Toast;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.db.entity.CallRecord;
import com.syrevan.xianka.db.entity.User;

public class RongCallKit {

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO,
        CALL_MEDIA_TYPE_VIDEO
    }

    private RongCallKit() {
    }

    /** Nobody answers: the call is kept as an outgoing call that never connected (activeTime 0). */
    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        Toast.makeText(context.getApplicationContext(), "对方无应答，通话已结束", Toast.LENGTH_SHORT).show();
        CallRecord record = new CallRecord();
        record.startTime = System.currentTimeMillis();
        record.isComing = false;
        record.activeTime = 0;
        record.userid = targetId.replace("youzu", "");
        // the chat screen keeps the partner's profile in the local users
        User user = DatabaseManager.getInstance().findUserById(record.userid);
        record.username = user != null ? user.getNickname() : record.userid;
        record.header = user != null ? user.getIcon() : "";
        record.sex = user != null && user.getSex() != null ? user.getSex() : "";
        record.age = user != null && user.getAge() != null ? user.getAge() : "";
        DatabaseManager.getInstance().addCallRecord(record);
    }
}
