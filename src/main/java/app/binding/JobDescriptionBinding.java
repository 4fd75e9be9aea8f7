/*
 * Binds the fragment_jobdescription layout, a ConstraintLayout holding SimpleDraweeView images,
 * several TextViews, two CheckBoxes inside two ConstraintLayout rows, a FrameLayout container and
 * six Guidelines, to typed public fields. inflate creates the view tree and passes it to bind;
 * bind looks up twenty-three child ids one after another, stops at the first missing one and
 * otherwise passes every view to the private constructor. Fields are final, so a binding never
 * points at other views after construction; a new view tree needs a new inflate or bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briteria.kexuemian.R;

/**
 * Every public field is non-null once built, since bind throws instead of constructing with a
 * missing view; rootLayout stays private and is reached through getRoot.
 */
public final class JobDescriptionBinding implements ViewBinding {
    public final TextView andText;
    public final SimpleDraweeView avatar;
    public final Guideline backwardsGuideline;
    /**
     * Typed as plain View, so whatever widget carries btn_agree in the layout is accepted without
     * a class check.
     */
    public final View btnAgree;
    public final ConstraintLayout checkAgree;
    /**
     * Bound from check_agree_tts, while checkAgree comes from checkagree; the two rows share a
     * type, so mixing them up compiles without complaint.
     */
    public final ConstraintLayout checkAgreeTts;
    public final CheckBox checkbox;
    public final CheckBox checkboxTts;
    public final TextView dot;
    /**
     * Only the container itself is bound; views or fragments added into it later are not reflected
     * in any field.
     */
    public final FrameLayout fragmentContainer;
    public final Guideline guidelineEnd;
    public final Guideline guidelineStart;
    public final TextView hrName;
    public final TextView hrTitle;
    /**
     * AppCompatTextView rather than TextView, so the view with id job_description must be that
     * class or a subclass.
     */
    public final AppCompatTextView jobDescription;
    public final SimpleDraweeView logo;
    public final Guideline logoGuidelineEnd;
    public final Guideline logoGuidelineStart;
    public final TextView privacyPolicy;
    public final TextView prompt;
    public final TextView promptTts;
    /**
     * The inflated root; bind passes the view it was given, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootLayout;
    public final TextView termOfUse;
    public final TextView useRegulations;

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * Arguments are positional and several share a type (TextView, Guideline, ConstraintLayout,
     * SimpleDraweeView), so reordering here or in bind's call silently attaches views to the wrong
     * fields; note checkAgreeTts comes before checkAgree.
     */
    private JobDescriptionBinding(ConstraintLayout rootLayout, TextView andText, SimpleDraweeView avatar, Guideline backwardsGuideline, View btnAgree, ConstraintLayout checkAgreeTts, ConstraintLayout checkAgree, CheckBox checkbox, CheckBox checkboxTts, TextView dot, FrameLayout fragmentContainer, Guideline guidelineEnd, Guideline guidelineStart, TextView hrName, TextView hrTitle, AppCompatTextView jobDescription, SimpleDraweeView logo, Guideline logoGuidelineEnd, Guideline logoGuidelineStart, TextView privacyPolicy, TextView prompt, TextView promptTts, TextView termOfUse, TextView useRegulations) {
        this.rootLayout = rootLayout;
        this.andText = andText;
        this.avatar = avatar;
        this.backwardsGuideline = backwardsGuideline;
        this.btnAgree = btnAgree;
        this.checkAgreeTts = checkAgreeTts;
        this.checkAgree = checkAgree;
        this.checkbox = checkbox;
        this.checkboxTts = checkboxTts;
        this.dot = dot;
        this.fragmentContainer = fragmentContainer;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.hrName = hrName;
        this.hrTitle = hrTitle;
        this.jobDescription = jobDescription;
        this.logo = logo;
        this.logoGuidelineEnd = logoGuidelineEnd;
        this.logoGuidelineStart = logoGuidelineStart;
        this.privacyPolicy = privacyPolicy;
        this.prompt = prompt;
        this.promptTts = promptTts;
        this.termOfUse = termOfUse;
        this.useRegulations = useRegulations;
    }

    /**
     * Inflates with attachToRoot false so the parent only contributes layout params, then adds the
     * view itself when attachToParent is true; viewGroup must be non-null in that case.
     */
    public static JobDescriptionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.fragment_jobdescription, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each lookup is nested inside the previous one's null check, so the first missing id ends the
     * chain and control falls through to the single throw at the end.
     */
    public static JobDescriptionBinding bind(View view) {
        // i is updated before every lookup, so at the throw it holds the id that came back null;
        // e.g. if and, avatar and backwords_guideline are found but btn_agree is not, i =
        // R.id.btn_agree.
        int i = R.id.and;
        // findChildViewById is generic, so the result is cast to the declared type on assignment;
        // a view with this id but a different class raises ClassCastException here rather than the
        // NullPointerException below.
        TextView textView = ViewBindings.findChildViewById(view, R.id.and);
        if (textView != null) {
            i = R.id.avatar;
            SimpleDraweeView simpleDraweeView = ViewBindings.findChildViewById(view, R.id.avatar);
            if (simpleDraweeView != null) {
                // The id is backwords_guideline while the field is backwardsGuideline, so
                // searching the code for one spelling misses the other.
                i = R.id.backwords_guideline;
                Guideline guideline = ViewBindings.findChildViewById(view, R.id.backwords_guideline);
                if (guideline != null) {
                    i = R.id.btn_agree;
                    View btnAgree = ViewBindings.findChildViewById(view, R.id.btn_agree);
                    if (btnAgree != null) {
                        // check_agree_tts is looked up before checkagree, matching the
                        // constructor's parameter order.
                        i = R.id.check_agree_tts;
                        ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, R.id.check_agree_tts);
                        if (constraintLayout != null) {
                            i = R.id.checkagree;
                            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(view, R.id.checkagree);
                            if (constraintLayout2 != null) {
                                i = R.id.checkbox;
                                CheckBox checkBox = ViewBindings.findChildViewById(view, R.id.checkbox);
                                if (checkBox != null) {
                                    i = R.id.checkbox_tts;
                                    CheckBox checkBox2 = ViewBindings.findChildViewById(view, R.id.checkbox_tts);
                                    if (checkBox2 != null) {
                                        i = R.id.dot;
                                        TextView textView2 = ViewBindings.findChildViewById(view, R.id.dot);
                                        if (textView2 != null) {
                                            // The view with this id must be a FrameLayout or the
                                            // assignment throws ClassCastException.
                                            i = R.id.fragment_container;
                                            FrameLayout frameLayout = ViewBindings.findChildViewById(view, R.id.fragment_container);
                                            if (frameLayout != null) {
                                                i = R.id.guideline_end;
                                                Guideline guideline2 = ViewBindings.findChildViewById(view, R.id.guideline_end);
                                                if (guideline2 != null) {
                                                    i = R.id.guideline_start;
                                                    Guideline guideline3 = ViewBindings.findChildViewById(view, R.id.guideline_start);
                                                    if (guideline3 != null) {
                                                        i = R.id.hr_name;
                                                        TextView textView3 = ViewBindings.findChildViewById(view, R.id.hr_name);
                                                        if (textView3 != null) {
                                                            i = R.id.hr_title;
                                                            TextView textView4 = ViewBindings.findChildViewById(view, R.id.hr_title);
                                                            if (textView4 != null) {
                                                                i = R.id.job_description;
                                                                AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(view, R.id.job_description);
                                                                if (appCompatTextView != null) {
                                                                    i = R.id.logo;
                                                                    // Second SimpleDraweeView after avatar; the two
                                                                    // share a type and are told apart only by id.
                                                                    SimpleDraweeView simpleDraweeView2 = ViewBindings.findChildViewById(view, R.id.logo);
                                                                    if (simpleDraweeView2 != null) {
                                                                        i = R.id.logo_guideline_end;
                                                                        Guideline guideline4 = ViewBindings.findChildViewById(view, R.id.logo_guideline_end);
                                                                        if (guideline4 != null) {
                                                                            i = R.id.logo_guideline_start;
                                                                            Guideline guideline5 = ViewBindings.findChildViewById(view, R.id.logo_guideline_start);
                                                                            if (guideline5 != null) {
                                                                                // Ids privacypolicy, termofuse and useregulations
                                                                                // feed the camel-case fields privacyPolicy,
                                                                                // termOfUse and useRegulations.
                                                                                i = R.id.privacypolicy;
                                                                                TextView textView5 = ViewBindings.findChildViewById(view, R.id.privacypolicy);
                                                                                if (textView5 != null) {
                                                                                    i = R.id.prompt;
                                                                                    TextView textView6 = ViewBindings.findChildViewById(view, R.id.prompt);
                                                                                    if (textView6 != null) {
                                                                                        // prompt and prompt_tts are both TextViews, so only
                                                                                        // the id order keeps them in the right fields.
                                                                                        i = R.id.prompt_tts;
                                                                                        TextView textView7 = ViewBindings.findChildViewById(view, R.id.prompt_tts);
                                                                                        if (textView7 != null) {
                                                                                            i = R.id.termofuse;
                                                                                            TextView textView8 = ViewBindings.findChildViewById(view, R.id.termofuse);
                                                                                            if (textView8 != null) {
                                                                                                i = R.id.useregulations;
                                                                                                TextView textView9 = ViewBindings.findChildViewById(view, R.id.useregulations);
                                                                                                if (textView9 != null) {
                                                                                                    // Reached only after all twenty-three lookups
                                                                                                    // succeed; the root cast throws ClassCastException
                                                                                                    // if the layout root is another class.
                                                                                                    return new JobDescriptionBinding((ConstraintLayout) view, textView, simpleDraweeView, guideline, btnAgree, constraintLayout, constraintLayout2, checkBox, checkBox2, textView2, frameLayout, guideline2, guideline3, textView3, textView4, appCompatTextView, simpleDraweeView2, guideline4, guideline5, textView5, textView6, textView7, textView8, textView9);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reports the full resource name of the first missing id; no partial binding is ever
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
