/*
 * Process-wide LiveData holding the current MediaController, or null; the listener service posts
 * to it.
 */
package pro.eldelia.utils

import android.media.session.MediaController
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.lifecycle.MediatorLiveData

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object MediaControllerObject: MediatorLiveData<MediaController>() { }
