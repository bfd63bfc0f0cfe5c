// Stand-in for the GDT ad SDK's RewardVideoAD: every load reports "no ad" through onError on the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final int NO_AD = 204;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        reportNoAd();
    }

    public boolean hasShown() {
        return false;
    }

    /** Nothing is loaded, so nothing is valid: 0 is always in the past. */
    public long getExpireTimestamp() {
        return 0;
    }

    public void showAD() {
        reportNoAd();
    }

    private void reportNoAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new AdError(NO_AD, "no ad"));
                }
            }
        });
    }
}
