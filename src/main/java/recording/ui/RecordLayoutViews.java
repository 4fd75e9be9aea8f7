/*
 * Gives one set of accessors over two generated layout bindings, FragmentRecordNormalBinding and
 * RecordFullFragmentBinding, so code for the recording screen can work with either layout. Each
 * getter checks the stored binding's type on every call and returns the matching view from it. For
 * any other binding it builds a fresh view with the stored context. Those fallback views are new
 * on each call and belong to no layout, so changes made to them are not shown and two calls return
 * different objects.
 */
package recording.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.binding.FragmentRecordNormalBinding;
import app.binding.RecordFullFragmentBinding;

import com.flurgle.camerakit.CameraView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.briteria.interviewer.view.Record;
import com.briteria.interviewer.view.ScanLineView;
import com.briteria.interviewer.view.TopicCircle;
import com.briteria.interviewer.view.VerticalProgressBar;
import com.briteria.interviewer.view.VisualizerView;

import kotlin.jvm.internal.Intrinsics;

public final class RecordLayoutViews {
    private final Context context;
    /**
     * Typed as ViewBinding so either layout, or any other binding, can be passed; which view a
     * getter returns is decided per call by instanceof.
     */
    private final ViewBinding binding;

    public RecordLayoutViews(Context context, ViewBinding binding) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(binding, "binding");

        this.context = context;
        this.binding = binding;
    }

    /**
     * Returns aboutQuestion from either layout, or a new AppCompatTextView for other bindings.
     */
    public final AppCompatTextView getAboutQuestion() {
        AppCompatTextView aboutQuestion;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            aboutQuestion = ((FragmentRecordNormalBinding) binding).aboutQuestion;
            return aboutQuestion;
        } else if (binding instanceof RecordFullFragmentBinding) {
            aboutQuestion = ((RecordFullFragmentBinding) binding).aboutQuestion;
            return aboutQuestion;
        } else {
            // A fresh instance is built on every call, so settings made on one returned view are
            // not seen by the next call.
            return new AppCompatTextView(this.context);
        }
    }

    /**
     * Returns the btnRecord view from either layout; for other bindings a new Record is built from
     * the context each time.
     */
    public final Record getRecordButton() {
        Record btnRecord;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            btnRecord = ((FragmentRecordNormalBinding) binding).btnRecord;
            return btnRecord;
        } else if (binding instanceof RecordFullFragmentBinding) {
            btnRecord = ((RecordFullFragmentBinding) binding).btnRecord;
            return btnRecord;
        } else {
            return new Record(this.context);
        }
    }

    /**
     * Both layouts name this view btnRecordText; the fallback is a plain TextView with no text
     * set.
     */
    public final TextView getRecordButtonText() {
        TextView recordButtonText;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            recordButtonText = ((FragmentRecordNormalBinding) binding).btnRecordText;
            return recordButtonText;
        } else if (binding instanceof RecordFullFragmentBinding) {
            recordButtonText = ((RecordFullFragmentBinding) binding).btnRecordText;
            return recordButtonText;
        } else {
            return new TextView(this.context);
        }
    }

    /**
     * Reads btnSup from either layout; an unknown binding gets a new, unattached Button.
     */
    public final Button getSupportButton() {
        Button btnSup;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            btnSup = ((FragmentRecordNormalBinding) binding).btnSup;
            return btnSup;
        } else if (binding instanceof RecordFullFragmentBinding) {
            btnSup = ((RecordFullFragmentBinding) binding).btnSup;
            return btnSup;
        } else {
            return new Button(this.context);
        }
    }

    /**
     * Both layouts expose the camera view as camera; for other bindings a new CameraView is
     * constructed on each call, so callers on that path get a different camera view every time.
     */
    public final CameraView getCamera() {
        CameraView camera;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            camera = ((FragmentRecordNormalBinding) binding).camera;
            return camera;
        } else if (binding instanceof RecordFullFragmentBinding) {
            camera = ((RecordFullFragmentBinding) binding).camera;
            return camera;
        } else {
            return new CameraView(this.context);
        }
    }

    /**
     * Returns imgSup from either layout, otherwise a new AppCompatImageView with no image.
     */
    public final AppCompatImageView getSupportImage() {
        AppCompatImageView imgSup;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            imgSup = ((FragmentRecordNormalBinding) binding).imgSup;
            return imgSup;
        } else if (binding instanceof RecordFullFragmentBinding) {
            imgSup =((RecordFullFragmentBinding) binding).imgSup;
            return imgSup;
        } else {
            return new AppCompatImageView(this.context);
        }
    }

    /**
     * The field names differ between layouts, lefttime in the normal binding and leftTime in the
     * full one, and this getter maps both to one accessor.
     */
    public final TextView getLeftTime() {
        TextView lefttime;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            lefttime = ((FragmentRecordNormalBinding) binding).lefttime;
            return lefttime;
        } else if (binding instanceof RecordFullFragmentBinding) {
            lefttime = ((RecordFullFragmentBinding) binding).leftTime;
            return lefttime;
        } else {
            return new TextView(this.context);
        }
    }

    /**
     * Both layouts name this view progressText; the fallback is an empty AppCompatTextView.
     */
    public final AppCompatTextView getProgressText() {
        AppCompatTextView progressText;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            progressText = ((FragmentRecordNormalBinding) binding).progressText;
            return progressText;
        } else if (binding instanceof RecordFullFragmentBinding) {
            progressText = ((RecordFullFragmentBinding) binding).progressText;
            return progressText;
        } else {
            return new AppCompatTextView(this.context);
        }
    }

    /**
     * The field is progressbar in the normal binding and progressBar in the full one; the fallback
     * is an empty ConstraintLayout.
     */
    public final ConstraintLayout getProgressBar() {
        ConstraintLayout progressbar;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            progressbar = ((FragmentRecordNormalBinding) binding).progressbar;
            return progressbar;
        } else if (binding instanceof RecordFullFragmentBinding) {
            progressbar = ((RecordFullFragmentBinding) binding).progressBar;
            return progressbar;
        } else {
            return new ConstraintLayout(this.context);
        }
    }

    /**
     * Uses each binding's getRoot, which returns a ConstraintLayout for both layouts; for other
     * bindings a new empty ConstraintLayout is returned rather than that binding's own root.
     */
    public final ConstraintLayout getRoot() {
        ConstraintLayout root;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            root = ((FragmentRecordNormalBinding) binding).getRoot();
            return root;
        } else if (binding instanceof RecordFullFragmentBinding) {
            root = ((RecordFullFragmentBinding) binding).getRoot();
            return root;
        } else {
            return new ConstraintLayout(this.context);
        }
    }

    /**
     * Reads skip from either layout, or builds a new TextView for other bindings.
     */
    public final TextView getSkipView() {
        TextView skip;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            skip = ((FragmentRecordNormalBinding) binding).skip;
            return skip;
        } else if (binding instanceof RecordFullFragmentBinding) {
            skip = ((RecordFullFragmentBinding) binding).skip;
            return skip;
        } else {
            return new TextView(this.context);
        }
    }

    /**
     * Both layouts name this view textVolume; the fallback is a new TextView.
     */
    public final TextView getVolumeText() {
        TextView textVolume;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            textVolume = ((FragmentRecordNormalBinding) binding).textVolume;
            return textVolume;
        } else if (binding instanceof RecordFullFragmentBinding) {
            textVolume = ((RecordFullFragmentBinding) binding).textVolume;
            return textVolume;
        } else {
            return new TextView(this.context);
        }
    }

    /**
     * Returns topicNum from either layout, otherwise a new TopicCircle built with only the
     * context.
     */
    public final TopicCircle getTopicNumber() {
        TopicCircle topicNum;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            topicNum = ((FragmentRecordNormalBinding) binding).topicNum;
            return topicNum;
        } else if (binding instanceof RecordFullFragmentBinding) {
            topicNum = ((RecordFullFragmentBinding) binding).topicNum;
            return topicNum;
        } else {
            return new TopicCircle(this.context);
        }
    }

    /**
     * Returns viewHint from either layout; the fallback is a new AppCompatTextView.
     */
    public final AppCompatTextView getViewHint() {
        AppCompatTextView viewHint;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            viewHint = ((FragmentRecordNormalBinding) binding).viewHint;
            return viewHint;
        } else if (binding instanceof RecordFullFragmentBinding) {
            viewHint = ((RecordFullFragmentBinding) binding).viewHint;
            return viewHint;
        } else {
            return new AppCompatTextView(this.context);
        }
    }

    /**
     * Returns viewPortrait from either layout; the fallback is a new AppCompatTextView.
     */
    public final AppCompatTextView getViewPortrait() {
        AppCompatTextView viewPortrait;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            viewPortrait = ((FragmentRecordNormalBinding) binding).viewPortrait;
            return viewPortrait;
        } else if (binding instanceof RecordFullFragmentBinding) {
            viewPortrait = ((RecordFullFragmentBinding) binding).viewPortrait;
            return viewPortrait;
        } else {
            return new AppCompatTextView(this.context);
        }
    }

    /**
     * The fallback uses the three-argument constructor with null attributes and style 0.
     */
    public final ScanLineView getScanLineView() {
        ScanLineView viewScan;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            viewScan = ((FragmentRecordNormalBinding) binding).viewScan;
            return viewScan;
        } else if (binding instanceof RecordFullFragmentBinding) {
            viewScan = ((RecordFullFragmentBinding) binding).viewScan;
            return viewScan;
        } else {
            return new ScanLineView(this.context, null, 0);
        }
    }

    /**
     * Returns viewVideo from either layout; for other bindings a new StyledPlayerView is built
     * from the context, with no player attached by this code.
     */
    public final StyledPlayerView getVideoView() {
        StyledPlayerView viewVideo;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            viewVideo = ((FragmentRecordNormalBinding) binding).viewVideo;
            return viewVideo;
        } else if (binding instanceof RecordFullFragmentBinding) {
            viewVideo = ((RecordFullFragmentBinding) binding).viewVideo;
            return viewVideo;
        } else {
            return new StyledPlayerView(this.context);
        }
    }

    /**
     * As with the scan line view, the fallback passes null attributes and style 0 to the
     * three-argument constructor.
     */
    public final VisualizerView getVisualizerView() {
        VisualizerView visualizerView;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            visualizerView = ((FragmentRecordNormalBinding) binding).visualizerView;
            return visualizerView;
        } else if (binding instanceof RecordFullFragmentBinding) {
            visualizerView = ((RecordFullFragmentBinding) binding).visualizerView;
            return visualizerView;
        } else {
            return new VisualizerView(this.context, null, 0);
        }
    }

    /**
     * Reads volumeBar from either layout; the fallback VerticalProgressBar is built with only the
     * context.
     */
    public final VerticalProgressBar getVolumeBar() {
        VerticalProgressBar volumeBar;
        ViewBinding binding = this.binding;
        if (binding instanceof FragmentRecordNormalBinding) {
            volumeBar = ((FragmentRecordNormalBinding) binding).volumeBar;
            return volumeBar;
        } else if (binding instanceof RecordFullFragmentBinding) {
            volumeBar = ((RecordFullFragmentBinding) binding).volumeBar;
            return volumeBar;
        } else {
            return new VerticalProgressBar(this.context);
        }
    }
}
