package com.elbetor.ra

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.elbetor.ra.uikit.AppCacheUtil

/**
 * The privacy agreement, shown until the user agrees. Agreeing is kept under LAST_AGREEMENT_KEY,
 * which MainActivity reads; disagreeing leaves the app.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<Button>(R.id.btnAccept).setOnClickListener {
            AppCacheUtil(this).SetBoolValue("LAST_AGREEMENT_KEY", true)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        findViewById<Button>(R.id.btnReject).setOnClickListener { finishAffinity() }
    }
}
