// Stand-in for FlycoTabLayout's listener (not served here): the members the app calls.
package com.flyco.tablayout.listener

interface OnTabSelectListener {
    fun onTabSelect(position: Int)
    fun onTabReselect(position: Int)
}
