/*
 * Turns wave-gesture sensor callbacks, on-screen buttons and gesture-pad actions into media,
 * volume, call and app-launch actions on a screen that stays awake. While resumed, the activity
 * binds to MusicNotificationListenerServices. Each connection gives the service's active media
 * controller to a new MainActionAdapter, which the view model and the gesture handlers then share;
 * one with no controller serves first. The view model's LiveData drives the title, artist, album
 * art and play/pause icon. Album art goes through Palette to tint the controls and draw a blurred
 * backdrop. Gestures also call purchaseViewModel.interactNumberIncreaseToShowAds, whose
 * showAdLiveData shows a preloaded interstitial.
 */
package pro.eldelia.ui.main.drive

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.palette.graphics.Palette

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.color.MaterialColors
import com.google.firebase.crashlytics.FirebaseCrashlytics

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import jp.wasabeef.blurry.internal.Blur
import jp.wasabeef.blurry.internal.BlurFactor

import kotlin.KotlinNullPointerException

import kotlinx.android.synthetic.main.activity_drive.*

import pro.eldelia.R
import pro.eldelia.api_adapter.MainActionAdapter
import pro.eldelia.ui.main.DriveViewModel
import pro.eldelia.ui.main.drive.state.DriveStateEvent
import pro.eldelia.ui.service.FloatingStandOut
import pro.eldelia.ui.service.MusicNotificationListenerServices
import pro.eldelia.utils.FirstTimeChecker
import pro.eldelia.utils.MediaControllerObject

import obretia.sensors.CameraGestureSensor
import obretia.utilities.LocalOpenCV

@AndroidEntryPoint
class DriveActivity : Hilt_DriveActivity(),
    CameraGestureSensor.Listener,
    GesturePadFragment.OnNewActionListener {
    private val TAG = "MainActivity"

    /**
     * Activity-scoped view model; it receives button events and the adapter, and publishes song
     * metadata and playback state.
     */
    private val viewModel: DriveViewModel by viewModels()
    /**
     * Only onGestureRight asks this instance; the other gesture handlers use FirstTimeChecker's
     * static flags instead.
     */
    private val helper = FirstTimeChecker()


    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Set when the interstitial opens and cleared when it closes or when the next gesture arrives,
     * so the one gesture after an ad opens is consumed rather than acted on.
     */
    private var isAdOpenedAd = false

    private var secondarySharedPreferences: SharedPreferences? = null
    /**
     * Stays null if construction throws in onCreate, in which case the activity still runs without
     * the sensor.
     */
    private var openCV: LocalOpenCV? = null

    /**
     * Guards addSessionStateChangeListener so it runs once per activity instance even though the
     * service is rebound on every resume and controller change.
     */
    private var isFirstInitiateSessionListener = false
    /**
     * Assigned in initiateMedia, first with no controller in onCreate, then on each
     * onServiceConnected; gesture callbacks and newMainAdapterAction read it.
     */
    private lateinit var mainActionAdapter: MainActionAdapter
    private var musicNotificationServices: MusicNotificationListenerServices? = null


    @Inject
    lateinit var sharedPreferences: SharedPreferences


    companion object {
        /**
         * True between onResume and onPause, and also cleared in onDestroy; shared across all
         * instances through the companion.
         */
        var isActivityShowing = false
    }

    /**
     * Hooks any attached GesturePadFragment to this activity, so pad actions arrive through
     * newMainAdapterAction.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is GesturePadFragment) {
            fragment.callback = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive)

        // LocalOpenCV gets this activity both as its context and as its gesture listener, so
        // onGestureUp/Down/Left/Right are called back here.
        try {
            Log.d(TAG, "Try to load openCV")
            FirebaseCrashlytics.getInstance().log("$TAG : Try to load openCV")
            openCV = LocalOpenCV(this, this)
        } catch (e: Exception) {

        }

        // Keeps the display on for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        secondarySharedPreferences =
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)


        // Ads are created before the observers, because the showAdLiveData observer reads the
        // lateinit mInterstitialAd.
        initiateAds()
        subscriberObserver()
        initiateMedia(null)

        next_song_fab.setOnClickListener {
            viewModel.newStateEvent(DriveStateEvent.NextSong())
        }

        previous_song_fab.setOnClickListener {
            viewModel.newStateEvent(DriveStateEvent.PreviousSong())
        }

        // With no media controller yet, the button opens whatever app handles the music-app
        // category instead of sending PlayPause.
        play_fab.setOnClickListener {
            if (mediaController == null) {
                val intent = Intent()
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_APP_MUSIC)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            } else {
                viewModel.newStateEvent(DriveStateEvent.PlayPause())
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        isActivityShowing = false
    }


    override fun onGestureDown(sensor: CameraGestureSensor?, timestampNS: Long) {

        Log.d(TAG, "down wave")
        FirebaseCrashlytics.getInstance().log("$TAG : down wave")
        // The ad flag is checked before any action, so a wave made while or just after an
        // interstitial opens only clears the flag.
        if (isAdOpenedAd) {
            isAdOpenedAd = false
        } else {
            val waveDirection: WaveDirection = WaveDirection.RightWave("downWave")
            var isFirstTime = false
            // The first down wave clears the static flag and passes true; later waves pass the
            // flag's value, which is now false.
            if (FirstTimeChecker.isFirstTimeDown) {
                FirstTimeChecker.isFirstTimeDown = false
                isFirstTime = true
            } else {
                isFirstTime = FirstTimeChecker.isFirstTimeDown
            }
            // The adapter decides what the wave does, given the direction label and the first-time
            // flag.
            mainActionAdapter.initiateWaveAction(waveDirection, isFirstTime)
            purchaseViewModel.interactNumberIncreaseToShowAds()
        }
    }


    override fun onGestureLeft(sensor: CameraGestureSensor?, timestampNS: Long) {
        Log.d(TAG, "left wave")
        FirebaseCrashlytics.getInstance().log("$TAG : left wave")
        if (isAdOpenedAd) {
            isAdOpenedAd = false
        } else {
            val waveDirection: WaveDirection = WaveDirection.RightWave("leftWave")
            var isFirstTime = false
            if (FirstTimeChecker.isFirstTimeLeft) {
                FirstTimeChecker.isFirstTimeLeft = false
                isFirstTime = true
            } else {
                isFirstTime = FirstTimeChecker.isFirstTimeLeft
            }
            mainActionAdapter.initiateWaveAction(waveDirection, isFirstTime)
            purchaseViewModel.interactNumberIncreaseToShowAds()
        }
    }

    override fun onGestureRight(sensor: CameraGestureSensor?, timestampNS: Long) {
        Log.d(TAG, "right wave")
        FirebaseCrashlytics.getInstance().log("$TAG : right wave")
        if (isAdOpenedAd) {
            isAdOpenedAd = false
        } else {
            val waveDirection: WaveDirection = WaveDirection.RightWave("rightWave")
            // Unlike the other directions, the first-time answer comes from the FirstTimeChecker
            // instance rather than a static flag.
            val isFirstTime = helper.isFirstTimeRight()
            mainActionAdapter.initiateWaveAction(waveDirection, isFirstTime)
            purchaseViewModel.interactNumberIncreaseToShowAds()
        }
    }

    override fun onGestureUp(sensor: CameraGestureSensor?, timestampNS: Long) {
        Log.d(TAG, "up wave")
        FirebaseCrashlytics.getInstance().log("$TAG : up wave")
        if (isAdOpenedAd) {
            isAdOpenedAd = false
        } else {
            val waveDirection: WaveDirection = WaveDirection.RightWave("upWave")
            var isFirstTime = false
            if (FirstTimeChecker.isFirstTimeUp) {
                FirstTimeChecker.isFirstTimeUp = false
                isFirstTime = true
            } else {
                isFirstTime = FirstTimeChecker.isFirstTimeUp
            }
            mainActionAdapter.initiateWaveAction(waveDirection, isFirstTime)
            purchaseViewModel.interactNumberIncreaseToShowAds()
        }
    }


    /**
     * music service zone
     */

    private fun getBitmapMetdata(albumArt: Bitmap?) {
        // Null art skips Palette and resets the view and colours to defaults. Otherwise the image
        // view is shown and colours are taken from the art.
        if (albumArt != null) {
            val iv = findViewById<ImageView>(R.id.playing_song_imgaView)
            iv.visibility = View.VISIBLE
            val builder = Palette.Builder(albumArt)

            // Palette runs off the main thread; updateColor runs from the listener once the
            // palette exists, and is skipped if it is null.
            val task: AsyncTask<Bitmap, Void, Palette>? = builder.generate { palette ->
                if (palette != null) {
                    updateColor(palette, albumArt)
                }
            }
            // A started task means colours will come later, so the defaults must not overwrite
            // them; only a null task falls through to the reset.
            if (task != null) {
                return
            }
        }
        returnPlayingViewToDefault()
    }

    /**
     * Runs on every (re)bind. It reads the service's current active controller and rebuilds the
     * adapter, so a controller change reaches the gestures and view model.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast throws if the binder is not the service's RCBinder type.
            val rcBinder = binder as MusicNotificationListenerServices.RCBinder
            musicNotificationServices = rcBinder.getService()
            if (!isFirstInitiateSessionListener) {
                isFirstInitiateSessionListener = true
                musicNotificationServices?.addSessionStateChangeListener()

            }
            mediaController = musicNotificationServices?.getActiveMediaController()
            Log.d(TAG, "onServiceConnected: " + mediaController?.packageName)
            initiateMedia(mediaController)
        }

        // Nothing is cleared on disconnect, so the last adapter and controller stay in use until
        // the next connection.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }


    /**
     * view zone
     */
    private fun initiateAds() {
        // One interstitial is loaded up front and reloaded after each close, so one is usually
        // ready when showAdLiveData fires.
        mInterstitialAd = InterstitialAd(this)

        // set the ad unit ID
        mInterstitialAd.adUnitId = getString(R.string.dirve_mode_interstitial_ad_id)
        val adRequest = AdRequest.Builder().build()

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest)

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdOpened() {
                isAdOpenedAd = true
            }

            // Loading the next ad here keeps one ready for the next signal; the gesture-swallow
            // flag is also reset so a gesture is not lost after the ad closes.
            override fun onAdClosed() {
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd.loadAd(adRequest)
                isAdOpenedAd = false
            }
        }
    }

    /**
     * Each call replaces the adapter, and the view model gets the same instance the gesture
     * handlers use.
     */
    private fun initiateMedia(mediaController: MediaController?) {
        mainActionAdapter = MainActionAdapter(this, mediaController)
        viewModel.initiateMediaController(mainActionAdapter)
    }

    /**
     * Hides the art and restores the white and accent colours that updateColor may have changed.
     */
    private fun returnPlayingViewToDefault() {
        val iv = findViewById<ImageView>(R.id.playing_song_imgaView)
        iv.visibility = View.INVISIBLE
        returnTextAndFaBToDefault()
    }

    private fun returnTextAndFaBToDefault() {
        val defaultTextColor = ContextCompat.getColor(this, R.color.white)
        val defaultBackgroundColor = ContextCompat.getColor(this, R.color.colorAccent)

        play_fab.backgroundTintList = ColorStateList.valueOf(defaultBackgroundColor)
        next_song_fab.backgroundTintList = ColorStateList.valueOf(defaultBackgroundColor)
        previous_song_fab.backgroundTintList = ColorStateList.valueOf(defaultBackgroundColor)

        play_fab.imageTintList = ColorStateList.valueOf(defaultTextColor)
        next_song_fab.imageTintList = ColorStateList.valueOf(defaultTextColor)
        previous_song_fab.imageTintList = ColorStateList.valueOf(defaultTextColor)



        playing_songname_textView.setTextColor(defaultTextColor)
        playing_singername_textview.setTextColor(defaultTextColor)
    }


    /**
     * Observers are tied to this activity's lifecycle, so updates arrive only while it is at least
     * started.
     */
    private fun subscriberObserver() {
        viewModel.songMetdata.observe(this, Observer { metadata ->
            updateSongInfo(metadata)
        })

        viewModel.playbackState.observe(this, Observer { playbackState ->
            updatePlayButtonIcon(playbackState)
        })

        // The emitted value is ignored; if no ad has finished loading, the signal is dropped
        // rather than queued.
        purchaseViewModel.showAdLiveData.observe(this, Observer { aBoolean ->
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
        })
    }

    private fun updatePlayButtonIcon(playbackState: PlaybackState?) {
        // Playing and buffering show pause; paused, stopped and none show play. A null state or
        // any other state leaves the icon as it is.
        when (playbackState?.state) {
            PlaybackState.STATE_PLAYING -> {
                play_fab.setImageDrawable(getDrawable(R.drawable.ic_pause_white_48dp))
            }
            PlaybackState.STATE_BUFFERING -> {
                play_fab.setImageDrawable(getDrawable(R.drawable.ic_pause_white_48dp))
            }
            PlaybackState.STATE_PAUSED -> {
                play_fab.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_white_48dp))
            }
            PlaybackState.STATE_STOPPED -> {
                play_fab.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_white_48dp))
            }
            PlaybackState.STATE_NONE -> {
                play_fab.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_white_48dp))
            }
        }
    }

    /**
     * A null metadata object or a missing key falls back to the "no music" strings. Null art sends
     * the view back to its defaults through getBitmapMetdata.
     */
    private fun updateSongInfo(metadata: MediaMetadata?) {

        val songName = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE)
            ?: getString(R.string.no_music_is_running)
        val singerName = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
            ?: getString(R.string.no_music_is_running_sub)
        val albumArt = metadata?.description?.iconBitmap

        getBitmapMetdata(albumArt)
        playing_songname_textView.text = songName
        playing_singername_textview.text = singerName
    }

    /**
     * Uses the palette's dark muted colour, or dark vibrant, or white. It tints the controls,
     * blurs the art and uses the raw colour for icon tints.
     */
    fun updateColor(palette: Palette, bitmap: Bitmap) {
        var defaultBackgroundColor = ContextCompat.getColor(this, R.color.white)


        // Each getter returns its argument when the swatch is missing, so dark muted wins over
        // dark vibrant, which wins over white.
        defaultBackgroundColor = palette.getDarkVibrantColor(defaultBackgroundColor)
        defaultBackgroundColor = palette.getDarkMutedColor(defaultBackgroundColor)

        val color: Int = defaultBackgroundColor
        val alphaColor = Color.alpha(color)
        // Dividing by 0.15 brightens each channel, capped at 255: red 30 becomes 200, while 60
        // would be 400 and is clamped to 255.
        val red = Math.round(Color.red(color) / 0.15f)
        val green = Math.round(Color.green(color) / 0.15f)
        val blue = Math.round(Color.blue(color) / 0.15f)
        val color2: Int = Color.argb(alphaColor, Math.min(red, 255), Math.min(green, 255),
            Math.min(blue, 255))

        // 255 × 0.5 = 127.5, truncated to 127, so the layered colour is about half transparent.
        val alpha = (255f * 0.5f).toInt()
        val _backgroundColor = ColorUtils.setAlphaComponent(
            MaterialColors.layer(
                color,
                color2,
                0.4f
            ), alpha
        )

        val bottom = View(this)
        bottom.tag = "Blurry"
        val blurFactor = BlurFactor()

        blurFactor.radius = 12
        // Each channel is 40% of the background plus 60% of black. Black's alpha is 255, so alpha
        // 127 becomes 0.4×127 + 0.6×255 ≈ 203, while red 200 becomes 80.
        blurFactor.color = Color.argb(
            ((1 - 0.6f) * Color.alpha(_backgroundColor) + 0.6f * Color.alpha(
                Color.BLACK
            )).toInt(),
            ((1 - 0.6f) * Color.red(_backgroundColor) + 0.6f * Color.red(
                Color.BLACK
            )).toInt(),
            ((1 - 0.6f) * Color.green(_backgroundColor) + 0.6f * Color.green(
                Color.BLACK
            )).toInt(),
            ((1 - 0.6f) * Color.blue(_backgroundColor) + 0.6f * Color.blue(
                Color.BLACK
            )).toInt()
        )
        val iv = findViewById<AppCompatImageView>(R.id.playing_song_imgaView)
        // The blur output matches the album bitmap's own size.
        blurFactor.width = bitmap.width
        blurFactor.height = bitmap.height
        val blurVIewDrawable: Drawable =
            BitmapDrawable(resources, Blur.of(iv.context, bitmap, blurFactor))

        iv.setImageDrawable(blurVIewDrawable)

        // The brightened colour fills the buttons and the text, while the darker source colour
        // tints the icons below, so icons stay readable against the buttons.
        play_fab.backgroundTintList = ColorStateList.valueOf(color2)
        next_song_fab.backgroundTintList = ColorStateList.valueOf(color2)
        previous_song_fab.backgroundTintList = ColorStateList.valueOf(color2)

        playing_songname_textView.setTextColor(color2)
        playing_singername_textview.setTextColor(color2)

        // If the icon tinting throws KotlinNullPointerException, all buttons and text go back to
        // the default colours.
        try {

            color.let {
                play_fab.imageTintList = ColorStateList.valueOf(it)
                next_song_fab.imageTintList = ColorStateList.valueOf(it)
                previous_song_fab.imageTintList = ColorStateList.valueOf(it)
            }


        } catch (e: KotlinNullPointerException) {
            returnTextAndFaBToDefault()
        }
    }


    /**
     * Maps a gesture-pad action string to a call on the current adapter; strings with no matching
     * branch do nothing.
     */
    override fun newMainAdapterAction(actionValue: String) {
        val adapter = mainActionAdapter
        Log.d(adapter.TAG, "setAction: $actionValue")
        // Volume changes pass flag 0, so the stream steps up or down without showing the system
        // volume panel.
        when (actionValue) {
            "volumeUp" -> adapter.volumeController.audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0)
            "volumeDown" -> adapter.volumeController.audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0)
            "accept", "silent", "acceptSpeaker", "decline" -> adapter.callController.getCallAction(actionValue)
            "openApp" -> {
                val context = adapter.context
                // A null launch intent, meaning nothing launchable was found, is ignored.
                val launchIntent = context.packageManager.getLaunchIntentForPackage(actionValue)
                if (launchIntent != null) {
                    context.startActivity(launchIntent)
                }
            }
            "previous" -> adapter.musicController.previousSong()
            "next" -> adapter.musicController.nextSong()
            "play" -> adapter.musicController.playPauseSong()
        }
    }

    /**
     * The floating service is stopped while this screen is visible, and the listener service is
     * bound so a controller can be obtained.
     */
    override fun onResume() {
        super.onResume()
        isActivityShowing = true
        stopService(Intent(this, FloatingStandOut::class.java))

        val serviceIntent =
            Intent(this, MusicNotificationListenerServices::class.java)
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

        // Each MediaControllerObject emission forces an unbind and rebind, so onServiceConnected
        // runs again and picks up the service's new active controller.
        MediaControllerObject.observe(this, Observer { mediaController ->

            try {
                // Unbinding throws IllegalArgumentException when nothing is bound; that case is
                // logged and the rebind goes ahead.
                unbindService(serviceConnection)
            } catch (e: IllegalArgumentException) {
                Log.d(TAG, "IllegalArgumentException: Service not registered")
            }
            val intent =
                Intent(this, MusicNotificationListenerServices::class.java)
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)


        })


    }

    override fun onPause() {
        super.onPause()
        isActivityShowing = false
        // Matches the bind and the observer made in onResume; both are dropped whenever the
        // activity leaves the foreground.
        unbindService(serviceConnection)
        MediaControllerObject.removeObservers(this)
    }


}
