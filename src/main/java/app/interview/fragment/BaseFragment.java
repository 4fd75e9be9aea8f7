/*
 * Base class for the interview fragments. It asks each subclass for a tag, adds child fragments to
 * the back stack under that tag, and owns one dialog helper and one snackbar. The helper is built
 * in onCreate, so getHelper returns null before that call or when no context was available, and
 * callers check for null.
 */
package app.interview.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.InterviewDialogs;

import com.google.android.material.snackbar.Snackbar;

/**
 * Fragment基类，里面有一些通用的功能，方便子类使用。
 * 比如：管理子Fragment，显示Snackbar，管理Dialog等。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Used as both the transaction tag and the back-stack entry name in showFragment, which
     * findChildFragment and clearChildFragments depend on.
     */
    public abstract String getFragmentTag();

    // 弹出所有子Fragment
    protected final void clearChildFragments() {
        FragmentManager manager = this.getChildFragmentManager();
        int count = manager.getBackStackEntryCount();

        for (int i = 0; i < count; i++) {
            // popBackStack is queued rather than run at once, so the count and indexes read above
            // still describe the stack as it was. Each inclusive pop also removes the entries
            // added after the named one.
            manager.popBackStack(manager.getBackStackEntryAt(i).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    // 在指定容器中显示子Fragment
    protected final void showFragment(int containerId, BaseFragment fragment) {
        FragmentManager manager = this.getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment, fragment.getFragmentTag());
        transaction.addToBackStack(fragment.getFragmentTag());
        transaction.commit();
    }

    // 按tag查找子Fragment
    protected final Fragment findChildFragment(String tag) {
        FragmentManager manager = this.getChildFragmentManager();
        return manager.findFragmentByTag(tag);
    }

    // 通用的弹出Dialog接口
    private InterviewDialogs helper;
    protected final InterviewDialogs getHelper() {
        return helper;
    }

    // 通用的显示Snackbar接口
    private Snackbar snackbar;
    /**
     * Dismisses the helper's dialogs and any earlier snackbar first. With no view, those are still
     * dismissed but nothing new is shown.
     */
    protected final void showSnackbar(int resId) {
        if (helper != null) {
            helper.dismissAll();
        }

        if (snackbar != null) {
            snackbar.dismiss();
        }

        View view = this.getView();
        if (null == view) {
            return;
        }

        snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public void onUserVisibleChanged(boolean isVisible) {
    }

    // 初始化，准备通用的Dialog接口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = this.getContext();
        if (context != null) {
            helper = new InterviewDialogs(context);
        }
    }
}
