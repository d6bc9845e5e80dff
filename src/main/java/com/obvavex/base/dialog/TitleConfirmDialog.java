/*
 * Confirmation dialog with a title, content text and a cancel and OK pair, built on BaseDialog's
 * binding hooks. getBindingView inflates the layout that initView and every other method then use
 * through the binding. show stores the title, content and callback before showing, and onShow
 * copies the text into the views. Subclasses can append views to the content area and override
 * onConfirmClick to check input before calling onCallback.
 */
package com.obvavex.base.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvavex.base.databinding.DialogTitleConfirmBinding;
import com.obvavex.base.library.Callback;

/**
 * Description:带标题的确认对话框，内容区可追加自定义View
 */
public class TitleConfirmDialog extends BaseDialog {

    private DialogTitleConfirmBinding binding;
    private CharSequence title;
    private String content;
    private Callback<Void> callback;

    public TitleConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public View getBindingView(LayoutInflater inflater) {
        binding = DialogTitleConfirmBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void initView(View view) {
        // Cancel only dismisses; the callback is not invoked.
        binding.dialogCancel.setOnClickListener(v -> dismiss());
        binding.dialogOk.setOnClickListener(v -> onConfirmClick());
    }

    @Override
    public void onShow() {
        binding.dialogTitle.setText(title);
        binding.dialogContent.setText(content);
    }

    /**
     * 显示对话框
     * @param title 标题
     * @param content 内容
     * @param callback 点击确定的回调
     */
    public void show(CharSequence title, String content, Callback<Void> callback) {
        this.title = title;
        this.content = content;
        this.callback = callback;
        super.show();
    }

    /**
     * 在内容区追加View
     */
    protected void addView(View view, LinearLayout.LayoutParams params) {
        // Needs the binding, so it works only after getBindingView has run.
        binding.dialogContentContainer.addView(view, params);
    }

    public String getContent() {
        return content;
    }

    /**
     * 点击确定，子类可重写做校验
     */
    public void onConfirmClick() {
        // The callback runs while the dialog is still showing, then the dialog closes.
        onCallback();
        dismiss();
    }

    public void onCallback() {
        // With no callback, OK only dismisses; the argument is always null because the type is
        // Void.
        if (callback != null) callback.onResult(null);
    }
}
