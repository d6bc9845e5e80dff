/*
 * Single-button notice dialog built on BaseDialog with the dialog_strong_confirm layout. The OK
 * button is wired in initView during the super constructor, and the stored texts are applied in
 * onShow on every show. A click calls the library Callback with onResult(null) and then dismisses.
 * One flag controls both back-key and outside-touch cancelling.
 */
package com.obvavex.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvavex.base.R;
import com.obvavex.base.library.Callback;

public class StrongDialog extends BaseDialog{
    private CharSequence content;
    private String okText;
    private Callback callback;
    private TextView mContent;
    private TextView mOk;
    private boolean cancelable;

    public StrongDialog(Context context, CharSequence content, Callback callback) {
        this(context, content,"确定", true, callback);
    }

    /**
     * cancelable is unboxed when assigned, so passing null throws a NullPointerException.
     */
    public StrongDialog(Context context, CharSequence content, String okText, Boolean cancelable, Callback callback) {
        super(context);
        this.content = content;
        this.okText = okText;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    public int getLayoutId() {
        return R.layout.dialog_strong_confirm;
    }



    @Override
    public void initView(View view) {
        mContent = getChildView(R.id.dialog_content);
        mOk = getChildView(R.id.dialog_ok);
        // The callback is checked at click time, and the dialog is dismissed whether or not one is
        // set.
        mOk.setOnClickListener(v -> {
            if (callback != null) callback.onResult(null);
            dismiss();
        });
    }

    @Override
    public void onShow() {
        mContent.setText(content);
        mOk.setText(okText);
    }


    /**
     * When this and isCancelableOutside return false, neither the back key nor an outside touch
     * closes the dialog, and the OK button is the only way to close it here.
     */
    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCancelableOutside() {
        return cancelable;
    }

}
