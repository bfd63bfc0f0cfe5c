/*
 * Holds two static helpers. One searches the process's tracked activities by reflection and
 * finishes the openadsdk reward video activity. The other starts H5GameActivity, going through
 * PermissionRequestActivity first when permissions are needed.
 */
package com.cmcm.cmgame.ad.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.PermissionRequestActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.GameReport;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.GameUtils;
import com.cmcm.cmgame.utils.PermissionUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public class GameLaunchHelper {

    /**
     * 关闭rewardVideoActivity
     */
    public static boolean closeRewardVideoActivity(Application context) {
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(context);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);
            // When the field does not hold a Map, nothing is searched and false is returned.
            if (mActivities instanceof Map) {
                Map<Object, Object> tmpMap = (Map) mActivities;
                Set<Map.Entry<Object, Object>> entrySet = tmpMap.entrySet();
                for (Map.Entry<Object, Object> next : entrySet) {
                    Object activityClientRecord = next.getValue();
                    Field activityField = activityClientRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityClientRecord);
                    Logger.debug("gamesdk_TTReward", "activity name = " + activity.getPackageName()
                            + "," + activity.getLocalClassName());
                    if (TextUtils.equals("com.bytedance.sdk.openadsdk.activity" +
                            ".TTRewardVideoActivity", activity.getLocalClassName())) {
                        activity.finish();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 权限申请开关，默认关闭
     */
    public static void startGame(final Context context, final GameInfo gameInfo, final GameReport.GameLaunchListener listener) {
        Boolean openPermissionRequest = ConfigUtils.getValue("", "request_permission_switch", false, boolean.class);
        if ((openPermissionRequest || PermissionUtils.needRequestPermission()) && !GameUtils.skipPermissionRequest()) {
            PermissionRequestActivity.requestPermission(context, new PermissionRequestActivity.PermissionCallback() {
                @Override
                public void onPermissionHandled() {
                    H5GameActivity.launch(context, gameInfo, listener);
                }
            }, 1);
        } else {
            H5GameActivity.launch(context, gameInfo, listener);
        }
    }

}
