/*
 * Base for bottom-sheet dialogs whose subclasses supply their content from a layout id or from one
 * of two view factories, then wire it up in initView. The constructor picks the content, installs
 * it, optionally changes the sheet's peek height and gravity, replaces the sheet background, and
 * calls initView last. That call happens inside the superclass constructor, so a subclass's own
 * fields are not yet assigned when initView runs. show and dismiss wrap the platform calls in
 * activity-state checks and discard exceptions, and onShow runs only after a successful show.
 */
package com.obvavex.base.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvavex.base.R;
import com.obvavex.base.library.Contexts;

public abstract class BaseBottomSheetDialog extends BottomSheetDialog {

    /**
     * Display modes: DEFAULT leaves the sheet's own peek height, EXPAND peeks at the content's
     * measured height, FULLSCREEN peeks at the real screen height; any other value behaves like
     * DEFAULT.
     */
    public static final int DISPLAY_DEFAULT = 0;
    public static final int DISPLAY_EXPAND = 1;
    public static final int DISPLAY_FULLSCREEN = 2;

    protected View contentView;



    public BaseBottomSheetDialog(Context context) {
        this(context, DISPLAY_DEFAULT);
    }

    public BaseBottomSheetDialog(Context context, int display) {
        this(context, display, true);
    }

    public BaseBottomSheetDialog(Context context, int display, boolean swipeCancel) {
        super(context);
        // A positive layout id wins over both getBindingView overloads; otherwise the Context
        // overload is tried before the LayoutInflater one.
        if (getLayoutId() > 0) {
            contentView = View.inflate(context, getLayoutId(), null);
        } else {
            if ((contentView = getBindingView(context)) == null) {
                contentView = getBindingView(LayoutInflater.from(context));
            }
        }
        // If no source yields a view, construction stops here: no content is set, and the cancel
        // settings, background and initView are all skipped.
        if (contentView == null) return;
        setContentView(contentView);

        if (display == BaseBottomSheetDialog.DISPLAY_EXPAND || display == BaseBottomSheetDialog.DISPLAY_FULLSCREEN) {
            // setContentView places the content inside the sheet container, so its parent is the
            // view that carries the BottomSheetBehavior; this lookup must follow setContentView.
            View parent = (View) contentView.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            if (display == BaseBottomSheetDialog.DISPLAY_FULLSCREEN) {
                //铺满全屏
                behavior.setPeekHeight(Contexts.INSTANCE.getScreenRealHeight());
            } else {
                //自适应展开高度
                contentView.measure(0, 0);
                behavior.setPeekHeight(contentView.getMeasuredHeight());
            }
            // Anchors the sheet container to the top and centers it horizontally inside the
            // coordinator layout.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(params);
        }
        setCancelable(swipeCancel);
        setCanceledOnTouchOutside(true);
        // Replaces the material sheet's default background with the ic_transparency image.
        if (getWindow() != null) getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(R.mipmap.ic_transparency);
        // Runs last, after the content, behavior and cancel flags are in place.
        initView(contentView);
    }



    /**
     * 设置bottomSheet的可拉动状态
     * @param hideable
     */
    public void setBehaviorHide(boolean hideable) {
        // The sheet container is looked up through the delegate; if it is not present yet, the
        // call does nothing.
        View bottomSheet = getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setHideable(hideable);
        }
    }

    /**
     * 背景透明
     */
    public void transparentBackground() {
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // A dim amount of 0 stops the area behind the dialog from darkening; the window itself
            // is unchanged.
            params.dimAmount = 0.0f;
            getWindow().setAttributes(params);
        }
    }


    /**
     * 显示Dialog
     */
    @Override
    public void show() {
        // Shows only when Contexts.isActivityShowing accepts the dialog's context; any exception
        // from super.show is discarded, and onShow is skipped in that case.
        if (Contexts.isActivityShowing(getContext())) {
            try {
                super.show();
                onShow();
            } catch (Exception e) {

            }
        }
    }



    /**
     * 必传的view
     * */
    public abstract void initView(View view);



    /**
     * 不使用databinding时创建的布局ID
     */
    public int getLayoutId() {
        // Returning a positive layout id makes the constructor inflate it and ignore both
        // getBindingView methods.
        return 0;
    }

    /**
     * 不使用databinding时创建的view
     */
    public View getBindingView(Context context) {
        // Consulted only when getLayoutId is not positive; a non-null result means the
        // LayoutInflater overload is never called.
        return null;
    }

    /**
     * 使用databing时创建的view
     */
    public View getBindingView(LayoutInflater inflater) {
        // The last fallback; if it also returns null, the dialog gets no content.
        return null;
    }

    @Override
    public void dismiss() {
        try {
            // EditText is a TextView subclass, so a focused input field has its soft keyboard
            // hidden before the window goes away.
            View focus = this.getCurrentFocus();
            if (focus instanceof TextView) {
                InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            // Dismisses only while showing and while Contexts.isActivityRunning accepts the
            // context; every exception in this method is ignored.
            if (isShowing() && Contexts.isActivityRunning(getContext())) {
                super.dismiss();
            }
        } catch (Exception e) { }
    }

    /**
     * Hook called right after super.show returns normally.
     */
    public void onShow() {

    }

    public void onDismiss() {

    }
}
