/*
 * Adapter for one item layout that passes the holder, item, position and current scroll state to
 * convert. It registers a scroll listener on the given RecyclerView at construction and reads that
 * flag at bind time, so items bound during a fling can skip expensive work.
 */
package com.obvavex.base.view.recyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvavex.base.view.recyclerview.holder.BaseViewHolder

/**
 * 单一布局的列表适配器，convert 时告知列表是否正在滚动（滚动中可跳过耗时加载）
 */
abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    recyclerView: RecyclerView,
    private val layoutResId: Int,
    data: List<T>?
) : RecyclerView.Adapter<K>() {

    private var data: List<T> = data ?: ArrayList()
    private var isScrolling = false

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any non-idle state, dragging or settling, counts as scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
            }
        })
    }

    protected abstract fun convert(helper: K?, item: T?, position: Int, isScrolling: Boolean)

    fun setNewData(data: List<T>?) {
        // Null becomes an empty list, and the whole list is rebound.
        this.data = data ?: ArrayList()
        notifyDataSetChanged()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) as K
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        // getOrNull passes a null item instead of throwing if the position is outside the list.
        convert(holder, data.getOrNull(position), position, isScrolling)
    }

    override fun getItemCount(): Int = data.size
}
