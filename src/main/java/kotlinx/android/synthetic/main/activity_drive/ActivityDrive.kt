/*
 * The views of activity_drive.xml as properties of the activity, as the Kotlin Android
 * Extensions plugin made them; that plugin does not load in this build.
 */
package kotlinx.android.synthetic.main.activity_drive

import android.app.Activity
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import pro.eldelia.R

val Activity.next_song_fab: FloatingActionButton get() = findViewById(R.id.next_song_fab)
val Activity.previous_song_fab: FloatingActionButton get() = findViewById(R.id.previous_song_fab)
val Activity.play_fab: FloatingActionButton get() = findViewById(R.id.play_fab)
val Activity.playing_songname_textView: TextView get() = findViewById(R.id.playing_songname_textView)
val Activity.playing_singername_textview: TextView get() = findViewById(R.id.playing_singername_textview)
