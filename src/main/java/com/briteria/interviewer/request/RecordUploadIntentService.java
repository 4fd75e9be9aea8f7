package com.briteria.interviewer.request;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.dialog.DebugLog;

import com.briteria.interviewer.response.item.QuestionItem;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.session.AppSession;

import app.api.InterviewApiClient;

/**
 * Handle record file upload action in a service on a separate handler thread.
 */
public final class RecordUploadIntentService extends IntentService {

    public static final Companion Companion = new Companion(null);
    private static final String actionUpload = "com.briteria.interviewer.request.action.UPLOAD";
    private static final String extraQuestionItem = "com.briteria.interviewer.request.extra.QUESTIONITEM";

    /**
     * Number of uploads not yet finished. This class only ever decrements it, in the completion
     * listener; RecordFragment counts an answer in when its video is taken, and out when its own
     * upload of it succeeds.
     */
    public static int waitingIntentCount;

    public RecordUploadIntentService() {
        super("RecordUploadIntentService");
    }

    /**
     * Starts the service with an upload intent for item. The item goes into the intent as a
     * Parcelable, so the service uploads its own copy.
     */
    public static void startActionUpload(Context context, QuestionItem item) {
        Intent intent = new Intent(context, RecordUploadIntentService.class);
        intent.setAction(actionUpload);
        intent.putExtra(extraQuestionItem, item);
        context.startService(intent);
    }

    /**
     * The upload completes asynchronously after this method returns, so the listener, not this
     * method, records the outcome and adjusts the counter.
     */
    private final void upload(final QuestionItem item) {

        DebugLog.instance.log("will uploading _ waitingIntentCount: " + waitingIntentCount);

        InterviewApiClient.Companion.getInstance().uploadRecord(item).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Decremented on success and on failure alike, once per completed upload.
                --waitingIntentCount;

                DebugLog.instance.log("did upload _ waitingIntentCount: " + waitingIntentCount);

                // Success means the task has no error. The item is saved either way, so its flag
                // reflects the latest attempt.
                item.setRecordUploaded(task.getException() == null);
                AppSession.shared().saveQuestionItem(item);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with another action, or without a question item extra, are ignored and leave the
        // counter unchanged.
        if (intent != null && Intrinsics.areEqual(actionUpload, intent.getAction())) {
            QuestionItem item = intent.getParcelableExtra(extraQuestionItem);
            if (item != null) {
                upload(item);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final int getWaitingIntentCount() {
            return RecordUploadIntentService.waitingIntentCount;
        }

        public final void setWaitingIntentCount(int i) {
            RecordUploadIntentService.waitingIntentCount = i;
        }
    }
}
