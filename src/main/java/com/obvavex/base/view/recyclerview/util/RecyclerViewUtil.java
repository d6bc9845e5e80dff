/*
 * Switches the change animation of a RecyclerView's item animator on or off, and leaves the list's
 * other item animations as they are.
 */
package com.obvavex.base.view.recyclerview.util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class RecyclerViewUtil {
    /**
     * 关闭RecyclerView默认动画
     *
     * @param isOpen true开启, false 关闭
     */
    public static void changeItemAnimation(RecyclerView recyclerView, boolean isOpen) {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Only SimpleItemAnimator has this switch, so a null or other animator fails the check and
        // nothing changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(isOpen);
        }
    }
}
