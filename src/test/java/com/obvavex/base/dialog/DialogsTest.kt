/*
 * Checks the activity dialog helpers, the InputConfirmDialog, InputDialog and RuleDialog classes,
 * the loading cover and toasts shown through Contexts. Small subclasses defined here test the base
 * classes BaseDialogFragment and BasePopupWindow. Dialogs built inside activity helpers are
 * reached with ShadowDialog.getLatestDialog, so each one is checked before the next helper call.
 * BaseDialog instances are queried through getChildView instead. Fragment show and dismiss run
 * through the fragment manager, so the main looper is idled after each.
 */
package com.obvavex.base.dialog

import android.app.Dialog
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.children
import com.obvavex.base.R
import com.obvavex.base.activity.SplashActivity
import com.obvavex.base.library.Contexts
import com.obvavex.base.util.ToastCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private lateinit var activity: SplashActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /**
     * Returns the most recently created dialog, so it must be read right after the helper that
     * made it.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.text(id: Int) = requireViewById<TextView>(id).text.toString()
    private fun Dialog.click(id: Int) = requireViewById<View>(id).performClick()
    /**
     * For a BaseDialog receiver these more specific overloads win and look views up through
     * getChildView.
     */
    private fun BaseDialog.click(id: Int) = getChildView<View>(id).performClick()
    private fun BaseDialog.text(id: Int) = getChildView<TextView>(id).text.toString()

    @Test
    fun confirmDialogAnswersOkOrCancelAndHidesABlankCancel() {
        val answers = mutableListOf<Boolean>()
        activity.showConfirmDialog("是否确定退出APP") { answers.add(it) }
        val first = latest()
        assertEquals("是否确定退出APP", first.text(R.id.dialog_content))
        assertEquals("取消", first.text(R.id.dialog_cancel))
        assertEquals("确定", first.text(R.id.dialog_ok))
        // Cancel answers false and closes the dialog.
        first.click(R.id.dialog_cancel)
        assertFalse(first.isShowing)

        // An empty cancel label hides the cancel button; cancelable = false makes the dialog
        // ignore cancel.
        activity.showConfirmDialog(ensure = "退出", cancel = "", content = "确定？", cancelable = false) { answers.add(it) }
        val second = latest()
        assertEquals(View.GONE, second.requireViewById<View>(R.id.dialog_cancel).visibility)
        assertEquals("退出", second.text(R.id.dialog_ok))
        assertFalse(shadowOf(second).isCancelable)
        second.click(R.id.dialog_ok)
        // The answers are false from the first dialog's cancel and true from the second's confirm.
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun titleDialogShowsTitleAndContentAndCloseOnlyWhenNotCancelable() {
        val answers = mutableListOf<Boolean>()
        activity.showTitleDialog("提示", "确定删除？") { answers.add(it) }
        val first = latest()
        assertEquals("提示", first.text(R.id.tvDialogTitle))
        assertEquals("确定删除？", first.text(R.id.tvDialogContent))
        // The close icon stays hidden while the dialog is cancelable, which is the default.
        assertEquals(View.GONE, first.requireViewById<View>(R.id.ivClose).visibility)
        first.click(R.id.tvDialogEnsure)

        activity.showTitleDialog("提示", "必须选择", ensure = "好", cancelable = false) { answers.add(it) }
        val second = latest()
        assertEquals("好", second.text(R.id.tvDialogEnsure))
        // Closing a non-cancelable dialog dismisses it without answering, so only the first true
        // is recorded.
        second.click(R.id.ivClose)
        assertFalse(second.isShowing)
        assertEquals(listOf(true), answers)
    }

    @Test
    fun strongDialogHasOneOk() {
        var oks = 0
        activity.showStrongDialog("系统维护中") { oks++ }
        val dialog = latest()
        assertEquals("系统维护中", dialog.text(R.id.dialog_content))
        // The strong dialog's layout has no cancel view at all.
        assertNull(dialog.findViewById(R.id.dialog_cancel))
        dialog.click(R.id.dialog_ok)
        assertEquals(1, oks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun inputConfirmDialogConfirmsOnlyTheExactText() {
        var confirmed = 0
        val dialog = InputConfirmDialog(activity)
        dialog.show("注销账号", "确认注销") { confirmed++ }
        assertEquals("注销账号", dialog.text(R.id.dialog_title))
        assertEquals("确认注销", dialog.text(R.id.dialog_content))
        // The input is the one EditText child of the content container; single() fails if there
        // are none or several.
        val input = dialog.getChildView<LinearLayout>(R.id.dialog_content_container).children.filterIsInstance<EditText>().single()
        // Partial text shows a mismatch toast and keeps the dialog open; only the exact text
        // confirms.
        input.setText("确认")
        dialog.click(R.id.dialog_ok)
        assertEquals("输入内容不匹配", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        input.setText("确认注销")
        dialog.click(R.id.dialog_ok)
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun inputDialogCountsLimitsAndHandsOverTheText() {
        val got = mutableListOf<String?>()
        val dialog = InputDialog(activity)
        // Limits input to 5 characters and numbers only.
        dialog.show("邀请码", "请输入邀请码", 5, onlyNumber = true) { got.add(it) }
        val input = dialog.getChildView<EditText>(R.id.etInput)
        // The title shows the current length against the limit.
        assertEquals("邀请码(0/5)", dialog.text(R.id.tvDialogTitle))
        assertEquals("请输入邀请码", input.hint.toString())
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.inputType)
        // Confirming with empty input does nothing and keeps the dialog open.
        dialog.click(R.id.tvEnsure)
        assertTrue(dialog.isShowing)
        // Seven digits are cut to five, so the counter reads 5/5 and "12345" is handed over.
        input.setText("1234567")
        assertEquals("邀请码(5/5)", dialog.text(R.id.tvDialogTitle))
        dialog.click(R.id.tvEnsure)
        assertEquals(listOf<String?>("12345"), got)
        assertFalse(dialog.isShowing)

        // With no limit given, the title has no counter and the input is not numeric.
        val plain = InputDialog(activity).apply { show("备注") { got.add(it) } }
        assertEquals("备注", plain.text(R.id.tvDialogTitle))
        assertTrue(plain.getChildView<EditText>(R.id.etInput).inputType != InputType.TYPE_CLASS_NUMBER)
        // Cancel hands over null.
        plain.click(R.id.tvCancel)
        assertEquals(listOf("12345", null), got)
    }

    @Test
    fun ruleDialogShowsTheRule() {
        val dialog = RuleDialog(activity)
        dialog.show("活动规则", "每日签到可得金币")
        assertEquals("活动规则", dialog.text(R.id.tvTitle))
        assertEquals("每日签到可得金币", dialog.text(R.id.tvContent))
        dialog.click(R.id.btnKnow)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun loadingCoversThePageUntilStopped() {
        activity.startLoading()
        // Idling lets any posted work for the loading cover run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isLoading())
        activity.stopLoading()
        assertFalse(activity.isLoading())
    }

    @Test
    fun toastsUseTheSimpleLayoutThroughToastCompat() {
        // Blank text shows no toast.
        Contexts.showToast(" ")
        assertNull(ShadowToast.getLatestToast())
        Contexts.showToast("已复制")
        val short = ShadowToast.getLatestToast()
        // Short toasts go through ToastCompat, centered and with short duration.
        assertTrue(short is ToastCompat)
        assertEquals("已复制", (short.view as TextView).text.toString())
        assertEquals(Gravity.CENTER, short.gravity)
        assertEquals(Toast.LENGTH_SHORT, short.duration)
        // showSimpleToast with a gravity uses that gravity and a long duration.
        Contexts.showSimpleToast("您的账号已在其他设备登录，请重新登录后再试", Gravity.TOP)
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().gravity)
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    class RuleFragment : BaseDialogFragment() {
        /**
         * Counts view teardowns to check that cancelling destroys the view exactly once.
         */
        var viewsDestroyed = 0
        override fun onDestroyView() { viewsDestroyed++; super.onDestroyView() }
        override fun getLayoutId() = R.layout.dialog_rule
        /**
         * Fullscreen should select the DialogFullScreen theme, and the content gravity should end
         * up in the window attributes.
         */
        override fun isFullscreen() = true
        override fun getContentGravity() = Gravity.BOTTOM
        override fun initView(view: View) {
            view.findViewById<TextView>(R.id.tvTitle)!!.text = "规则"
        }
    }

    @Test
    fun baseDialogFragmentShowsFullscreenAndDismisses() {
        val fragment = RuleFragment()
        // The fragment transaction runs when the looper is idled.
        fragment.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragment.dialog!!
        assertTrue(dialog.isShowing)
        assertEquals(R.style.DialogFullScreen, fragment.theme)
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        assertEquals("规则", dialog.text(R.id.tvTitle))
        fragment.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(fragment.isAdded)

        val cancelled = RuleFragment()
        cancelled.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the dialog, not only dismiss, must also remove the fragment.
        cancelled.dialog!!.cancel() // back press or a touch outside
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(cancelled.isAdded)
        assertEquals(1, cancelled.viewsDestroyed)
    }

    /**
     * The toast_simple layout's root is a TextView, which initView fills.
     */
    class Tip(activity: SplashActivity) : BasePopupWindow(activity) {
        override fun getLayoutId() = R.layout.toast_simple
        override fun initView(view: View) {
            (view as TextView).text = "提示"
        }
    }

    @Test
    fun basePopupWindowShowsAndDismisses() {
        val tip = Tip(activity)
        var dismissed = 0
        tip.setDismissListener { dismissed++ }
        tip.showAtLocation(activity.getContentView())
        assertTrue(tip.isShowing())
        // popupWindow is private, so it is read by reflection to check its animation style and
        // content.
        val popup = BasePopupWindow::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(tip) as PopupWindow
        assertEquals(R.style.PopLoadingAnimation, popup.animationStyle)
        assertEquals("提示", (popup.contentView as TextView).text.toString())
        tip.dismiss()
        assertFalse(tip.isShowing())
        // The dismiss listener fires exactly once.
        assertEquals(1, dismissed)
    }
}
