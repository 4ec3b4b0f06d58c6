// Stand-in for the built-in IR emitter under Robolectric (which has no shadow for it): reports an
// emitter and prints each transmitted carrier frequency and pattern. Registered in
// src/test/resources/robolectric.properties.
package stubs

import android.content.Context
import android.hardware.ConsumerIrManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ConsumerIrManager::class)
class ShadowConsumerIrManager {

    @Implementation
    fun __constructor__(@Suppress("UNUSED_PARAMETER") context: Context) {}

    @Implementation
    fun hasIrEmitter() = true

    @Implementation
    fun transmit(carrierFrequency: Int, pattern: IntArray) {
        println("IR emitter: $carrierFrequency Hz ${pattern.joinToString(",")}")
        transmitted.add(carrierFrequency to pattern)
    }

    companion object {
        /** each transmission: carrier frequency and pattern */
        val transmitted = ArrayList<Pair<Int, IntArray>>()
    }
}
