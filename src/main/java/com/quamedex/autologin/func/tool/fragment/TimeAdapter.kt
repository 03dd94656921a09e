/*
 * Shows a fixed list of hour durations as two-state buttons and tracks one selected row. On each
 * bind, any option above maxRentHours is dimmed and disabled, and the selected row shows
 * btn_selected instead of btn_unselected. Clicking an enabled row moves the selection, rebinds the
 * old and new rows, and passes the chosen text to onItemSelectedListener.
 */
package com.quamedex.autologin.func.tool.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamedex.autologin.thirdsdk.R

class TimeAdapter(val maxRentHours: Int) :
    RecyclerView.Adapter<TimeViewHolder>() {

    var onItemSelectedListener: ((String) -> Unit)? = null
    
    /**
     * The fragment reads this list directly. An entry that does not parse as an integer binds as
     * 0, so it is never grayed out.
     */
    val timeOptions =  listOf("1", "2", "3", "4", "5", "10", "24")

    /**
     * -1 means no row is selected.
     */
    var selectedPosition: Int = -1

    override fun getItemCount(): Int = timeOptions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ql_tools_item_time, parent, false)
        return TimeViewHolder(view)
    }

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        val timeText = timeOptions[position]
        val time = timeText.toIntOrNull() ?: 0
        val clItem = holder.itemView.findViewById<ViewGroup>(R.id.cl_item)
        val btnSelected = clItem.findViewById<TextView>(R.id.btn_selected)
        val btnUnselected = clItem.findViewById<TextView>(R.id.btn_unselected)
        
        btnSelected.text = timeText
        btnUnselected.text = timeText
        
        // With maxRentHours 5, the "10" and "24" rows are gray, drawn at alpha 0.3, and disabled.
        val isGray = time > maxRentHours 
        
        if (position == selectedPosition) {
            btnUnselected.visibility = View.GONE
            btnSelected.visibility = View.VISIBLE
        } else {
            btnUnselected.visibility = View.VISIBLE
            btnSelected.visibility = View.GONE
        }
        
        clItem.alpha = if (isGray) 0.3f else 1.0f
        holder.itemView.isEnabled = !isGray
        
        holder.itemView.setOnClickListener {
            onItemClick(isGray, position, timeText, it)
        }
    }

    private fun onItemClick(isGray: Boolean, position: Int, timeText: String, view: View) {
        // The same gray check is applied here, so a disabled row never changes the selection or
        // fires the listener.
        if (!isGray) {
            val prevSelected = selectedPosition
            selectedPosition = position
            
            // Rebinding the previous row as well as the new one keeps only one row showing its
            // selected button.
            notifyItemChanged(prevSelected)
            notifyItemChanged(position)
            
            onItemSelectedListener?.invoke(timeText)
        }
    }
}
