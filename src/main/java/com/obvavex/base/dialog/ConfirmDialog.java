/*
 * Two-button confirmation dialog built on BaseDialog with the dialog_confirm layout. initView runs
 * during the super constructor, finds the views and attaches click handlers. The texts, callback
 * and cancelable flag are stored only after that, and the texts are applied in onShow on every
 * show. Each button reports to the current Callback, if one is set, and then dismisses the dialog.
 */
package com.obvavex.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvavex.base.R;
import com.obvavex.base.util.StringUtil;

/**
 * Description:确认对话框
 */
public class ConfirmDialog extends BaseDialog {

    private CharSequence content;
    private String cancelText;
    private String okText;
    /**
     * Read when a button is clicked, so a callback swapped in by show(Callback) is the one that
     * gets notified.
     */
    private Callback callback;
    private TextView mContent;
    private TextView mCancel;
    private TextView mOk;
    private View mDivide;
    /**
     * Backs both isCancelable and isCancelableOutside, so the back key and outside touches follow
     * the same flag.
     */
    private boolean cancelable;

    public ConfirmDialog(Context context, CharSequence content, Callback callback) {
        this(context, content, "取消", "确定", callback);
    }

    public ConfirmDialog(Context context, CharSequence content, String cancelText, String okText, Callback callback) {
        this(context, content, cancelText, okText, true, callback);
    }

    /**
     * cancelable is unboxed when assigned, so passing null throws a NullPointerException.
     */
    public ConfirmDialog(Context context, CharSequence content, String cancelText, String okText, Boolean cancelable, Callback callback) {
        super(context);
        this.content = content;
        this.cancelText = cancelText;
        this.okText = okText;
        this.callback = callback;
        this.cancelable = cancelable;
    }


    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }



    @Override
    public void initView(View view) {
        mContent = getChildView(R.id.dialog_content);
        mCancel = getChildView(R.id.dialog_cancel);
        mOk = getChildView(R.id.dialog_ok);
        mCancel.setOnClickListener(v -> {
            if (callback != null) callback.onCancelClick();
            dismiss();
        });
        mOk.setOnClickListener(v -> {
            if (callback != null) callback.onOkClick();
            dismiss();
        });
    }

    @Override
    public void onShow() {
        mContent.setText(content);
        // A blank cancelText hides the cancel button; nothing here makes it visible again on a
        // later show.
        if (!StringUtil.INSTANCE.isBlank(cancelText)) {
            mCancel.setText(cancelText);
        } else {
            mCancel.setVisibility(View.GONE);
        }
        mOk.setText(okText);
    }

    public void setContentGravity(int gravity) {
        mContent.setGravity(gravity);
    }



    /**
     * 以下是每次show都要传callback的方法
     * */
    public void show(Callback callback) {
        super.show();
        // Assigned whether or not the dialog actually appeared, because super.show returns
        // normally in both cases.
        this.callback = callback;
    }

    /**
     * 重新设置内容
     * @param content
     */
    public void setContent(String content) {
        // Text set here lasts only until the next show, when onShow writes the stored content
        // back.
        if (mContent != null) {
            mContent.setText(content);
        }
    }


    /**
     * 回调接口，响应按钮点击
     */
    public interface Callback {

        void onOkClick();

        void onCancelClick();
    }

    public boolean isCancelableOutside() {
        return cancelable;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Lets callers implement only onOkClick; cancel clicks then do nothing beyond dismissing.
     */
    public static abstract class CallbackWrap implements Callback {

        @Override
        public void onCancelClick() {

        }
    }
}
