/*
 * Open ViewHolder base that adds nothing to RecyclerView.ViewHolder; subclasses extend it.
 */
package com.obvavex.base.view.recyclerview.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
