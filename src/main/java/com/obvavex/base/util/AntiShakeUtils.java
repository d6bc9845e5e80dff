/*
 * Rejects clicks on a View that come within 2000 ms of its last accepted click, storing that time
 * in the view's last_click_time tag and showing a toast on rejection.
 */
package com.obvavex.base.util;

import android.view.View;

import com.obvavex.base.R;

/**
 * 点击防抖
 */

public class AntiShakeUtils {
    //两次点击按钮之间的点击间隔不能少于2000毫秒
    private static final long INTERVAL_TIME = 2000;

    public static boolean isInvalidClick(View view) {
        return isInvalidClick(view, INTERVAL_TIME);
    }

    /**
     * 计算两次点击间隔的时间间隔
     *
     * @param interval 时间差
     */
    private static boolean isInvalidClick(View view, long interval) {
        long currentClickTime = System.currentTimeMillis();
        Object time = view.getTag(R.id.last_click_time);
        boolean isInvalidClick = false;
        if (time == null) {
            //第一次点击
            view.setTag(R.id.last_click_time, currentClickTime);
        } else {
            long lastClickTime = (long) time;
            isInvalidClick = (currentClickTime - lastClickTime) < interval;
        }
        // Rejected clicks leave the stored time alone, so the window runs from the last accepted
        // click: clicks at 0, 1500 and 2100 ms give accepted, rejected, accepted.
        if (!isInvalidClick) {
            //这次不是无效点击则把当前时间存入 time
            view.setTag(R.id.last_click_time, currentClickTime);
        }
        if (isInvalidClick) {
            CommUtil.INSTANCE.showToast("您点击的太快了,休息下!");
        }
        return isInvalidClick;
    }
}
