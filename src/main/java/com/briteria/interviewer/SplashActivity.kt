/*
 * Shows a splash layout for two seconds, then opens MainActivity with no transition animation and
 * finishes itself, so back does not return here.
 */
package com.briteria.interviewer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.binding.SplashBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : Activity() {
    private lateinit var binding: SplashBinding
    private var startJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 启动协程，延迟2秒后启动主Activity
        startJob = MainScope().launch {
            delay(2000) // 延迟2秒

            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }
    }

    override fun onDestroy() {
        // A splash closed within the two seconds opens nothing.
        startJob?.cancel()
        super.onDestroy()
    }
}
