/*
 * Shows the splash layout and runs a TimeCount that gets this activity as its ITimeCount callback.
 * The timer is started in onResume and cancelled in onPause and onDestroy. When the timer calls
 * OnFinish, the saved login flag picks HomeActivity or LoginScreen, and the splash closes.
 */
package com.alnorio.android.V2.Splash

import android.content.Intent
import android.os.Bundle
import com.alnorio.android.HomeActivity
import com.alnorio.android.Login.LoginScreen
import com.alnorio.android.R
import com.alnorio.android.V2.Base_Activity
import com.alnorio.android.utils.UserSharedPreferences
import com.lordenor.agent.Splash.ITimeCount

class Splash_Activity : Base_Activity(), ITimeCount {


    private var timeCount: TimeCount? = null

    var sharedPreferences: UserSharedPreferences?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.v2_splash_screen)

        // The timer is created here but started only in onResume, so it is started again each time
        // the activity resumes.
        timeCount = TimeCount(3000, 1000, this)
        sharedPreferences= UserSharedPreferences(this)
    }

    override fun onResume() {
        super.onResume()

        timeCount?.start()
    }

    override fun onPause() {
        super.onPause()

        timeCount?.cancel()
    }

    override fun OnTickListener(timetick: Long) {

    }


    override fun onDestroy() {
        super.onDestroy()

        timeCount?.cancel()
    }

    override fun OnFinish() {
        // The !! relies on onCreate having set sharedPreferences before any finish callback. True
        // opens HomeActivity and false opens LoginScreen. Either way, finish closes the splash.
        val isLoggedIn: Boolean = sharedPreferences!!.getlogin()
        if (isLoggedIn) {
            startActivity(Intent(applicationContext, HomeActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this@Splash_Activity, LoginScreen::class.java))
            finish()
        }
    }
}
