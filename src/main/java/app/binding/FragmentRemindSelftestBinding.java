/*
 * Binds the fragment_remind_selftest layout: inflate builds the tree and hands the root to bind.
 * bind looks up the two buttons, the checkbox and the two texts in order. If one is missing it
 * throws, naming that id; otherwise it builds the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteria.kexuemian.R;

/**
 * Built only by bind, so each field is non-null once an instance exists.
 */
public final class FragmentRemindSelftestBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatButton btnNo;

  public final AppCompatButton btnYes;

  public final CheckBox checkbox;

  public final AppCompatTextView contentMessage;

  public final TextView prompt;

  private FragmentRemindSelftestBinding(ConstraintLayout rootView,
      AppCompatButton btnNo, AppCompatButton btnYes, CheckBox checkbox,
      AppCompatTextView contentMessage, TextView prompt) {
    this.rootView = rootView;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.checkbox = checkbox;
    this.contentMessage = contentMessage;
    this.prompt = prompt;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentRemindSelftestBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; with attachToParent true it is added by
    // hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_remind_selftest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child makes bind throw after the root may already sit in parent.
    return bind(root);
  }

  public static FragmentRemindSelftestBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // The block is left by break only on a failed lookup; a full pass returns inside it, so the
    // code after it handles failure alone.
    missingId: {
      id = R.id.btn_no;
      AppCompatButton btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btn_yes;
      AppCompatButton btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.content_message;
      AppCompatTextView contentMessage = ViewBindings.findChildViewById(rootView, id);
      if (contentMessage == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = ViewBindings.findChildViewById(rootView, id);
      if (prompt == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, otherwise
      // ClassCastException.
      return new FragmentRemindSelftestBinding((ConstraintLayout) rootView, btnNo, btnYes, checkbox,
          contentMessage, prompt);
    }
    // For example, a layout lacking btn_no fails at the first check, so the message names
    // id/btn_no.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
