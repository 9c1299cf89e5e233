/*
 * A closed set of playback commands: next song, previous song, play/pause.
 */
package pro.eldelia.ui.main.drive.state

sealed class DriveStateEvent(){
    class NextSong() : DriveStateEvent()
    class PreviousSong() : DriveStateEvent()
    class PlayPause() : DriveStateEvent()

}
