/*
 * Drives the bottom-sheet dialogs on a SplashActivity by clicking views by id. It checks shown
 * text, visibility, toasts and the callbacks appended to events. Dialogs that are built inside
 * show methods are reached through ShadowDialog.getLatestDialog. NameList is a minimal
 * BottomListDialog subclass that shows how a subclass supplies its item layout and binding.
 */
package com.obvavex.base.dialog

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import com.obvavex.base.R
import com.obvavex.base.activity.SplashActivity
import com.obvavex.view.ss.SuperTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class BottomSheetsTest {

    /**
     * A new activity is built for each test in setUp.
     */
    private lateinit var activity: SplashActivity
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /**
     * requireViewById throws when the id is missing, so an absent view fails at once.
     */
    private fun Dialog.view(id: Int): View = requireViewById(id)
    private fun Dialog.text(id: Int) = requireViewById<TextView>(id).text.toString()
    /**
     * Assumes the latest toast's view is a TextView.
     */
    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    @Test
    fun operateDialogShowsTheGivenActionsAndReportsTheTappedOne() {
        val dialog = OperateDialog(activity, object : OperateDialog.Listener() {
            override fun onOperate1() { events.add("1") }
            override fun onCancel() { events.add("cancel") }
        }).showOperate("置顶").showOperate1("删除").showOperate2(" ")
        dialog.show()
        assertEquals("置顶", dialog.text(R.id.tvOperate))
        assertEquals(View.VISIBLE, dialog.view(R.id.flOperate1).visibility)
        assertEquals(View.GONE, dialog.view(R.id.flOperate2).visibility)
        // Tapping an operation closes the dialog, so it is shown again before tapping cancel.
        dialog.view(R.id.flOperate1).performClick()
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.view(R.id.tvMoreCancel).performClick()
        // Choosing an operation must not also report a cancel.
        assertEquals(listOf("1", "cancel"), events)
    }

    @Test
    fun reportDialogNeedsAReasonThenReports() {
        val dialog = ReportDialog(activity)
        dialog.show(7L)
        val chat = dialog.view(R.id.chatArea) as ViewGroup
        // The chat area lists five reasons.
        assertEquals(5, chat.childCount)
        // Confirming with no reason selected only shows a toast.
        dialog.view(R.id.tvEnsure).performClick()
        assertEquals("请选择举报原因", toast())

        dialog.view(R.id.tvUserInfo).performClick()
        val user = dialog.view(R.id.userArea) as ViewGroup
        // Tapping user info moves the ViewAnimator to its second page, index 1.
        assertEquals(1, (dialog.view(R.id.viewAnimator) as ViewAnimator).displayedChild)
        assertEquals("资料作假", (user.getChildAt(0) as TextView).text.toString())
        user.getChildAt(0).performClick()
        // Picking a reason marks the confirm button as selected.
        assertTrue((dialog.view(R.id.tvEnsure) as SuperTextView).isSuperSelected)
        dialog.view(R.id.tvEnsure).performClick()
        assertEquals("举报成功！", toast())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun moreDialogOffersItsOperationsToTheCallback() {
        val more = MoreDialog(activity)
        more.showTop(true, true)
        more.showDelete(true)
        more.showFavor(true, false).showOperateFirst("分享", 0).showOperate("保存到相册").showOperate2("编辑", R.mipmap.ic_add_album)
        more.showReport(false)
        more.show(object : MoreDialog.Callback() {
            override fun onTop(cancel: Boolean) { events.add("top $cancel") }
            override fun onDelete() { events.add("delete") }
            override fun onFavor(cancel: Boolean) { events.add("favor $cancel") }
            override fun onOperateFirst() { events.add("first") }
            override fun onOperate() { events.add("operate") }
            override fun onOperate2() { events.add("operate2") }
        })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // showTop(true, true) shows the cancel-top label, and tapping it reports onTop(true).
        assertEquals("取消置顶", dialog.text(R.id.tvMoreTop))
        assertEquals("收藏", dialog.text(R.id.tvMoreFavor))
        // Text from showOperate lands in the third custom slot, and showOperate2's text in the
        // second.
        assertEquals("保存到相册", dialog.text(R.id.tvCustomOperate3))
        assertEquals("编辑", dialog.text(R.id.tvCustomOperate2))
        assertEquals(View.GONE, dialog.view(R.id.flMoreReport).visibility)
        for (id in listOf(R.id.flMoreTop, R.id.flMoreDelete, R.id.flMoreFavor, R.id.flMoreFirst, R.id.flCustomOperate3, R.id.flCustomOperate2)) {
            dialog.view(id).performClick()
        }
        // Callbacks must arrive in click order, with the cancel flags given to showTop and
        // showFavor.
        assertEquals(listOf("top true", "delete", "favor false", "first", "operate", "operate2"), events)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun commonActionSheetShowsRowsAndAnswersWithIndexAndTitle() {
        val rows = listOf(
            CommonActionSheetDialog.Title("相册", "从相册选择", R.mipmap.ic_add_album),
            CommonActionSheetDialog.Title("拍照", "")
        )
        CommonActionSheetDialog(activity, "更换头像", rows, object : CommonActionSheetDialog.Callback {
            override fun onClick(index: Int, title: String) { events.add("$index $title") }
        }).show()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("更换头像", dialog.text(R.id.tvSheetTitle))
        val first = dialog.requireViewById<TextView>(R.id.tvCustomOperate)
        // Title and subtitle are joined by a space; an empty subtitle leaves only the title.
        assertEquals("相册 从相册选择", first.text.toString())
        // The row's icon is set as the left compound drawable.
        assertNotNull(first.compoundDrawables[0])
        assertEquals("拍照", dialog.text(R.id.tvCustomOperate2))
        // The unused third row's container is hidden.
        assertEquals(View.GONE, (dialog.view(R.id.tvCustomOperate3).parent as View).visibility)
        (dialog.view(R.id.tvCustomOperate2).parent as View).performClick()
        assertEquals(listOf("1 拍照"), events)
        assertFalse(dialog.isShowing)
    }

    /**
     * The item layout's root is a TextView; each item is bound as "position.item".
     */
    class NameList(activity: SplashActivity) : BottomListDialog<String>(activity) {
        override fun getItemLayoutId() = R.layout.item_dialog_report
        override fun onBindItem(view: View, item: String, position: Int) {
            (view as TextView).text = "$position.$item"
        }
    }

    @Test
    fun bottomListDialogListsTheItemsOfItsSubclass() {
        val list = NameList(activity)
        list.show("选择剧集", emptyList())
        // An empty list shows no dialog at all.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        list.show("选择剧集", listOf("第1集", "第2集", "第3集"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("选择剧集", dialog.text(R.id.tvDialogTitle))
        val rv = dialog.requireViewById<RecyclerView>(R.id.rvDialogList)
        // Measure and layout let the RecyclerView create child views, and idling runs any pending
        // adapter work.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, rv.adapter!!.itemCount)
        // Positions are zero-based, so the second child reads "1.".
        assertEquals("1.第2集", (rv.getChildAt(1) as TextView).text.toString())
        dialog.view(R.id.tvDialogCancel).performClick()
        assertFalse(dialog.isShowing)
    }
}
