package com.pf.common.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A chain of views.
 */
public final class ViewChain implements Iterable<View>
    {
    /**
     * Shared chain with no views. The constructor turns null into an empty set, so every operation
     * on it does nothing.
     */
    public static final ViewChain EMPTY = new ViewChain(null);

    /***
     * Creates a ViewChain with the given views.
     */
    public static ViewChain of(View... args)
        {
        // Elements must be non-null. Unlike findViews, nothing here filters out nulls, and every
        // setter dereferences each view.
        return ofIterable(Arrays.asList(args));
        }

    /***
     * Creates a ViewChain from an iterable of views.
     */
    public static ViewChain ofIterable(Iterable<? extends View> args)
        {
        return new ViewChain(args);
        }

    /***
     * Finds views with given IDs within a {@link View}, and returns a {@link ViewChain}.
     * <p>
     * If an id refers to a view which isn't found or if a parameter is null, it's skipped (no exception).
     *
     * @param root
     *     The parent of the views to find as an {@link View}.
     * @param args
     *     The IDs of views to find (Integers, Android view IDs),
     *     or Views, or ViewChains.
     *     <code>ViewChain.findViews(root, R.id.foo, myBar, baz, null)</code>.
     *
     * @return A ViewChain of views.
     */
    public static ViewChain findViews(final View root, final Object... args)
        {
        // Lookups happen only under root. Nothing checks root for null; it is dereferenced only
        // when a Number argument needs an id lookup.
        return collectViews(new ViewFinder()
            {
            @Override
            public View findView(int id)
                {
                return root.findViewById(id);
                }
            }, args);
        }

    /***
     * Finds views with given IDs within a {@link Activity}, similar to {@link Activity#findViewById(int)}.
     *
     * @param activity
     *     The {@link Activity} containing the view.
     * @param args
     *     The IDs of views to find (Integers, Android view IDs),
     *     or Views, or ViewChains.
     *     <code>ViewChain.findViews(activity, R.id.foo, myBar, baz, null)</code>.
     *
     * @return A ViewChain of views.
     */
    public static ViewChain findViews(final Activity activity, final Object... args)
        {
        return collectViews(new ViewFinder()
            {
            @Override
            public View findView(int id)
                {
                return activity.findViewById(id);
                }
            }, args);
        }

    /***
     * Finds views with given IDs within a {@link Dialog}, similar to {@link Dialog#findViewById(int)}.
     *
     * @param dialog
     *     The {@link Dialog} containing the view.
     * @param args
     *     The IDs of views to find (Integers, Android view IDs),
     *     or Views, or ViewChains.
     *     <code>ViewChain.findViews(dialog, R.id.foo, myBar, baz, null)</code>.
     *
     * @return A ViewChain of views.
     */
    public static ViewChain findViews(final Dialog dialog, final Object... args)
        {
        return collectViews(new ViewFinder()
            {
            @Override
            public View findView(int id)
                {
                return dialog.findViewById(id);
                }
            }, args);
        }

    /***
     * Finds views with given IDs within the view of a {@link android.app.Fragment}, as returned by {@link Fragment#getView()}.
     * <p>
     * If an id refers to a view which isn't found or if a parameter is null, it's skipped (no exception).
     *
     * @param fragment
     *     The {@link Fragment} containing the view.
     * @param args
     *     The IDs of views to find (Integers, Android view IDs),
     *     or Views, or ViewChains.
     *     <code>ViewChain.findViews(homeFragment, R.id.homeActionButton, myButton, baz, null)</code>.
     *
     * @return A ViewChain of views.
     */
    public static ViewChain findViews(final Fragment fragment, final Object... args)
        {
        // getView() is null before the fragment's view is created and after it is destroyed. In
        // that state, only View and ViewChain arguments work, because any id lookup dereferences
        // the null root.
        return ViewChain.findViews(fragment.getView(), args);
        }

    /**
     * Argument order is kept and duplicates are not removed. Any Number is truncated with
     * intValue(). Null arguments and ids with no matching view are skipped. Any other type throws,
     * so no partial chain is returned.
     */
    private static ViewChain collectViews(ViewFinder activity, Object... args)
        {
        List<View> views = new ArrayList<View>();
        for (Object arg : args)
            {
            View view = null;
            if (arg != null)
                {
                if (arg instanceof Number)
                    {
                    view = activity.findView(((Number) arg).intValue());
                    }
                else if (arg instanceof View)
                    {
                    view = (View) arg;
                    }
                else if (arg instanceof ViewChain)
                    {
                    // A nested chain is flattened in place, keeping its order. The local view
                    // stays null, so nothing else is added for this argument.
                    Iterables.addAll(views, ((ViewChain) arg).views);
                    }
                else
                    {
                    throw new IllegalArgumentException("Invalid argument " + arg);
                    }
                if (view != null)
                    {
                    views.add(view);
                    }
                }
            }
        return ofIterable(views);
        }

    /***
     * Sets the background of a view.
     *
     * @param view
     *            An object to which the background drawable should be applied.
     * @param drawable
     *            The drawable for the background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable drawable)
        {
        // View.setBackground exists only from API 16 (JELLY_BEAN). Older devices take the
        // deprecated call, which sets the same background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
            view.setBackground(drawable);
            }
        else
            {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
            }
        }

    private final Iterable<View> views;

    /**
     * Mapping null to an empty set means iteration never has to check for null.
     */
    private ViewChain(Iterable<? extends View> views)
        {
        if (views == null)
            {
            this.views = Collections.emptySet();
            }
        else
            {
            this.views = Iterables.unmodifiableIterable(views);
            }
        }

    /***
     * Sets all views to visibility {@link View#VISIBLE}.
     *
     * @return This instance.
     */
    public ViewChain show()
        {
        return setVisibility(View.VISIBLE);
        }

    /***
     * Sets all views to visibility {@link View#INVISIBLE}.
     *
     * @return This instance.
     */
    public ViewChain hide()
        {
        return setVisibility(View.INVISIBLE);
        }

    /***
     * Sets all views to visibility {@link View#GONE}.
     *
     * @return This instance.
     */
    public ViewChain gone()
        {
        return setVisibility(View.GONE);
        }

    /***
     * Sets all views to given visibility.
     *
     * @return This instance.
     */
    public ViewChain setVisibility(int visibility)
        {
        // Each setter returns this, so calls can be chained, e.g. findViews(root,
        // R.id.a).show().setClickable(true).
        for (View view : views)
            {
            view.setVisibility(visibility);
            }
        return this;
        }

    /***
     * Sets all views "activated" status.
     *
     * @return This instance.
     */
    public ViewChain setActivated(boolean activated)
        {
        for (View view : views)
            {
            view.setActivated(activated);
            }
        return this;
        }

    /***
     * Sets the pressed statuses for all views.
     *
     * @return This instance.
     */
    public ViewChain setPressed(boolean pressed)
        {
        for (View view : views)
            {
            view.setPressed(pressed);
            }
        return this;
        }

    /***
     * Sets the clickable statuses for all views.
     *
     * @return This instance.
     */
    public ViewChain setClickable(boolean clickable)
        {
        for (View view : views)
            {
            view.setClickable(clickable);
            }
        return this;
        }

    /***
     * Applies an action to all views.
     *
     * @param actions
     *     The action(s) to apply.
     *
     * @return This instance.
     */
    public ViewChain applyActions(ViewAction... actions)
        {
        return applyActions(Arrays.asList(actions));
        }

    /***
     * Applies an action to all views.
     *
     * @param actions
     *     The action(s) to apply.
     *
     * @return This instance.
     */
    public ViewChain applyActions(Iterable<? extends ViewAction> actions)
        {
        // Runs view by view: all actions on the first view, then all on the next. With views A, B
        // and actions x, y the order is x(A), y(A), x(B), y(B). The actions iterable is traversed
        // once per view, so it must be re-iterable.
        for (View view : views)
            {
            for (ViewAction action : actions)
                {
                action.apply(view);
                }
            }
        return this;
        }

    /***
     * An action applied to views.
     */
    public interface ViewAction
        {
        void apply(View view);
        }

    @Override
    public Iterator<View> iterator()
        {
        return views.iterator();
        }

    private interface ViewFinder
        {
        View findView(int id);
        }
    }
