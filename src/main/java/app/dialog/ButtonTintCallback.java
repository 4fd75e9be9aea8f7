/*
 * Tints a dialog's positive and negative buttons with the accent colour once InterviewDialogs
 * shows it. The two callbacks are kept only to tell which buttons were added, and the owning
 * InterviewDialogs supplies the context used to resolve the colour.
 */
package app.dialog;

import androidx.core.content.ContextCompat;

import com.briteria.kexuemian.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;

final class ButtonTintCallback extends Lambda implements Function1 {

   final Function1<MaterialDialog, Unit> positiveCallback;

   final Function1<MaterialDialog, Unit> negativeCallback;

   final InterviewDialogs dialogs;

   ButtonTintCallback(
      Function1<? super MaterialDialog, Unit> positiveCallback,
      Function1<? super MaterialDialog, Unit> negativeCallback,
      InterviewDialogs dialogs
   ) {
      // Arity 1, because invoke takes the shown dialog as its only argument.
      super(1);
      this.positiveCallback = (Function1<MaterialDialog, Unit>)positiveCallback;
      this.negativeCallback = (Function1<MaterialDialog, Unit>)negativeCallback;
      this.dialogs = dialogs;
   }

   // Only buttons that were added to the dialog get tinted.
   public final void tintButtons(MaterialDialog it) {

      // An IllegalStateException from either lookup is swallowed. If the positive lookup throws,
      // the negative button is skipped too, and the dialog stays usable with its default colours.
      try {
         if (this.positiveCallback != null) {
            com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
               ContextCompat.getColor(InterviewDialogs.getContext(this.dialogs), R.color.colorAccent)
            );
         }

         if (this.negativeCallback != null) {
            com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.NEGATIVE).updateTextColor(
               ContextCompat.getColor(InterviewDialogs.getContext(this.dialogs), R.color.colorAccent)
            );
         }
      } catch (IllegalStateException e) {
      }
   }

   @Override
   public Object invoke(Object o1) {
      // onShow hands the dialog in as a plain Object, so this cast expects a MaterialDialog; the
      // Unit result is only there to satisfy Function1.
      tintButtons((MaterialDialog) o1);
      return Unit.INSTANCE;
   }
}
