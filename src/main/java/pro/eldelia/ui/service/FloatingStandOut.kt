package pro.eldelia.ui.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

import pro.eldelia.R
import pro.eldelia.api_adapter.MainActionAdapter
import pro.eldelia.ui.PurchaseViewModel
import pro.eldelia.ui.main.DriveViewModel
import pro.eldelia.ui.main.drive.WaveDirection
import pro.eldelia.ui.main.drive.state.DriveStateEvent
import pro.eldelia.utils.FirstTimeChecker
import pro.eldelia.utils.MediaControllerObject

import obretia.sensors.CameraGestureSensor
import obretia.utilities.LocalOpenCV

import wei.mark.standout.StandOutWindow
import wei.mark.standout.constants.StandOutFlags
import wei.mark.standout.ui.Window

@AndroidEntryPoint
class FloatingStandOut() : Hilt_FloatingStandOut(), CameraGestureSensor.Listener {

    companion object {
        private const val ACTION_CALL = "Floating.standout.ACTION_CALL"
        var isRuning = false
    }

    val TAG = "Standout service"
    var helper = FirstTimeChecker()
    private var musicNotificationServices: MusicNotificationListenerServices? = null
    //initialize the ads
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var viewModel: DriveViewModel
    lateinit var purchaseViewModel: PurchaseViewModel
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    //initialize the main action adapter
    private lateinit var mainActionAdapter : MainActionAdapter
    private lateinit var playbutton: FloatingActionButton
    private lateinit var parentView: View
    //open cv class
    private lateinit var openCV: LocalOpenCV
    // those variables are for the hiding functionality
    private var touchForFirstTime = false
    private lateinit var mFadeOut: Animation
    private lateinit var mFadeIn: Animation
    private var screenWidth = 0
    private var screenHeight = 0
    private var firstTimeForMistake = 0

    // bind the service from music notification
    private fun bindNotificationService(){
        val serviceIntent = Intent(this,MusicNotificationListenerServices::class.java)
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }
    //intialize the ads
    private fun initiateAds() {
        // Users with the "pro" preference set get no interstitial, and mInterstitialAd is never
        // created for them.
        if (!sharedPreferences.getBoolean("pro",false)){
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd.adUnitId = getString(R.string.floating_interstitial_ad_id)
            mInterstitialAd.loadAd(AdRequest.Builder().build())
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // A new ad is loaded after each close, so the next request can be shown.
                    mInterstitialAd.loadAd(AdRequest.Builder().build());

                }
            }
        }
    }
    //initiate the media
    private fun initiateMedia(session : MediaController?){
        mainActionAdapter = MainActionAdapter(this,session)
        viewModel.initiateMediaController(mainActionAdapter)
    }
    //service connection for listen to the service
    private val serviceConnection: ServiceConnection = object : ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The binder must be an RCBinder, or the cast throws ClassCastException.
            val binder = service as MusicNotificationListenerServices.RCBinder
            musicNotificationServices = binder.getService()
            musicNotificationServices?.addSessionStateChangeListener()
            // The active controller may be null, and initiateMedia accepts that. This replaces the
            // adapter built in onCreate.
            initiateMedia(musicNotificationServices?.getActiveMediaController())
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // No further rebinds follow once the listener service disconnects.
            MediaControllerObject.removeObserver(mediaObserver)
        }

    }
    //media observer that listen to the current active media controller
    private var mediaObserver= Observer<MediaController> {
            // On every change of the active controller, the service is unbound and bound again.
            // The new connection runs onServiceConnected, which rebuilds the adapter from the
            // current controller.
            mediaController ->
        unbindService(serviceConnection)
        bindNotificationService()
    }
    //observe on media controller play state
    private var playStateObserver= Observer<PlaybackState> {
            playbackState ->
        updatePlayButtonIcon(playbackState)
    }
    //show the interstitial ad when it is requested and loaded
    private var adsObserver= Observer<Boolean> {
            showAd ->
        if (mInterstitialAd.isLoaded) mInterstitialAd.show()
    }
    //subscribe the observers to listen to them
    private fun subscriberObserver(){
        //subscriber to view model
        viewModel._songMetdata.observeForever(Observer<MediaMetadata> { })
        viewModel._playbackState.observeForever(playStateObserver)
        //observe for ad
        purchaseViewModel._showAdLiveData.observeForever(adsObserver)
    }
    //update the play button when the play state changed
    private fun updatePlayButtonIcon(state: PlaybackState?){
        // A null state and other states, such as buffering, leave the icon unchanged.
        when (state?.state){
            PlaybackState.STATE_PLAYING ->  playbutton.setImageDrawable(getDrawable(R.drawable.ic_pause_white_48dp))
            PlaybackState.STATE_PAUSED -> playbutton.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_white_48dp))
            PlaybackState.STATE_STOPPED -> playbutton.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_white_48dp))
            PlaybackState.STATE_NONE -> playbutton.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_white_48dp))
        }
    }

    override fun createAndAttachView(id: Int, frame: FrameLayout?) {
        // inflate the floating layout into the window frame
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        parentView = inflater.inflate(R.layout.floating_stand_out, frame, true)
        // initiate the button
        playbutton = parentView.findViewById(R.id.standout_play_fab)
        parentView.findViewById<FloatingActionButton>(R.id.standout_next_fab).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Log.d(TAG,"next song pressed")
                FirebaseCrashlytics.getInstance().log("$TAG : next song pressed")
                viewModel.newStateEvent(DriveStateEvent.NextSong())
            }

        })
        parentView.findViewById<FloatingActionButton>(R.id.standout_previous_fab).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Log.d(TAG,"previous song pressed")
                FirebaseCrashlytics.getInstance().log("$TAG : previous song pressed")
                viewModel.newStateEvent(DriveStateEvent.PreviousSong())
            }

        })
        //set onclick listener on play button
        playbutton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
               viewModel.newStateEvent(DriveStateEvent.PlayPause())
            }

        })
        //set on click listener on the exit one
        parentView.findViewById<AppCompatImageButton>(R.id.close_imagebutton_standout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Stopping the service removes the window. onClose runs the observer cleanup.
                stopSelf()
            }
        })

        // loading opencv may fail when the camera cannot be reached
        try {
            Log.d(TAG,"try to load opencv")
            FirebaseCrashlytics.getInstance().log("$TAG : try to load opencv")
            val layout : RelativeLayout = parentView.findViewById(R.id.main_standout_relative)
            //initiate the opencv
            openCV = LocalOpenCV(this, layout, this)

        }catch (e: RuntimeException){
            Log.d(TAG,"try to load opencv")
            FirebaseCrashlytics.getInstance().log("$TAG : try to load opencv")
            Toast.makeText(this,getString(R.string.cannot_connect_to_camera),Toast.LENGTH_SHORT).show()
            // change the app title
            parentView.findViewById<TextView>(R.id.stand_out_title).text = getString(R.string.cannot_connect_to_camera)
        }

    }


    override fun getAppName(): String {
        return getString(R.string.app_name)
    }

    override  fun getAppIcon(): Int {
        return R.drawable.logo_rounded
    }

    override fun getFlags(id: Int): Int {
        // movable body, limited to the screen edges, never takes focus
        return super.getFlags(id) or StandOutFlags.FLAG_BODY_MOVE_ENABLE or StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE or StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
    }

    override fun getPersistentNotificationMessage(id: Int): String {
        return "Click to close Motion Sense"
    }

    /**
     * Tapping the persistent notification closes this window.
     */
    override fun getPersistentNotificationIntent(id: Int): Intent? {
        return StandOutWindow.getCloseIntent(this, FloatingStandOut::class.java, id)
    }

    override fun getParams(id: Int, window: Window): StandOutWindow.StandOutLayoutParams? {
        return StandOutWindow.StandOutLayoutParams(id, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, Integer.MIN_VALUE, Integer.MIN_VALUE)
    }

    override fun getThemeStyle(): Int {
        return R.style.AppTheme
    }

    /**
     * Observers added with observeForever and the listener service's binding are released here, so
     * they stop calling into this closed window.
     */
    override fun onClose(id: Int, window: Window): Boolean {
        stopSelf()
        purchaseViewModel._showAdLiveData.removeObserver(adsObserver)
        viewModel._playbackState.removeObserver(playStateObserver)
        MediaControllerObject.removeObserver(mediaObserver)
        unbindService(serviceConnection)
        return super.onClose(id, window)
    }

    override fun onCreate() {
        super.onCreate()
        // mark the service as running
        isRuning = true
        // create the view models
        viewModel= DriveViewModel(sharedPreferences)
        purchaseViewModel = PurchaseViewModel(this.application)
        // init the observers
        subscriberObserver()
        //init the adapter for the first time
        initiateMedia(null)
        // bind the notification listner
        bindNotificationService()
        //listen on for media session active
        MediaControllerObject.observeForever(mediaObserver)
        // init the ads
        initiateAds()
        //initiate the hidden function
        // Define and resolve fades in and fade out animation
        mFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)

        mFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        // Set 0.1 second duration to each animation
        mFadeOut.duration = 100L
        mFadeIn.duration = 100L
        val metrics =     DisplayMetrics()
        // The screen size is read once at creation, and the edge check uses these values from then
        // on.
        getmWindowManager().defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels
    }

    override fun onDestroy() {
        super.onDestroy()
        isRuning = false
    }

    override fun onGestureDown(detector: CameraGestureSensor?, timestamp: Long) {
        Log.d(TAG,"Down")
        // The first gesture in any direction after the service is created is dropped, and it does
        // not count towards ads. The flag is never reset, so only one gesture is ignored in the
        // service's lifetime, and the four directions share it.
        if(firstTimeForMistake==0){
            firstTimeForMistake=1
            return
        }
        // Every direction is sent as RightWave, and only its label string tells them apart. Each
        // call also takes helper.isFirstTimeRight().
        mainActionAdapter.initiateWaveAction(WaveDirection.RightWave("downWave"),helper.isFirstTimeRight())
        //increase the interaction action to check if show ads
        purchaseViewModel.interactNumberIncreaseToShowAds()
    }

    override fun onGestureLeft(detector: CameraGestureSensor?, timestamp: Long) {
        Log.d(TAG,"Left")
        if(firstTimeForMistake==0){
            firstTimeForMistake=1
            return
        }
        mainActionAdapter.initiateWaveAction(WaveDirection.RightWave("leftWave"),helper.isFirstTimeRight())
        //increase the interaction action to check if show ads
        purchaseViewModel.interactNumberIncreaseToShowAds()
    }

    override fun onGestureRight(detector: CameraGestureSensor?, timestamp: Long) {
        if(firstTimeForMistake==0){
            firstTimeForMistake=1
            return
        }
        mainActionAdapter.initiateWaveAction(WaveDirection.RightWave("rightWave"),helper.isFirstTimeRight())
        //increase the interaction action to check if show ads
        purchaseViewModel.interactNumberIncreaseToShowAds()
    }

    override fun onGestureUp(detector: CameraGestureSensor?, timestamp: Long) {
        Log.d(TAG,"Up")
        if(firstTimeForMistake==0){
            firstTimeForMistake=1
            return
        }
        mainActionAdapter.initiateWaveAction(WaveDirection.RightWave("upWave"),helper.isFirstTimeRight())
        //increase the interaction action to check if show ads
        purchaseViewModel.interactNumberIncreaseToShowAds()
    }

    override fun onTouchBody(
        id: Int,
        window: Window?,
        view: View?,
        event: MotionEvent?
    ): Boolean {
        //listen for the action move
        if (event!!.action== MotionEvent.ACTION_MOVE){
            val params = window!!.layoutParams as StandOutWindow.StandOutLayoutParams
            Log.d(TAG,"""x is ${params.x}""")
            Log.d(TAG,"""y is ${params.y}""")
            // check if the stand out is at the screen edge
            if(10 > params.x ||  screenWidth < params.x){
                // check if for this functions was used for the first time
                if (touchForFirstTime){
                    touchForFirstTime=false
                    // The listener is set again before each fade. When the fade ends, the controls
                    // are replaced by the small logo.
                    mFadeOut.setAnimationListener(object :Animation.AnimationListener{
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            // remove all the content and make the service as icon
                            val main = window.findViewById<ConstraintLayout>(R.id.standout_main_constraint)
                            main.visibility = View.GONE
                            val img = window.findViewById<ImageView>(R.id.stand_out_hidden_logo)
                            img.visibility = View.VISIBLE
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }

                    })
                    window.findViewById<ConstraintLayout>(R.id.standout_main_constraint).startAnimation(mFadeOut)
                }
            }else if (!touchForFirstTime){
                //make the drive view as main
                touchForFirstTime=true
                val main = window.findViewById<ConstraintLayout>(R.id.standout_main_constraint)
                main.visibility = View.VISIBLE
                val img = window.findViewById<ImageView>(R.id.stand_out_hidden_logo)
                img.visibility = View.GONE
            }

        }
        return false
    }


}
