/*
 * Builds a readable label for the active network connection. On Wi-Fi it returns the type name
 * alone; on other networks it returns the type, operator and subtype, as in "MOBILE
 * [Operator#LTE]". It returns an empty string when there is no connectivity service or no active
 * network.
 */
package com.syrevan.xianka.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * 网络有关的工具类
 */
public class NetworkUtils {

    private static final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static byte networkType = 0;

    public static String getNetworkDescription(Context context) {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        String description = "";
        if (connectivityManager == null) {
            return description;
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {

            //WiFi case
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                description = info.getTypeName();
            } else { //mobile

                //get mobile network type
                StringBuilder builder = new StringBuilder();
                TelephonyManager manager = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);

                builder.append(info.getTypeName());
                builder.append(" [");

                //get network operator
                if (manager != null) {
                    builder.append(manager.getNetworkOperatorName());
                    builder.append("#");
                }

                builder.append(info.getSubtypeName());
                builder.append("]");
                description = builder.toString();
            }
        }
        return description;
    }
}
