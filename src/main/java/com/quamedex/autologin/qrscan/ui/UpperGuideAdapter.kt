/*
 * Shows each picture address in the list as one page, inflating qs_rv_item_upper_guide into an
 * ImageViewHolder and loading the picture with Glide. Before loading, an address without a scheme
 * is given https.
 */
package com.quamedex.autologin.qrscan.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quamedex.autologin.thirdsdk.R

class UpperGuideAdapter(private val pictures: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return pictures.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds ImageViewHolder.
        val viewHolder = holder as ImageViewHolder
        var url = pictures[position]

        if (!(url.startsWith("http://")) && !(url.startsWith("https://"))) {
            if (url.startsWith("/")) {
                url = "https:$url"
            } else {
                url = "https://$url"
            }
        }
        Glide.with(holder.itemView.context)
            .load(url)
            .into(viewHolder.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.qs_rv_item_upper_guide, parent, false)
        return ImageViewHolder(view)
    }
}
