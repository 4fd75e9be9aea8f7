/*
 * Binds the fragment_serialinput layout. inflate creates the tree, then bind looks up each
 * required child by id, in a fixed order. The first child it cannot find makes it throw an
 * exception naming that id. One field, reviewRoot, is not looked up at all: it is the root itself.
 * So the binding holds the root view in two places.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteria.kexuemian.R;

/**
 * Built only through bind; every field is non-null in a constructed instance.
 */
public final class FragmentSerialinputBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView btnClearText;

  public final Button btnSubmit;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final EditText inputSerial;

  public final TextView learnMore;

  public final ImageView logo;

  /**
   * Holds the same object as rootView, since bind assigns the root here rather than searching for
   * a child.
   */
  public final ConstraintLayout reviewRoot;

  public final TextView simulated;

  public final TextView textHost;

  public final TextView tip;

  public final TextView tipError;

  private FragmentSerialinputBinding(ConstraintLayout rootView,
      ImageView btnClearText, Button btnSubmit, Guideline guidelineEnd,
      Guideline guidelineStart, EditText inputSerial,
      TextView learnMore, ImageView logo, ConstraintLayout reviewRoot,
      TextView simulated, TextView textHost, TextView tip,
      TextView tipError) {
    this.rootView = rootView;
    this.btnClearText = btnClearText;
    this.btnSubmit = btnSubmit;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.inputSerial = inputSerial;
    this.learnMore = learnMore;
    this.logo = logo;
    this.reviewRoot = reviewRoot;
    this.simulated = simulated;
    this.textHost = textHost;
    this.tip = tip;
    this.tipError = tipError;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentSerialinputBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is attached manually afterwards, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_serialinput, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSerialinputBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Any failed lookup breaks out with id naming that view; success returns inside the block.
    missingId: {
      id = R.id.btnClearText;
      ImageView btnClearText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearText == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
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

      id = R.id.input_serial;
      EditText inputSerial = ViewBindings.findChildViewById(rootView, id);
      if (inputSerial == null) {
        break missingId;
      }

      id = R.id.learn_more;
      TextView learnMore = ViewBindings.findChildViewById(rootView, id);
      if (learnMore == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // No lookup is made because the root carries this id, and findChildViewById searches only
      // below the root. The cast runs here, so a root that is not a ConstraintLayout throws
      // ClassCastException before the later lookups happen.
      ConstraintLayout reviewRoot = (ConstraintLayout) rootView;

      id = R.id.simulated;
      TextView simulated = ViewBindings.findChildViewById(rootView, id);
      if (simulated == null) {
        break missingId;
      }

      id = R.id.textHost;
      TextView textHost = ViewBindings.findChildViewById(rootView, id);
      if (textHost == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tip_error;
      TextView tipError = ViewBindings.findChildViewById(rootView, id);
      if (tipError == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as reviewRoot, so getRoot() and reviewRoot return
      // the same view.
      return new FragmentSerialinputBinding((ConstraintLayout) rootView, btnClearText, btnSubmit,
          guidelineEnd, guidelineStart, inputSerial, learnMore, logo, reviewRoot, simulated,
          textHost, tip, tipError);
    }
    // For example, a layout lacking btn_submit passes btnClearText and then breaks with id set to
    // btn_submit, so the message names id/btn_submit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
