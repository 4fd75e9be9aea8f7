/*
 * Runs a camera setup screen that checks, over and over, whether a single unmasked face sits
 * inside a guide overlay, and enables the confirm button only while that holds. A coroutine loop
 * on the main thread takes a preview bitmap from the camera and hands it to ML Kit face detection.
 * The first face found is cropped, scaled and passed to a mask classifier. Each verdict goes to
 * FragmentHandler as a message code, and handleMessage updates the views. Confirming saves the
 * camera facing and reports success to FaceCheckListener, and a camera error reports rejection. A
 * separate 100 ms handler poll drives the volume bar between onResume and onPause.
 */
package app.interview.fragment

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FragmentSettingBinding
import util.AppSettings
import app.mask.MaskDetector
import app.mask.MaskDetectorFactory
import recording.ui.ScreenOrientation
import recording.ui.OrientationController
import recording.ui.OrientationListener
import com.flurgle.camerakit.CameraListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.briteria.interviewer.App
import com.briteria.kexuemian.R
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingFragment : BaseFragment() {
    companion object {
        /**
         * Message codes for FragmentHandler; each `what` value selects one UI update in
         * handleMessage.
         */
        private const val MSG_TURN_BUTTON_ON = 1
        private const val MSG_CAMERA_ERROR = 2
        private const val MSG_FACE_CHECK_PASSED = 3
        private const val MSG_FACE_NO_FACE = 4
        private const val MSG_FACE_MASK = 5

        /**
         * The listener is set on the new instance before it is attached; onDetach clears it again.
         */
        fun create(listener: FaceCheckListener): SettingFragment {
            return SettingFragment().apply {
                this.listener = listener
            }
        }
    }

    private var listener: FaceCheckListener? = null


    private var binding: FragmentSettingBinding? = null

    /**
     * Throws outside the onCreateView to onDestroyView window, so code that may run outside it
     * uses `binding?.` instead.
     */
    private val requireBinding get() = binding!!

    /**
     * The value shown on volumeBar: it jumps to each new reading and then falls by 5 per 100 ms
     * tick while the reading stays the same.
     */
    private var volumeProgress: Int = 0

    private var orientationManager: OrientationController? = null

    private var handler: FragmentHandler? = null

    private val faceDetector: FaceDetector by lazy {
        FaceDetection.getClient()
    }


    /**
     * Null when the fragment has no context on first access or loading throws IOException; a null
     * detector lets every face inside the guide pass. The 224 matches the size onFacesDetected
     * scales face crops to.
     */
    private val maskDetector: MaskDetector? by lazy {
        try {
            context?.assets?.let {
                MaskDetectorFactory.create(
                    it,
                    "mask_detector.tflite",
                    "file:///android_asset/mask_labelmap.txt",
                    224,
                    false
                )
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Set in onCreate and cleared only in onDetach, not in onResume or onPause; checkFace stops
     * the loop once it is false.
     */
    private var resumed: Boolean = false

    /** The face check's pending step; scheduleFaceCheck replaces it. */
    private var faceCheck: Job? = null

    /**
     * One shared instance, so onPause's removeCallbacks can cancel the pending poll.
     */
    private val volumeUpdater: Runnable = object : Runnable {
        override fun run() {
            updateVolume()
        }
    }

    override fun getFragmentTag(): String = "setting"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        resumed = true
        // Shows viewPortrait turned by the reported rotation whenever the device is not TOP_UP,
        // and hides it otherwise; it is enabled in onResume and disabled in onPause.
        orientationManager = context?.let {
            OrientationController(
                it,
                object : OrientationListener {
                    override fun onOrientationChanged(orientationType: ScreenOrientation) {
                        binding?.viewPortrait?.rotation = orientationType.rotationDegrees
                        binding?.viewPortrait?.visibility = if (orientationType != ScreenOrientation.TOP_UP) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                }
            )
        }
        // Created in onCreate on the main thread, so handleMessage touches views on that thread
        // even when a message is sent from a detector callback.
        handler = FragmentHandler(this)
    }

    /**
     * Any visibility change, to shown or hidden, marks the check finished.
     */
    override fun onUserVisibleChanged(visible: Boolean) {
        finished = true
    }


    /**
     * Holds the fragment weakly so delayed messages don't keep it alive; once binding is null
     * after onDestroyView, the `binding?.` updates do nothing.
     */
    private class FragmentHandler(fragment: SettingFragment) : Handler() {

        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            fragmentRef.get()?.let { fragment ->
                when (msg.what) {
                    MSG_TURN_BUTTON_ON -> {
                        fragment.binding?.btnSwitch?.visibility = View.VISIBLE
                        fragment.binding?.btnSwitch?.isEnabled = true
                    }
                    MSG_CAMERA_ERROR -> {
                        fragment.binding?.camera?.stop()
                        fragment.finished = true
                        fragment.listener?.onFaceRejected()
                    }
                    MSG_FACE_CHECK_PASSED -> {
                        fragment.binding?.btnSetting?.isEnabled = true
                        fragment.binding?.wrongFace?.text = ""
                    }
                    MSG_FACE_NO_FACE -> {
                        fragment.binding?.btnSetting?.isEnabled = false
                        fragment.binding?.wrongFace?.setText(R.string.msg_detect_no_face)
                    }
                    MSG_FACE_MASK -> {
                        fragment.binding?.btnSetting?.isEnabled = false
                        fragment.binding?.wrongFace?.setText(R.string.msg_detect_face_mask)
                    }
                }
            }
        }
    }

    private var finished: Boolean = false

    /** Cancels the pending step and schedules the next check, so only one loop runs. */
    private fun scheduleFaceCheck(delayMillis: Long) {
        // Cancelling before launching keeps a single pending step, even when the camera reopens
        // while a delay is still running.
        faceCheck?.cancel()
        faceCheck = scope.launch {
            delay(delayMillis)
            checkFace()
        }
    }

    private fun checkFace() {
        // The check loop runs until onDestroy cancels its step, or at the latest until onDetach
        // clears this flag.
        if (!resumed) return
        // With no frame yet, it retries in 1 s; otherwise the next step is scheduled from the
        // detection callbacks, so a new check only starts after the previous detection has
        // answered.
        val bitmap = binding?.camera?.bitmap
        if (bitmap == null) {
            scheduleFaceCheck(1000)
            return
        }
        // Rotation 0 keeps the bounding box in the bitmap's own pixel coordinates, which the crop
        // below relies on.
        val image = InputImage.fromBitmap(bitmap, 0)
        faceDetector.process(image)
            .addOnSuccessListener {
                onFacesDetected(bitmap, it)
            }
            .addOnFailureListener {
                onFaceDetectFailed(it)
            }
    }

    private fun onFacesDetected(bitmap: Bitmap, faces: List<Face>) {

        // Only the first face is judged; any others are ignored.
        val face = faces.firstOrNull()
        if (face == null) {
            handler?.sendEmptyMessageDelayed(MSG_FACE_NO_FACE, 0)
        } else {
            val box = face.boundingBox
            // Guide bounds come from imgSup's layout edges: with left 100, right 500, top 80,
            // bottom 600 the region is x 50..550, y 40..640. A missing view gives -1 and the
            // method returns without a message or another check.
            val supLeft = binding?.imgSup?.run { left / 2 } ?: -1
            val supRight = binding?.imgSup?.run { right + supLeft } ?: -1
            val supTop = binding?.imgSup?.run { top / 2 } ?: -1
            val supBottom = binding?.imgSup?.run { bottom + supTop } ?: -1
            if (supLeft == -1 || supRight == -1 || supTop == -1 || supBottom == -1) {
                return
            }
            val left = box.left
            val top = box.top
            val right = box.right
            val bottom = box.bottom
            // The whole bounding box must lie inside the region; a face that is partly outside
            // counts as no face.
            if (left >= supLeft && top >= supTop && right <= supRight && bottom <= supBottom) {
                val faceBitmap = Bitmap.createBitmap(
                    bitmap,
                    left,
                    top,
                    right - left,
                    bottom - top
                )
                // Scaled to 224×224 without filtering to fit the mask model's input.
                val scaledBitmap = Bitmap.createScaledBitmap(
                    faceBitmap, 224, 224, false
                )

                val result = maskDetector?.detect(scaledBitmap)?.firstOrNull()
                // Only the top result counts: label "0" means a mask, and any other label, an
                // empty list or a null detector counts as a pass.
                if (result?.label == "0") {
                    handler?.sendEmptyMessageDelayed(MSG_FACE_MASK, 0)
                } else { // pass
                    handler?.sendEmptyMessageDelayed(MSG_FACE_CHECK_PASSED, 0)
                }
            } else {
                handler?.sendEmptyMessageDelayed(MSG_FACE_NO_FACE, 0)
            }
        }
        // Each answered detection schedules the next one 700 ms later.
        scheduleFaceCheck(700)
    }


    private fun onFaceDetectFailed(e: Exception) {
        handler?.sendEmptyMessageDelayed(MSG_FACE_NO_FACE, 0)
        scheduleFaceCheck(700)
    }


    /**
     * Starts at -1, so the first reading is taken as a change unless the camera reports -1.
     */
    private var lastVolume = -1

    /**
     * Polls the camera every 100 ms by reposting itself. With a steady reading of 40 the bar shows
     * 40, 35, 30 … and stays at 0, and the text changes only when the reading changes.
     */
    private fun updateVolume() {
        val volume = requireBinding.camera.videoVolumes
        if (volume == lastVolume) {
            volumeProgress -= 5
            if (volumeProgress < 0) volumeProgress = 0
        } else {
            MainScope().launch {
                binding?.textVolume?.text = volume.toString()
            }
            lastVolume = volume
            volumeProgress = volume
        }
        binding?.volumeBar?.progress = volumeProgress
        handler?.postDelayed(volumeUpdater, 100)
    }

    private fun setupUI() {
        // The switch button stays hidden and disabled until MSG_TURN_BUTTON_ON arrives 1 s after
        // the camera opens.
        requireBinding.volumeBar.progress = 0
        requireBinding.btnSwitch.visibility = View.INVISIBLE
        requireBinding.btnSwitch.isEnabled = false

        requireBinding.btnSwitch.setOnClickListener { onRetryClick(it) }
        requireBinding.btnSetting.setOnClickListener { onConfirmClick(it) }
        requireBinding.camera.setCameraListener(object : CameraListener() {
            override fun onCameraOpened() {
                super.onCameraOpened()
                // A reopened camera (resumed or switched) starts the loop anew in place of the old.
                scheduleFaceCheck(0)
                handler?.sendEmptyMessageDelayed(MSG_TURN_BUTTON_ON, 1000)
            }

            override fun onTapToFocus(x: Float, y: Float) {
                super.onTapToFocus(x, y)
                App.updateFocusPoint(PointF(x, y))
            }

            override fun onCameraError(exception: Exception) {
                super.onCameraError(exception)
                FirebaseCrashlytics.getInstance().recordException(exception)
                // Clearing the queue drops pending face verdicts and the volume poll, so nothing
                // stale runs after the error message.
                handler?.removeCallbacksAndMessages(null)
                handler?.sendEmptyMessageDelayed(MSG_CAMERA_ERROR, 0)
            }
        })
        requireBinding.btnSup.setOnClickListener { onToggleOverlayClick(it) }
        requireBinding.topLeftButton.setOnLongClickListener { onOverlayLongClick(it) }
    }

    private fun onRetryClick(v: View) {
        try {
            // If toggling throws a RuntimeException, the helper shows a failure message whose
            // callback enables the switch button again.
            requireBinding.camera.stopMonitoring()
            requireBinding.camera.toggleFacing()
        } catch (e: RuntimeException) {
            helper?.showSwitchCameraFailed {
                requireBinding.btnSwitch.isEnabled = true
            }
        }
    }

    private fun onConfirmClick(v: View) {
        // Only with a listener present does it clear the queue, including the volume poll, save
        // the current facing and report success.
        finished = true
        listener?.let {
            handler?.removeCallbacksAndMessages(null)
            AppSettings.getInstance().setCameraFacing(requireBinding.camera.facing)
            it.onFaceVerified()
        }
    }

    private fun onToggleOverlayClick(v: View) {
        // Toggles the button's activated state and shows imgSup only while it is activated.
        val activated = !(v.isActivated)
        v.isActivated = activated
        binding?.imgSup?.visibility = if (activated) View.VISIBLE else View.INVISIBLE
    }

    private fun onOverlayLongClick(v: View): Boolean {
        binding?.textVolume?.visibility = View.VISIBLE
        // Returning false leaves the long press unconsumed.
        return false
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        // Flips the button from its default inactive state, so the guide overlay starts out
        // visible.
        requireBinding.btnSup.callOnClick()
    }

    override fun onPause() {
        // Stops orientation updates, the volume poll and the camera.
        orientationManager?.disable()
        handler?.removeCallbacks(volumeUpdater)
        requireBinding.camera.stopMonitoring()
        requireBinding.camera.stop()
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        orientationManager?.enable()
        requireBinding.camera.setTestMode(true)
        requireBinding.camera.start()
        // Starts the volume poll, which reposts itself until onPause removes it.
        updateVolume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDetach() {
        listener = null
        // Clearing this ends the check loop at its next checkFace call.
        resumed = false
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        // Cancelling the scope drops any pending delayed check step before the detector is closed.
        scope.cancel()
        faceDetector.close()
        super.onDestroy()
    }

    interface FaceCheckListener {
        fun onFaceVerified()
        fun onFaceRejected()
    }

    /**
     * SupervisorJob with Dispatchers.Main runs each check step on the main thread, where it reads
     * the camera bitmap and views.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
