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

import e4.c3_2;
import e4.g3_2;
import e4.s_2;
import e4.v1_2;

import ga.h_2;
import ga.i_2;

import h5.e0_2;
import h5.r_2;

import ra.a_2;

import sa.l_2;

import t5.m_2;

import v5.t_2;

import w5.t0_2;

import ab.g_2;

/**
 * Fragments recreated by the system come back through the no-argument constructor, so dataItem and
 * questionItem are then null and every use below checks for that.
 */
public final class VideoFragment extends BaseFragment {

	@Override
	public String getFragmentTag() {
		return "VideoFragment";
	}

	public static final class Companion {
		private Companion() {}

		public final VideoFragment newInstance(final Interview dataItem, final QuestionItem questionItem) {
			return new VideoFragment(dataItem, questionItem);
		}
	}

	private final Interview dataItem;

	private final QuestionItem questionItem;

	public VideoFragment(final Interview dataItem, final QuestionItem questionItem) {
		super();
		this.dataItem = dataItem;
		this.questionItem = questionItem;

		playerListener = i_2.a(new PlayerListenerProvider());
	}

	public VideoFragment() {
		this(null,null);
	}

	private r_2 createMediaSource(Uri uri) {
		e0_2 mediaSource = new e0_2.b_2(new t_2.b_2().c(t0_2.l0(requireContext(),getResources().getString(com.karumi.dexter.R.string.app_name)))).b(v1_2.c(uri));
		return mediaSource;
	}

	private VideoBinding binding;
	/**
	 * Holds a value only between onCreateView and onDestroyView; calling it outside that span
	 * returns null.
	 */
	private VideoBinding requireBinding() {
		return binding;
	}

	private s_2 player;

	private boolean playWhenReady = true;
	private int lastWindowIndex;
	private long lastPosition;

	final class PlayerListenerProvider extends l_2<g3_2.d_2> implements a_2<g3_2.d_2> {
		PlayerListenerProvider() {
			super(0);
		}

		@Override
		public final g3_2.d_2 e() {
			return new g3_2.d_2() {
				@Override
				public void G(c3_2 error) {
					// A playback error is reported and then handled like the end of the video, by
					// moving past the question.
					showSnackbar(R.string.text_play_failed);

					// Nothing happens when this fragment is not hosted by a QuestionFragment.
					final var parent = getParentFragment();
					final var questionFragment = parent instanceof QuestionFragment ? (QuestionFragment) parent : null;
					if (questionFragment != null) {
						questionFragment.onDismissQuestion();
					}
				}

				@Override
				public void C(boolean playWhenReady, int playbackState) {
					// 4: playback has ended
					if (playbackState == 4) {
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

	private final h_2 playerListener;
	private g3_2.d_2 getPlayerListener() {
		return (g3_2.d_2) playerListener.getValue();
	}

	/**
	 * The values saved here are the ones initializePlayer applies when it builds the next player.
	 * Setting player to null is what makes that next call build a fresh one.
	 */
	private void releasePlayer() {
		if (player != null) {
			if (player != null) {
				lastPosition = player.h0();
			} else {
				lastPosition = 0;
			}
			if (player != null) {
				lastWindowIndex = player.a0();
			} else {
				lastWindowIndex = 0;
			}
			if (player != null) {
				playWhenReady = player.s();
			} else {
				playWhenReady = true;
			}
			if (player != null) {
				player.K(getPlayerListener());
			}
			if (player != null) {
				player.a();
			}
			player = null;
		}
	}

	@SuppressLint("InlinedApi")
	private void hideSystemUi() {
		final var playerView = binding != null ? binding.playerView : null;
		if (playerView != null) {
			playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	private void initializePlayer() {
		// Repeated calls reuse an existing player and only re-apply the view, saved state and
		// media.
		if (player == null) {
			final var trackSelector = new m_2(requireContext());
			trackSelector.g0(trackSelector.F().z0());
			player = new s_2.b_2(requireContext()).l(trackSelector).f();
		}

		final var playerView = binding != null ? binding.playerView : null;
		if (playerView != null) {
			playerView.setPlayer(player);
		}

		final var videoUrl = questionItem != null ? questionItem.getVideoUrl() : null;
		final var uri = Uri.parse(videoUrl != null && !g_2.p(videoUrl) ? videoUrl : null);
		final var mediaSource = createMediaSource(uri);

		if (player != null) {
			player.l(playWhenReady);
		}
		if (player != null) {
			player.q(lastWindowIndex, lastPosition);
		}
		if (player != null) {
			player.i0(getPlayerListener());
		}
		if (player != null) {
			player.b(mediaSource, false);
		}
		if (player != null) {
			player.h();
		}
	}

	/**
	 * The start/stop pair and the resume/pause pair use the same threshold of 23, so each path
	 * creates and releases the player in matching callbacks.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (t0_2.a > 23) {
			initializePlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSystemUi();
		// Also rebuilds the player when the start path left it null.
		if (t0_2.a <= 23 || player == null) {
			initializePlayer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (t0_2.a <= 23) {
			releasePlayer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (t0_2.a > 23) {
			releasePlayer();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final var skipButton = requireBinding().skipButton;
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		skipButton.setVisibility((questionItem == null || !questionItem.canSkip()) ? View.INVISIBLE : View.VISIBLE);
		requireBinding().skipButton.setOnClickListener(v -> {
			final var parent = getParentFragment();
			final var questionFragment = parent instanceof QuestionFragment ? (QuestionFragment) parent : null;
			if (questionFragment != null) {
				questionFragment.onDismissQuestion();
			}
		});

		if (dataItem != null) {
			// When dataItem is present, hr and company are assumed to be present too.
			final var hr = dataItem.getHr();
			final var hrAvatar = Uri.parse(hr.getAvatar());
			requireBinding().hrAvatar.loadImage(hrAvatar, getContext());
			requireBinding().nameText.setText(hr.getName());
			requireBinding().titleText.setText(hr.getTitle());

			final var company = dataItem.getCompany();
			final var companyAvatar = Uri.parse(company.getAvatar());
			requireBinding().companyAvatar.loadImage(companyAvatar, getContext());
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

		// Back presses are swallowed only for video questions that cannot be skipped. The callback
		// is tied to this fragment's lifecycle, so it is dropped when the fragment is destroyed.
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
		binding = VideoBinding.inflate(inflater,container,false);
		final var root = requireBinding().getRoot();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the binding releases the views. hideSystemUi and initializePlayer check for
		// null because of this.
		binding = null;
	}

	public static final Companion companion = new Companion();
}
