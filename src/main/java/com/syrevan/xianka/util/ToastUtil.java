package com.syrevan.xianka.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast辅助工具类
 * 
 */
public class ToastUtil {
	/**
	 * 短时间显示Toast
	 * @param context
	 * @param info
	 */
	public static void showToast(Context context, String info) {
		if (!TextUtils.isEmpty(info)) {
			// Whitespace-only text shows nothing.
			if (!"".equals(info.trim())) {
				showToastWithDuration(context, info, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 显示指定长度的Toast
	 * @param context 上下文
	 * @param info Toast提示信息
	 * @param duration Toast显示长度 Toast.LENGTH_SHORT 短显示; Toast.LENGTH_LONG 长显示
	 */
	public static void showToastWithDuration(Context context, String info, int duration) {

		// A null context is ignored without any error.
		if (context == null) {
			return;
		}

		// 当输入为Activity并且销毁的时候不处理
		if (context != null && context instanceof Activity) {
			// A finishing Activity shows no toast.
			if (((Activity) context).isFinishing()) {
				return;
			}
		}

		if (!TextUtils.isEmpty(info)) {
			if (!"".equals(info.trim())) {
				
				Toast.makeText(context, info, duration).show();
			}
		}
	}
}
