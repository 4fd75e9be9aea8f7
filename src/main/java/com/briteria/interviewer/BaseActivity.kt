/*
 * Gives the app's activities a common base that tracks camera and microphone permission, keeps the
 * screen on while in the foreground, swaps fragments into one container by tag and gates the back
 * key on the session. It registers with the default EventBus for its whole life, so
 * FocusRequestEvent reaches onMessageEvent and hides the keyboard, and subclasses' own subscriber
 * methods are delivered too. The permission flag starts true, is lowered by checkPermissions in
 * onCreate, and is raised only by onPermissionsChecked or setPermissionsGranted.
 */
package com.briteria.interviewer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.api.InterviewApiClient
import app.dialog.DebugLog
import app.event.EventBusProvider
import app.event.FocusRequestEvent
import app.interview.fragment.BaseFragment
import app.session.AppSession
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.briteria.kexuemian.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), MultiplePermissionsListener {
    /**
     * onActivityResult matches this code to re-run the permission check; any other code goes to
     * the framework.
     */
    private val requestCode: Int = 1
    /**
     * Only checkPermissions lowers this flag, and a later check cannot restore it;
     * onPermissionsChecked and setPermissionsGranted are the only paths that set it back to true.
     */
    private var permissionsGranted = true
    private val requiredPermissions: List<String> = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    protected fun findFragmentByTag(tag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(tag)
    }

    protected fun arePermissionsGranted(): Boolean {
        return permissionsGranted
    }

    protected fun hideKeyboard(withView: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(withView.windowToken, 0)
    }

    private fun checkPermissions() {
        for (permission in requiredPermissions) {
            // Below API 23 the compat helper is used; from 23 on the Activity's own check is
            // called. Both return PERMISSION_GRANTED or PERMISSION_DENIED.
            val result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(this, permission)
            } else {
                checkSelfPermission(permission)
            }

            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false
                // One missing permission is enough: with CAMERA denied, RECORD_AUDIO is never
                // checked.
                break;
            }
        }
    }

    /**
     * The returned task fails with "Need upgrade" when DebugLog.needsUpgrade reports that the
     * running "1.0.0" is behind the fetched version; otherwise it succeeds with null. The listener
     * is tied to this activity.
     */
    protected fun checkAppVersion(): Task<Void> {
        val taskCompletionSource = TaskCompletionSource<Void>()
        InterviewApiClient.instance.getVersion().addOnSuccessListener(this) { latestVersion ->
            if (DebugLog.needsUpgrade(latestVersion, "1.0.0")) {
                taskCompletionSource.setException(Exception("Need upgrade"))
            } else {
                taskCompletionSource.setResult(null)
            }
        }

        // 返回任务
        return taskCompletionSource.task
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) {
            checkPermissions()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // 仅在允许时才返回
        if (AppSession.shared().canGoBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkPermissions()

        // 注册到 EventBus
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // 解绑 EventBus
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FocusRequestEvent) {
        val view = event.getView()
        if (view != null) {
            hideKeyboard(view)
        }
    }


    override fun onPause() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
        println("onPermissionRationaleShouldBeShown")
        // The request is cancelled rather than continued, so no rationale is shown to the user.
        token.cancelPermissionRequest()
    }


    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        permissionsGranted = report.areAllPermissionsGranted()
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    protected fun setPermissionsGranted(granted: Boolean) {
        permissionsGranted = granted
    }

    protected fun showFragment(fragment: BaseFragment) {
        // If a fragment with the same tag is already in the manager, the new instance is dropped,
        // and the shown one keeps its own arguments and listener.
        if (findFragmentByTag(fragment.getFragmentTag()) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            // replace removes whatever is in fragment_container, so only one of these fragments is
            // shown at a time.
            transaction.replace(R.id.fragment_container, fragment, fragment.getFragmentTag())

            transaction.commit()
        }
    }


    override fun onUserLeaveHint() {
        val appSession = AppSession.shared()
        // Leaving the app during a recording that has not finished posts a focus request through
        // the shared event bus provider.
        if (appSession.isRecording() && !appSession.isFinished()) {
            EventBusProvider.getInstance().postFocusRequest()
        }

        super.onUserLeaveHint()
    }


}
