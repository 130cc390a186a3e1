/*
 * Wraps a platform FragmentTransaction and forwards each overridden operation to it, returning the
 * wrapper itself from builder-style calls so a chain keeps going through the wrapper. Commit calls
 * return or run on the wrapped transaction. Runtime version checks let addSharedElement, commitNow
 * and commitNowAllowingStateLoss be called on any device: below the needed level the first is
 * skipped and the commit variants fall back to their asynchronous counterparts.
 */
package com.pf.common.android;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

public class FragmentTransactionWrapper extends FragmentTransaction {
    /**
     * The transaction that actually holds the queued operations; the wrapper keeps no state of its
     * own.
     */
    private final FragmentTransaction transaction;

    public FragmentTransactionWrapper(FragmentTransaction transaction) {
        super();
        // Fails at construction rather than on the first forwarded call.
        if (transaction == null) {
            throw new NullPointerException("transaction == null");
        }
        this.transaction = transaction;
    }

    @Override
    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        // Returns this rather than the underlying result, so chained calls stay on the wrapper and
        // keep its version checks.
        return this;
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FragmentTransaction addSharedElement(View sharedElement, String name) {
        // Below Lollipop the shared element is dropped without error and the rest of the
        // transaction goes ahead unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transaction.addSharedElement(sharedElement, name);
        }
        return this;
    }

    @Override
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    @Override
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    @Override
    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    @Override
    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    @Override
    public FragmentTransaction detach(Fragment fragment) {
        transaction.detach(fragment);
        return this;
    }

    @Override
    public FragmentTransaction attach(Fragment fragment) {
        transaction.attach(fragment);
        return this;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
        // Unlike addSharedElement there is no runtime version check here; callers must honour the
        // annotated API level, as with setReorderingAllowed and runOnCommit.
        transaction.setPrimaryNavigationFragment(fragment);
        return this;
    }

    @Override
    public boolean isEmpty() {
        // Reflects operations queued through the wrapper, since they all land on the wrapped
        // transaction.
        return transaction.isEmpty();
    }

    @Override
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    @Override
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    @Override
    public FragmentTransaction setTransition(int transition) {
        transaction.setTransition(transition);
        return this;
    }

    @Override
    public FragmentTransaction setTransitionStyle(int styleRes) {
        transaction.setTransitionStyle(styleRes);
        return this;
    }

    @Override
    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    @Override
    public boolean isAddToBackStackAllowed() {
        return transaction.isAddToBackStackAllowed();
    }

    @Override
    public FragmentTransaction disallowAddToBackStack() {
        // The wrapper adds no check of its own; a later addToBackStack is passed to the wrapped
        // transaction, which decides whether it is allowed.
        transaction.disallowAddToBackStack();
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(int res) {
        transaction.setBreadCrumbTitle(res);
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
        transaction.setBreadCrumbTitle(text);
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(int res) {
        transaction.setBreadCrumbShortTitle(res);
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
        transaction.setBreadCrumbShortTitle(text);
        return this;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
        transaction.setReorderingAllowed(reorderingAllowed);
        return this;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public FragmentTransaction runOnCommit(Runnable runnable) {
        transaction.runOnCommit(runnable);
        return this;
    }

    @Override
    public int commit() {
        // Returns the wrapped transaction's back-stack identifier, or a negative value when it was
        // not added to the back stack.
        return transaction.commit();
    }

    @Override
    public int commitAllowingStateLoss() {
        // Same pass-through as commit, but the commit may go ahead after the activity's state has
        // been saved.
        return transaction.commitAllowingStateLoss();
    }

    @TargetApi(24)
    @Override
    public void commitNow() {
        // The platform class has commitNow only from API 24. On older devices this call falls
        // back to commit.
        if (Build.VERSION.SDK_INT >= 24) {
            transaction.commitNow();
        } else {
            transaction.commit();
        }
    }

    @TargetApi(24)
    @Override
    public void commitNowAllowingStateLoss() {
        // Same API 24 guard as commitNow; below it falls back to commitAllowingStateLoss.
        if (Build.VERSION.SDK_INT >= 24) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public String toString() {
        // Includes the wrapped transaction's own string form for logging.
        return "FragmentTransactionWrapper [" + transaction + "]";
    }
}
