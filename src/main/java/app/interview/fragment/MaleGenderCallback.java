/*
 * Runs once a male gender is confirmed for a JobsFragment. It stores Gender.Male in the shared
 * session, then opens the name dialog if the session requires a name, and otherwise calls the
 * fragment's listener onProceed if a listener is set.
 */
package app.interview.fragment;

import app.interview.Gender;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.session.AppSession;

final class MaleGenderCallback extends Lambda<Unit> implements Function0<Unit> {
    final JobsFragment fragment;

    MaleGenderCallback(JobsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    public final void run() {
        AppSession.shared().setGender(Gender.Male);
        if (AppSession.shared().isNameRequired()) {
            fragment.showNameInputDialog();
        } else if (fragment.listener != null) {
            fragment.listener.onProceed();
        }
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }
}
