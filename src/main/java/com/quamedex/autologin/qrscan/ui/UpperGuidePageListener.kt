/*
 * Keeps the guide activity's page index, button text and title in step with the ViewPager2
 * position while pages scroll.
 */
package com.quamedex.autologin.qrscan.ui

import androidx.viewpager2.widget.ViewPager2

class UpperGuidePageListener(private val activity: ScanUsageGuideActivity, private val pages: ArrayList<String>) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        activity.pageIndex = position
        // With 3 pages, position 2 is the last page, giving "我知道了" and the title "上号操作教程  3/3".
        // This runs many times during a swipe with the first page currently shown, so the texts
        // follow that page until the swipe settles.
        if (position == pages.size - 1) {
            activity.binding.tvNext.text = "我知道了"
        } else {
            activity.binding.tvNext.text = "下一步"
        }
        activity.binding.tvTitle.text = "上号操作教程  ${activity.pageIndex + 1}/${pages.size}"
    }
}
