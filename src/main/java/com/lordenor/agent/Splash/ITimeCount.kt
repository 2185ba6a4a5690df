/*
 * Callbacks through which a timer reports each tick and its finish.
 */
package com.lordenor.agent.Splash

interface ITimeCount {
    fun OnFinish()
    fun OnTickListener(timetick: Long)
}
