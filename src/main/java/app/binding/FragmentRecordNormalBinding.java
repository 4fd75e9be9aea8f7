/*
 * Wraps the views of the fragment_record_normal layout in one object so callers reach each child
 * through a typed field instead of repeated id lookups. A caller either inflates the layout
 * through inflate, which then hands the new root to bind, or passes an already inflated root
 * straight to bind. bind finds every required child by id in a fixed order and stops at the first
 * one it cannot find. It then fails with an exception naming that id. Once all are found, it
 * passes them to the private constructor, and that object becomes the holder of the whole tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.flurgle.camerakit.CameraView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.briteria.interviewer.view.Record;
import com.briteria.interviewer.view.ScanLineView;
import com.briteria.interviewer.view.TopicCircle;
import com.briteria.interviewer.view.VerticalProgressBar;
import com.briteria.interviewer.view.VisualizerView;
import com.briteria.kexuemian.R;

/**
 * Instances come only from bind, which fills every field before construction, so no public field
 * of a built binding is ever null.
 */
public final class FragmentRecordNormalBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, cast to ConstraintLayout; getRoot hands it back for
   * use as the fragment's view.
   */
  private final ConstraintLayout rootView;

  public final AppCompatTextView aboutQuestion;

  public final View alphaBlack;

  public final Record btnRecord;

  public final TextView btnRecordText;

  public final Button btnSup;

  public final CameraView camera;

  public final Guideline guidelineBottom;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final ImageView iconLefttime;

  public final ImageView imageMic;

  public final AppCompatImageView imgSup;

  public final TextView lefttime;

  public final AppCompatTextView progressText;

  /**
   * Typed as a ConstraintLayout, so callers get a layout container here, not a ProgressBar; the
   * spinner-like widget is viewCircle.
   */
  public final ConstraintLayout progressbar;

  public final TextView skip;

  public final Guideline spaceVideoStart;

  public final AppCompatTextView textVolume;

  public final TopicCircle topicNum;

  public final ContentLoadingProgressBar viewCircle;

  public final AppCompatTextView viewHint;

  public final AppCompatTextView viewPortrait;

  public final ScanLineView viewScan;

  public final StyledPlayerView viewVideo;

  public final VisualizerView visualizerView;

  public final VerticalProgressBar volumeBar;

  /**
   * Arguments must arrive in the order bind uses, because many share a type (three Guidelines in a
   * row, several AppCompatTextViews), and a swapped pair would still compile while wiring the
   * wrong view to a field.
   */
  private FragmentRecordNormalBinding(ConstraintLayout rootView,
      AppCompatTextView aboutQuestion, View alphaBlack, Record btnRecord,
      TextView btnRecordText, Button btnSup, CameraView camera,
      Guideline guidelineBottom, Guideline guidelineEnd,
      Guideline guidelineStart, ImageView iconLefttime,
      ImageView imageMic, AppCompatImageView imgSup, TextView lefttime,
      AppCompatTextView progressText, ConstraintLayout progressbar,
      TextView skip, Guideline spaceVideoStart,
      AppCompatTextView textVolume, TopicCircle topicNum,
      ContentLoadingProgressBar viewCircle, AppCompatTextView viewHint,
      AppCompatTextView viewPortrait, ScanLineView viewScan,
      StyledPlayerView viewVideo, VisualizerView visualizerView,
      VerticalProgressBar volumeBar) {
    this.rootView = rootView;
    this.aboutQuestion = aboutQuestion;
    this.alphaBlack = alphaBlack;
    this.btnRecord = btnRecord;
    this.btnRecordText = btnRecordText;
    this.btnSup = btnSup;
    this.camera = camera;
    this.guidelineBottom = guidelineBottom;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.iconLefttime = iconLefttime;
    this.imageMic = imageMic;
    this.imgSup = imgSup;
    this.lefttime = lefttime;
    this.progressText = progressText;
    this.progressbar = progressbar;
    this.skip = skip;
    this.spaceVideoStart = spaceVideoStart;
    this.textVolume = textVolume;
    this.topicNum = topicNum;
    this.viewCircle = viewCircle;
    this.viewHint = viewHint;
    this.viewPortrait = viewPortrait;
    this.viewScan = viewScan;
    this.viewVideo = viewVideo;
    this.visualizerView = visualizerView;
    this.volumeBar = volumeBar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because addView is called on it
   * otherwise.
   */
  public static FragmentRecordNormalBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from the
    // parent's type without attaching it; attaching is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_record_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a child is missing the root stays added to parent when the
    // exception leaves this method.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast at construction throws ClassCastException;
   * each child's class must also match its declared local type, since the generic lookup's
   * unchecked cast fails at the assignment otherwise.
   */
  public static FragmentRecordNormalBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Success returns from inside this block, so the code after it runs only after a break, with
    // id still holding the id that was not found.
    missingId: {
      // id is set before each lookup so that a break leaves it naming exactly the view that
      // failed.
      id = R.id.about_question;
      // findChildViewById searches the views under rootView and returns null when none carries
      // this id.
      AppCompatTextView aboutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (aboutQuestion == null) {
        break missingId;
      }

      // Declared as a plain View, so any view class with this id is accepted.
      id = R.id.alphablack;
      View alphaBlack = ViewBindings.findChildViewById(rootView, id);
      if (alphaBlack == null) {
        break missingId;
      }

      id = R.id.btn_record;
      Record btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_record_text;
      TextView btnRecordText = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordText == null) {
        break missingId;
      }

      id = R.id.btn_sup;
      Button btnSup = ViewBindings.findChildViewById(rootView, id);
      if (btnSup == null) {
        break missingId;
      }

      id = R.id.camera;
      CameraView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.icon_lefttime;
      ImageView iconLefttime = ViewBindings.findChildViewById(rootView, id);
      if (iconLefttime == null) {
        break missingId;
      }

      id = R.id.image_mic;
      ImageView imageMic = ViewBindings.findChildViewById(rootView, id);
      if (imageMic == null) {
        break missingId;
      }

      id = R.id.img_sup;
      AppCompatImageView imgSup = ViewBindings.findChildViewById(rootView, id);
      if (imgSup == null) {
        break missingId;
      }

      id = R.id.lefttime;
      TextView lefttime = ViewBindings.findChildViewById(rootView, id);
      if (lefttime == null) {
        break missingId;
      }

      id = R.id.progress_text;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.progressbar;
      // The view found under this id is expected to be a ConstraintLayout; any other class fails
      // at this assignment.
      ConstraintLayout progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.skip;
      TextView skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.space_video_start;
      Guideline spaceVideoStart = ViewBindings.findChildViewById(rootView, id);
      if (spaceVideoStart == null) {
        break missingId;
      }

      id = R.id.text_volume;
      AppCompatTextView textVolume = ViewBindings.findChildViewById(rootView, id);
      if (textVolume == null) {
        break missingId;
      }

      id = R.id.topic_num;
      TopicCircle topicNum = ViewBindings.findChildViewById(rootView, id);
      if (topicNum == null) {
        break missingId;
      }

      id = R.id.view_circle;
      ContentLoadingProgressBar viewCircle = ViewBindings.findChildViewById(rootView, id);
      if (viewCircle == null) {
        break missingId;
      }

      id = R.id.view_hint;
      AppCompatTextView viewHint = ViewBindings.findChildViewById(rootView, id);
      if (viewHint == null) {
        break missingId;
      }

      id = R.id.view_portrait;
      AppCompatTextView viewPortrait = ViewBindings.findChildViewById(rootView, id);
      if (viewPortrait == null) {
        break missingId;
      }

      id = R.id.view_scan;
      ScanLineView viewScan = ViewBindings.findChildViewById(rootView, id);
      if (viewScan == null) {
        break missingId;
      }

      id = R.id.view_video;
      StyledPlayerView viewVideo = ViewBindings.findChildViewById(rootView, id);
      if (viewVideo == null) {
        break missingId;
      }

      id = R.id.visualizerView;
      VisualizerView visualizerView = ViewBindings.findChildViewById(rootView, id);
      if (visualizerView == null) {
        break missingId;
      }

      id = R.id.volume_bar;
      VerticalProgressBar volumeBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeBar == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new FragmentRecordNormalBinding((ConstraintLayout) rootView, aboutQuestion, alphaBlack,
          btnRecord, btnRecordText, btnSup, camera, guidelineBottom, guidelineEnd, guidelineStart,
          iconLefttime, imageMic, imgSup, lefttime, progressText, progressbar, skip,
          spaceVideoStart, textVolume, topicNum, viewCircle, viewHint, viewPortrait, viewScan,
          viewVideo, visualizerView, volumeBar);
    }
    // getResourceName turns the numeric id into its full resource name; for example, if
    // about_question is absent, the first check breaks and the message ends in id/about_question.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, even when several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
