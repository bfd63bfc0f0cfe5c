package com.cmcm.cmgame;

import android.app.Activity;

import com.cmcm.cmgame.activity.GameCenterActivity;

/**
 * The mini-game SDK's entry points for the Find banner's game links: the game center at its
 * challenge, welfare or lottery page, or with all games; the boolean asks for the recent-play row.
 */
public class a_2 {

    /** 福利 (welfare) */
    public static void a(Activity activity, boolean showRecentPlay) {
        GameCenterActivity.start(activity, "fuli", showRecentPlay);
    }

    /** 挑战 (challenge) */
    public static void b(Activity activity, boolean showRecentPlay) {
        GameCenterActivity.start(activity, "tiaozhan", showRecentPlay);
    }

    /** 抽奖 (lottery) */
    public static void c(Activity activity, boolean showRecentPlay) {
        GameCenterActivity.start(activity, "choujiang", showRecentPlay);
    }

    /** 更多 (all games) */
    public static void a(Activity activity) {
        GameCenterActivity.start(activity, "", true);
    }
}
