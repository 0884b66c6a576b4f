/*
 * Contract for a tracking backend: it is initialized with a channel and a test flag, then notified
 * of page starts and ends, resume and pause, forced kills, events with parameters, and log lines.
 */
package com.lib.libtrack

import android.content.Context

interface TrackAdapterInterface {

    fun getStartedPage() : String?
    fun isTest() : Boolean
    fun onPageStart(screenName: String)
    fun onPageEnd(screenName: String)
    fun onEvent(context: Context, event: String, params: Map<String, Any> = mapOf())
    fun onForceKill(context: Context)
    fun onResume(context: Context)
    fun onPause(context: Context)
    fun log(log: String)
    fun init(app: Context, channel: String, isTest: Boolean)
}
