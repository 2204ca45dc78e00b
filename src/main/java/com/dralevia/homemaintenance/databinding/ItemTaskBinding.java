/*
 * Binds one task card layout, whose root is a MaterialCardView holding nine child views: three
 * buttons, two checkboxes and four text views. inflate builds the card from the item_task
 * resource, attaches it only if asked, and hands its top view to bind. bind resolves each child by
 * ID in a fixed order and throws on the first one missing; otherwise it returns an object whose
 * public final fields give direct access to every view. A card must therefore contain all nine IDs
 * to bind at all.
 */
package com.dralevia.homemaintenance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dralevia.homemaintenance.R;

/**
 * Minimal ViewBinding for item_task.xml
 */
public final class ItemTaskBinding implements ViewBinding {

    /**
     * The card itself, returned by getRoot; bind obtains it by casting the view it was given.
     */
    private final MaterialCardView rootView;
    public final ImageButton btnEdit;
    public final MaterialButton btnMarkDone;
    public final MaterialButton btnSetDate;
    /**
     * Both checkboxes are looked up under separate IDs, so they are two distinct views even though
     * they share a type.
     */
    public final CheckBox cbReminder;
    public final CheckBox cbSelect;
    public final TextView tvLastDone;
    public final TextView tvNextDue;
    public final TextView tvStatus;
    public final TextView tvTaskName;

    /**
     * Private, so the only path here is bind after all nine lookups have succeeded; no field can
     * be null.
     */
    private ItemTaskBinding(
            @NonNull MaterialCardView rootView,
            @NonNull ImageButton btnEdit,
            @NonNull MaterialButton btnMarkDone,
            @NonNull MaterialButton btnSetDate,
            @NonNull CheckBox cbReminder,
            @NonNull CheckBox cbSelect,
            @NonNull TextView tvLastDone,
            @NonNull TextView tvNextDue,
            @NonNull TextView tvStatus,
            @NonNull TextView tvTaskName) {
        this.rootView = rootView;
        this.btnEdit = btnEdit;
        this.btnMarkDone = btnMarkDone;
        this.btnSetDate = btnSetDate;
        this.cbReminder = cbReminder;
        this.cbSelect = cbSelect;
        this.tvLastDone = tvLastDone;
        this.tvNextDue = tvNextDue;
        this.tvStatus = tvStatus;
        this.tvTaskName = tvTaskName;
    }

    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the card gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTaskBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach set to false, inflate returns the card itself rather than the parent;
        // attaching manually afterwards keeps bind working on the card.
        View root = inflater.inflate(R.layout.item_task, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemTaskBinding bind(@NonNull View rootView) {
        // Lookups run in the order of the fields and search only below the card. If several views
        // are missing, the message names only the first; a card without both btnSetDate and
        // tvStatus reports btnSetDate.
        ImageButton btnEdit = ViewBindings.findChildViewById(rootView, R.id.btnEdit);
        if (btnEdit == null) throw missing(rootView, R.id.btnEdit);
        MaterialButton btnMarkDone = ViewBindings.findChildViewById(rootView, R.id.btnMarkDone);
        if (btnMarkDone == null) throw missing(rootView, R.id.btnMarkDone);
        MaterialButton btnSetDate = ViewBindings.findChildViewById(rootView, R.id.btnSetDate);
        if (btnSetDate == null) throw missing(rootView, R.id.btnSetDate);
        CheckBox cbReminder = ViewBindings.findChildViewById(rootView, R.id.cbReminder);
        if (cbReminder == null) throw missing(rootView, R.id.cbReminder);
        CheckBox cbSelect = ViewBindings.findChildViewById(rootView, R.id.cbSelect);
        if (cbSelect == null) throw missing(rootView, R.id.cbSelect);
        TextView tvLastDone = ViewBindings.findChildViewById(rootView, R.id.tvLastDone);
        if (tvLastDone == null) throw missing(rootView, R.id.tvLastDone);
        TextView tvNextDue = ViewBindings.findChildViewById(rootView, R.id.tvNextDue);
        if (tvNextDue == null) throw missing(rootView, R.id.tvNextDue);
        TextView tvStatus = ViewBindings.findChildViewById(rootView, R.id.tvStatus);
        if (tvStatus == null) throw missing(rootView, R.id.tvStatus);
        TextView tvTaskName = ViewBindings.findChildViewById(rootView, R.id.tvTaskName);
        if (tvTaskName == null) throw missing(rootView, R.id.tvTaskName);

        // The view passed to bind must be a MaterialCardView, or this cast throws
        // ClassCastException after all nine lookups have succeeded.
        return new ItemTaskBinding(
                (MaterialCardView) rootView,
                btnEdit,
                btnMarkDone,
                btnSetDate,
                cbReminder,
                cbSelect,
                tvLastDone,
                tvNextDue,
                tvStatus,
                tvTaskName);
    }

    /**
     * Resolves the integer ID to its full resource name for the exception text, such as
     * com.dralevia.homemaintenance:id/tvStatus, so a broken card layout can be traced to the exact
     * view.
     */
    private static NullPointerException missing(View v, int id) {
        return new NullPointerException("Missing required view with ID: " +
                v.getResources().getResourceName(id));
    }
}
