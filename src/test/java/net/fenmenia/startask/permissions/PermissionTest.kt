/*
 * Robolectric tests of Permission for the camera, against a fragment hosted in a real
 * FragmentActivity. The first test walks the outcomes of check and verifyPermissions as the shadow
 * package manager's rationale flag and the granted state change. It reads from the shadow activity
 * whether a request was launched. The second test feeds onRequestPermissionsResult different
 * request codes and result arrays. State carries over within each test, so the order of its
 * assertions matters.
 */
package net.fenmenia.startask.permissions

import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import net.fenmenia.startask.permissions.model.PermissionCheckResult
import net.fenmenia.startask.permissions.model.PermissionRequestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.eldelia.grant

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow attaches the fragment synchronously, so it is usable in the very first assertion.
     */
    private val fragment = Fragment().also {
        activity.supportFragmentManager.beginTransaction().add(it, "f").commitNow()
    }
    private val camera = arrayOf(Manifest.permission.CAMERA)

    /**
     * Builds a fresh Permission with request code 7 for the camera; automatic decides whether a
     * failing check launches the request itself.
     */
    private fun permission(rationale: Boolean, automatic: Boolean = true) = Permission.Builder()
        .addRequestCode(7).addShouldShowRationale(rationale).addShouldRequestAutomatically(automatic)
        .addPermissions(camera).build()

    @Test
    fun checkReportsGrantRationaleOrFailureAndRequestsOnlyOnFailure() {
        assertEquals(PermissionCheckResult.Failure, permission(rationale = true, automatic = false).check(fragment))
        // With automatic requesting off, a failing check must leave no recorded request.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(PermissionCheckResult.Failure, permission(rationale = true).check(fragment))
        // Only the low 16 bits of the recorded code are compared, since a request made through a
        // fragment can carry more than its own code in the higher bits.
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode and 0xffff)

        // From here on a denied camera permission reports ShouldShowRationale when the builder
        // asked for rationale, and Failure when it did not.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertEquals(PermissionCheckResult.ShouldShowRationale, permission(rationale = true).check(fragment))
        assertEquals(PermissionCheckResult.ShouldShowRationale, permission(rationale = true).verifyPermissions(activity))
        assertEquals(PermissionCheckResult.Failure, permission(rationale = false).verifyPermissions(activity))

        // After the grant, check and verifyPermissions both report Success even with rationale
        // asked for.
        grant(Manifest.permission.CAMERA)
        assertEquals(PermissionCheckResult.Success, permission(rationale = true).check(fragment))
        assertEquals(PermissionCheckResult.Success, permission(rationale = true).verifyPermissions(activity))
    }

    @Test
    fun requestResultsAreRoutedByRequestCode() {
        val permission = Permission.Builder(*camera).setRequestCode(7).build()
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        // A code other than the one set on the builder is ignored, even for a granted result.
        assertEquals(PermissionRequestResult.IgnoredRequestCode, permission.onRequestPermissionsResult(fragment, 8, granted))
        assertEquals(PermissionRequestResult.Success, permission.onRequestPermissionsResult(fragment, 7, granted))
        // An empty results array counts as a failure, not as a grant.
        assertEquals(PermissionRequestResult.Failure, permission.onRequestPermissionsResult(fragment, 7, intArrayOf()))
        // Once the rationale flag is set, a denied result reports ShouldShowRationale instead of
        // Failure.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertEquals(PermissionRequestResult.ShouldShowRationale,
            permission.onRequestPermissionsResult(fragment, 7, intArrayOf(PackageManager.PERMISSION_DENIED)))
    }
}
