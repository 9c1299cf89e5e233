/*
 * Sealed set of four wave directions; only rightward carries an action prefix.
 */
package pro.eldelia.ui.main.drive

sealed class WaveDirection {

    class UpWave : WaveDirection()

    class DownWave : WaveDirection()

    class LeftWave : WaveDirection()

    class RightWave(val actionTypePrefix: String) : WaveDirection()

}
