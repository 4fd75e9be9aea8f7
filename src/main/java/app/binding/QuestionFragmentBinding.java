/*
 * Gives typed references to the views of the fragment_question layout, so callers reach them
 * without looking them up by id. Instances come only from bind, and inflate calls bind after
 * inflating the layout. bind looks up each required child id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. The root must be a ConstraintLayout,
 * because bind casts it to one, and getRoot returns that same view. Every field is set once in the
 * private constructor, so a binding stays tied to the one view tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briteria.interviewer.view.Backwards;
import com.briteria.interviewer.view.TopicCircle;
import com.briteria.kexuemian.R;

/**
 * Each child is a public final field of its exact widget type, so a caller uses btnAnswer as a
 * Button or topicNum as a TopicCircle without casting.
 */
public final class QuestionFragmentBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to ConstraintLayout; it is private and reached only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView aboutQuestion;

  @NonNull
  public final SimpleDraweeView avatar;

  /**
   * Guidelines are looked up like any other child, so a layout that drops one fails bind even
   * though nothing visible is missing.
   */
  @NonNull
  public final Guideline backwordsGuideline;

  @NonNull
  public final Button btnAnswer;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final AppCompatCheckBox check1;

  @NonNull
  public final AppCompatCheckBox check2;

  @NonNull
  public final AppCompatCheckBox check3;

  @NonNull
  public final ConstraintLayout checkList;

  @NonNull
  public final AppCompatTextView checkText1;

  @NonNull
  public final AppCompatTextView checkText2;

  @NonNull
  public final AppCompatTextView checkText3;

  @NonNull
  public final AppCompatTextView contentQuestion;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final TextView hrName;

  @NonNull
  public final TextView hrTitle;

  @NonNull
  public final SimpleDraweeView logo;

  @NonNull
  public final Guideline logoGuidelineEnd;

  @NonNull
  public final Guideline logoGuidelineStart;

  @NonNull
  public final AppCompatTextView remind;

  @NonNull
  public final Backwards thinkingBackwards;

  @NonNull
  public final TopicCircle topicNum;

  /**
   * The constructor is private so instances come only from bind, which has already null-checked
   * each argument; references are stored as given, with no further checks.
   */
  private QuestionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView aboutQuestion, @NonNull SimpleDraweeView avatar,
      @NonNull Guideline backwordsGuideline, @NonNull Button btnAnswer,
      @NonNull ImageButton btnPlay, @NonNull AppCompatCheckBox check1,
      @NonNull AppCompatCheckBox check2, @NonNull AppCompatCheckBox check3,
      @NonNull ConstraintLayout checkList, @NonNull AppCompatTextView checkText1,
      @NonNull AppCompatTextView checkText2, @NonNull AppCompatTextView checkText3,
      @NonNull AppCompatTextView contentQuestion, @NonNull FrameLayout fragmentContainer,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart, @NonNull TextView hrName,
      @NonNull TextView hrTitle, @NonNull SimpleDraweeView logo,
      @NonNull Guideline logoGuidelineEnd, @NonNull Guideline logoGuidelineStart,
      @NonNull AppCompatTextView remind, @NonNull Backwards thinkingBackwards,
      @NonNull TopicCircle topicNum) {
    this.rootView = rootView;
    this.aboutQuestion = aboutQuestion;
    this.avatar = avatar;
    this.backwordsGuideline = backwordsGuideline;
    this.btnAnswer = btnAnswer;
    this.btnPlay = btnPlay;
    this.check1 = check1;
    this.check2 = check2;
    this.check3 = check3;
    this.checkList = checkList;
    this.checkText1 = checkText1;
    this.checkText2 = checkText2;
    this.checkText3 = checkText3;
    this.contentQuestion = contentQuestion;
    this.fragmentContainer = fragmentContainer;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.hrName = hrName;
    this.hrTitle = hrTitle;
    this.logo = logo;
    this.logoGuidelineEnd = logoGuidelineEnd;
    this.logoGuidelineStart = logoGuidelineStart;
    this.remind = remind;
    this.thinkingBackwards = thinkingBackwards;
    this.topicNum = topicNum;
  }

  /**
   * Satisfies ViewBinding by returning the outermost view of the layout, the same object passed to
   * bind or produced by inflate.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from parent while still returning the root instead of parent; attaching is then done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_question, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the required ids, whether freshly inflated or already
   * shown; it throws NullPointerException for a missing child and ClassCastException if rootView
   * is not a ConstraintLayout.
   */
  @NonNull
  public static QuestionFragmentBinding bind(@NonNull View rootView) {
    // On the first missing child the block is left with its id kept for the error message.
    int id;
    // Lookups run in the order below and the block is left at the first failure, so only one id is
    // reported: if both check2 and remind were absent, the message would name check2 and the later
    // lookups would not run.
    missingId: {
      id = R.id.about_question;
      // findChildViewById returns null rather than throwing when no view has the id, which the
      // null checks rely on.
      AppCompatTextView aboutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (aboutQuestion == null) {
        break missingId;
      }

      id = R.id.avatar;
      SimpleDraweeView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.backwords_guideline;
      Guideline backwordsGuideline = ViewBindings.findChildViewById(rootView, id);
      if (backwordsGuideline == null) {
        break missingId;
      }

      id = R.id.btn_answer;
      Button btnAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.check1;
      AppCompatCheckBox check1 = ViewBindings.findChildViewById(rootView, id);
      if (check1 == null) {
        break missingId;
      }

      id = R.id.check2;
      AppCompatCheckBox check2 = ViewBindings.findChildViewById(rootView, id);
      if (check2 == null) {
        break missingId;
      }

      id = R.id.check3;
      AppCompatCheckBox check3 = ViewBindings.findChildViewById(rootView, id);
      if (check3 == null) {
        break missingId;
      }

      id = R.id.checkList;
      ConstraintLayout checkList = ViewBindings.findChildViewById(rootView, id);
      if (checkList == null) {
        break missingId;
      }

      id = R.id.checkText1;
      AppCompatTextView checkText1 = ViewBindings.findChildViewById(rootView, id);
      if (checkText1 == null) {
        break missingId;
      }

      id = R.id.checkText2;
      AppCompatTextView checkText2 = ViewBindings.findChildViewById(rootView, id);
      if (checkText2 == null) {
        break missingId;
      }

      id = R.id.checkText3;
      AppCompatTextView checkText3 = ViewBindings.findChildViewById(rootView, id);
      if (checkText3 == null) {
        break missingId;
      }

      id = R.id.content_question;
      AppCompatTextView contentQuestion = ViewBindings.findChildViewById(rootView, id);
      if (contentQuestion == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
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

      id = R.id.hr_name;
      TextView hrName = ViewBindings.findChildViewById(rootView, id);
      if (hrName == null) {
        break missingId;
      }

      id = R.id.hr_title;
      TextView hrTitle = ViewBindings.findChildViewById(rootView, id);
      if (hrTitle == null) {
        break missingId;
      }

      id = R.id.logo;
      SimpleDraweeView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.logo_guideline_end;
      Guideline logoGuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (logoGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.logo_guideline_start;
      Guideline logoGuidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (logoGuidelineStart == null) {
        break missingId;
      }

      id = R.id.remind;
      AppCompatTextView remind = ViewBindings.findChildViewById(rootView, id);
      if (remind == null) {
        break missingId;
      }

      id = R.id.thinking_backwards;
      Backwards thinkingBackwards = ViewBindings.findChildViewById(rootView, id);
      if (thinkingBackwards == null) {
        break missingId;
      }

      id = R.id.topic_num;
      TopicCircle topicNum = ViewBindings.findChildViewById(rootView, id);
      if (topicNum == null) {
        break missingId;
      }

      // This cast happens only after every child lookup has succeeded, so a root of the wrong type
      // fails here and not earlier.
      return new QuestionFragmentBinding((ConstraintLayout) rootView, aboutQuestion, avatar,
          backwordsGuideline, btnAnswer, btnPlay, check1, check2, check3, checkList, checkText1,
          checkText2, checkText3, contentQuestion, fragmentContainer, guidelineEnd, guidelineStart,
          hrName, hrTitle, logo, logoGuidelineEnd, logoGuidelineStart, remind, thinkingBackwards,
          topicNum);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
