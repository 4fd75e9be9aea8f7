/*
 * Binds the confirm-gender layout when its dialog is shown. It sets the title for a random or a
 * chosen pick and shows the Alex or Emily image. A tap on that image dismisses the owner's current
 * dialog and then runs confirm.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briteria.kexuemian.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import com.afollestad.materialdialogs.MaterialDialog;

final class GenderConfirmCallback extends Lambda implements Function1 {

   final boolean isRandom;

   final boolean isAlex;

   final InterviewDialogs dialogs;

   final Function0<Unit> confirm;

   GenderConfirmCallback(boolean isRandom, boolean isAlex, InterviewDialogs dialogs, Function0<Unit> confirm) {
      super(1);
      this.isRandom = isRandom;
      this.isAlex = isAlex;
      this.dialogs = dialogs;
      this.confirm = confirm;
   }

   public final void bindConfirmDialog(MaterialDialog it) {
      ((TextView) it.findViewById(R.id.textTitle)).setText(
         this.isRandom ? R.string.random_gender : R.string.choose_gender
      );
      ((ImageButton) it.findViewById(R.id.imgConfirm)).setImageResource(this.isAlex ? R.drawable.alex : R.drawable.emily);
      ((ImageButton) it.findViewById(R.id.imgConfirm)).setOnClickListener(view -> {
         onConfirmClick(this.dialogs, this.confirm, view);
      });
   }

   @Override
   public Object invoke(Object o) {
      bindConfirmDialog((MaterialDialog) o);
      return Unit.INSTANCE;
   }

   private static final void onConfirmClick(InterviewDialogs dialogs, Function0 confirm, View view) {
      // currentDialog is read at click time, so if another show call has replaced it since, that
      // newer dialog is closed instead; a null reference is skipped.
      MaterialDialog dialog = InterviewDialogs.getCurrentDialog(dialogs);
      if (dialog != null) {
         dialog.dismiss();
      }

      // confirm runs after the dismissal, so any dialog it opens is not closed by this click.
      confirm.invoke();
   }
}
