/*
 * Binds the fragment_setting layout. inflate creates the tree, and bind then finds each required
 * child by id, in a fixed order. If a child is missing, bind throws an exception naming the first
 * missing id. Once all are found, it passes them with the root to the private constructor. Several
 * ids here, such as camera, btn_sup, image_mic and volume_bar, are the same R.id constants that
 * FragmentRecordNormalBinding looks up. Ids are app-wide, so the layout inflated decides which
 * views are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.flurgle.camerakit.CameraView;
import com.briteria.interviewer.view.VerticalProgressBar;
import com.briteria.kexuemian.R;

/**
 * Only bind creates instances, after every lookup has succeeded, so no field is null in a built
 * binding.
 */
public final class FragmentSettingBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Button btnSetting;

  public final Button btnSup;

  /**
   * Typed ImageButton here, while btnSetting and btnSup are Buttons; the view carrying btn_switch
   * must match, or the lookup's unchecked cast fails.
   */
  public final ImageButton btnSwitch;

  public final CameraView camera;

  public final Guideline guidelineBottom;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final ImageView imageMic;

  /**
   * Typed as ImageView here, while img_sup is an AppCompatImageView in
   * FragmentRecordNormalBinding. The same id can carry a different class in each layout.
   */
  public final ImageView imgSup;

  public final AppCompatTextView textVolume;

  public final AppCompatButton topLeftButton;

  public final AppCompatTextView viewPortrait;

  public final VerticalProgressBar volumeBar;

  public final AppCompatTextView wrongFace;

  /**
   * Argument order must follow bind's call; the three Guidelines, the two Buttons and the three
   * AppCompatTextViews share types, so a swap would compile silently.
   */
  private FragmentSettingBinding(ConstraintLayout rootView, Button btnSetting,
      Button btnSup, ImageButton btnSwitch, CameraView camera,
      Guideline guidelineBottom, Guideline guidelineEnd,
      Guideline guidelineStart, ImageView imageMic, ImageView imgSup,
      AppCompatTextView textVolume, AppCompatButton topLeftButton,
      AppCompatTextView viewPortrait, VerticalProgressBar volumeBar,
      AppCompatTextView wrongFace) {
    this.rootView = rootView;
    this.btnSetting = btnSetting;
    this.btnSup = btnSup;
    this.btnSwitch = btnSwitch;
    this.camera = camera;
    this.guidelineBottom = guidelineBottom;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.imageMic = imageMic;
    this.imgSup = imgSup;
    this.textVolume = textVolume;
    this.topLeftButton = topLeftButton;
    this.viewPortrait = viewPortrait;
    this.volumeBar = volumeBar;
    this.wrongFace = wrongFace;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null because addView is called on it.
   */
  public static FragmentSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false builds the root's layout params from the parent's type without
    // attaching it.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout inflated from a layout holding every id below; each view's
   * class must also match its declared type.
   */
  public static FragmentSettingBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Success returns inside this block, so the code after it runs only after a break, when id
    // names the view that was not found.
    missingId: {
      id = R.id.btn_setting;
      Button btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.btn_sup;
      Button btnSup = ViewBindings.findChildViewById(rootView, id);
      if (btnSup == null) {
        break missingId;
      }

      id = R.id.btn_switch;
      ImageButton btnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitch == null) {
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

      id = R.id.image_mic;
      ImageView imageMic = ViewBindings.findChildViewById(rootView, id);
      if (imageMic == null) {
        break missingId;
      }

      id = R.id.img_sup;
      ImageView imgSup = ViewBindings.findChildViewById(rootView, id);
      if (imgSup == null) {
        break missingId;
      }

      id = R.id.text_volume;
      AppCompatTextView textVolume = ViewBindings.findChildViewById(rootView, id);
      if (textVolume == null) {
        break missingId;
      }

      id = R.id.top_left_button;
      AppCompatButton topLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (topLeftButton == null) {
        break missingId;
      }

      id = R.id.view_portrait;
      AppCompatTextView viewPortrait = ViewBindings.findChildViewById(rootView, id);
      if (viewPortrait == null) {
        break missingId;
      }

      id = R.id.volume_bar;
      VerticalProgressBar volumeBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeBar == null) {
        break missingId;
      }

      // The last lookup; a missing wrong_face is reported only if every earlier view was found.
      id = R.id.wrong_face;
      AppCompatTextView wrongFace = ViewBindings.findChildViewById(rootView, id);
      if (wrongFace == null) {
        break missingId;
      }

      // Reached only when all lookups returned a view; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new FragmentSettingBinding((ConstraintLayout) rootView, btnSetting, btnSup, btnSwitch,
          camera, guidelineBottom, guidelineEnd, guidelineStart, imageMic, imgSup, textVolume,
          topLeftButton, viewPortrait, volumeBar, wrongFace);
    }
    // For example, if btn_setting and wrong_face are both absent, the first check breaks at once,
    // so only id/btn_setting appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
