/*
 * Plain holder for one time row; TimeAdapter finds the child views on each bind.
 */
package com.quamedex.autologin.func.tool.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TimeViewHolder(root: View) : RecyclerView.ViewHolder(root)
