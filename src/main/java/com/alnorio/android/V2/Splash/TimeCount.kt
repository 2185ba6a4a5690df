package com.alnorio.android.V2.Splash

import android.os.CountDownTimer
import com.lordenor.agent.Splash.ITimeCount

/**
 * Counts down and hands each tick and the end on to the listener.
 */
class TimeCount(millisInFuture: Long, countDownInterval: Long, private val listener: ITimeCount) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        listener.OnTickListener(millisUntilFinished)
    }

    override fun onFinish() {
        listener.OnFinish()
    }
}
