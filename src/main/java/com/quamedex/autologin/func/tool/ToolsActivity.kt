/*
 * Hosts a full-screen tool panel for one order. It reads the order id from the launching intent,
 * observes the view model's detail states, and for each state either swaps the fragment in the
 * left container or toggles a loading dialog. The floating window is hidden while the panel is in
 * front and shown again on pause, so the panel and the float take turns through ToolsService. Any
 * failure during creation, including a missing order id, is logged and ends the activity.
 */
package com.quamedex.autologin.func.tool

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.databinding.QlActivityToolsBinding
import com.quamedex.autologin.core.strategy.QuickLoginProtocol
import com.quamedex.autologin.func.tool.fragment.ToolInitFragment
import com.quamedex.autologin.func.tool.fragment.ToolPreReletFragment
import com.quamedex.autologin.func.tool.vm.IdleState
import com.quamedex.autologin.func.tool.vm.InitEvent
import com.quamedex.autologin.func.tool.vm.LoadingState
import com.quamedex.autologin.func.tool.vm.ReadyState
import com.quamedex.autologin.func.tool.vm.ReletError
import com.quamedex.autologin.func.tool.vm.ToolsVM
import com.quamedex.autologin.func.tool.vm.ViewState
import com.quamedex.autologin.thirdsdk.R
import java.lang.reflect.Field

class ToolsActivity : AppCompatActivity() {
    private val viewModel by viewModels<ToolsVM>()
    lateinit var binding: QlActivityToolsBinding
    /**
     * The orientation reset has to run before super.onCreate. On Android 8.0 the platform rejects
     * a fixed orientation for translucent or floating activities during that call. On other
     * releases both reflective calls are skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O && isTranslucentTheme()) {
                val result = fixOrientation()
                AppLogger.i("onCreate fixOrientation when Oreo., result=$result")
            }
            super.onCreate(savedInstanceState)
            binding = QlActivityToolsBinding.inflate(layoutInflater)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setContentView(binding.root)
            viewModel.detail.observe(this) {
                handleEvent(it)
            }
            // When the extra is absent, the exception thrown below drops into the catch block,
            // which logs it and finishes the activity.
            viewModel.lastOrderId = intent?.getStringExtra("orderId")
            if (viewModel.lastOrderId == null) {
                throw Exception("开启上号工具栏失败.")
            }
        } catch (e: Exception) {
            AppLogger.e(e)
            finish()
        }
    }

    // Asks the hidden ActivityInfo.isTranslucentOrFloating whether the window theme is translucent or floating.
    private fun isTranslucentTheme(): Boolean {
        // Any reflection failure yields false, so the orientation reset is simply not attempted.
        return try {
            val styleableRClass = Class.forName("com.android.internal.R\$styleable")
            val windowField = styleableRClass.getField("Window")
            // Window is a static field, so it is read with a null receiver. Its value is the
            // attribute id array that obtainStyledAttributes needs.
            val windowValue = windowField.get(null)
            val attributes = obtainStyledAttributes(windowValue as IntArray)
            val isTranslucentOrFloating = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            isTranslucentOrFloating.setAccessible(true)
            // The styled attributes are recycled even when invoke throws.
            val result = try { isTranslucentOrFloating.invoke(null, attributes) as Boolean } finally { attributes.recycle() }
            isTranslucentOrFloating.setAccessible(false)
            result
        } catch (e: java.lang.Exception) {
            false
        }
    }

    // Resets the activity's requested orientation to unspecified through the private mActivityInfo field.
    private fun fixOrientation(): Boolean {
        val field: Field
        val ao: ActivityInfo?
        var result = false
        // The result becomes true once the field is read, even if the stored ActivityInfo is null
        // and nothing changes. Any exception leaves it false.
        try {
            field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            ao = field.get(this) as ActivityInfo?
            ao?.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            result = true
        } catch (e: java.lang.Exception) {
        }
        return result
    }


    /**
     * Each fragment state replaces whatever sits in rl_left. ReadyState reuses ToolInitFragment
     * with its loading flag set before the fragment is attached. States of any other type are
     * ignored.
     */
    private fun handleEvent(state: ViewState) {
        if (state is InitEvent) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rl_left, ToolInitFragment.newInstance())
                .commit()
        } else if (state is IdleState) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rl_left, ToolPreReletFragment.newInstance())
                .commit()
        } else if (state is ReletError) {
            // The activity finishes on every error. The floating service is also stopped, but only
            // when closeFloatWindow is exactly true, so a null value does not stop it.
            finish()
            if (state.closeFloatWindow == true) {
                ToolsService.stopService(this)
            }
        } else if (state is ReadyState) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rl_left, ToolInitFragment.newInstance().apply {
                        showingLoading = true
                })
                .commit()
        } else if (state is LoadingState) {
            if (state.show) {
                QuickLoginProtocol.showLoading(this, true)
            } else {
                QuickLoginProtocol.dismissLoading(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ToolsService.showFloat(this)
    }

    /**
     * Each return to the foreground hides the float again and reloads the order detail.
     */
    override fun onResume() {
        super.onResume()
        ToolsService.hideFloat(this)
        viewModel.loadOrderDetail(false)
    }

}
