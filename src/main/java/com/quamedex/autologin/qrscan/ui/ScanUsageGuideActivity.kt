/*
 * Shows a paged scan-login tutorial built from a list of strings passed in the intent, and lets
 * the user step through the pages, close the tutorial, and toggle whether it is shown for a game
 * package. onCreate checks the extras, marks the tutorial session in LoginSession, then starts
 * initView on the main dispatcher. initView wires up the ViewPager2, the buttons and the page
 * callbacks, and keeps pageIndex in step with the pager. The lifecycle overrides report analytics
 * events, and onDestroy clears the session flag.
 */
package com.quamedex.autologin.qrscan.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.launchSafely
import com.quamedex.autologin.common.utils.LoginSession
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.qrscan.AnalyticsReporter
import com.quamedex.autologin.qrscan.databinding.ScanUsageGuideBinding
import com.quamedex.autologin.thirdsdk.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.HashMap

/**
 * 上号教程页面
 */
class ScanUsageGuideActivity : AppCompatActivity() {

    /**
     * Zero-based current page. The next button changes it and onPageSelected overwrites it, so
     * both paths give the same title count.
     */
    internal var pageIndex = 0
    /**
     * Assigned in onCreate after super.onCreate; initView and updateCheckState assume it is
     * already inflated.
     */
    internal lateinit var binding: ScanUsageGuideBinding

    /**
     * 判断窗口是否为半透明/悬浮类型
     */
    private fun isWindowTranslucent(): Boolean {
        // Reads the platform Window styleable array by reflection, resolves it against the current
        // theme, and asks the hidden ActivityInfo.isTranslucentOrFloating. Any reflection failure
        // returns false, so the orientation step is skipped.
        return try {
            val clazz = Class.forName("com.android.internal.R\$styleable")
            val field = clazz.getField("Window")
            val styledAttrs = field.get(null) as IntArray
            val attributes = obtainStyledAttributes(styledAttrs)
            val method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            method.isAccessible = true
            // The finally block recycles the TypedArray even when invoke throws.
            val result = try { method.invoke(null, attributes) as Boolean } finally { attributes.recycle() }
            method.isAccessible = false
            result
        } catch (e: Exception) {
            false
        }
    }

    override fun finish() {
        AnalyticsReporter.report(this, "com.quamedex.game.client.fl.guide.end", null)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Only on API 26 with a translucent or floating window, where the platform rejects a
            // fixed orientation request. The recorded orientation is reset to unspecified before
            // super.onCreate runs that check.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()) {
                val result = try {
                    val field = Activity::class.java.getDeclaredField("mActivityInfo")
                    field.isAccessible = true
                    val info = field.get(this) as ActivityInfo?
                    info?.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    field.isAccessible = false
                    true
                } catch (e: Exception) {
                    false
                }
                AppLogger.i("onCreate fixOrientation when Oreo., result=$result")
            }

            super.onCreate(savedInstanceState)

            binding = ScanUsageGuideBinding.inflate(layoutInflater)
            setContentView(binding.root)
            
            // The pages arrive as a serializable ArrayList of strings under "guideList". Null or
            // empty closes the activity before any session state is set.
            val list = intent.getSerializableExtra("guideList") as ArrayList<String>?
            if (list.isNullOrEmpty()) {
                finish()
                return
            }
            
            val gamePkg = intent.getStringExtra("gamePkg")
            
            // 开启会话标记
            LoginSession.guideActive = true
            LoginSession.guideStartTime = System.currentTimeMillis()
            
            // initView is a suspend function, so it runs in a coroutine tied to the activity
            // lifecycle, on the main thread because it touches views.
            lifecycleScope.launchSafely(Dispatchers.Main) {
                initView(list, gamePkg)
            }
        } catch (e: Exception) {
            // Any setup failure is logged and the page is closed instead of being left half built.
            AppLogger.e(e, "开启上号教程失败.")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (LoginSession.guideActive) {
            val params = HashMap<String, Any>()
            LoginSession.addCommonParams(params)
            params["tutorial_name"] = "上号扫码教程"
            // Duration is now minus the start time; for example, started at 10000 ms and destroyed
            // at 25000 ms gives 15000.
            params["#duration"] = System.currentTimeMillis() - LoginSession.guideStartTime
        }

        // Cleared every time, so a later instance starts a fresh session.
        LoginSession.guideActive = false
    }

    override fun onPause() {
        AnalyticsReporter.report(this, "com.quamedex.game.client.fl.floating.show", null)
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsReporter.report(this, "com.quamedex.game.client.fl.guide.visible", null)
    }

    private suspend fun initView(list: ArrayList<String>, gamePkg: String?) {
        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.viewPager.adapter = UpperGuideAdapter(list)
        binding.viewPager.currentItem = 0

        // The title is one-based: pageIndex 0 with 3 pages reads 1/3.
        binding.tvTitle.text = "上号操作教程  ${pageIndex + 1}/${list.size}"

        // 下一个
        binding.tvNext.setOnClickListener {
            // On the last page onPageSelected changes the label to "我知道了", so the same button then
            // closes the tutorial.
            if (binding.tvNext.text == "我知道了") {
                finish()
                return@setOnClickListener
            }

            // Incremented before the bounds check, so a press past the last page changes nothing
            // visible. Setting currentItem also fires onPageSelected, which assigns the same
            // index.
            pageIndex++
            if (pageIndex < list.size) {
                binding.viewPager.currentItem = pageIndex
                binding.tvTitle.text = "上号操作教程  ${pageIndex + 1}/${list.size}"
            }
        }

        // 关闭
        binding.ivClose.setOnClickListener {
            finish()
        }

        // 切换是否显示教程
        binding.layoutShowGuide.setOnClickListener {
            // Reads the stored flag, writes its negation, then refreshes the icon. runBlocking
            // keeps the three steps in order on the click thread.
            runBlocking {
                val isShow = QuamedexGameCore.instance.qlCache.getIsShowUsageGuide(gamePkg)
                QuamedexGameCore.instance.qlCache.setIsShowUsageGuide(gamePkg, !isShow)
                updateCheckState(gamePkg)
            }
        }
        // Sets the initial icon from the stored value before any click.
        updateCheckState(gamePkg)

        binding.viewPager.registerOnPageChangeCallback(UpperGuidePageListener(this, list))
        // Keeps pageIndex and the button label in step with swipes as well as button presses.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pageIndex = position
                binding.tvNext.isEnabled = true
                binding.tvNext.alpha = 1f
                binding.tvNext.text = "下一步"
                // With 3 pages, position 2 gets "我知道了" and positions 0 and 1 keep "下一步".
                if (position == list.size - 1) {
                    binding.tvNext.text = "我知道了"
                }
            }
        })
    }

    /**
     * Shows the check icon when the cached flag for this package is true and the uncheck icon
     * otherwise. gamePkg may be null and is passed through unchanged.
     */
    private suspend fun updateCheckState(gamePkg: String?) {
        val isShow = QuamedexGameCore.instance.qlCache.getIsShowUsageGuide(gamePkg)
        if (isShow) {
            binding.ivShowGuide.setImageResource(R.drawable.qs_check)
        } else {
            binding.ivShowGuide.setImageResource(R.drawable.qs_uncheck)
        }
    }

}
