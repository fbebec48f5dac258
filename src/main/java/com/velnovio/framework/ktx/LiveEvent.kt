/*
 * Delivers each value once: setValue raises a shared flag, and every observer is wrapped so that
 * it forwards a value only while it can clear that flag.
 */
package com.velnovio.framework.ktx

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-off results: each value set reaches the observers once and is not replayed
 * to an observer that subscribes later (for example after a rotation).
 */
class LiveEvent<T> : MutableLiveData<T>() {

    /**
     * One flag serves all observers. With two observers, only the first one notified receives a
     * value, and the other sees nothing.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    /**
     * postValue ends in setValue on the main thread, so posted values are flagged too. A value set
     * before anyone observes stays pending until the first observer subscribes and receives it.
     */
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
