package pro.eldelia.ui.main.drive

/**
 * Closed set of wave directions. Only RightWave carries data, an action type prefix.
 */
sealed class WaveDirection {

    class UpWave protected constructor() : WaveDirection()

    class DownWave protected constructor() : WaveDirection()

    class LeftWave protected constructor() : WaveDirection()

    class RightWave(val actionTypePrefix: String) : WaveDirection()

}
