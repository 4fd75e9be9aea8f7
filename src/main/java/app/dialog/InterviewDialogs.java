/*
 * Builds and shows the interview screens' dialogs on one Context with the MaterialDialog library.
 * Most show methods configure a dialog, call show, then register an onShow callback that tints its
 * action buttons with the accent colour or binds custom views. They store the returned dialog in
 * currentDialog, replacing any earlier reference without dismissing it. The button-less
 * upload-wait dialog from showProgress goes to pendingDialog instead. Gender click handlers close
 * whatever currentDialog holds at click time, and dismissAll closes and forgets both tracked
 * dialogs.
 */
package app.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briteria.kexuemian.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;

import com.afollestad.materialdialogs.callbacks.DialogCallbackExtKt;

public final class InterviewDialogs {

   /**
    * Each dialog is created on this context, and each tint callback resolves the accent colour
    * from it.
    */
   private final Context context;

   /**
    * Latest dialog stored by a show method other than showProgress. It is overwritten on each such
    * call, read by the gender click handlers and cleared by dismissAll.
    */
   private MaterialDialog currentDialog;

   /**
    * Set only by showProgress. Later show methods leave it alone, so the wait message outlives
    * dialogs that replace currentDialog.
    */
   private MaterialDialog pendingDialog;

   public InterviewDialogs(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
   }

   /**
    * Static accessors let ButtonTintCallback and GenderConfirmCallback, which sit outside this
    * class, read its private fields.
    */
   public static final Context getContext(InterviewDialogs dialogs) {
      return dialogs.context;
   }

   public static final MaterialDialog getCurrentDialog(InterviewDialogs dialogs) {
      return dialogs.currentDialog;
   }

   /**
    * Builds a non-cancelable message dialog whose buttons exist only for non-null callbacks. A
    * null callback leaves that button out and its label is then unused, which is how -1 with null
    * gives a single-button dialog.
    */
   private final void showTwoButtonDialog(
      int title,
      int positive,
      Function1<? super MaterialDialog, Unit> positiveCallback,
      int negative,
      Function1<? super MaterialDialog, Unit> negativeCallback
   ) {
      // Each call creates a new dialog; none is reused across show calls.
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      // The title argument is used as the message resource, and no separate title is set.
      dialog.message(title, null, null);
      dialog.cancelable(false);
      if (positiveCallback != null) {
         dialog.positiveButton(positive, null, positiveCallback);
      }

      if (negativeCallback != null) {
         dialog.negativeButton(negative, null, negativeCallback);
      }

      dialog.show();
      // ButtonTintCallback receives the same callbacks, so it tints exactly the buttons added
      // above. onShow returns the dialog, which becomes currentDialog.
      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new ButtonTintCallback(positiveCallback, negativeCallback, this));
   }

   // Consumes long clicks so the web view shows no context menu.
   private static final boolean alwaysTrue(View it) {
      return true;
   }

   /**
    * Shows a non-cancelable picker on ai_expert_dialog. Tapping Alex runs male and tapping Emily
    * runs female, each only after currentDialog has been dismissed.
    */
   public final void showGenderDialog(Function0<Unit> male, Function0<Unit> female) {
      Intrinsics.checkNotNullParameter(male, "male");
      Intrinsics.checkNotNullParameter(female, "female");
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      // Back and outside taps are both disabled, so the picker ends only through one of its two
      // image buttons.
      dialog.cancelable(false);
      dialog.cancelOnTouchOutside(false);
      dialog.setContentView(R.layout.ai_expert_dialog);
      dialog.show();

      // Local class capturing male, female and the enclosing instance; it looks up the layout's
      // views once the dialog is shown, when they exist.
      final class GenderCallback extends Lambda implements Function1 {
         GenderCallback() {
            super(1);
         }

         public final void bindGenderButtons(MaterialDialog it) {
            ((TextView) it.findViewById(R.id.textTitle)).setText(R.string.choose_gender);
            ((ImageButton) it.findViewById(R.id.imgAlex)).setOnClickListener(view -> {
               onAlexClick(InterviewDialogs.this, male, view);
            });

            ((ImageButton) it.findViewById(R.id.imgEmily)).setOnClickListener(view -> {
               onEmilyClick(InterviewDialogs.this, female, view);
            });
         }

         @Override
         public Object invoke(Object o1) {
            bindGenderButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }

         private static final void onAlexClick(InterviewDialogs dialogs, Function0 male, View view) {
            // currentDialog is read at click time; it is this picker unless another show call has
            // replaced it since.
            MaterialDialog dialog = InterviewDialogs.getCurrentDialog(dialogs);
            if (dialog != null) {
               dialog.dismiss();
            }

            // The choice callback runs after the dismissal, so a dialog it opens is left showing.
            male.invoke();
         }

         private static final void onEmilyClick(InterviewDialogs dialogs, Function0 female, View view) {
            MaterialDialog dialog = InterviewDialogs.getCurrentDialog(dialogs);
            if (dialog != null) {
               dialog.dismiss();
            }

            female.invoke();
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new GenderCallback());
   }

   /**
    * Yes runs singleButtonCallback and No has no callback; back and outside taps are disabled, so
    * one of the two buttons must be used.
    */
   public final void showQuitSelfTestDialog(Function1<? super MaterialDialog, Unit> singleButtonCallback) {
      Intrinsics.checkNotNullParameter(singleButtonCallback, "singleButtonCallback");
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_quit_self_test, null, null);
      dialog.cancelable(false);
      dialog.cancelOnTouchOutside(false);
      dialog.positiveButton(R.string.text_yes, null, singleButtonCallback);
      dialog.negativeButton(R.string.text_no, null, null);
      dialog.show();

      final class QuitCallback extends Lambda implements Function1 {
         QuitCallback() {
            super(1);
         }

         /**
          * Both buttons always exist here, so both are tinted; an IllegalStateException from the
          * first lookup leaves the second untinted.
          */
         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.NEGATIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      // The tinted quit dialog becomes currentDialog.
      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new QuitCallback());
   }

   /**
    * The arguments arrive as isAlex then isRandom, but GenderConfirmCallback takes isRandom first,
    * so the call below passes them in that order.
    */
   public final void showConfirmGenderDialog(boolean isAlex, boolean isRandom, Function0<Unit> confirm) {
      Intrinsics.checkNotNullParameter(confirm, "confirm");
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.cancelable(false);
      dialog.cancelOnTouchOutside(false);
      dialog.setContentView(R.layout.ai_expert_dialog2);
      dialog.show();
      // GenderConfirmCallback gets this instance so its click handler can read currentDialog,
      // which at that moment is this dialog.
      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new GenderConfirmCallback(isRandom, isAlex, this, confirm));
   }

   /**
    * Closes each tracked dialog only if it is showing, then clears both references either way, so
    * a second call does nothing.
    */
   public final void dismissAll() {
      MaterialDialog current = this.currentDialog;
      if (current != null && current.isShowing()) {
         current.dismiss();
      }

      this.currentDialog = null;
      // The pending wait dialog is handled separately because no show method other than
      // showProgress stores it.
      MaterialDialog pending = this.pendingDialog;
      if (pending != null && pending.isShowing()) {
         pending.dismiss();
      }

      this.pendingDialog = null;
   }

   /**
    * Shows the wait-for-upload message with no button. It is kept in pendingDialog, not
    * currentDialog, so only dismissAll closes it.
    */
   public final void showProgress() {
      // No onShow callback is registered, since the dialog has no buttons to tint.
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_wait_upload, null, null);
      dialog.cancelable(false);
      dialog.cancelOnTouchOutside(false);
      dialog.show();
      // Overwrites any earlier wait dialog reference without dismissing it; only the latest one
      // can then be closed through dismissAll.
      this.pendingDialog = dialog;
   }

   public final void showRetryDialog(
      Function1<? super MaterialDialog, Unit> positiveCallback, Function1<? super MaterialDialog, Unit> negativeCallback
   ) {
      Intrinsics.checkNotNullParameter(positiveCallback, "positiveCallback");
      Intrinsics.checkNotNullParameter(negativeCallback, "negativeCallback");
      // Retry is the positive button and Done the negative one. Both callbacks are required
      // non-null, so both buttons appear and get tinted.
      this.showTwoButtonDialog(R.string.message_update_record_failed, R.string.text_retry, positiveCallback, R.string.text_done, negativeCallback);
   }

   public final void showCameraError() {
      // The cancel settings keep the library defaults here, unlike the dialogs that call
      // cancelable(false).
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_camera_error, null, null);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      // One local class per dialog follows this pattern. It captures this instance to reach
      // context and tints the single OK button, swallowing IllegalStateException.
      final class CameraErrorCallback extends Lambda implements Function1 {
         CameraErrorCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new CameraErrorCallback());
   }

   /**
    * An empty msg shows the fixed connect-failed title and message; any other text is shown
    * verbatim under the invalid-serial title. For example, "" gives the connect-failed dialog,
    * while "bad key" gives a dialog reading "bad key".
    */
   public final void showSerialResult(String msg) {
      Intrinsics.checkNotNullParameter(msg, "msg");
      MaterialDialog shown;
      if (msg.length() == 0) {
         MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
         dialog.title(R.string.title_connect_failed, null);
         dialog.message(R.string.message_connect_failed, null, null);
         dialog.positiveButton(R.string.text_ok, null, null);
         dialog.show();

         final class ConnectFailedCallback extends Lambda implements Function1 {
            ConnectFailedCallback() {
               super(1);
            }

            public final void tintButtons(MaterialDialog it) {

               try {
                  com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                     ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
                  );
               } catch (IllegalStateException e) {
               }
            }

            @Override
            public Object invoke(Object o1) {
               tintButtons((MaterialDialog) o1);
               return Unit.INSTANCE;
            }
         }

         shown = DialogCallbackExtKt.onShow(dialog, new ConnectFailedCallback());
      } else {
         MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
         dialog.title(R.string.title_serialinvalid, null);
         // msg is caller text, so it goes in as a literal string rather than a resource id.
         dialog.message(null, msg, null);
         dialog.positiveButton(R.string.text_ok, null, null);
         dialog.show();

         final class SerialInvalidCallback extends Lambda implements Function1 {
            SerialInvalidCallback() {
               super(1);
            }

            public final void tintButtons(MaterialDialog it) {

               try {
                  com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                     ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
                  );
               } catch (IllegalStateException e) {
               }
            }

            @Override
            public Object invoke(Object o1) {
               tintButtons((MaterialDialog) o1);
               return Unit.INSTANCE;
            }
         }

         shown = DialogCallbackExtKt.onShow(dialog, new SerialInvalidCallback());
      }

      // shown holds whichever branch's dialog onShow returned, so currentDialog is assigned once
      // for both cases.
      this.currentDialog = shown;
   }

   /**
    * Asks for an email address using the text_email resource as hint and the email input-type
    * variation; callback receives the dialog and the entered text.
    */
   public final void showEmailInput(Function2<? super MaterialDialog, ? super CharSequence, Unit> callback) {
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.title(R.string.title_input_email, null);
      dialog.message(R.string.message_input_email, null, null);
      // In the library's input signature the trailing true and false are waitForPositiveButton and
      // allowEmpty, so callback runs on the positive button and empty input is not accepted.
      com.afollestad.materialdialogs.input.DialogInputExtKt.input(dialog, null, R.string.text_email, null, null, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null, true, false, callback);
      dialog.show();

      final class EmailCallback extends Lambda implements Function1 {
         EmailCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new EmailCallback());
   }

   /**
    * Asks for a new test server URL. The title comes from new_test_url, and the message is the
    * new_address text, a colon and domain; for example, domain "x.org" gives that text followed by
    * ": x.org".
    */
   public final void showUrlInput(String domain, Function2<? super MaterialDialog, ? super CharSequence, Unit> callback) {
      Intrinsics.checkNotNullParameter(domain, "domain");
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.title(null, dialog.getContext().getString(R.string.new_test_url));
      dialog.message(
         null, dialog.getContext().getString(R.string.new_address) + ": " + domain, null
      );

      com.afollestad.materialdialogs.input.DialogInputExtKt.input(
         dialog, "https://", null, "https://app.testserver.example", null, InputType.TYPE_CLASS_TEXT, null, true, false, callback
      );
      dialog.show();

      final class UrlCallback extends Lambda implements Function1 {
         UrlCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new UrlCallback());
   }

   /**
    * One-button notice with no callback; its cancel settings keep the library defaults.
    */
   public final void showInterrupted() {
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_interrupted, null, null);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      final class InterruptedCallback extends Lambda implements Function1 {
         InterruptedCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new InterruptedCallback());
   }

   public final void showInterviewFinish() {
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_interview_finish, null, null);
      // Unlike the other single-OK notices, this one disables back and outside taps, so OK is the
      // only way to close it.
      dialog.cancelable(false);
      dialog.cancelOnTouchOutside(false);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      final class FinishCallback extends Lambda implements Function1 {
         FinishCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      // The finish notice becomes currentDialog, so dismissAll can close it.
      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new FinishCallback());
   }

   /**
    * Notice with one OK button and no callback, so the caller is not told when it closes.
    */
   public final void showNeedAgreePolicy() {
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_need_agree_policy, null, null);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      final class PolicyCallback extends Lambda implements Function1 {
         PolicyCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new PolicyCallback());
   }

   /**
    * Same shape as showNeedAgreePolicy, with the need_understand message.
    */
   public final void showNeedUnderstand() {
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_need_understand, null, null);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      final class UnderstandCallback extends Lambda implements Function1 {
         UnderstandCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new UnderstandCallback());
   }

   /**
    * Single-button use of showTwoButtonDialog: -1 with null leaves out the negative button, and
    * cancelable(false) there stops the back key from closing it.
    */
   public final void showSwitchCameraFailed(Function1<? super MaterialDialog, Unit> positiveCallback) {
      Intrinsics.checkNotNullParameter(positiveCallback, "positiveCallback");
      this.showTwoButtonDialog(
         R.string.message_switch_camera_failed, R.string.text_ok, positiveCallback, -1, null
      );
   }

   /**
    * Same two-button shape as showQuitSelfTestDialog, with the permission-setting message; Yes
    * runs singleButtonCallback and No has no callback.
    */
   public final void showPermissionSettingDialog(Function1<? super MaterialDialog, Unit> singleButtonCallback) {
      Intrinsics.checkNotNullParameter(singleButtonCallback, "singleButtonCallback");
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_require_permission_setting, null, null);
      dialog.cancelable(false);
      dialog.cancelOnTouchOutside(false);
      // Only the positive button carries a callback, so the caller learns of the Yes choice alone.
      dialog.positiveButton(R.string.text_yes, null, singleButtonCallback);
      dialog.negativeButton(R.string.text_no, null, null);
      dialog.show();

      final class PermissionCallback extends Lambda implements Function1 {
         PermissionCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.NEGATIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new PermissionCallback());
   }

   /**
    * One-button notice for recording failures, tinted and tracked like the other notices.
    */
   public final void showRecordError() {
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      dialog.message(R.string.message_record_error, null, null);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      final class RecordErrorCallback extends Lambda implements Function1 {
         RecordErrorCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new RecordErrorCallback());
   }

   public final void showNewVersion(Function1<? super MaterialDialog, Unit> upgradeCallback) {
      // Adds only an upgrade button, through the same -1 with null pattern as
      // showSwitchCameraFailed.
      this.showTwoButtonDialog(R.string.message_new_version, R.string.text_upgrade, upgradeCallback, -1, null);
   }

   public final void showWebPage(String url) {
      Intrinsics.checkNotNullParameter(url, "url");
      // A new WebView is built on each call and becomes the dialog's custom view; haptics are off
      // and long clicks are consumed.
      WebView webView = new WebView(this.context);
      webView.setHapticFeedbackEnabled(false);
      webView.setOnLongClickListener(view -> {
         return alwaysTrue(view);
      });
      // Loading starts before the dialog is built, so the page may already be loading when it
      // appears.
      webView.loadUrl(url);
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      com.afollestad.materialdialogs.customview.DialogCustomViewExtKt.customView(dialog, null, webView, false, false, false, false);
      // Only outside taps are disabled here; cancelable is not set, so the back key keeps the
      // library default.
      dialog.cancelOnTouchOutside(false);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      final class WebCallback extends Lambda implements Function1 {
         WebCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new WebCallback());
   }

   /**
    * Shows caller-supplied text with one OK button and no callback.
    */
   public final void showMessage(String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
      // message is caller text, so it is passed as a literal string rather than a resource id.
      dialog.message(null, message, null);
      dialog.positiveButton(R.string.text_ok, null, null);
      dialog.show();

      final class MessageCallback extends Lambda implements Function1 {
         MessageCallback() {
            super(1);
         }

         public final void tintButtons(MaterialDialog it) {

            try {
               com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(
                  ContextCompat.getColor(InterviewDialogs.this.context, R.color.colorAccent)
               );
            } catch (IllegalStateException e) {
            }
         }

         @Override
         public Object invoke(Object o1) {
            tintButtons((MaterialDialog) o1);
            return Unit.INSTANCE;
         }
      }

      // As with the other notices, the tinted dialog replaces currentDialog without dismissing the
      // previous one.
      this.currentDialog = DialogCallbackExtKt.onShow(dialog, new MessageCallback());
   }
}
