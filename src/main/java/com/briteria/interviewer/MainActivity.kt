/*
 * Drives the interview as a chain of fragments in one container: serial entry, server
 * verification, an optional agreement, a jobs screen, a face check and the questions. verifySerial
 * sends the session's stored serial to the API and picks the next fragment from the result, while
 * every failure leads back to serial entry. onResume chooses between serial entry and the
 * permission screen, and onCreate also checks for a newer app version. Fragment callbacks and the
 * InterviewFinishedEvent subscriber all end in showFragment, which ignores a fragment whose tag is
 * already shown.
 */
package com.briteria.interviewer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.api.InterviewApiClient
import app.binding.ActivityMainBinding
import app.dialog.InterviewDialogs
import app.event.InterviewFinishedEvent
import app.interview.InterviewResult
import app.interview.fragment.AgreementFragment
import app.interview.fragment.BaseFragment
import app.interview.fragment.JobsFragment
import app.interview.fragment.PermissionFragment
import app.interview.fragment.QuestionFragment
import app.interview.fragment.SerialInputFragment
import app.interview.fragment.SettingFragment
import app.session.AppSession
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.regex.Pattern

class MainActivity : BaseActivity() {

    private var dialogHelper: InterviewDialogs? = null

    /**
     * This is the prefill passed to each new serial-entry fragment; null and empty values are
     * passed as they are.
     */
    private var serialCode: String? = ""

    /** The wait before serial entry follows the permission grant; onPause cancels it. */
    private var grantJob: Job? = null


    private lateinit var binding: ActivityMainBinding

    /**
     * As a getter, every read builds a new fragment from the current serialCode with a fresh
     * listener.
     */
    private val serialFragment: SerialInputFragment
        get() = SerialInputFragment.newInstance(serialCode).apply {
            setListener(object : SerialInputFragment.SerialListener {
                override fun onSerialEntered(code: String) {
                    // The prefill is updated only while the session holds no serial, but the
                    // session serial is overwritten either way, and that is what verifySerial
                    // sends.
                    if (!AppSession.shared().hasSerial()) {
                        serialCode = code
                    }
                    AppSession.shared().saveSerial(code)

                    verifySerial()
                }
            })
        }

    private fun parseIntentSerial() {
        // With no launch data the method returns, and serialCode keeps its empty default.
        val uri: Uri? = intent.data ?: return

        val path = uri?.path
        // Only the exact path "/hrda" is read: with query "serial=AB1234", serialCode becomes
        // "AB1234"; a missing parameter sets it to null.
        if (TextUtils.equals(path, "/hrda")) {
            serialCode = uri?.getQueryParameter("serial")
        }
    }

    private fun showInitialFragment() {
        showFragment(AgreementFragment(object : AgreementFragment.AgreementListener {
            override fun onResult(agreed: Boolean) {
                if (agreed) {
                    showWelcomeFragment()
                } else {
                    showFragment(serialFragment)
                }
            }
        }))
    }

    private fun showWelcomeFragment() {
        showFragment(JobsFragment().apply {
            setListener(object : JobsFragment.JobsListener {
                override fun onProceed() {
                    showFragment(SettingFragment.create(object : SettingFragment.FaceCheckListener {
                        override fun onFaceVerified() {
                            showFragment(QuestionFragment.newInstance())
                        }

                        override fun onFaceRejected() {
                            dialogHelper?.showCameraError()
                            showFragment(serialFragment)
                        }
                    }))
                }

                override fun onCancel() {
                    showFragment(serialFragment)
                }
            })
        })
    }

    // 取查询串第 5 个字符之后的部分作为序列号，格式不符时清空
    private fun handleLaunchIntent() {
        val data: Uri? = intent.data

        // Drops the first five characters of the query, e.g. "code=AB1234" gives "AB1234". A query
        // shorter than five characters gives "", which fails the pattern. With no data, querySerial is
        // null and "null" fails the pattern.
        val querySerial = data?.query?.drop(5)
        AppSession.shared().saveSerial(if (isValidSerial(querySerial.toString())) querySerial else null)
    }

    private fun verifySerial() {
        binding.progressBar.visibility = View.VISIBLE
        val serial = AppSession.shared().serialCode

        // This listener is added first and fires on both outcomes, so the progress bar is hidden
        // whatever the result.
        val onCompleteListener = OnCompleteListener<InterviewResult> { binding.progressBar.visibility = View.GONE }
        val onSuccessListener: OnSuccessListener<InterviewResult> = OnSuccessListener { result ->
            if (result.isSuccess) {
                AppSession.shared().interview = result.interview
                AppSession.shared().saveSerial("")

                val interview = result.interview?.interview
                val agreement = interview?.extraAgreement

                // An extra agreement on the interview routes the user through the agreement screen
                // first; without one the jobs screen is shown directly.
                if (agreement != null) {
                    showInitialFragment()
                } else {
                    showWelcomeFragment()
                }
            } else {
                dialogHelper?.showMessage(result.message)
                serialCode = ""
                showFragment(serialFragment)
            }
        }
        val onFailureListener: OnFailureListener = OnFailureListener { e ->
            if (e.toString().startsWith("java.lang.Exception:")) {
                dialogHelper?.showSerialResult(e.toString().substring(21))
            } else {
                dialogHelper?.showSerialResult("")
            }

            serialCode = ""
            showFragment(serialFragment)
        }

        // The three listeners are bound to this activity and are dropped when it stops.
        InterviewApiClient.instance.fetchSerialCodeInfo(serial)
            .addOnCompleteListener(MainActivity@this, onCompleteListener)
            .addOnSuccessListener(MainActivity@this, onSuccessListener)
            .addOnFailureListener(MainActivity@this, onFailureListener)
    }

    override fun onBackPressed() {
        (findFragmentByTag("setting") as? BaseFragment)?.onUserVisibleChanged(true)

        // During an interview with a stored serial, the back key only opens the quit dialog, whose
        // callback runs showQuestionFragment.
        if (AppSession.shared().hasSerial() && AppSession.shared().isInterviewing()) {
            dialogHelper?.showQuitSelfTestDialog() {
                showQuestionFragment()
            }

            return
        }

        super.onBackPressed()
    }

    override fun onUserLeaveHint() {
        (findFragmentByTag("setting") as? BaseFragment)?.let {
            it.onUserVisibleChanged(true)
            // The setting fragment is removed when the user leaves, so it is gone from the
            // container on return.
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        super.onUserLeaveHint()
        // This runs after BaseActivity's hook, which may already have posted a focus request for
        // an active recording.
        AppSession.shared().setQuestionVisible(false)
    }

    private fun showQuestionFragment() {
        findFragmentByTag("question")?.let {
            (it as? BaseFragment)?.onUserVisibleChanged(true)
        }

        AppSession.shared().setQuestionVisible(true)
        showFragment(serialFragment)
    }

    override fun onResume() {
        super.onResume()

        // && binds tighter than ||: serial entry is shown when the interview is finished, or an
        // interview exists with no stored serial, or permissions are granted. For example, an
        // unfinished interview with a serial but denied permission shows the permission screen.
        showFragment(
            if (AppSession.shared().isFinished() ||
                AppSession.shared().hasInterview() && !AppSession.shared().hasSerial() ||
                arePermissionsGranted()) {
                serialFragment
            } else {
                PermissionFragment.factory.create(object : PermissionFragment.PermissionCallback {
                    override fun onAllGranted() {
                        setPermissionsGranted(true)

                        // MainScope runs on the main thread, so showFragment is called there after
                        // the half-second wait.
                        grantJob = MainScope().launch {
                            delay(500)
                            showFragment(serialFragment)
                        }
                    }
                })
            })


    }

    override fun onPause() {
        // onResume shows serial entry again once the permissions are granted.
        grantJob?.cancel()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A request code of -1 is swallowed here and never reaches BaseActivity's permission
        // re-check.
        if (requestCode == -1) {
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dialogHelper = InterviewDialogs(this)

        // The link serial is read into serialCode before any fragment is built;
        // handleLaunchIntent, at the end, then writes the session serial from the same link's
        // query.
        parseIntentSerial()

        binding.progressBar.visibility = View.VISIBLE
        checkAppVersion().addOnCompleteListener(MainActivity@this,
        OnCompleteListener<Void> {
            binding.progressBar.visibility = View.GONE

            // An unsuccessful version task means an upgrade is needed; the dialog's action opens
            // the download page in a new, cleared browser task without animation.
            if (!it.isSuccessful) {
                dialogHelper?.showNewVersion() {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/app"))
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(browserIntent)
                }
            }
        })

        handleLaunchIntent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InterviewFinishedEvent) {
        AppSession.shared().setQuestionVisible(event.visible)

        // A null serial makes the next entry fragment start without a prefilled code.
        serialCode = null
        showFragment(serialFragment)
    }

    companion object {
        /**
         * The whole string must match two uppercase letters, an optional hyphen and four digits:
         * "AB1234" and "AB-1234" pass, while "ab1234" and "AB12345" fail.
         */
        fun isValidSerial(serial: String): Boolean {
            val pattern: Pattern = Pattern.compile("[A-Z]{2}-?\\d{4}")
            val matcher = pattern.matcher(serial)

            return matcher.matches()
        }
    }
}
