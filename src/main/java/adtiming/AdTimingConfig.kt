package adtiming

import config.RemoteConfig
import kotlin.random.Random

/** the remote-config keys of the shortest and longest wait before a screen's first forced ad */
class AdTimingConfig(val minSecsKey: String, val maxSecsKey: String) {

    fun firstAdDelayMillis(): Long {
        val config = RemoteConfig.instance!!
        val min = config.getNumber(minSecsKey).toLong()
        val max = config.getNumber(maxSecsKey).toLong()
        return Random.nextLong(min, max + 1) * 1000
    }
}
