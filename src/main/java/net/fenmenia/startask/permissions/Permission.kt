/*
 * Decides whether a set of Android runtime permissions can be used and, if not, whether to explain
 * them or ask for them. A Builder sets the request code, the permission names and two flags, and
 * build() returns a Permission. verifyPermissions (for an Activity) and check (for a Fragment)
 * return Success, ShouldShowRationale or Failure, and on Failure they can start the system request
 * themselves. The answer to that request arrives later through onRequestPermissionsResult, which
 * only handles the request code the object was built with.
 */
package net.fenmenia.startask.permissions

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.fenmenia.startask.permissions.model.PermissionCheckResult
import net.fenmenia.startask.permissions.model.PermissionRequestResult

internal class Permission(
    val requestCode: Int,
    val shouldShowRationale: Boolean,
    val shouldRequestAutomatically: Boolean,
    val permissions: Array<String>
) {
    /**
     * Rationale and automatic requests are on unless the caller turns them off.
     */
    class Builder(vararg permissions: String) {
        /**
         * Stays 0 when no code is set; onRequestPermissionsResult compares incoming codes against
         * this value.
         */
        private var requestCode = 0
        private var shouldShowRationale = true
        private var shouldRequestAutomatically = true
        private var permissions: Array<String> = arrayOf(*permissions)

        fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }
        /**
         * Alias of setRequestCode.
         */
        fun addRequestCode(requestCode: Int) = setRequestCode(requestCode)
        fun addShouldShowRationale(shouldShowRationale: Boolean) =
            apply { this.shouldShowRationale = shouldShowRationale }
        fun addShouldRequestAutomatically(shouldRequestAutomatically: Boolean) =
            apply { this.shouldRequestAutomatically = shouldRequestAutomatically }
        /**
         * Replaces the names given to the constructor rather than adding to them.
         */
        fun addPermissions(permissions: Array<String>) = apply { this.permissions = permissions }
        fun build() = Permission(requestCode, shouldShowRationale, shouldRequestAutomatically, permissions)
    }

    /**
     * check() for an Activity: granted, rationale to show, or failure (requesting when automatic).
     */
    fun verifyPermissions(activity: Activity): PermissionCheckResult {
        // Every name must be granted; an empty array makes all() true, so it counts as Success.
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        return when {
            granted -> PermissionCheckResult.Success
            // One name with a rationale is enough, but this check is skipped when
            // shouldShowRationale is off.
            shouldShowRationale && permissions.any {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            } -> PermissionCheckResult.ShouldShowRationale
            else -> PermissionCheckResult.Failure.also {
                if (shouldRequestAutomatically) {
                    // All names are requested again, including granted ones; the answer comes
                    // later through the callback, not through this return value.
                    ActivityCompat.requestPermissions(activity, permissions, requestCode)
                }
            }
        }
    }

    fun check(fragment: Fragment): PermissionCheckResult {
        // Throws if the fragment is not attached to a context.
        val context = fragment.requireContext()
        // Runtime permissions only exist from API 23 on; older versions grant them at install time
        val checkResult =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.all { selfName ->
                    try {
                        ContextCompat.checkSelfPermission(context,
                                selfName) == PackageManager.PERMISSION_GRANTED
                    } catch (e: RuntimeException) {
                        // A lookup that throws counts as not granted, so all() stops with false
                        // and the rationale step runs.
                        e.printStackTrace()
                        false
                    }
                }
            } else true

        return when {
            checkResult -> PermissionCheckResult.Success
            shouldShowRationale && permissions.any {
                @Suppress("DEPRECATION")
                return@any fragment.shouldShowRequestPermissionRationale(it)
            } -> PermissionCheckResult.ShouldShowRationale
            else -> PermissionCheckResult.Failure.also {
                if (shouldRequestAutomatically) {
                    // Requesting through the fragment sends the result to the fragment's own
                    // callback.
                    @Suppress("DEPRECATION")
                    fragment.requestPermissions(permissions, requestCode)
                }
            }
        }
    }

    fun onRequestPermissionsResult(
        fragment: Fragment,
        requestCode: Int,
        grantResults: IntArray
    ): PermissionRequestResult {
        return when (requestCode) {
            this.requestCode -> {
                when {
                    // An empty array, as when the request is interrupted, is not success; for
                    // example, [GRANTED, DENIED] fails all() and falls through to the rationale
                    // check.
                    grantResults.isNotEmpty() &&
                        grantResults.all { it == PackageManager.PERMISSION_GRANTED } ->
                        PermissionRequestResult.Success

                    // Unlike check, this branch reads the rationale whatever shouldShowRationale
                    // says.
                    permissions.any {
                        @Suppress("DEPRECATION")
                        return@any fragment.shouldShowRequestPermissionRationale(it)
                    } -> PermissionRequestResult.ShouldShowRationale

                    else -> PermissionRequestResult.Failure
                }
            }

            else -> PermissionRequestResult.IgnoredRequestCode
        }
    }
}
