/*
 * Base for fragments that report a screen view on each resume and act as a coroutine scope on the
 * main thread. All coroutines launched in the scope share one Job, which onDestroy cancels.
 */
package com.garberen.android.util

import androidx.fragment.app.Fragment
import com.garberen.android.analytics.AmplitudeAnalytics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseFragment : Fragment(), CoroutineScope {

    private val coroutineJob = Job()

    override val coroutineContext: CoroutineContext
        get() = coroutineJob + Dispatchers.Main

    /**
     * Override to return false if screen views should not be tracked for this fragment.
     */
    open fun shouldTrackScreen(): Boolean {
        return true
    }

    abstract val trackingName: String

    override fun onDestroy() {
        super.onDestroy()

        // Cancels every coroutine still running in this fragment's scope. The Job is never
        // recreated, so anything launched afterwards is cancelled at once.
        coroutineJob.cancel()
    }

    override fun onResume() {
        super.onResume()

        if (shouldTrackScreen()) {
            AmplitudeAnalytics.trackScreenView(trackingName)
        }
    }
}
