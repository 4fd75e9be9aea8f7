/*
 * Records one spoken interview answer on camera, coaches the speaker with queued hint messages,
 * and can play an avatar video beside the preview. onCreateView picks the layout and onViewCreated
 * wires the camera and record button. When the camera opens, the button countdown and the
 * face-sampling loop start; the button's start and stop drive video recording through delayed
 * WeakHandler messages. The finished video is handed to onVideoTaken, which attaches it and its
 * face data to the question item and uploads it; success, a skip or a background upload ends in
 * FinishListener.onFinished. The volume, the streak timestamps, the hint queue and hintPlaying are
 * shared by the 100 ms polling runnables, the hint loop and the player listener, all on the main
 * thread.
 */
package fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.flurgle.camerakit.CameraListener
import com.flurgle.camerakit.CameraView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.Util
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import com.briteria.interviewer.App
import com.briteria.interviewer.request.RecordUploadIntentService
import com.briteria.interviewer.response.item.QuestionItem
import com.briteria.interviewer.view.Record
import com.briteria.kexuemian.R
import app.binding.FragmentRecordNormalBinding
import app.binding.RecordFullFragmentBinding
import app.event.InterruptEvent
import app.event.UploadProgressEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.interview.Gender
import app.interview.fragment.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Seconds
import org.json.JSONArray
import org.json.JSONObject
import app.session.AppSession
import recording.ui.OrientationController
import recording.ui.OrientationListener
import recording.ui.RecordLayoutViews
import recording.ui.ScreenOrientation
import app.api.InterviewApiClient
import util.AppSettings
import util.TimeFormatter
import java.io.File
import java.lang.ref.WeakReference

class RecordFragment() : BaseFragment() {

    /**
     * Last clip chosen in avatar-cycle mode. onCreate sets it to the smile clip, and
     * playerListener replaces it at each clip end.
     */
    private var currentCycleSource: MediaSource? = null
    /**
     * Only grows, and only in playerListener; its parity decides whether a nod clip is followed by
     * another nod or by a smile.
     */
    private var cycleCount: Int = 0
    private var hintJob: Job? = null
    /**
     * Set in onCreate; the delayed call in nextCheck reaches playHint through it.
     */
    private var selfRef: WeakReference<RecordFragment>? = null
    /**
     * True from the moment playHint starts a hint clip until that clip reaches STATE_ENDED. While
     * set, it blocks a second hint and the loud-voice nod in updateVolume.
     */
    private var hintPlaying: Boolean = false
    /**
     * Gate for playHint: set in onResume and on the record button's stop, cleared on pause, skip
     * and camera close.
     */
    private var hintEnabled: Boolean = false
    private var binding: RecordLayoutViews? = null
    /**
     * Seconds reported by the record button's progress, never below 0.
     */
    private var elapsedSec: Int = 0
    /**
     * Start of the current streak in the quiet band, or null when no streak is running; fastSince
     * and pauseSince below work the same way for their bands.
     */
    private var quietSince: DateTime? = null
    private var fastSince: DateTime? = null
    private var pauseSince: DateTime? = null
    /**
     * Set by message 2 half a second after recording starts, and cleared by message 1 or
     * onUserVisibleChanged.
     */
    private var recording: Boolean = false
    /**
     * When true, onVideoTaken does not attach the file and uploadAnswer returns at once.
     */
    private var uploadSkipped: Boolean = false
    private var listener: FinishListener? = null
    private var handler: WeakHandler? = null
    private var idle: Boolean = false
    /**
     * Smoothed input level shown on the volume bar; it falls by 5 for each 100 ms tick whose
     * reading is unchanged, and never goes below 0.
     */
    private var volume: Int = 0
    private var orientationListener: OrientationController? = null
    private var loudSince: DateTime? = null
    private var player: ExoPlayer? = null
    private var autoPlay: Boolean = false
    /**
     * Starts at -1 so that the first reading always counts as a change.
     */
    private var lastVolume: Int = -1
    private val volumeRunnable = Runnable { updateVolume() }
    private val waveRunnable = Runnable { updateWave() }
    /**
     * Default until the first progress tick copies the item's minimum answer time.
     */
    private var minAnswerSec: Int = 5
    /**
     * The clips are built lazily and need requireContext, so first use must happen while the
     * fragment is attached; onCreate is the first caller, through smileSource.
     */
    private val femaleListen: MediaSource by lazy { buildMediaSource("assets:///video/female_listen.mp4") }
    private val femaleSmile: MediaSource by lazy { buildMediaSource("assets:///video/female_smile.mp4") }
    private val femaleNod: MediaSource by lazy { buildMediaSource("assets:///video/female_nod.mp4") }
    private val maleListen: MediaSource by lazy { buildMediaSource("assets:///video/male_listen.mp4") }
    private val maleSmile: MediaSource by lazy { buildMediaSource("assets:///video/male_smile.mp4") }
    private val maleNod: MediaSource by lazy { buildMediaSource("assets:///video/male_nod.mp4") }
    /**
     * The gender is read at first use only, so these lists keep the clips chosen then.
     */
    private val idleSources: List<MediaSource> by lazy { listOf(listenSource(), smileSource()) }
    private val cycleSources: List<MediaSource> by lazy { listOf(smileSource(), nodSource()) }
    /**
     * Queue of string resource ids; index 0 plays next, and nextCheck inserts at 0, so the newest
     * hint plays first. It starts with one greeting.
     */
    private val hints: MutableList<Int> = mutableListOf(
        arrayOf(R.string.msg_just_entered_01, R.string.msg_just_entered_02).random()
    )
    /**
     * Chooses the next clip whenever one ends. In cycle mode the rule yields smile, nod, nod,
     * smile, nod, nod, and so on; other modes pick a random idle clip.
     */
    private val playerListener: Player.Listener by lazy {
        object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                autoPlay = false
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    // A finished hint clip does not advance the avatar loop
                    if (hintPlaying) {
                        hintPlaying = false
                        return
                    }
                    if (q?.getShowAvatarCycle() == true) {
                        val current = currentCycleSource
                        val next: MediaSource
                        // Trace from smile with count 0: smile goes to nod (count 1); nod with odd
                        // count 1 gives nod again (count 2); nod with even count 2 gives smile.
                        if (current != smileSource()) {
                            if (current != nodSource()) {
                                // A current clip that is neither smile nor nod gets a random pick
                                // from the cycle pair.
                                next = cycleSources.random()
                            } else if (cycleCount % 2 <= 0) {
                                next = smileSource()
                            } else {
                                cycleCount = cycleCount + 1
                                next = nodSource()
                            }
                        } else {
                            cycleCount = cycleCount + 1
                            next = nodSource()
                        }
                        currentCycleSource = next
                        player?.setMediaSource(currentCycleSource ?: smileSource())
                    } else {
                        player?.setMediaSource(idleSources.random())
                    }
                    player?.prepare()
                }
            }
        }
    }
    /**
     * Main-thread scope for the face-sampling loop; onDestroy cancels it.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * One JSON object per sampled frame with a face; onVideoTaken hands the list to the question
     * item.
     */
    private val faceData: MutableList<JSONObject> = ArrayList()
    /**
     * Landmark, contour and classification modes supply the eye positions, eye contours and
     * eye-open probabilities that onFacesDetected stores. onDestroy closes the detector.
     */
    private val faceDetector by lazy {
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .build()
        FaceDetection.getClient(options)
    }
    /**
     * Keeps the last-30-seconds hint to a single enqueue, even though several checks fall within
     * that second.
     */
    private var last30Pending: Boolean = true
    /**
     * Last time the volume went above highVolume; nextCheck uses it for the 30-second filler hint.
     */
    private var lastSpeechAt: DateTime = DateTime()
    private var q: QuestionItem? = null
    /**
     * Enables the face-sampling loop; cleared once the video is taken and in onDestroy, which ends
     * the loop at its next pass.
     */
    private var faceDetection: Boolean = false

    @SuppressLint("ValidFragment")
    constructor(questionItem: QuestionItem) : this() {
        q = questionItem
        faceDetection = questionItem.getFaceDetection()
    }

    /**
     * True once the volume has stayed strictly between lowVolume and midVolume for getTSSmall
     * seconds (default 5); the streak then resets, so the next true needs a full new span. Example
     * with low 5 and mid 10: volume 7 at t=0 starts the streak, and a check at t=5 returns true.
     */
    private fun isTooQuiet(): Boolean {
        if (volume > lowVolume() && volume < midVolume()) {
            val since = quietSince
            if (since == null) {
                quietSince = DateTime.now()
                return false
            }
            val seconds = Seconds.secondsBetween(since, DateTime.now()).seconds
            if (seconds < (q?.getTSSmall() ?: 5)) {
                return false
            }
            quietSince = null
            return true
        }
        quietSince = null
        return false
    }

    /**
     * Runs the speech checks, queues matching hints at the front, then calls playHint after 500
     * ms. playHint calls this again, so the two form a loop that ends only when playHint returns
     * early.
     */
    private fun nextCheck() {
        if (isTooQuiet()) {
            hints.add(
                0,
                arrayOf(R.string.msg_too_quiet_01, R.string.msg_too_quiet_02, R.string.msg_too_quiet_03).random()
            )
        }
        if (isTooFast()) {
            hints.add(0, arrayOf(R.string.msg_too_fast_01, R.string.msg_too_fast_02).random())
        }
        // Can fire repeatedly: each completed pause span in the first 20 seconds queues another
        // hint.
        if (elapsedSec <= 20 && isPaused()) {
            hints.add(
                0,
                arrayOf(R.string.msg_first_20_secs_pause_01, R.string.msg_first_20_secs_pause_02).random()
            )
        }
        // Requires exactly 31 seconds left; with answerSec 90 that is elapsedSec 59, so only
        // checks within that one second can match.
        if (elapsedSec > 20 && remainingSec() == 31 && isPaused()) {
            hints.add(0, arrayOf(R.string.msg_between_20_30_secs_pause_01).random())
        }
        if (last30Pending && remainingSec() == 30) {
            last30Pending = false
            hints.add(0, arrayOf(R.string.msg_last_30_secs_01, R.string.msg_last_30_secs_02).random())
        }
        // Only when the queue is empty and nothing loud has been heard for 30 seconds; resetting
        // lastSpeechAt means the next filler needs another 30 seconds.
        if (hints.size == 0 && Seconds.secondsBetween(lastSpeechAt, DateTime.now()).seconds >= 30) {
            lastSpeechAt = DateTime()
            hints.add(
                0,
                arrayOf(
                    R.string.msg_just_entered_01,
                    R.string.msg_just_entered_02,
                    R.string.msg_between_20_30_secs_pause_01
                ).random()
            )
        }
        MainScope().launch {
            delay(500L)
            selfRef?.get()?.playHint()
        }
    }

    /**
     * Uses the same avatar-mode condition as initPlayer, which creates a player only in those
     * modes.
     */
    private fun releasePlayer() {
        if (q?.getShowAvatar() != true && q?.getShowAvatarCycle() != true && q?.getShowAvatarDialogue() != true) {
            return
        }
        if (player != null) {
            player?.removeListener(playerListener)
            player?.release()
            player = null
        }
    }

    /**
     * Camera callbacks drive the answer: opening starts the countdown and face sampling, the taken
     * video starts the upload, and an unexpected close interrupts.
     */
    private fun setupCamera() {
        requireBinding().camera.setCameraListener(object : CameraListener() {
            override fun onCameraOpened() {
                super.onCameraOpened()
                scope.launch {
                    // Face sampling starts only once the camera is open, so the preview can supply
                    // frames.
                    checkFace()
                }
                val item = q
                if (item != null) {
                    // The button counts down from answerSec; its onStart callback is what starts
                    // the video.
                    binding?.recordButton?.start(item.getAnswerSec())
                }
                // Message 4 refocuses on the saved tap point once the preview has had 300 ms to
                // settle.
                handler?.sendEmptyMessageDelayed(4, 300L)
            }

            override fun onTapToFocus(x: Float, y: Float) {
                super.onTapToFocus(x, y)
                // Stored statically, so later refocuses and later screens reuse the point.
                App.focusPoint = PointF(x, y)
            }

            override fun onVideoTaken(video: File) {
                super.onVideoTaken(video)
                // When uploadSkipped is set (skip or interruption), the file is not attached and
                // uploadAnswer returns at once.
                if (!uploadSkipped) {
                    RecordUploadIntentService.waitingIntentCount = RecordUploadIntentService.waitingIntentCount + 1
                    q?.setFile(video)
                }
                // Face data is attached even for a skipped answer; with uploadSkipped set,
                // uploadAnswer then returns at once.
                q?.setFaceData(faceData)
                faceDetection = false
                binding?.recordButton?.isEnabled = false
                uploadAnswer()
            }

            override fun onCameraClosed() {
                super.onCameraClosed()
                // Taking this screen away (its answer is done) closes the camera as well; only a
                // camera closed under a screen still in place interrupts the answer.
                if (isRemoving) {
                    return
                }
                // Stops hints and drops every pending handler message, including a queued stop or
                // refocus, before ending the recording and telling the listener.
                hintEnabled = false
                getHelper()?.showProgress()
                handler?.removeCallbacksAndMessages(null)
                idle = true
                binding?.recordButton?.stop()
                // Passing false clears uploadSkipped.
                onUserVisibleChanged(false)
                listener?.onRecordClosed()
            }
        })
    }

    private fun setupRecordButton() {
        requireBinding().recordButton.setListener(object : Record.RecordListener {
            override fun onStop(view: View) {
                // Stopping counts only if message 2 has already set recording, so a stop within
                // the first 500 ms does not stop the video.
                println("endRecord: $recording")
                hintEnabled = true
                if (recording) {
                    binding?.progressBar?.visibility = View.VISIBLE
                    handler?.removeCallbacks(volumeRunnable)
                    binding?.visualizerView?.visibility = View.GONE
                    handler?.removeCallbacks(waveRunnable)
                    // Message 1 stops the video 1.5 s later; the camera then calls onVideoTaken.
                    handler?.sendEmptyMessageDelayed(1, 1500L)
                }
            }

            override fun onStart(view: View) {
                println("beginRecord")
                binding?.camera?.startRecordingVideo()
                // Both polling loops start after one second and then repost themselves every 100
                // ms.
                handler?.postDelayed(volumeRunnable, 1000L)
                handler?.postDelayed(waveRunnable, 1000L)
                binding?.visualizerView?.visibility = if (q?.getShowWave() == true) View.VISIBLE else View.GONE
                handler?.sendEmptyMessageDelayed(2, 500L)
            }

            override fun onProgress(second: Int) {
                // A negative second is treated as 0. Example: answerSec 90 and second 12 shows 78
                // seconds left.
                val elapsed = if (second < 0) 0 else second
                elapsedSec = elapsed
                val item = q
                if (item != null) {
                    val text = TimeFormatter.formatSeconds(item.getAnswerSec() - elapsed)
                    binding?.leftTime?.text = text
                    minAnswerSec = item.getMinAnswerSec()
                }
                if (elapsed >= minAnswerSec) {
                    // Sent on every tick from the minimum time on; message 3 only enables the
                    // button and its label.
                    handler?.sendEmptyMessage(3)
                }
            }
        })
    }

    private fun initViews() {
        requireBinding().scanLineView.setDrawLine(q?.getShowAnalysis() ?: false)
        requireBinding().aboutQuestion.movementMethod = ScrollingMovementMethod()
        // Any stored facing other than front opens the back camera.
        requireBinding().camera.setFacing(if (AppSettings.getInstance().getCameraFacing() == CameraView.FACING_FRONT) CameraView.FACING_FRONT else CameraView.FACING_BACK)
        // The button stays disabled until message 3 reports that the minimum answer time has
        // passed.
        requireBinding().recordButton.isEnabled = false
        requireBinding().recordButtonText.isEnabled = false
        requireBinding().volumeBar.progress = 0
        requireBinding().supportButton.setOnClickListener { view -> onGuideToggleClick(view) }
        requireBinding().skipView.setOnClickListener { onSkipClick() }
        val item = q
        if (item != null) {
            requireBinding().recordButtonText.setText(if (item.isFinal()) R.string.text_done else R.string.text_next)
            requireBinding().skipView.isSoundEffectsEnabled = item.canSkip()
            requireBinding().skipView.visibility = if (item.canSkip()) View.VISIBLE else View.INVISIBLE
            requireBinding().topicNumber.text = item.sn().toString()
            requireBinding().aboutQuestion.text = item.getQuestion()
        }
        // Dialogue-only mode hides the avatar video; otherwise it shows only in avatar or cycle
        // mode.
        if (q?.getShowDialogueOnly() == true) {
            requireBinding().videoView.visibility = View.GONE
        } else {
            requireBinding().videoView.visibility =
                if (q?.getShowAvatar() == true || q?.getShowAvatarCycle() == true) View.VISIBLE else View.GONE
        }
    }

    /**
     * Flips the button's activated state and shows the guide image to match; onViewCreated calls
     * it once at start.
     */
    private fun onGuideToggleClick(view: View) {
        val activated = !view.isActivated
        view.isActivated = activated
        binding?.supportImage?.visibility = if (activated) View.VISIBLE else View.GONE
    }

    /**
     * A question that cannot be skipped only loses its hints here. For one that can, the camera is
     * stopped only while recording, so onVideoTaken then sees uploadSkipped.
     */
    private fun onSkipClick() {
        hintEnabled = false
        // Setting uploadSkipped keeps this answer's file from being attached or uploaded.
        if (q?.canSkip() == true) {
            uploadSkipped = true
            binding?.recordButton?.stop()
            if (recording) {
                requireBinding().camera.stopRecordingVideo()
            }
            // A skipped question goes on as an answered one does, with nothing uploaded.
            listener?.onFinished()
        }
    }

    /**
     * Retry uploads again from this screen; the other choice hands the answer to the background
     * service and moves on.
     */
    private fun showUploadFailedDialog() {
        getHelper()?.showRetryDialog(
            { uploadAnswer() },
            { uploadInBackground(); listener?.onFinished() }
        )
    }

    /**
     * Hands this answer to RecordUploadIntentService, which uploads it without this screen and takes
     * it off the waiting count when that upload ends.
     */
    private fun uploadInBackground() {
        // Does nothing when there is no item or no global context.
        val item = q ?: return
        RecordUploadIntentService.startActionUpload(App.globalContext() ?: return, item)
    }

    /**
     * One pass of the face-sampling loop, which reschedules itself after every result, failure or
     * missing frame until faceDetection is false.
     */
    private fun checkFace() {
        if (!faceDetection) {
            return
        }
        val bitmap = binding?.camera?.bitmap
        if (bitmap == null) {
            // No preview frame yet, or no view any more: retry later
            MainScope().launch {
                delay(1000L)
                checkFace()
            }
            return
        }
        // The preview bitmap is given to ML Kit with rotation 0.
        val image = InputImage.fromBitmap(bitmap, 0)
        faceDetector.process(image)
            .addOnSuccessListener { faces -> onFacesDetected(faces) }
            .addOnFailureListener { e -> onFaceDetectionFailed(e) }
    }

    /**
     * Only the first face is stored, as one JSON object of string values. With no face, message 4
     * refocuses at once; either way the next sample runs 700 ms later, so samples come at most
     * about every 700 ms plus detection time.
     */
    private fun onFacesDetected(faces: List<Face>) {
        val face = faces.firstOrNull()
        if (face == null) {
            // Refocus right away, since no face was found.
            handler?.sendEmptyMessageDelayed(4, 0L)
        } else {
            val data = JSONObject()
            data.put("timestamp", DateTime().millis.toString())
            data.put("headEulerAngleX", face.headEulerAngleX.toString())
            data.put("headEulerAngleY", face.headEulerAngleY.toString())
            data.put("headEulerAngleZ", face.headEulerAngleZ.toString())
            val frame = JSONObject()
            frame.put("X", face.boundingBox.left.toString())
            frame.put("Y", face.boundingBox.top.toString())
            frame.put("Width", face.boundingBox.width().toString())
            frame.put("Height", face.boundingBox.height().toString())
            data.put("frame", frame)
            val leftEye = face.getLandmark(FaceLandmark.LEFT_EYE)
            if (leftEye != null) {
                val position = JSONObject()
                position.put("x", leftEye.position.x.toString())
                position.put("y", leftEye.position.y.toString())
                data.put("leftEyePosition", position)
            }
            val rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE)
            if (rightEye != null) {
                val position = JSONObject()
                position.put("x", rightEye.position.x.toString())
                position.put("y", rightEye.position.y.toString())
                data.put("rightEyePosition", position)
            }
            val leftContour = face.getContour(FaceContour.LEFT_EYE)?.points
            if (leftContour != null) {
                val points = leftContour.map { point ->
                    val item = JSONObject()
                    item.put("x", point.x.toString())
                    item.put("y", point.y.toString())
                    item
                }
                data.put("leftEyeContour", JSONArray(points))
            }
            val rightContour = face.getContour(FaceContour.RIGHT_EYE)?.points
            if (rightContour != null) {
                val points = rightContour.map { point ->
                    val item = JSONObject()
                    item.put("x", point.x.toString())
                    item.put("y", point.y.toString())
                    item
                }
                data.put("rightEyeContour", JSONArray(points))
            }
            val leftOpen = face.leftEyeOpenProbability
            if (leftOpen != null) {
                data.put("leftEyeOpenProbability", leftOpen.toString())
            }
            val rightOpen = face.rightEyeOpenProbability
            if (rightOpen != null) {
                data.put("rightEyeOpenProbability", rightOpen.toString())
            }
            faceData.add(data)
        }
        scope.launch {
            delay(700L)
            checkFace()
        }
    }

    private fun onFaceDetectionFailed(e: Exception) {
        // A failed detection is handled like a frame with no face: refocus, then retry after 700
        // ms.
        handler?.sendEmptyMessageDelayed(4, 0L)
        scope.launch {
            delay(700L)
            checkFace()
        }
    }

    /**
     * Opens the asset data source at once; the factory then returns that one opened instance to
     * every request instead of a new one.
     */
    private fun buildMediaSource(path: String): MediaSource {
        val uri = Uri.parse(path)
        val assetDataSource = AssetDataSource(requireContext())
        try {
            assetDataSource.open(DataSpec(uri))
        } catch (e: AssetDataSource.AssetDataSourceException) {
            // A missing asset surfaces later as a player error
        }
        val factory = DataSource.Factory { assetDataSource }
        return ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri))
    }

    /**
     * Closes the helper's dialogs and hides the progress bar; it runs when an upload finishes and
     * on an upload progress reset.
     */
    private fun hideUploadProgress() {
        getHelper()?.dismissAll()
        binding?.progressBar?.visibility = View.GONE
    }

    /**
     * Returns without uploading when the answer was skipped, the fragment is detached or there is
     * no item. Listeners are tied to the activity through the Task API, so they are dropped when
     * that activity stops.
     */
    private fun uploadAnswer() {
        if (uploadSkipped) {
            return
        }
        val hostActivity = activity ?: return
        if (q == null) {
            return
        }
        binding?.progressText?.setText(R.string.message_wait_upload)
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.viewHint?.visibility = View.GONE
        InterviewApiClient.instance.uploadRecord(q!!)
            .addOnCompleteListener(hostActivity) { hideUploadProgress() }
            .addOnSuccessListener(hostActivity) { onUploadSuccess() }
            .addOnFailureListener(hostActivity) { onUploadFailed() }
    }

    private fun onUploadSuccess() {
        // Marks the item as uploaded before the listener moves on.
        q?.setRecordUploaded(true)
        // The answer's upload has ended, so it leaves the waiting count it joined in onVideoTaken.
        RecordUploadIntentService.waitingIntentCount = RecordUploadIntentService.waitingIntentCount - 1
        listener?.onFinished()
    }

    /**
     * Retries automatically until the item's failed-upload count reaches 3, then asks the user.
     * This code never raises that count itself; a count of 0, 1 or 2 retries, and 3 or more shows
     * the dialog.
     */
    private fun onUploadFailed() {
        val item = q
        if (item != null) {
            item.setRecordUploaded(false)
            if (item.getUpdateFailedTimes() >= 3) {
                showUploadFailedDialog()
            } else {
                uploadAnswer()
            }
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView, and throws outside that window. The
     * polling runnables call it, which is why onPause removes every handler callback.
     */
    private fun requireBinding(): RecordLayoutViews {
        return binding!!
    }

    /**
     * Example: answerSec 90 with elapsedSec 60 leaves 30; with no item the result is -elapsedSec.
     */
    private fun remainingSec(): Int {
        return (q?.getAnswerSec() ?: 0) - elapsedSec
    }

    private fun listenSource(): MediaSource {
        return if (avatarGender() == Gender.Female) femaleListen else maleListen
    }

    private fun nodSource(): MediaSource {
        return if (avatarGender() == Gender.Female) femaleNod else maleNod
    }

    private fun smileSource(): MediaSource {
        return if (avatarGender() == Gender.Female) femaleSmile else maleSmile
    }

    /**
     * Volume bands: quiet is between low and mid, fast is between mid and high, and a pause is
     * below half of mid. The defaults are 5, 10 and 30.
     */
    private fun lowVolume(): Float {
        return q?.getTX() ?: 5.0f
    }

    private fun highVolume(): Float {
        return q?.getTY() ?: 30.0f
    }

    private fun midVolume(): Float {
        return q?.getTZ() ?: 10.0f
    }

    private fun avatarGender(): Gender? {
        // The session's gender wins over the item. A null gender gets the male clips.
        return AppSession.shared().getAvatarGender() ?: q?.getAvatarGender()
    }

    /**
     * Builds the player once, capped to SD video, and attaches it to the view. The listener is
     * added on each call, and releasePlayer removes it.
     */
    private fun initPlayer() {
        if (q?.getShowAvatar() != true && q?.getShowAvatarCycle() != true && q?.getShowAvatarDialogue() != true) {
            return
        }
        if (player == null) {
            val trackSelector = DefaultTrackSelector(requireContext())
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd())
            player = ExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build()
        }
        requireBinding().videoView.setShutterBackgroundColor(Color.TRANSPARENT)
        requireBinding().videoView.player = player
        player?.playWhenReady = autoPlay
        player?.addListener(playerListener)
        // Cycle mode resumes from the last cycle clip; other modes start from a random idle clip.
        if (q?.getShowAvatarCycle() == true) {
            player?.setMediaSource(currentCycleSource ?: smileSource())
        } else {
            player?.setMediaSource(idleSources.random())
        }
        // Playback always starts once prepared.
        player?.playWhenReady = true
        player?.prepare()
    }

    /**
     * Feeds one amplitude sample to the waveform every 100 ms while wave display is on; it stops
     * when that is off or when its callback is removed.
     */
    private fun updateWave() {
        if (q?.getShowWave() != true) {
            return
        }
        val amplitude = requireBinding().camera.maxAmplitude
        binding?.visualizerView?.addSample(amplitude.toFloat())
        binding?.visualizerView?.invalidate()
        handler?.postDelayed(waveRunnable, 100L)
    }

    /**
     * Every 100 ms, reads the camera's volume and decays it when the reading has not changed.
     * Example: readings 40, 40, 40 give volume 40, 35, 30.
     */
    private fun updateVolume() {
        val current = requireBinding().camera.videoVolumes
        if (current == lastVolume) {
            // Unchanged reading: let the level decay
            volume -= 5
            if (volume < 0) {
                volume = 0
            }
        } else {
            MainScope().launch {
                binding?.volumeText?.text = current.toString()
            }
            volume = current
            lastVolume = current
        }
        if (volume > highVolume()) {
            lastSpeechAt = DateTime()
        }
        // In modes other than cycle, with no hint playing, 3 seconds of volume above 20 switches
        // to the nod clip once and restarts the streak.
        if (volume > 20) {
            if (q?.getShowAvatarCycle() != true && !hintPlaying) {
                val since = loudSince
                if (since == null) {
                    loudSince = DateTime.now()
                } else if (Seconds.secondsBetween(since, DateTime.now()).seconds >= 3) {
                    loudSince = null
                    player?.setMediaSource(nodSource())
                    player?.prepare()
                }
            } else {
                loudSince = null
            }
        } else {
            loudSince = null
        }
        binding?.volumeBar?.progress = volume
        handler?.postDelayed(volumeRunnable, 100L)
    }

    /**
     * Works only in dialogue mode with hints enabled. When the player is idle and no hint is
     * showing, it pops the front hint, shows its text for 3 s and plays the nod clip; if the
     * player is busy, the hint stays queued. Every path ends in nextCheck, which keeps the loop
     * going.
     */
    private fun playHint() {
        if (q?.getShowAvatarDialogue() != true) {
            return
        }
        if (!hintEnabled) {
            return
        }
        if (player?.isPlaying != true && !hintPlaying) {
            val hint = hints.removeFirstOrNull()
            if (hint == null) {
                hintPlaying = false
                nextCheck()
                return
            }
            hintPlaying = true
            val job = hintJob
            // Cancels the previous hide timer so that an earlier hint cannot hide this one's text
            // early.
            if (job?.isCompleted != true && job?.isCancelled != true) {
                job?.cancel()
            }
            hintJob = MainScope().launch {
                delay(3000L)
                binding?.viewHint?.visibility = View.GONE
            }
            binding?.viewHint?.setText(hint)
            binding?.viewHint?.visibility = View.VISIBLE
            if (q?.getShowDialogueOnly() == true) {
                binding?.videoView?.visibility = View.GONE
            } else {
                binding?.videoView?.visibility = View.VISIBLE
            }
            player?.stop()
            player?.setMediaSource(nodSource())
            player?.prepare()
            nextCheck()
            return
        }
        nextCheck()
    }

    /**
     * Same streak rule as isTooQuiet, for the band between midVolume and highVolume, with
     * getTSFast seconds (default 10).
     */
    private fun isTooFast(): Boolean {
        if (volume > midVolume() && volume < highVolume()) {
            val since = fastSince
            if (since == null) {
                fastSince = DateTime.now()
                return false
            }
            val seconds = Seconds.secondsBetween(since, DateTime.now()).seconds
            if (seconds < (q?.getTSFast() ?: 10)) {
                return false
            }
            fastSince = null
            return true
        }
        fastSince = null
        return false
    }

    /**
     * Below half of midVolume counts as a pause: with mid 10, volume 4 counts (8 < 10) and 5 does
     * not. The span needed is getTSPause seconds (default 5).
     */
    private fun isPaused(): Boolean {
        if (volume * 2 >= midVolume()) {
            pauseSince = null
            return false
        }
        val since = pauseSince
        if (since == null) {
            pauseSince = DateTime.now()
            return false
        }
        val seconds = Seconds.secondsBetween(since, DateTime.now()).seconds
        if (seconds < (q?.getTSPause() ?: 5)) {
            return false
        }
        pauseSince = null
        return true
    }

    fun setFinishListener(listener: FinishListener) {
        this.listener = listener
    }

    /**
     * Pauses everything resumable: hints, the player on API 23 and below, orientation tracking,
     * the camera, all handler work and both event-bus registrations.
     */
    override fun onPause() {
        hintEnabled = false
        // Up to API 23 the player lives from resume to pause; from API 24 it lives from start to
        // stop, as onStart and onStop do.
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
        orientationListener?.disable()
        requireBinding().camera.stop()
        handler?.removeCallbacksAndMessages(null)
        InterruptEvent.getInstance().unregister(this)
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hintEnabled = true
        // A player released in onStop has to be rebuilt here as well.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer()
        }
        orientationListener?.enable()
        InterruptEvent.getInstance().register(this)
        EventBus.getDefault().register(this)
        try {
            requireBinding().camera.start()
            // Restarts the hint loop, which stopped when hintEnabled was cleared.
            playHint()
        } catch (e: Exception) {
            // Camera start failures are ignored here
        }
    }

    override fun getFragmentTag(): String {
        return "record"
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) {
            initPlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    /**
     * Stores whether to skip the upload, then stops the button and any video still being recorded.
     */
    override fun onUserVisibleChanged(skipUpload: Boolean) {
        idle = true
        uploadSkipped = skipUpload
        if (recording) {
            recording = false
            binding?.recordButton?.stop()
            // Stops the video only if the camera reports it is still recording.
            if (binding?.camera?.isRecording == true) {
                binding?.camera?.stopRecordingVideo()
            }
        }
        super.onUserVisibleChanged(skipUpload)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        if (q?.getShowDBValue() == true) {
            requireBinding().volumeText.visibility = View.VISIBLE
        }
        requireBinding().supportButton.callOnClick()
        setupCamera()
        setupRecordButton()
    }

    /**
     * An interruption ends the answer with the upload skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InterruptEvent) {
        getHelper()?.dismissAll()
        onUserVisibleChanged(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UploadProgressEvent) {
        // A current of -1 resets the display to "0 / total"; otherwise it shows, for example, "3 /
        // 10".
        if (event.current == -1L) {
            hideUploadProgress()
            binding?.progressText?.text = "0 / " + event.total
            binding?.progressBar?.visibility = View.VISIBLE
            return
        }
        binding?.progressText?.text = "${event.current} / ${event.total}"
        binding?.progressBar?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selfRef = WeakReference(this)
        // This first use builds the smile clip while the fragment is attached.
        currentCycleSource = smileSource()
        val context = context
        orientationListener = if (context != null) {
            OrientationController(context, object : OrientationListener {
                override fun onOrientationChanged(orientationType: ScreenOrientation) {
                    // The rotated portrait prompt shows for any orientation other than TOP_UP.
                    binding?.viewPortrait?.rotation = orientationType.rotationDegrees
                    binding?.viewPortrait?.visibility =
                        if (orientationType != ScreenOrientation.TOP_UP) View.VISIBLE else View.GONE
                }
            })
        } else {
            null
        }
        handler = WeakHandler(this)
    }

    /**
     * The fullscreen-avatar layout and the normal one are both wrapped in RecordLayoutViews, so
     * the rest of the code reads the same fields for either.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewBinding: ViewBinding =
            if (q?.getShowAvatarFullscreen() == true) {
                RecordFullFragmentBinding.inflate(inflater, container, false)
            } else {
                FragmentRecordNormalBinding.inflate(inflater, container, false)
            }
        binding = RecordLayoutViews(requireContext(), viewBinding)
        return requireBinding().root
    }

    override fun onDestroy() {
        faceDetection = false
        // Cancelling the scope ends any pending face sample; the detector is lazy, so closing it
        // creates it first if it was never used.
        scope.cancel()
        faceDetector.close()
        listener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The wait dialog that onCameraClosed shows goes with this screen.
        getHelper()?.dismissAll()
        // Removing the listener stops button callbacks after the view has gone.
        requireBinding().recordButton.setListener(null)
        super.onDestroyView()
        // After this, requireBinding throws until a new view is created.
        binding = null
    }

    /**
     * onRecordClosed reports a camera closed under this screen; onFinished reports an answer
     * uploaded, skipped or handed to the background upload.
     */
    interface FinishListener {
        fun onRecordClosed()

        fun onFinished()
    }

    /**
     * Runs the delayed steps on the looper of the thread that creates it, which is the main
     * thread, since onCreate creates it. The fragment is held weakly, and messages for a collected
     * fragment are dropped.
     */
    private class WeakHandler(fragment: RecordFragment) : Handler() {
        private val fragmentRef: WeakReference<RecordFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
            when (msg.what) {
                // Stop recording
                1 -> {
                    // Dialogs are closed first, then stopping the video leads the camera to call
                    // onVideoTaken.
                    fragment.getHelper()?.dismissAll()
                    fragment.binding?.camera?.stopRecordingVideo()
                    fragment.recording = false
                }
                // Recording has started
                2 -> fragment.recording = true
                // Minimum answer time reached
                3 -> {
                    fragment.binding?.recordButton?.isEnabled = true
                    fragment.binding?.recordButtonText?.isEnabled = true
                }
                // Refocus on the last touched point
                4 -> {
                    val point = App.focusPoint
                    if (point != null) {
                        fragment.binding?.camera?.focusAt(point.x, point.y)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Passes the question to the constructor that takes an item, which also copies its
         * face-detection flag.
         */
        fun newInstance(questionItem: QuestionItem): RecordFragment {
            return RecordFragment(questionItem)
        }
    }
}
