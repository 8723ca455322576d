package de.telsalix.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * One LiveData computed from two: it recomputes whenever either source changes, and emits only
 * once both sources hold a value.
 */
fun <A, B, R> combineAndCompute(a: LiveData<A>, b: LiveData<B>, compute: (A, B) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    val update = {
        val valueA = a.value
        val valueB = b.value
        if (valueA != null && valueB != null) {
            result.value = compute(valueA, valueB)
        }
    }
    result.addSource(a) { update() }
    result.addSource(b) { update() }
    return result
}
