package com.quamedex.autologin.core.arch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 * Base of the SDK's screens: inflates the view binding, shows it, and then lets the screen set up
 * its views (initView), its events (initEvent) and its data (initData), in that order.
 */
abstract class QLVBActivity<B : ViewBinding>(private val inflate: (LayoutInflater) -> B) : AppCompatActivity() {
    lateinit var binding: B
        private set

    /** The screen's name in tracking events. */
    open val pageName: String
        get() = getPageTitle()

    open fun getPageTitle(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        if (!showTitleBar()) supportActionBar?.hide()
        initView()
        initEvent()
        initData()
    }

    open fun initView() {}

    open fun initEvent() {}

    open fun initData() {}

    open fun showTitleBar(): Boolean = isTitleBarVisible()

    open fun isTitleBarVisible(): Boolean = true
}
