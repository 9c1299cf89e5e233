/*
 * The companion flags are shared by all instances; isFirstTimeRight returns true on its first call
 * in the process and false after that.
 */
package pro.eldelia.utils

class FirstTimeChecker {

    companion object {
        var isFirstTimeUp = true
        var isFirstTimeDown = true
        var isFirstTimeRight = true
        var isFirstTimeLeft = true
    }

    public fun isFirstTimeRight() : Boolean{
        if (isFirstTimeRight){
            isFirstTimeRight = false
            return true
        }
        return isFirstTimeRight
    }
}
