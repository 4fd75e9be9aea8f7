/*
 * Gives typed access to the views of the fragment_record_full layout, which mixes plain widgets
 * with a CameraView, an ExoPlayer StyledPlayerView and several custom views. inflate builds the
 * tree and passes it to bind. bind checks each required id in a fixed order and stops at the first
 * one it cannot find, throwing a NullPointerException that names it. If every id is found, bind
 * casts the root to ConstraintLayout and builds the binding. All fields are final and set in the
 * private constructor, so a binding refers only to the tree it was created from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * Each child is a public final field typed exactly as it is looked up, so callers use btnRecord as
 * a Record or volumeBar as a VerticalProgressBar without casting.
 */
public final class RecordFullFragmentBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to ConstraintLayout, and is reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView aboutQuestion;

  /**
   * Held only as View, so callers get the base class and must cast for anything more specific.
   */
  @NonNull
  public final View alphaBlack;

  @NonNull
  public final Record btnRecord;

  @NonNull
  public final TextView btnRecordText;

  @NonNull
  public final Button btnSup;

  @NonNull
  public final CameraView camera;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView iconLeftTime;

  @NonNull
  public final ImageView imageMic;

  @NonNull
  public final AppCompatImageView imgSup;

  @NonNull
  public final TextView leftTime;

  @NonNull
  public final AppCompatTextView progressText;

  /**
   * Typed as a ConstraintLayout and found under the id progressbar; the field of type
   * ContentLoadingProgressBar is viewCircle.
   */
  @NonNull
  public final ConstraintLayout progressBar;

  @NonNull
  public final TextView skip;

  /**
   * Looked up as a Guideline, so the layout view with id space_video_start must be one, or the
   * unchecked generic return of findChildViewById fails with ClassCastException on assignment.
   */
  @NonNull
  public final Guideline spaceVideoStart;

  @NonNull
  public final AppCompatTextView textVolume;

  @NonNull
  public final TopicCircle topicNum;

  @NonNull
  public final ContentLoadingProgressBar viewCircle;

  @NonNull
  public final AppCompatTextView viewHint;

  @NonNull
  public final AppCompatTextView viewPortrait;

  @NonNull
  public final ScanLineView viewScan;

  @NonNull
  public final StyledPlayerView viewVideo;

  @NonNull
  public final VisualizerView visualizerView;

  @NonNull
  public final VerticalProgressBar volumeBar;

  /**
   * The constructor is private so only bind creates instances, after it has null-checked every
   * argument; references are stored as given.
   */
  private RecordFullFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView aboutQuestion, @NonNull View alphaBlack,
      @NonNull Record btnRecord, @NonNull TextView btnRecordText, @NonNull Button btnSup,
      @NonNull CameraView camera, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull ImageView iconLeftTime, @NonNull ImageView imageMic, @NonNull AppCompatImageView imgSup,
      @NonNull TextView leftTime, @NonNull AppCompatTextView progressText,
      @NonNull ConstraintLayout progressBar, @NonNull TextView skip,
      @NonNull Guideline spaceVideoStart, @NonNull AppCompatTextView textVolume,
      @NonNull TopicCircle topicNum, @NonNull ContentLoadingProgressBar viewCircle,
      @NonNull AppCompatTextView viewHint, @NonNull AppCompatTextView viewPortrait,
      @NonNull ScanLineView viewScan, @NonNull StyledPlayerView viewVideo,
      @NonNull VisualizerView visualizerView, @NonNull VerticalProgressBar volumeBar) {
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
    this.iconLeftTime = iconLeftTime;
    this.imageMic = imageMic;
    this.imgSup = imgSup;
    this.leftTime = leftTime;
    this.progressText = progressText;
    this.progressBar = progressBar;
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

  /**
   * Satisfies ViewBinding by returning the outermost layout view, the same object passed to bind
   * or produced by inflate.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordFullFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false lets the inflater take layout params from
    // parent while still returning the new root, not parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_record_full, parent, false);
    // With attachToParent true, parent must be non-null, or addView on null throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree contains the required ids; it throws NullPointerException for a
   * missing child and ClassCastException if rootView is not a ConstraintLayout.
   */
  @NonNull
  public static RecordFullFragmentBinding bind(@NonNull View rootView) {
    // On the first missing child the block is left with its id kept for the error message.
    int id;
    // The first failure ends the block, so later ids are never checked: if alphablack were absent,
    // id would equal R.id.alphablack and the lookups from btn_record onward would be skipped.
    missingId: {
      id = R.id.about_question;
      AppCompatTextView aboutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (aboutQuestion == null) {
        break missingId;
      }

      // Layout ids do not always match field names (alphablack, icon_lefttime, lefttime,
      // progressbar), so renaming an id in the layout changes which R.id constant is used here,
      // not the field name.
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
      ImageView iconLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (iconLeftTime == null) {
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
      TextView leftTime = ViewBindings.findChildViewById(rootView, id);
      if (leftTime == null) {
        break missingId;
      }

      id = R.id.progress_text;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ConstraintLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      // The root is cast only after all child lookups succeed, so a root of another type fails
      // here rather than earlier.
      return new RecordFullFragmentBinding((ConstraintLayout) rootView, aboutQuestion, alphaBlack,
          btnRecord, btnRecordText, btnSup, camera, guidelineBottom, guidelineEnd, guidelineStart,
          iconLeftTime, imageMic, imgSup, leftTime, progressText, progressBar, skip,
          spaceVideoStart, textVolume, topicNum, viewCircle, viewHint, viewPortrait, viewScan,
          viewVideo, visualizerView, volumeBar);
    }
    // getResourceName turns the id left in id into its package:type/entry name, so the message
    // shows which layout child is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the NonNull return of bind, since no binding is ever returned with a
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
