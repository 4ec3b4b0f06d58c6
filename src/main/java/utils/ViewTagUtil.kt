package utils

object ViewTagUtil {
    /** the tag of the floating list while it shows the list of [type] */
    fun tagFor(type: Int): Any = "floating_list_$type"
}
