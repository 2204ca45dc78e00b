/*
 * Binds the category fragment layout: a CoordinatorLayout root holding a print button, an add
 * button, a list and an empty-state text. Both inflate overloads finish in bind, which finds the
 * four child views by ID in a fixed order and throws on the first absent one. A binding that is
 * returned therefore has every field set, and callers reach the views through these public final
 * fields instead of repeated lookups.
 */
package com.dralevia.homemaintenance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dralevia.homemaintenance.R;

/**
 * Minimal ViewBinding for fragment_category.xml
 */
public final class FragmentCategoryBinding implements ViewBinding {

    /**
     * Returned by getRoot; it is the inflated layout's top view, cast in bind.
     */
    private final CoordinatorLayout rootView;
    public final MaterialButton btnPrintSelected;
    public final FloatingActionButton fabAdd;
    public final RecyclerView recyclerView;
    public final TextView tvEmpty;

    private FragmentCategoryBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull MaterialButton btnPrintSelected,
            @NonNull FloatingActionButton fabAdd,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView tvEmpty) {
        this.rootView = rootView;
        this.btnPrintSelected = btnPrintSelected;
        this.fabAdd = fabAdd;
        this.recyclerView = recyclerView;
        this.tvEmpty = tvEmpty;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCategoryBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's top view itself; when attachToParent is
        // true the view is added to the parent here instead, and bind still receives that top
        // view.
        View root = inflater.inflate(R.layout.fragment_category, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentCategoryBinding bind(@NonNull View rootView) {
        // The checks run in this order and stop at the first null, so a layout missing both fabAdd
        // and tvEmpty reports only fabAdd.
        MaterialButton btnPrintSelected = ViewBindings.findChildViewById(rootView, R.id.btnPrintSelected);
        if (btnPrintSelected == null) throw missing(rootView, R.id.btnPrintSelected);
        FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, R.id.fabAdd);
        if (fabAdd == null) throw missing(rootView, R.id.fabAdd);
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView == null) throw missing(rootView, R.id.recyclerView);
        TextView tvEmpty = ViewBindings.findChildViewById(rootView, R.id.tvEmpty);
        if (tvEmpty == null) throw missing(rootView, R.id.tvEmpty);

        // Requires the layout's root element to be a CoordinatorLayout; any other type throws
        // ClassCastException here.
        return new FragmentCategoryBinding(
                (CoordinatorLayout) rootView,
                btnPrintSelected,
                fabAdd,
                recyclerView,
                tvEmpty);
    }

    /**
     * The exception carries the resource entry name rather than the raw integer ID, which makes
     * the missing view identifiable from a stack trace.
     */
    private static NullPointerException missing(View v, int id) {
        return new NullPointerException("Missing required view with ID: " +
                v.getResources().getResourceName(id));
    }
}
