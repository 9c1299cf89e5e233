/*
 * Turns taps and swipes on a gesture pad into actions read from preferences, and uses continuous
 * horizontal swipes to set the music volume. Each gesture callback resolves two keys: one from the
 * default preferences, which selects what the gesture does, and one from the private file, which
 * holds a package name. startActionFromGesture either launches that package or, depending on the
 * current audio mode, sends a stored action string to callback. onCreateView must run before
 * onViewCreated, since the listeners and checkIfPro rely on the preferences, view model and audio
 * objects set up there. Pro status swaps the pad for an adaptive banner.
 */
package pro.eldelia.ui.main.drive

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import android.preference.PreferenceManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.mivozo.verticalslider.VerticalSlider

import dagger.hilt.android.AndroidEntryPoint

import pro.eldelia.R
import pro.eldelia.api_adapter.CallController
import pro.eldelia.ui.PurchaseViewModel

@AndroidEntryPoint
class GesturePadFragment : Hilt_GesturePadFragment(), GestureLayout.OnSwipeListener,
    GestureLayout.OnSingleTapListener, GestureLayout.OnDoubleTapListener {

    val TAG = "GesturePad"




    /**
     * Holds the inflated root, so it refers to the same view as requireView() once onCreateView
     * has returned.
     */
    lateinit var parentView: View
    lateinit var settingSharedPreference: SharedPreferences
    lateinit var mainSharedPreferences: SharedPreferences
    /**
     * Gestures that do not open an app read this lateinit field, so it must be assigned before
     * such a gesture arrives or the access throws.
     */
    lateinit var callback: OnNewActionListener
    lateinit var adView: AdView
    /**
     * Reset for each new banner and set by the first layout pass, so the banner is configured and
     * loaded only once.
     */
    var initialLayoutComplete = false
    lateinit var purchaseViewModel: PurchaseViewModel
    lateinit var audioManager: AudioManager
    lateinit var callController: CallController
    /**
     * Music volume captured on ACTION_DOWN; each move sets the volume relative to this baseline
     * rather than to the previous move.
     */
    var initialVolume = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_gesture_pad, container, false)
        // Default preferences hold, for each gesture key, the kind of action to perform, and the
        // continuous-swipe and pro flags.
        settingSharedPreference =
            PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Scoped to the activity, so the same PurchaseViewModel instance is shared with anything
        // else that asks the activity for it.
        purchaseViewModel =
            ViewModelProvider(requireActivity()).get(PurchaseViewModel::class.java)
        audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        Log.d(TAG, "onCreateView: $purchaseViewModel")
        // Private preference file that maps each shortcut key to the package name used by
        // "openApp" gestures.
        mainSharedPreferences = requireContext().getSharedPreferences(
            getString(R.string.preference_file_key), Context.MODE_PRIVATE
        )
        callController = CallController(requireContext())
        return parentView
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // adView is only assigned on the non-pro path, so a pro user's view has no banner to
        // destroy.
        if (::adView.isInitialized) adView.destroy()
    }

    override fun onSingleTap(touchedX: Float, touchedY: Float) {
        val gesturePreference = getString(R.string.single_tap_key)
        val actionPreference = getAppFromPreferenceResources(R.string.shortcut_single_tap_key)

        startActionFromGesture(gesturePreference, actionPreference)


    }

    /**
     * Returns the package name stored under the resolved key, or "not" when nothing is stored;
     * getLaunchIntentForPackage then finds no intent for "not", so nothing launches.
     */
    fun getAppFromPreferenceResources(shortcut_key: Int): String {
        val preference = getString(shortcut_key)
        return mainSharedPreferences.getString(preference, "not")!!
    }

    override fun onDoubleTap(touchedX: Float, touchedY: Float) {
        val gesturePreference = getString(R.string.double_tap_key)
        val actionPreference = getAppFromPreferenceResources(R.string.shortcut_double_tap_key)

        startActionFromGesture(gesturePreference, actionPreference)

    }

    override fun onSwipeTop() {
        val gesturePreference = getString(R.string.swipe_up_key)
        val actionPreference = getAppFromPreferenceResources(R.string.shortcut_swipe_up_key)

        startActionFromGesture(gesturePreference, actionPreference)
    }

    override fun onSwipeBottom() {
        val gesturePreference = getString(R.string.swipe_down_key)
        val actionPreference = getAppFromPreferenceResources(R.string.shortcut_swipe_down_key)

        startActionFromGesture(gesturePreference, actionPreference)
    }

    override fun onSwipeLeft() {
        val gesturePreference = getString(R.string.swipe_left_key)
        val actionPreference = getAppFromPreferenceResources(R.string.shortcut_swipe_left_key)

        startActionFromGesture(gesturePreference, actionPreference)

    }

    override fun onSwipeRight() {
        Log.d(TAG, "onSwipeRight: ")
        val gesturePreference = getString(R.string.swipe_right_key)
        val actionPreference = getAppFromPreferenceResources(R.string.shortcut_swipe_right_key)

        startActionFromGesture(gesturePreference, actionPreference)

    }


    //    the main action
    fun startActionFromGesture(gesturePreference: String, action: String) {

        // The gesture's setting value "openApp" means the action argument is a package name; any
        // other value is treated as an action string for the host.
        if (settingSharedPreference.getString(gesturePreference, "not") == "openApp") {
            Log.d(TAG, "Action is from gesture : $action")
            val intent =
                requireContext().packageManager.getLaunchIntentForPackage(action)
            // A null intent, meaning no launchable activity for that package, is ignored silently.
            if (intent != null) {
                requireContext().startActivity(intent)
            }
        } else {
            // Uses the AudioManager held by callController rather than the fragment's own, and any
            // mode not listed below does nothing.
            val audioModeAtTheMoment = callController.audioManager.mode
            when (audioModeAtTheMoment) {
                AudioManager.MODE_NORMAL -> {
                    // In normal mode the gesture's own setting value is forwarded as it is,
                    // including the "not" fallback when the gesture was never configured.
                    settingSharedPreference.getString(gesturePreference, "not")?.let {
                        callback.newMainAdapterAction(
                            it
                        )
                    }

                }
                // During a call the lookup key gets a "call_" prefix, so a gesture key "x" reads
                // the setting "call_x"; a separate action can therefore be stored for calls.
                AudioManager.MODE_IN_CALL -> {
                    val preferenceKey = "call_$gesturePreference"
                    val callGestureAction = settingSharedPreference.getString(preferenceKey, "not")

                    if (callGestureAction != null) {
                        callback.newMainAdapterAction(callGestureAction)
                    }
                }
                // While ringing, the same "call_" key is used as in a call, so both modes share
                // one action per gesture.
                AudioManager.MODE_RINGTONE -> {
                    val preferenceKey = "call_$gesturePreference"
                    val callGestureAction = settingSharedPreference.getString(preferenceKey, "not")

                    if (callGestureAction != null) {
                        callback.newMainAdapterAction(callGestureAction)
                    }
                }

                // In communication mode no action is forwarded and only the toast is shown.
                AudioManager.MODE_IN_COMMUNICATION -> {
                    Toast.makeText(context, "Can't play music", Toast.LENGTH_SHORT)
                        .show()


                }
            }
        }
    }

    fun checkIfPro(value: Boolean) {
        // For pro users the ad area is hidden and the gesture pad is shown. Otherwise the pad is
        // hidden, the ad area is shown, and a banner is built in the container once per view.
        if (value) {
            parentView.findViewById<View>(R.id.gesture_ad_include)
                .visibility = View.GONE
            requireView().findViewById<GestureLayout>(R.id.gesture_detector).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<GestureLayout>(R.id.gesture_detector).visibility =
                View.GONE
            parentView.findViewById<View>(R.id.gesture_ad_include).visibility = View.VISIBLE
            // An existing child means a banner was already added to this view, so a repeated
            // non-pro update does not add a second one.
            if (requireView().findViewById<FrameLayout>(R.id.ad_view_container).childCount > 0) return

            // Replaces the adView reference; onDestroyView destroys whichever banner was assigned
            // last.
            adView = AdView(this.requireActivity()) // Initiate a generic adView
            initialLayoutComplete = false

            requireView().findViewById<FrameLayout>(R.id.ad_view_container).addView(
                adView
            )
            requireView().findViewById<FrameLayout>(R.id.ad_view_container).viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself on its first layout pass, and this flag
                        // makes the ad unit, size and request of each banner get set up and
                        // loaded only once.
                        requireView().findViewById<FrameLayout>(R.id.ad_view_container)
                            .viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true

                            adView.adUnitId =
                                getString(R.string.bottom_gesture_ad_id)
                            // Anchored adaptive banner as wide as the container, or the screen if not measured yet
                            val displayMetrics = DisplayMetrics()
                            // Fills displayMetrics with the screen density and width used as the
                            // fallback below.
                            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
                            val density = displayMetrics.density
                            var adWidthPixels =
                                requireView().findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
                            if (adWidthPixels == 0f) {
                                adWidthPixels = displayMetrics.widthPixels.toFloat()
                            }
                            // Converts pixels to dp, as the adaptive size API expects: a 1080 px
                            // container at density 2.75 gives 392 dp, because the fraction is
                            // truncated.
                            val adWidth = (adWidthPixels / density).toInt()
                            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(

                                requireContext(),
                                adWidth
                            )
                            adView.adSize = adSize


                            val adRequest: AdRequest = AdRequest.Builder().build()

                            adView.loadAd(adRequest)
                        }
                    }
                })
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed and
        // re-registers for each new view.
        purchaseViewModel._isProLiveData.observe(viewLifecycleOwner, {
            checkIfPro(it)
        })
        // Applies the stored "pro" flag right away; the LiveData observer may apply a value again,
        // and the child-count check keeps the repeat from adding a banner.
        checkIfPro(
            requireContext().getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(
                    requireContext()
                ), Context.MODE_PRIVATE
            ).getBoolean("pro", false)
        )


        //general settings
        requireView().findViewById<GestureLayout>(R.id.gesture_detector).setGestureLayoutTypeIsContinous(
            settingSharedPreference.getBoolean(
                getString(R.string.continuous_swipe_volume_key), false
            )
        )


        // The purchase button sits inside the ad area, so it is visible only on the non-pro path.
        parentView.findViewById<MaterialButton>(R.id.gesture_purchase_materialButton)
            .setOnClickListener {
                purchaseViewModel.launchGooglePurchase(requireActivity())
            }

        // The fragment itself implements the swipe, tap and double-tap interfaces, so the gesture
        // layout calls back into the methods above.
        requireView().findViewById<GestureLayout>(R.id.gesture_detector).setOnSwipeListener(this)
        requireView().findViewById<GestureLayout>(R.id.gesture_detector)
            .setOnSingleTapListener(this)

        requireView().findViewById<GestureLayout>(R.id.gesture_detector)
            .setOnDoubleTapListener(this)




        requireView().findViewById<VerticalSlider>(R.id.verticalSlider).setOnProgressChangeListener(
            object : VerticalSlider.OnSliderProgressChangeListener {

                override fun onChanged(oldValue: Int, newValue: Int) {
                }
            }
        )
    }


    /**
     * Implemented by the host to receive the action strings read from preferences for gestures
     * that do not open an app.
     */
    interface OnNewActionListener {
        fun newMainAdapterAction(action: String)

    }

    /**
     * DOWN records the baseline, MOVE sets an absolute volume of baseline plus delta, and UP hides
     * the slider. For example, a baseline of 5 with deltaX 3 requests volume 8.
     */
    override fun onContinuousSwipeRight(motionEvent: MotionEvent, deltaX: Int) {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.d(TAG, "onContinuousSwipeRight: ${getCurrentVolume()}")
                initialVolume = getCurrentVolume()
            }
            MotionEvent.ACTION_UP -> {

                requireView().findViewById<VerticalSlider>(R.id.verticalSlider).visibility =
                    View.INVISIBLE
            }
            MotionEvent.ACTION_MOVE -> {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    initialVolume + deltaX,
                    0
                )
                // The slider shows the volume read back after the set call, not the requested
                // value.
                requireView().findViewById<VerticalSlider>(R.id.verticalSlider)
                    .setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                requireView().findViewById<VerticalSlider>(R.id.verticalSlider).visibility =
                    View.VISIBLE

            }
        }
    }

    /**
     * Mirrors the right swipe with the delta subtracted, so a baseline of 5 with deltaX 3 requests
     * volume 2.
     */
    override fun onContinuousSwipeLeft(motionEvent: MotionEvent, deltaX: Int) {

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                initialVolume = getCurrentVolume()
            }
            MotionEvent.ACTION_UP -> {
                Log.d(TAG, "onContinuousSwipeLeft: Up")
                requireView().findViewById<VerticalSlider>(R.id.verticalSlider).visibility =
                    View.INVISIBLE
            }
            MotionEvent.ACTION_MOVE -> {
                //Show seek bar

                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    initialVolume - deltaX,
                    0
                )
                requireView().findViewById<VerticalSlider>(R.id.verticalSlider)
                    .setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))

                requireView().findViewById<VerticalSlider>(R.id.verticalSlider).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Reads the music stream volume, the same stream both continuous swipes change.
     */
    fun getCurrentVolume(): Int {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    }
}
