/*
 * Open base activity that locks the screen to portrait in onCreate, after the superclass setup, so
 * every subclass inherits that lock.
 */
package com.alnorio.android.V2

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

open class Base_Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }
}
