/*
 * Connects TypeModeSelection to its layout. It looks up every required view under the source,
 * fills three fields and gives six clickable views listeners that call onTypeSelect or
 * onModeSelect. It keeps each of those six views in a field of its own so that unbind can detach
 * the listeners later. unbind clears the fields and listeners and may run only once.
 */
package com.lansalio.fluenz.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class TypeModeSelection_ViewBinding implements Unbinder {
    private TypeModeSelection target;

    private View view7f080352;
    private View view7f0801fb;
    private View view7f080353;
    private View view7f080354;
    private View view7f0801fc;
    private View view7f0801fd;

    @UiThread
    public TypeModeSelection_ViewBinding(TypeModeSelection target) {
        // With one argument the target view is also the root searched for its children.
        this(target, target);
    }

    @UiThread
    public TypeModeSelection_ViewBinding(final TypeModeSelection target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception that quotes the given description when the id
        // is not found under source.
        target.mLocationIndicator = Utils.findRequiredViewAsType(source, R.id.location_indicator, "field 'mLocationIndicator'", TextView.class);
        view = Utils.findRequiredView(source, R.id.type_old_school, "field 'mOldSchool' and method 'onTypeSelect'");
        target.mOldSchool = Utils.castView(view, R.id.type_old_school, "field 'mOldSchool'", TextView.class);
        view7f080352 = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onTypeSelect(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mode_linear, "field 'mLinear' and method 'onModeSelect'");
        target.mLinear = Utils.castView(view, R.id.mode_linear, "field 'mLinear'", TextView.class);
        view7f0801fb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onModeSelect(p0);
            }
        });
        // The last four views have no field on the target; they are kept here only so unbind can
        // clear their listeners.
        view = Utils.findRequiredView(source, R.id.type_super_mix, "method 'onTypeSelect'");
        view7f080353 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onTypeSelect(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.type_writing, "method 'onTypeSelect'");
        view7f080354 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onTypeSelect(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mode_random, "method 'onModeSelect'");
        view7f0801fc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onModeSelect(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mode_super_random, "method 'onModeSelect'");
        view7f0801fd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onModeSelect(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TypeModeSelection target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so the binding is marked as released before the fields are cleared.
        this.target = null;

        target.mLocationIndicator = null;
        target.mOldSchool = null;
        target.mLinear = null;

        // Removing the listeners drops the references they hold to the target, so the views no
        // longer route clicks to it.
        view7f080352.setOnClickListener(null);
        view7f080352 = null;
        view7f0801fb.setOnClickListener(null);
        view7f0801fb = null;
        view7f080353.setOnClickListener(null);
        view7f080353 = null;
        view7f080354.setOnClickListener(null);
        view7f080354 = null;
        view7f0801fc.setOnClickListener(null);
        view7f0801fc = null;
        view7f0801fd.setOnClickListener(null);
        view7f0801fd = null;
    }
}
