package com.briteria.interviewer.request;

import android.app.IntentService;
import android.content.Intent;

import app.dialog.DebugLog;

import com.briteria.interviewer.response.item.QuestionItem;

import r6.Task;

import sa.DefaultConstructorMarker;
import sa.Intrinsics;

import y9.InterviewSession;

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
     * listener; any increment goes through Companion.setWaitingIntentCount.
     */
    private static int waitingIntentCount;

    public RecordUploadIntentService() {
        super("RecordUploadIntentService");
    }

    /**
     * The upload completes asynchronously after this method returns, so the listener, not this
     * method, records the outcome and adjusts the counter.
     */
    private final void upload(final QuestionItem item) {

        DebugLog debugLog = DebugLog.instance;
        debugLog.log("will uploading _ waitingIntentCount: " + waitingIntentCount);

        InterviewApiClient.Companion.getInstance().uploadRecord(item).addListener(new Task.CompletionListener() {
            @Override
            public void onComplete(Task task) {
                // Decremented on success and on failure alike, once per completed upload.
                --waitingIntentCount;

                DebugLog debugLog = DebugLog.instance;
                debugLog.log("did upload _ waitingIntentCount: " + waitingIntentCount);

                // Success means the task has no error. The item is saved either way, so its flag
                // reflects the latest attempt.
                item.setRecordUploaded(task.getError() == null);
                InterviewSession.getInstance().saveQuestionItem(item);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with another action, or without a question item extra, are ignored and leave the
        // counter unchanged.
        if (intent != null && Intrinsics.areEqual(actionUpload, intent.getAction())) {
            QuestionItem item = (QuestionItem) intent.getParcelableExtra(extraQuestionItem);
            if (item != null) {
                Intrinsics.checkNotNullExpressionValue(item, "intent.getParcelableExtr\u2026STION_ITEM) ?: return@let");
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
