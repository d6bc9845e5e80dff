/*
 * Binds a mutable list to a RecyclerView adapter by position, with subclasses supplying onBind.
 * Each page view comes from getItemView, else from getLayoutId, else from the constructor's
 * defaultLayoutId, and creation throws when none yields a view. Inserts notify the exact position,
 * while replacing or clearing the list refreshes everything.
 */
package com.obvavex.base.view.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obvavex.base.view.recyclerview.holder.BaseViewHolder

abstract class QuickPagerAdapter<K>
@JvmOverloads constructor(data: MutableList<K>? = null, private val defaultLayoutId: Int = -1) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * A null constructor list is replaced by a new ArrayList; otherwise the given list itself is
     * used, so outside changes to it show up here.
     */
    var allData: MutableList<K> = data ?: ArrayList()
        private set

    open fun getItemView(): View? {
        return null
    }

    /**
     * 指定布局ID
     */
    open fun getLayoutId(): Int {
        return -1
    }

    protected abstract fun onBind(holder: BaseViewHolder, item: K, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var view = getItemView()
        val layoutId = getLayoutId()
        if (view == null) {
            view = when {
                layoutId > 0 -> LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                defaultLayoutId > 0 -> LayoutInflater.from(parent.context).inflate(defaultLayoutId, parent, false)
                else -> null
            }
        }
        if (view == null) {
            throw Exception("必须指定一个View")
        }
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        onBind(holder, allData[position], position)
    }

    override fun getItemCount() = allData.size

    fun setNewData(list: MutableList<K>) {
        // The caller's list is kept as is rather than copied.
        allData = list
        notifyDataSetChanged()
    }

    fun addItem(position: Int, item: K) {
        when {
            position in 0 until allData.size -> {
                allData.add(position, item)
                notifyItemInserted(position)
            }
            // Only negative positions reach here, since any index below the size was handled
            // above.
            position < allData.size -> throw ArrayIndexOutOfBoundsException("inserted position most greater than 0 and less than data size")
            else -> {
                // Positions at or past the end append; with three items, position 5 lands at index
                // 3.
                allData.add(item)
                notifyItemInserted(allData.size - 1)
            }
        }
    }

    open fun addItem(data: K) {
        allData.add(data)
        notifyItemInserted(allData.size - 1)
    }

    fun clear() {
        allData.clear()
        notifyDataSetChanged()
    }
}
