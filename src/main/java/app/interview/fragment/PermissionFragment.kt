/*
 * Shows camera and microphone permission controls, asks for each permission through Dexter when
 * its button is tapped, and reports to a PermissionCallback once both are held.
 * refreshPermissionState runs when the view is created: it marks permissions already granted and
 * removes them from pendingPermissions. onPermissionGranted does the same for each new grant and
 * calls onAllGranted once the list is empty. A permanent denial offers a dialog that leads to the
 * app's system settings screen. The callback is set through Factory.create or setListener and
 * cleared on detach, and the binding exists only between onCreateView and onDestroyView.
 */
package app.interview.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.PermissionBinding
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class PermissionFragment : BaseFragment(), PermissionListener {

    companion object {
        val factory = Factory()

        /**
         * Lets the dialog lambda reach the private openAppSettings through the fragment instance
         * passed in.
         */
        private fun goToSettings(fragment: PermissionFragment) {
            fragment.openAppSettings()
        }
    }

    override fun getFragmentTag(): String
        = "permission"

    private var listener: PermissionCallback? = null
    private var binding: PermissionBinding? = null

    // Permissions not granted yet; the listener is notified once this is empty.
    private val pendingPermissions = arrayListOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroyView, when
     * binding is null.
     */
    private val requireBinding
        get() = checkNotNull(binding)

    fun interface PermissionCallback {
        fun onAllGranted()
    }

    private fun notifyAllGranted() {
        listener?.onAllGranted()
    }

    /**
     * Opens this app's details page in system settings, addressed by a package URI, then finishes
     * the hosting activity.
     */
    private fun openAppSettings() {
        startActivity(Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", requireContext().packageName, null)
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        activity?.finish()
    }

    /**
     * Checks each permission against the platform; below API 23 (M) nothing runs, so the list and
     * views keep their state. A granted permission leaves pendingPermissions, its button is
     * activated and its tick shown; otherwise the tick is INVISIBLE, so it keeps its layout space.
     * This method never notifies the listener, even when both permissions are already granted.
     */
    private fun refreshPermissionState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.let {
                val state = it.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                if (state) pendingPermissions -= Manifest.permission.CAMERA
                binding?.btnCamera?.isActivated = state
                binding?.tickCamera?.visibility = if (state) View.VISIBLE else View.INVISIBLE
            }
            activity?.let {
                val state = it.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                if (state) pendingPermissions -= Manifest.permission.RECORD_AUDIO
                binding?.btnMicrophone?.isActivated = state
                binding?.tickMicrophone?.visibility = if (state) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PermissionBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    private fun requestPermission(permission: String) {
        // Does nothing while the fragment is not attached to an activity.
        val fragmentActivity = activity ?: return
        Dexter.withActivity(fragmentActivity).withPermission(permission).withListener(this).check()
    }

    private fun onCameraButtonClick(view: View) {
        requestPermission(Manifest.permission.CAMERA)
    }

    private fun onAudioButtonClick(view: View) {
        requestPermission(Manifest.permission.RECORD_AUDIO)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshPermissionState()
        requireBinding.run {
            btnCamera.setOnClickListener(::onCameraButtonClick)
            btnMicrophone.setOnClickListener(::onAudioButtonClick)
        }
    }

    fun setListener(listener: PermissionCallback) {
        this.listener = listener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Continues the request without showing a rationale, so the system dialog appears directly.
     */
    override fun onPermissionRationaleShouldBeShown(
        permissionRequest: PermissionRequest,
        permissionToken: PermissionToken
    ) {
        permissionToken.continuePermissionRequest()
    }

    /**
     * Only marks views as granted; other permission names match no branch and change nothing, and
     * the null binding after onDestroyView is skipped.
     */
    private fun updatePermissionView(permission: String) {
        when (permission) {
            Manifest.permission.CAMERA -> {
                binding?.btnCamera?.isActivated = true
                binding?.tickCamera?.isVisible = true
            }
            Manifest.permission.RECORD_AUDIO -> {
                binding?.btnMicrophone?.isActivated = true
                binding?.tickMicrophone?.isVisible = true
            }
        }
    }

    /**
     * Removing a name already gone is a no-op. For example, if camera was granted earlier, a
     * microphone grant empties the list and fires onAllGranted; if camera is still pending, the
     * method returns after updating the views.
     */
    override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
        updatePermissionView(permissionGrantedResponse.permissionName)
        pendingPermissions -= permissionGrantedResponse.permissionName
        if (pendingPermissions.isNotEmpty()) return
        activity?.runOnUiThread {
            notifyAllGranted()
        }
    }

    /**
     * Only a permanent denial reacts; an ordinary denial leaves the UI unchanged so the button can
     * be tapped again.
     */
    override fun onPermissionDenied(permissionDeniedResponse: PermissionDeniedResponse) {
        if (permissionDeniedResponse.isPermanentlyDenied) {
            helper?.showPermissionSettingDialog {
                goToSettings(this@PermissionFragment)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Builds the fragment with its callback already set, through setListener.
     */
    class Factory {

        fun create(listener: PermissionCallback): PermissionFragment =
            PermissionFragment().apply {
                setListener(listener)
            }

    }


}
