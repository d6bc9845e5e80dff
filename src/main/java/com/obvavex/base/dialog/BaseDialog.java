/*
 * Wraps an AlertDialog instead of extending one, and builds it in the constructor from the first
 * content source a subclass provides, checking the layout id, then the Context factory, then the
 * LayoutInflater factory. Any failure during construction, including having no content view, is
 * printed and swallowed, which can leave dialog and contentView null. show and dismiss check for a
 * null dialog, while getChildView, transparentBackground and the listener setters require
 * construction to have succeeded. On each show the cancel flags are read again from the
 * overridable methods, and onShow runs after dialog.show.
 */
package com.obvavex.base.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.obvavex.base.R;
import com.obvavex.base.library.Callback;
import com.obvavex.base.library.Contexts;

public abstract class BaseDialog{

    public Context context;
    public AlertDialog dialog;


    protected View contentView;


    public BaseDialog(Context ctx) {
        this.context = ctx;
        try {
            int layoutId = getLayoutId();
            if (layoutId > 0) {
                contentView = LayoutInflater.from(context).inflate(layoutId, null);
            } else {
                if ((contentView = getBindingView(context)) == null) {
                    contentView = getBindingView(LayoutInflater.from(context));
                }
            }
            if (contentView == null) {
                // Thrown only to reach the catch below, which prints it; dialog then stays null.
                throw new Exception("必须指定一个View");
            }
            // With getThemeRid returning 0, AlertDialog.Builder falls back to the alert dialog
            // theme resolved from the context.
            dialog = new AlertDialog.Builder(context, getThemeRid()).setView(contentView).create();
            dialog.getWindow().setBackgroundDrawableResource(R.mipmap.ic_transparency);
            // initView runs inside this constructor, before subclass constructors assign their own
            // fields, which is why the subclasses apply their texts in onShow.
            initView(contentView);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取dialog
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * 获取子控件
     */
    public <T extends View> T getChildView(int rid) {
        // Searches only contentView, so ids must belong to the dialog's own layout.
        return contentView.findViewById(rid);
    }



    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }




    /**
     * 实现view初始化
     * */
    public abstract void initView(View view);

    public int getThemeRid() {
        return 0;
    }

    public boolean isCancelableOutside() {
        return true;
    }

    public boolean isCancelable() {
        return true;
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * 不使用databinding时创建的view
     */
    public View getBindingView(Context context) {
        return null;
    }

    /**
     * 使用databing时创建的view
     */
    public View getBindingView(LayoutInflater inflater) {
        return null;
    }




    /**
     * 背景透明
     */
    public void transparentBackground() {
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 取消监听
     */
    public void setCancelListener(final Callback<Void> listener) {
        // Each call replaces the previous cancel listener; a null listener routes cancels to the
        // onCancel hook instead.
        dialog.setOnCancelListener(dialog -> {
             if (listener != null) {
                 listener.onResult(null);
             } else {
                 onCancel();
             }
        });
    }

    /**
     * 消失监听
     */
    public void setDismissListener(final Callback<Void> listener) {
        dialog.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onResult(null);
            } else {
                onDismiss();
            }
        });
    }

    public void show() {
        // Shows only if the dialog was built and Contexts.isActivityShowing accepts its context.
        if (dialog != null && Contexts.isActivityShowing(dialog.getContext())) {
            showDialog();
        }
    }


    private void showDialog() {
        try {
            // The cancel flags are re-read on every show, so subclass values assigned after
            // construction take effect.
            dialog.setCancelable(isCancelable());
            dialog.setCanceledOnTouchOutside(isCancelableOutside());
            dialog.show();
            // Runs only if dialog.show returned normally; exceptions are dropped silently.
            onShow();
        } catch (Exception e){ }
    }


    public void dismiss() {
        if (dialog != null) {
            try {
                // This path does not call onDismiss; that hook is reached only through a listener
                // set with setDismissListener(null).
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    public void onShow(){

    }

    /**
     * Called only by a dismiss listener installed with a null callback.
     */
    public void onDismiss(){

    }

    /**
     * Called only by a cancel listener installed with a null callback.
     */
    public void onCancel() {

    }

}
