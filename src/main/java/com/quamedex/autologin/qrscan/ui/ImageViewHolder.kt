/*
 * Holds one guide picture item and looks up its iv_pic_image view once, when the holder is built.
 */
package com.quamedex.autologin.qrscan.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quamedex.autologin.thirdsdk.R

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.iv_pic_image)
}
