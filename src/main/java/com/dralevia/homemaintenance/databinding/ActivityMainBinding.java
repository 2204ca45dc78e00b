/*
 * Binds the main activity layout. The inflate overloads build the view tree from the activity_main
 * resource and pass its top view to bind. bind looks up the tab strip, toolbar and pager by ID,
 * throws on the first one that is absent, and otherwise wraps all three with the root in one
 * holder whose fields never change.
 */
package com.dralevia.homemaintenance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.dralevia.homemaintenance.R;

/**
 * Minimal ViewBinding for activity_main.xml
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * Exposed only through getRoot; bind obtains it by casting the inflated top view, so it is the
     * layout itself and not any parent.
     */
    private final CoordinatorLayout rootView;
    public final TabLayout    tabLayout;
    public final MaterialToolbar toolbar;
    public final ViewPager2   viewPager;

    private ActivityMainBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull TabLayout tabLayout,
            @NonNull MaterialToolbar toolbar,
            @NonNull ViewPager2 viewPager) {
        this.rootView  = rootView;
        this.tabLayout = tabLayout;
        this.toolbar   = toolbar;
        this.viewPager = viewPager;
    }

    @NonNull @Override
    public CoordinatorLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own top view rather than the
        // parent, while a non-null parent still supplies layout params; attaching by hand
        // afterwards keeps bind pointed at that top view.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each lookup searches only below rootView, and the first null ends binding with an
        // exception, so views after it are never checked.
        TabLayout      tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);
        if (tabLayout  == null) throw missing(rootView, R.id.tabLayout);
        MaterialToolbar toolbar  = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar    == null) throw missing(rootView, R.id.toolbar);
        ViewPager2 viewPager     = ViewBindings.findChildViewById(rootView, R.id.viewPager);
        if (viewPager  == null) throw missing(rootView, R.id.viewPager);

        // The layout's top element must be a CoordinatorLayout, or this cast throws
        // ClassCastException.
        return new ActivityMainBinding((CoordinatorLayout) rootView,
                tabLayout, toolbar, viewPager);
    }

    /**
     * Converts the numeric ID to its full resource name, for example
     * com.dralevia.homemaintenance:id/toolbar, so the message names the missing view.
     */
    private static NullPointerException missing(View v, int id) {
        return new NullPointerException("Missing required view with ID: " +
                v.getResources().getResourceName(id));
    }
}
