/*
 * The same picker as WheelView with two rows above and below the selection, so five rows tall.
 */
package com.syrevan.xianka.wdiget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 条件选择用的滚轮：和 WheelView 一样，只是选中行上下各露出两行。
 */
public class WheelView2 extends WheelView {

    public WheelView2(Context context) {
        this(context, null);
    }

    public WheelView2(Context context, AttributeSet attrs) {
        super(context, attrs, 2);
    }
}
