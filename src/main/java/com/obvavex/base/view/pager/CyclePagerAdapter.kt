/*
 * Feeds pages to a RecyclerView-based pager and can loop them. When loopAble is set and there are
 * at least two items, the reported count is Integer.MAX_VALUE. Each adapter position is then
 * folded back onto the backing list by getRealPosition before binding and click dispatch. Views
 * come from getItemView, or from inflating getLayoutId when that returns null.
 */
package com.obvavex.base.view.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obvavex.base.view.recyclerview.holder.BaseViewHolder

abstract class CyclePagerAdapter<K> : RecyclerView.Adapter<BaseViewHolder>() {
    private val mList = ArrayList<K>()
    var loopAble = false
    var pageClickListener: OnPageClickListener? = null

    open fun getItemView(viewType: Int): View? {
        return null
    }

    /**
     * 指定布局ID
     */
    open fun getLayoutId(viewType: Int): Int {
        return -1
    }

    protected abstract fun onBind(holder: BaseViewHolder, item: K, position: Int, pageSize: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var view = getItemView(viewType)
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        }
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pos = getRealPosition(position)
        if (pageClickListener != null) {
            // The listener receives the folded list index, not the raw adapter position.
            holder.itemView.setOnClickListener { pageClickListener?.onPageClick(pos) }
        }
        onBind(holder, mList[pos], pos, mList.size)
    }

    override fun getItemCount(): Int {
        // A single item is never multiplied, so one page cannot be swiped into copies of itself.
        return if (loopAble && mList.size > 1) Integer.MAX_VALUE else mList.size
    }

    fun getData(): List<K> {
        return mList
    }

    fun setNewData(list: List<K>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun getListSize() = mList.size

    fun clear() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun getRealPosition(position: Int): Int {
        val size = mList.size
        // An empty list maps every position to 0 instead of dividing by zero.
        if (size == 0) return 0
        return if (loopAble) {
            (position + size) % size
        } else {
            position
        }
    }

    interface OnPageClickListener {
        fun onPageClick(position: Int)
    }
}
