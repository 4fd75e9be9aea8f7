/*
 * Runs one interview question screen. It fills the recruiter and company views from AppSession,
 * plays an optional audio sample under audio focus, and hosts video or recording child fragments
 * in fragment_container. onCreateView builds the binding and a QuestionPresenter, and
 * onViewCreated requests focus and binds the data. The presenter then calls back through
 * QuestionContract: onQuestionReady leads to setupPlayer and then to preparePlayer about 100 ms
 * later, and onFinished ends the interview. The binding, mediaPlayer and the AppSession singleton
 * are shared across these callbacks, so binding-dependent code only works between onCreateView and
 * onDestroyView.
 */
package app.interview.fragment

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.QuestionFragmentBinding
import fragment.RecordFragment
import com.briteria.interviewer.response.item.QuestionItem
import com.briteria.kexuemian.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import recording.ui.QuestionContract
import recording.ui.QuestionPresenter
import app.event.EventBusProvider
import app.event.InterviewFinishedEvent
import app.session.AppSession

/**
 * Implements QuestionContract so that the presenter attached in onCreateView can drive which
 * question view is shown.
 */
class QuestionFragment : BaseFragment(), QuestionContract {

    /**
     * Non-null only from onCreateView to onDestroyView; the binding?. calls do nothing outside
     * that window, while requireBinding throws.
     */
    private var binding: QuestionFragmentBinding? = null
    private var presenter: QuestionPresenter? = null

    private var questionVisible = false
    /**
     * Null before a sample is prepared, when MediaPlayer.create fails, and after releasePlayer;
     * the listeners and the play button check for this.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var audioManager: AudioManager? = null
    private var focusRequest: AudioFocusRequest? = null

    /**
     * Updated only on full focus loss; if no player exists then, the last saved value is kept.
     */
    private var playbackPosition = 0
    /**
     * Applied to every new player in preparePlayer; 1f means normal speed and, for volume, full
     * level on both the left and right channels.
     */
    private var playbackSpeed: Float = 1f
    private var volume: Float = 1f
    private var playState = 4

    /**
     * The !! throws a NullPointerException when it is read while binding is null, for example
     * after onDestroyView.
     */
    private val requireBinding get() = binding!!

    override fun getFragmentTag(): String {
        return "question"
    }

    /**
     * Records the visibility, pauses the presenter and passes true to the child tagged "record";
     * the safe cast skips this when that child is missing or is not a BaseFragment.
     */
    override fun onUserVisibleChanged(userVisibleHint: Boolean) {
        questionVisible = userVisibleHint
        presenter?.pause()
        (findChildFragment("record") as? BaseFragment)?.onUserVisibleChanged(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets long question text scroll inside the view's own bounds rather than grow the layout.
        requireBinding.aboutQuestion.movementMethod = ScrollingMovementMethod()
        requireBinding.contentQuestion.movementMethod = ScrollingMovementMethod()
        requireBinding.btnPlay.setOnClickListener(::onPlayButtonClick)

        var focusGranted = false
        audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager?.let {
            val code: Int
            // From O on, focus is requested through an AudioFocusRequest that carries
            // focusListener. Older versions register focusListener directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build()
                focusRequest = audioFocusRequest
                code = it.requestAudioFocus(audioFocusRequest)
            } else {
                code = it.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
            }
            focusGranted = code == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
        // Stays hidden until setupPlayer finds an audio sample for the current question.
        requireBinding.btnPlay.visibility = View.GONE
        bindQuestionData()
    }

    private fun bindQuestionData() {
        // The interview comes from the shared session, so these views show whatever interview is
        // stored there when the view is created.
        val interview = AppSession.shared().interview
        val hr = interview.hr
        val avatarUri = Uri.parse(hr.avatar)
        binding?.avatar?.setImageURI(avatarUri, context)
        binding?.hrName?.text = hr.name
        binding?.hrTitle?.text = hr.title
        val logoUri = Uri.parse(interview.company.logo)
        binding?.logo?.setImageURI(logoUri, context)
        // Runs after the static recruiter and company views are filled, so the presenter refreshes
        // the rest on top of them.
        presenter?.refreshInfo()
    }

    /**
     * Player setup is started first, then the session records that answering has begun.
     */
    override fun onQuestionReady() {
        setupPlayer()
        val session = AppSession.shared()
        session.startAnswer()
    }

    /**
     * A focus change before a player is prepared, or after it is released, changes nothing. Full
     * loss saves the position and releases the player, while transient loss only pauses it so a
     * later gain can resume.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChanged ->
        when (focusChanged) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                mediaPlayer?.start() ?: return@OnAudioFocusChangeListener
                val rid = R.mipmap.pause_icon
                val dr = requireActivity().getDrawable(rid)
                requireBinding.btnPlay.setImageDrawable(dr)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                playbackPosition = mediaPlayer?.currentPosition ?: playbackPosition
                releasePlayer()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                mediaPlayer?.pause() ?: return@OnAudioFocusChangeListener
                val rid = R.mipmap.play_icon
                val dr = requireActivity().getDrawable(rid)
                requireBinding.btnPlay.setImageDrawable(dr)
            }
        }
    }

    /**
     * Focus is abandoned the way it was requested, whether or not a player existed. Nulling
     * mediaPlayer makes a repeated call release nothing.
     */
    private fun releasePlayer() {
        mediaPlayer?.let {
            it.release()
            mediaPlayer = null
        }
        val request = focusRequest
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
            audioManager?.abandonAudioFocusRequest(request)
        } else {
            audioManager?.abandonAudioFocus(focusListener)
        }
    }

    /**
     * Runs when the sample plays to its end. Rewinding to 0 means the next press of play starts
     * the sample again from the start.
     */
    private val completionListener = MediaPlayer.OnCompletionListener { _ ->
        mediaPlayer!!.seekTo(0)
        val rid = R.mipmap.play_icon
        val dr = requireActivity().getDrawable(rid)
        requireBinding.btnPlay.setImageDrawable(dr)
    }

    /**
     * The icon always shows the action the next press will take. With no player the click does
     * nothing.
     */
    private fun onPlayButtonClick(view: View) {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
                val rid = R.mipmap.play_icon
                val dr = requireActivity().getDrawable(rid)
                requireBinding.btnPlay.setImageDrawable(dr)
            } else {
                it.start()
                val rid = R.mipmap.pause_icon
                val dr = requireActivity().getDrawable(rid)
                requireBinding.btnPlay.setImageDrawable(dr)
            }
        }
    }

    /**
     * @param success when true, the after-interview URL is saved and the finish screen is shown.
     */
    private fun handleInterviewEnd(success: Boolean) {
        if (success) {
            val session = AppSession.shared()
            val url = session.interview.interview.afterInterviewUrl
            if (url != null) {
                // Saved only when the URL is non-null, and skipped when the fragment has no
                // context.
                context
                    ?.getSharedPreferences("hrda_config", Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putString("after_interview_url", url)
                    ?.apply()
            }
            // The URL is read above before the interview is cleared from the session.
            session.setInterview(null)
            getHelper()?.showInterviewFinish()
        }
        // Runs for both outcomes. The event carries session.isSuccessful(), not the success
        // argument. For example, onRecordClosed passes false, so the URL is not saved and the
        // interview stays in the session, but the question is still cleared and the event is
        // posted.
        val session = AppSession.shared()
        session.setQuestion(null)
        EventBus.getDefault().post(InterviewFinishedEvent(session.isSuccessful()))
    }

    private fun preparePlayer() {
        val audioUrl = presenter?.audioSample?.url
        // MediaPlayer.create returns a player that is already prepared, so speed and volume are
        // applied right after it. The previous question's player is released first; a sample that
        // can't be opened leaves no player.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(requireContext(), Uri.parse(audioUrl))
        if (mediaPlayer == null) {
            return
        }
        val params: PlaybackParams = mediaPlayer!!.getPlaybackParams().setSpeed(playbackSpeed)
        mediaPlayer!!.setPlaybackParams(params)
        mediaPlayer!!.setVolume(volume, volume)
        mediaPlayer!!.setOnCompletionListener(completionListener)
        // The prepared sample waits for the play button. Posting to the UI thread keeps the icon
        // change on the main thread whatever thread this runs on. It is skipped when the fragment
        // is detached and activity is null.
        activity?.runOnUiThread { showPlayIcon() }
    }

    /**
     * Shared by preparePlayer; it needs an attached activity and a live binding.
     */
    private fun showPlayIcon() {
        val rid = R.mipmap.play_icon
        val dr = requireActivity().getDrawable(rid)
        requireBinding.btnPlay.setImageDrawable(dr)
    }

    /**
     * The container is made visible and brought to the front so the child covers the question
     * views.
     */
    override fun showVideo(question: QuestionItem) {
        questionVisible = true
        binding?.fragmentContainer?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
        }
        val interview = AppSession.shared().interview
        val fragment = VideoFragment.companion.newInstance(interview, question)
        showFragment(R.id.fragment_container, fragment)
    }

    override fun showRecord(question: QuestionItem) {
        questionVisible = true
        binding?.fragmentContainer?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
        }
        val fragment = RecordFragment.newInstance(question)
        // Both callbacks hide the container and remove the child fragments first, so the question
        // screen is visible again before the next step.
        fragment.setFinishListener(object : RecordFragment.FinishListener {
            override fun onFinished() {
                binding?.fragmentContainer?.visibility = View.GONE
                clearChildFragments()
                val session = AppSession.shared()
                if (session.isFinished()) {
                }
                else {
                    // Asks the presenter for the next question only while the session is not
                    // finished.
                    presenter?.next()
                }
            }

            override fun onRecordClosed() {
                binding?.fragmentContainer?.visibility = View.GONE
                clearChildFragments()
                // Closing the recorder ends the interview through the unsuccessful path.
                handleInterviewEnd(false)
            }
        })
        showFragment(R.id.fragment_container, fragment)
    }

    /**
     * Takes the same route as a finished recording: it hides the child, then moves on unless the
     * session is finished.
     */
    fun onDismissQuestion() {
        binding?.fragmentContainer?.visibility = View.GONE
        clearChildFragments()
        val session = AppSession.shared()
        if (session.isFinished()) {
        }
        else {
            presenter?.next()
        }
    }

    /**
     * The presenter signals that all questions are done, which takes the successful end path.
     */
    override fun onFinished() {
        handleInterviewEnd(true)
    }

    fun setupPlayer() {
        // The Handler is bound to the calling thread's looper, and preparePlayer runs about 100 ms
        // later. The button is shown at once, before that delayed call has created the player.
        if (presenter?.audioSample != null) {
            Handler().postDelayed({ preparePlayer() }, 100)
            requireBinding.btnPlay.visibility = View.VISIBLE
        } else {
            requireBinding.btnPlay.visibility = View.GONE
        }
    }

    override fun onPause() {
        // Unregistered before super.onPause and registered after super.onResume, so events reach
        // this fragment only while it is resumed.
        EventBusProvider.getInstance().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBusProvider.getInstance().register(this)
    }

    /**
     * Delivered on the main thread. It marks the session terminated and runs the visibility change
     * with false, which pauses the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusProvider) {
        AppSession.shared().setTerminated(true)
        onUserVisibleChanged(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its player and presenter, across configuration changes, while
        // the views and binding are still rebuilt.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = QuestionFragmentBinding.inflate(inflater, container, false)
        // The presenter gets the binding at creation. It is started before this fragment is
        // attached as its view.
        presenter = QuestionPresenter(requireBinding)
        presenter!!.start()
        presenter?.attach(this)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only this fragment's reference is cleared; the presenter keeps the binding it was given.
        binding = null
    }

    override fun onDestroy() {
        // Runs after onDestroyView, when binding is already null. releasePlayer does not touch the
        // binding, so it still releases the player and abandons focus.
        presenter?.pause()
        releasePlayer()
        super.onDestroy()
    }

    companion object {

        /**
         * Takes no arguments; the question data comes from AppSession and the presenter.
         */
        fun newInstance() = QuestionFragment()
    }
}
