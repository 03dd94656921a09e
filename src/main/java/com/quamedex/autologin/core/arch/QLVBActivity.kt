package com.quamedex.autologin.core.arch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 * Base of the SDK's screens: inflates the view binding, shows it, and then lets the screen wire
 * its events in initEvent.
 */
abstract class QLVBActivity<B : ViewBinding>(private val inflate: (LayoutInflater) -> B) : AppCompatActivity() {
    lateinit var binding: B
        private set

    /** The screen's name in tracking events. */
    abstract val pageName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        if (!showTitleBar()) supportActionBar?.hide()
        initEvent()
    }

    open fun initEvent() {}

    open fun showTitleBar(): Boolean = true
}
