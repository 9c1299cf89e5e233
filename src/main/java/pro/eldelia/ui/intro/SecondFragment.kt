/*
 * Shows the intro's permission page, with three groups (camera, phone and notification access).
 * Each group's icon and title turn green once granted, and success cards appear with a circular
 * reveal. The buttons only open system settings screens, so onResume re-checks every permission
 * when the user returns and updates the flags, tints and cards. The combined camera-and-phone card
 * needs both booleans true. The once-only reveal state lives in IntroActivity's companion flags,
 * so it outlives this fragment if the pager recreates it.
 */
package pro.eldelia.ui.intro

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import net.fenmenia.startask.permissions.Permission
import net.fenmenia.startask.permissions.model.PermissionCheckResult
import net.fenmenia.startask.permissions.model.PermissionRequestResult
import pro.eldelia.R
import pro.eldelia.api_adapter.goToNotificationSetting
import pro.eldelia.api_adapter.isNotificationServiceRunning
import kotlin.math.hypot

class SecondFragment : Fragment() {
    val CAMERA_PERMISSION_CODE = 1
    val PHONE_PERMISSION_CODE = 2
    /**
     * Set from permission checks and request results; checkCameraAndPhone reveals the combined
     * card only when both are true.
     */
    var isCameraGranted: Boolean = false
    var isPhoneGranted: Boolean = false
    private val cameraPermission by lazy {
        Permission.Builder(Manifest.permission.CAMERA)
                .setRequestCode(CAMERA_PERMISSION_CODE)
                .build()
    }
    private val phonePermission by lazy {
        // ANSWER_PHONE_CALLS exists only from API 26 (O), so older devices request just the other
        // two phone permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Permission.Builder(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_STATE)
                    .setRequestCode(PHONE_PERMISSION_CODE)
                    .build()
        else
            Permission.Builder(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE)
                    .setRequestCode(PHONE_PERMISSION_CODE)
                    .build()
    }
    lateinit var parent: View
    lateinit var cameraPhoneCardview: MaterialCardView
    lateinit var notificationCardview: MaterialCardView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        parent = inflater.inflate(R.layout.fragment_second, container, false)
        cameraPhoneCardview = parent.findViewById(R.id.camera_phone_success)
        notificationCardview = parent.findViewById(R.id.notification_permission_success_cardView)
        // Hands off to a settings screen through goToNotificationSetting; the outcome is read back
        // in onResume.
        parent.findViewById<MaterialButton>(R.id.notification_permission_button).setOnClickListener {
            goToNotificationSetting(requireActivity())
        }
        // Opens this app's system details page, addressed by a package: URI, where the user can
        // grant camera and phone permissions; onResume reflects any change on return.
        parent.findViewById<MaterialButton>(R.id.main_permission_button).setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        return parent
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes the same request code and grant results to both permission objects and handles the
     * phone verdict before the camera one.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val phoneResult = phonePermission.onRequestPermissionsResult(this, requestCode, grantResults)
        if (phoneResult == PermissionRequestResult.Success) {
            checkCameraAndPhone()
            isPhoneGranted = true
        }
        if (phoneResult == PermissionRequestResult.ShouldShowRationale) {
            isPhoneGranted = false
            premissionNotSuccess()
        }

        val cameraResult = cameraPermission.onRequestPermissionsResult(this, requestCode, grantResults)
        if (cameraResult == PermissionRequestResult.Success) {
            checkCameraAndPhone()
            isCameraGranted = true
            premissionNotSuccess()
        }

        if (cameraResult == PermissionRequestResult.ShouldShowRationale) {
            isCameraGranted = false
            premissionNotSuccess()
        }
    }

    /**
     * Runs on first display and on each return from a settings screen, so it re-derives every
     * flag, tint and card from the current permission state rather than from earlier results.
     */
    override fun onResume() {
        super.onResume()
        val cameraResult = cameraPermission.check(this)
        if (cameraResult == PermissionCheckResult.Success) {
            isCameraGranted = true
            parent.findViewById<ImageView>(R.id.camera_permission_imageView).changeColor(true)
            parent.findViewById<TextView>(R.id.camera_per_title).changeColor(true)
            checkCameraAndPhone()
        }
        if (cameraResult == PermissionCheckResult.ShouldShowRationale) {
            isCameraGranted = false
            parent.findViewById<ImageView>(R.id.camera_permission_imageView).changeColor(false)
            parent.findViewById<TextView>(R.id.camera_per_title).changeColor(false)
            premissionNotSuccess()
        }
        val phoneResult = phonePermission.check(this)
        if (phoneResult == PermissionCheckResult.Success) {
            isPhoneGranted = true
            parent.findViewById<ImageView>(R.id.phone_permission_imageView).changeColor(true)
            parent.findViewById<TextView>(R.id.phone_per_title).changeColor(true)
            checkCameraAndPhone()
        }
        if (phoneResult == PermissionCheckResult.ShouldShowRationale) {
            isPhoneGranted = false
            premissionNotSuccess()
            parent.findViewById<ImageView>(R.id.phone_permission_imageView).changeColor(false)
            parent.findViewById<TextView>(R.id.phone_per_title).changeColor(false)
        }

        // Notification access is read through isNotificationServiceRunning, not through the
        // permission library.
        if (isNotificationServiceRunning(requireActivity())) {
            parent.findViewById<ImageView>(R.id.notification_permission_imageView).changeColor(true)
            parent.findViewById<TextView>(R.id.notification_permission_title).changeColor(true)
            createCircleRvealSuccess(notificationCardview)

        } else {
            parent.findViewById<ImageView>(R.id.notification_permission_imageView).changeColor(false)
            parent.findViewById<TextView>(R.id.notification_permission_title).changeColor(false)
        }
    }

    /**
     * With only one of the two flags true this does nothing, so the combined card waits for the
     * second grant.
     */
    fun checkCameraAndPhone() {
        if (isCameraGranted && isPhoneGranted) {
            createCircleRvealSuccess(cameraPhoneCardview)
            Log.d("Fourth", "Both is true")
        }
    }

    /**
     * Reveals a success card once per IntroActivity lifetime: the first call for a card clears its
     * companion flag and later calls return early. A view that is neither card skips the flag
     * checks.
     */
    fun createCircleRvealSuccess(v: MaterialCardView) {
        if (v == cameraPhoneCardview && !IntroActivity.isFirstTimeCameraPhoneSuccess) return
        else if (v == cameraPhoneCardview) IntroActivity.isFirstTimeCameraPhoneSuccess = false
        else if (v == notificationCardview && !IntroActivity.isFirstTimeNotificationSuccess) return
        else if (v == notificationCardview) IntroActivity.isFirstTimeNotificationSuccess = false
        // The reveal grows from the card centre; for a 200×100 card, cx = 100 and cy = 50, so
        // finalRadius = hypot(100, 50) ≈ 111.8, which just reaches the corners.
        val cx = v.width / 2
        val cy = v.height / 2


        val finalRadius: Float = hypot(cx.toDouble(), cy.toDouble()).toFloat()
        // If creating or starting the animator throws IllegalStateException, the card is still
        // made visible without animation.
        try {
            val anim: Animator =
                    ViewAnimationUtils.createCircularReveal(v, cx, cy, 0f, finalRadius)

            v.visibility = View.VISIBLE
            anim.start()
        } catch (e: IllegalStateException) {
            v.visibility = View.VISIBLE
        }
    }

    /**
     * Hides only the combined camera-and-phone card; the notification card is left as it is.
     */
    fun premissionNotSuccess() {
        parent.findViewById<View>(R.id.camera_phone_success).visibility = View.GONE
    }

    /**
     * Only a true argument applies the green tint; false leaves the current colour unchanged, as
     * does the TextView version below.
     */
    fun ImageView.changeColor(isSuccess: Boolean) {
        if (isSuccess) setColorFilter(ContextCompat.getColor(requireContext(), R.color.green_success), android.graphics.PorterDuff.Mode.SRC_IN)
    }

    fun TextView.changeColor(isSuccess: Boolean) {
        if (isSuccess) setTextColor(ContextCompat.getColor(requireContext(), R.color.green_success))
    }
}
