/*
 * Plays a question's video in ExoPlayer within a parent question screen, and shows the
 * interviewer, the company logo and the question text around it. The player is built when the
 * fragment starts or resumes and released when it pauses or stops, depending on the SDK level.
 * Position, item index and play-when-ready are saved on release so the next build continues from
 * the same point. One lazily built listener is reused across player builds. Playback end, playback
 * failure and the skip button each ask a parent QuestionFragment to dismiss the question; back
 * presses are swallowed for video questions that cannot be skipped.
 */
package app.interview.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import app.binding.VideoBinding;
import app.interview.Interview;

import com.briteria.interviewer.response.item.QuestionItem;
import com.briteria.kexuemian.R;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import com.google.android.exoplayer2.util.Util;

import kotlin.text.StringsKt;

public final class VideoFragment extends BaseFragment {

	@Override
	public String getFragmentTag() {
		return "VideoFragment";
	}

	public static final class Companion {
		private Companion() {}

		/**
		 * Both items go straight into the constructor and no arguments Bundle is written, so the
		 * values live only in the fields.
		 */
		public final VideoFragment newInstance(final Interview dataItem, final QuestionItem questionItem) {
			return new VideoFragment(dataItem, questionItem);
		}
	}

	/**
	 * Null when the fragment comes through the no-arg constructor; the interviewer and company
	 * views are then left unfilled.
	 */
	private final Interview dataItem;

	private final QuestionItem questionItem;

	public VideoFragment(final Interview dataItem, final QuestionItem questionItem) {
		super();
		this.dataItem = dataItem;
		this.questionItem = questionItem;

		// Built at most once per fragment, so the instance added in initializePlayer is the same
		// one releasePlayer removes.
		playerListener = LazyKt.lazy(new PlayerListenerProvider());
	}

	/**
	 * The system recreates fragments through a public no-arg constructor, so a recreated fragment
	 * has both items null: no question text, and an empty Uri for the player.
	 */
	public VideoFragment() {
		this(null,null);
	}

	private MediaSource createMediaSource(Uri uri) {
		// Fetches the whole file over HTTP with a user agent built from the app name;
		// requireContext throws if the fragment is not attached.
		return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(requireContext(),getResources().getString(R.string.app_name)))).createMediaSource(MediaItem.fromUri(uri));
	}

	private VideoBinding binding;
	/**
	 * Returns the field unchecked, so it is null before onCreateView and after onDestroyView.
	 */
	private VideoBinding requireBinding() {
		return binding;
	}

	private ExoPlayer player;

	/**
	 * Defaults mean the first build starts item 0 at position 0 and plays as soon as it is ready.
	 */
	private boolean playWhenReady = true;
	private int lastWindowIndex;
	private long lastPosition;

	final class PlayerListenerProvider extends Lambda<Player.Listener> implements Function0<Player.Listener> {
		PlayerListenerProvider() {
			super(0);
		}

		@Override
		public final Player.Listener invoke() {
			return new Player.Listener() {
				@Override
				public void onPlayerError(PlaybackException error) {
					// The snackbar is shown before dismissing, so it appears even if no
					// QuestionFragment parent is found.
					showSnackbar(R.string.text_play_failed);

					final var parent = getParentFragment();
					final var questionFragment = parent instanceof QuestionFragment ? (QuestionFragment) parent : null;
					if (questionFragment != null) {
						questionFragment.onDismissQuestion();
					}
				}

				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
					// Only the ended state acts; buffering, ready and idle are ignored.
					if (playbackState == Player.STATE_ENDED) {
						final var parent = getParentFragment();
						final var questionFragment = parent instanceof QuestionFragment ? (QuestionFragment) parent : null;
						if (questionFragment != null) {
							questionFragment.onDismissQuestion();
						}
					}
				}
			};
		}
	}

	private final Lazy playerListener;
	private Player.Listener getPlayerListener() {
		return (Player.Listener) playerListener.getValue();
	}

	/**
	 * State is read before release because the released player is discarded; the listener is
	 * removed first so no callbacks arrive during release, and nulling the field makes the next
	 * initializePlayer build a new player.
	 */
	private void releasePlayer() {
		if (player != null) {
			if (player != null) {
				lastPosition = player.getCurrentPosition();
			} else {
				lastPosition = 0;
			}
			if (player != null) {
				lastWindowIndex = player.getCurrentMediaItemIndex();
			} else {
				lastWindowIndex = 0;
			}
			if (player != null) {
				playWhenReady = player.getPlayWhenReady();
			} else {
				playWhenReady = true;
			}
			if (player != null) {
				player.removeListener(getPlayerListener());
			}
			if (player != null) {
				player.release();
			}
			player = null;
		}
	}

	@SuppressLint("InlinedApi")
	private void hideSystemUi() {
		// Does nothing once the view is destroyed and the binding has been cleared.
		final var playerView = binding != null ? binding.playerView : null;
		if (playerView != null) {
			playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	private void initializePlayer() {
		if (player == null) {
			final var trackSelector = new DefaultTrackSelector(requireContext());
			// Caps video selection at standard definition.
			trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
			player = new ExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build();
		}

		final var playerView = binding != null ? binding.playerView : null;
		if (playerView != null) {
			playerView.setPlayer(player);
		}

		final var videoUrl = questionItem != null ? questionItem.getVideoUrl() : null;
		// No address, or a blank one, gives an empty Uri, which the player reports as an error.
		final var uri = Uri.parse(videoUrl != null && !StringsKt.isBlank(videoUrl) ? videoUrl : "");
		final var mediaSource = createMediaSource(uri);

		// Play-when-ready and the seek are applied before the source is set with resetPosition
		// false, so the saved point survives. For example, released at 12000 ms on item 0 gives
		// seekTo(0, 12000); prepare comes last to start loading.
		if (player != null) {
			player.setPlayWhenReady(playWhenReady);
		}
		if (player != null) {
			player.seekTo(lastWindowIndex, lastPosition);
		}
		if (player != null) {
			player.addListener(getPlayerListener());
		}
		if (player != null) {
			player.setMediaSource(mediaSource, false);
		}
		if (player != null) {
			player.prepare();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Above API 23 the player lives from onStart to onStop; at 23 and below it lives from
		// onResume to onPause, keeping creation and release paired.
		if (Util.SDK_INT > 23) {
			initializePlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSystemUi();
		// On newer SDKs onStart has usually already built the player, so the null check skips the
		// second call.
		if (Util.SDK_INT <= 23 || player == null) {
			initializePlayer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Util.SDK_INT <= 23) {
			releasePlayer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Util.SDK_INT > 23) {
			releasePlayer();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final var skipButton = requireBinding().skipButton;
		// INVISIBLE, not GONE, so the button keeps its layout space when skipping is not allowed.
		skipButton.setVisibility((questionItem == null || !questionItem.canSkip()) ? View.INVISIBLE : View.VISIBLE);
		requireBinding().skipButton.setOnClickListener(v -> {
			final var parent = getParentFragment();
			final var questionFragment = parent instanceof QuestionFragment ? (QuestionFragment) parent : null;
			if (questionFragment != null) {
				questionFragment.onDismissQuestion();
			}
		});

		if (dataItem != null) {
			final var hr = dataItem.getHr();
			// The avatar and logo strings are passed to the image views as parsed Uris.
			final var hrAvatar = Uri.parse(hr.getAvatar());
			requireBinding().hrAvatar.setImageURI(hrAvatar, getContext());
			requireBinding().nameText.setText(hr.getName());
			requireBinding().titleText.setText(hr.getTitle());

			final var company = dataItem.getCompany();
			final var companyAvatar = Uri.parse(company.getLogo());
			requireBinding().companyAvatar.setImageURI(companyAvatar, getContext());
		}
		if (questionItem != null) {
			requireBinding().numberText.setText(String.valueOf(questionItem.sn()));
			requireBinding().questionText.setText(questionItem.getQuestion());
			requireBinding().noteText.setText(questionItem.getNote());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The callback is owned by this fragment's lifecycle and enabled from the start, so back
		// does nothing while it is active, for unskippable "video" questions only.
		if ("video".equals(questionItem != null ? questionItem.getType() : null) && !questionItem.canSkip()) {
			requireActivity().getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					// Do nothing
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container here, because the fragment manager adds the returned root
		// itself.
		binding = VideoBinding.inflate(inflater,container,false);
		final var root = requireBinding().getRoot();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the binding after the view is destroyed lets hideSystemUi and initializePlayer
		// skip the view, since both check for null.
		binding = null;
	}

	public static final Companion companion = new Companion();
}
