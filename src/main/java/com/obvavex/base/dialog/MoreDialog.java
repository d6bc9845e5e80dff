/*
 * Bottom-sheet action menu built from the dialog_more layout. The constructor inflates and
 * installs the layout; each show* method reveals or hides one fixed row, sets its text or icon,
 * and attaches a click listener. Listeners read the callback field at click time, and only
 * show(Callback) sets that field, so rows are configured first and show(callback) is called last.
 * A row click forwards to the matching Callback method and then hides the sheet, except on the
 * favor row, where hiding happens only when a callback is set. Callback's methods default to
 * no-ops, so callers override only the rows they enable.
 */
package com.obvavex.base.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvavex.base.R;
import com.obvavex.base.library.Contexts;

public class MoreDialog {
    /**
     * Null until show(Callback) succeeds; until then, row clicks only hide the sheet, and the
     * favor row does nothing.
     */
    private Callback callback;
    private View rootView;
    private BottomSheetDialog dialog;

    public MoreDialog(Context context) {
        rootView = View.inflate(context, R.layout.dialog_more, null);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The rounded drawable replaces the background of the material sheet container inside the
        // dialog's window.
        Drawable background = context.getResources().getDrawable(R.drawable.round_white_top_15dp);
        if (dialog.getWindow() != null) {
            dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackground(background);
        }
        // The cancel row only closes the sheet and never reaches the callback.
        rootView.findViewById(R.id.tvMoreCancel).setOnClickListener(v -> {
            hide();
        });
    }

    /**
     * The row's selected state records the isTop value given here, and a click passes it on, e.g.
     * showTop(true, true) shows "取消置顶" and a click calls onTop(true).
     */
    public void showTop(boolean show, boolean isTop) {
        View flTop = rootView.findViewById(R.id.flMoreTop);
        flTop.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            TextView tvTop = rootView.findViewById(R.id.tvMoreTop);
            tvTop.setText(isTop ? "取消置顶" : "置顶");
            tvTop.setSelected(isTop);
            flTop.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onTop(tvTop.isSelected());
                }
                hide();
            });
        }
    }

    public void showDelete(boolean show) {
        View flDelete = rootView.findViewById(R.id.flMoreDelete);
        flDelete.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            flDelete.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onDelete();
                }
                hide();
            });
        }
    }

    /**
     * Returns this for chaining; with show false the row is only hidden and any earlier listener
     * stays attached.
     */
    public MoreDialog showFavor(boolean show, boolean isFavor) {
        View flFavor = rootView.findViewById(R.id.flMoreFavor);
        flFavor.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            TextView tvFavor = rootView.findViewById(R.id.tvMoreFavor);
            tvFavor.setSelected(isFavor);
            flFavor.setVisibility(View.VISIBLE);
            tvFavor.setText(isFavor ? "取消收藏" : "收藏");
            // hide is called inside the null check, so without a callback the sheet stays open.
            flFavor.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onFavor(tvFavor.isSelected());
                    hide();
                }
            });
        }
        return this;
    }

    /**
     * Always makes the row visible; a positive iconRid puts the icon above the text with 5dp
     * padding, while 0 leaves text only.
     */
    public MoreDialog showOperateFirst(String operateName, int iconRid) {
        View flFirst = rootView.findViewById(R.id.flMoreFirst);
        TextView tvFirst = rootView.findViewById(R.id.tvMoreFirst);
        flFirst.setVisibility(View.VISIBLE);
        tvFirst.setText(operateName);
        if (iconRid > 0) {
            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, iconRid, 0, 0);
            tvFirst.setCompoundDrawablePadding(Contexts.INSTANCE.dip2px(5f));
        }
        flFirst.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOperateFirst();
            }
            hide();
        });
        return this;
    }

    public MoreDialog showOperate(String operateName) {
        return showOperate(operateName, 0);
    }

    /**
     * A positive iconRid fills the icon row, flCustomOperate; otherwise the text-only row,
     * flCustomOperate3, is used. A later call of the other kind makes the second row visible too,
     * since neither row is hidden here.
     */
    public MoreDialog showOperate(String operateName, int iconRid) {
        View flOperate = rootView.findViewById(R.id.flCustomOperate);
        TextView tvOperate = rootView.findViewById(R.id.tvCustomOperate);
        View flOperate3 = rootView.findViewById(R.id.flCustomOperate3);
        TextView tvOperate3 = rootView.findViewById(R.id.tvCustomOperate3);
        if (iconRid > 0) {
            flOperate.setVisibility(View.VISIBLE);
            tvOperate.setText(operateName);
            tvOperate.setCompoundDrawablesWithIntrinsicBounds(0, iconRid, 0, 0);
            tvOperate.setCompoundDrawablePadding(Contexts.INSTANCE.dip2px(5f));
        } else {
            flOperate3.setVisibility(View.VISIBLE);
            tvOperate3.setText(operateName);
        }
        // Both rows get the same listener whichever was chosen, so the visible one always forwards
        // to onOperate.
        flOperate.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOperate();
            }
            hide();
        });
        flOperate3.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOperate();
            }
            hide();
        });
        return this;
    }

    public MoreDialog showOperate2(String operateName) {
        return showOperate2(operateName, 0);
    }

    /**
     * Same row choice as showOperate, using the flCustomOperate2 and flCustomOperate4 rows and
     * forwarding to onOperate2.
     */
    public MoreDialog showOperate2(String operateName, int iconRid) {
        View flOperate2 = rootView.findViewById(R.id.flCustomOperate2);
        TextView tvOperate2 = rootView.findViewById(R.id.tvCustomOperate2);
        View flOperate4 = rootView.findViewById(R.id.flCustomOperate4);
        TextView tvOperate4 = rootView.findViewById(R.id.tvCustomOperate4);
        if (iconRid > 0) {
            flOperate2.setVisibility(View.VISIBLE);
            tvOperate2.setText(operateName);
            tvOperate2.setCompoundDrawablesWithIntrinsicBounds(0, iconRid, 0, 0);
            tvOperate2.setCompoundDrawablePadding(Contexts.INSTANCE.dip2px(5f));
        } else {
            flOperate4.setVisibility(View.VISIBLE);
            tvOperate4.setText(operateName);
        }
        flOperate2.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOperate2();
            }
            hide();
        });
        flOperate4.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOperate2();
            }
            hide();
        });
        return this;
    }

    public void showReport(boolean show) {
        View flReport = rootView.findViewById(R.id.flMoreReport);
        flReport.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            flReport.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onReport();
                }
                hide();
            });
        }
    }

    /**
     * The callback is stored only when the sheet is actually shown; if the activity check fails,
     * the previous callback is kept.
     */
    public void show(Callback callback) {
        if (dialog != null && Contexts.isActivityShowing(dialog.getContext())) {
            this.callback = callback;
            dialog.show();
        }
    }

    public void hide() {
        // Dismisses directly, without the activity check that show applies.
        dialog.dismiss();
    }

    public static abstract class Callback {

        /**
         * cancel is true when the row was set up with isTop true, as passed by showTop.
         */
        public void onTop(boolean cancel) {

        }

        public void onReport() {

        }

        public void onDelete() {

        }

        /**
         * cancel is true when the row was set up with isFavor true.
         */
        public void onFavor(boolean cancel) {

        }

        public void onOperate() {

        }

        public void onOperate2() {

        }

        public void onOperateFirst() {

        }
    }

}
