package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.briteria.kexuemian.R;

/**
 * Holds the views of R.layout.fragment_video in fields named after their ids.
 */
public final class VideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView companyAvatar;

  @NonNull
  public final SimpleDraweeView hrAvatar;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final TextView questionText;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView titleText;

  private VideoBinding(@NonNull ConstraintLayout rootView, @NonNull SimpleDraweeView companyAvatar,
      @NonNull SimpleDraweeView hrAvatar, @NonNull TextView nameText, @NonNull TextView noteText,
      @NonNull TextView numberText, @NonNull StyledPlayerView playerView,
      @NonNull TextView questionText, @NonNull Button skipButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.companyAvatar = companyAvatar;
    this.hrAvatar = hrAvatar;
    this.nameText = nameText;
    this.noteText = noteText;
    this.numberText = numberText;
    this.playerView = playerView;
    this.questionText = questionText;
    this.skipButton = skipButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child that the layout lacks.
   */
  @NonNull
  public static VideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.company_avatar;
      SimpleDraweeView companyAvatar = ViewBindings.findChildViewById(rootView, id);
      if (companyAvatar == null) {
        break missingId;
      }

      id = R.id.hr_avatar;
      SimpleDraweeView hrAvatar = ViewBindings.findChildViewById(rootView, id);
      if (hrAvatar == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.number_text;
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.player_view;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.question_text;
      TextView questionText = ViewBindings.findChildViewById(rootView, id);
      if (questionText == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new VideoBinding((ConstraintLayout) rootView, companyAvatar, hrAvatar, nameText,
          noteText, numberText, playerView, questionText, skipButton, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
