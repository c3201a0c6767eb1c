/*
 * LiveData for one-shot events. setValue sets an atomic pending flag, and the first wrapped
 * observer to receive the value consumes it. When an observer subscribes again, the replayed value
 * finds the flag already cleared and is skipped.
 */
package com.garberen.android.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [MutableLiveData] that delivers each value at most once, and only while it has active observers.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner, Observer<T> {
            // Clears the flag as it delivers the value, so with several observers only the first
            // to run is notified.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    @MainThread
    override fun setValue(value: T) {
        // With no active observer the value is dropped: it is neither stored nor delivered later.
        if (hasActiveObservers()) {
            pending.set(true)
            super.setValue(value)
        }
    }
}
