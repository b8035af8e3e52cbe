/*
 * Base view for an expandable menu entry: a top row with a title and an icon above a bottom
 * LinearLayout that grows and shrinks with a height animation. The base initializeView inflates
 * the shared frame. Subclasses override it, call super first, then fill the top container and
 * assign collapsibleTitle and collapsibleIcon. setMenuItem must run before expandView or
 * collapseView, because both read menuItem. The status-change listener is only stored here, for
 * subclasses to fire.
 */
package com.lansalio.fluenz.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.animation.ExpandCollapseAnimation;
import com.lansalio.fluenz.domain.MenuItem;

public abstract class MenuItemCollapsible extends RelativeLayout {

    /**
     * Milliseconds for the animated icon rotation. The same value is passed to each
     * ExpandCollapseAnimation, so the icon and height animations share one length.
     */
    private static final int ANIMATION_DURATION = 333;

    /**
     * These fields are package-visible so subclasses can assign the views they inflate; the base
     * class never sets collapsibleIcon or collapsibleTitle itself.
     */
    View collapsibleIcon;
    ViewGroup collapsibleItemTop;
    LinearLayout collapsibleView;
    TextView collapsibleTitle;
    MenuItem menuItem;
    boolean collapsibleIconRotationEnabled;

    onCollapsibleStatusChange onCollapsibleStatusChangeListener;

    // Constructors
    public MenuItemCollapsible(Context context) {
        super(context);
        initializeView();
    }

    public MenuItemCollapsible(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView();
    }

    public MenuItemCollapsible(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    // Accessor methods
    public View getCollapsibleIcon() {
        return collapsibleIcon;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    // Custom methods
    public void collapseView(final Command<Void> afterAnimationCommand) {
        menuItem.setExpanded(false);

        if (isCollapsibleIconRotationEnabled()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(collapsibleIcon, "rotation", 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

        ExpandCollapseAnimation.setHeightForWrapContent((Activity) getContext(), collapsibleView);

        final ExpandCollapseAnimation collapseAni = new ExpandCollapseAnimation(collapsibleView, ANIMATION_DURATION);

        collapseAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (afterAnimationCommand != null) {
                    afterAnimationCommand.execute(null);
                }
                collapseAni.setAnimationListener(null);
            }
        });
        collapsibleView.startAnimation(collapseAni);
    }

    /**
     * Duration 0 sets the icon straight to -180 degrees with no visible motion, the same end point
     * that expandView animates to.
     */
    public void expandCollapsibleIconRotation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(collapsibleIcon, "rotation", -180);
        animator.setDuration(0);
        animator.start();
    }

    public void expandView(final Command<Void> afterAnimationCommand) {
        menuItem.setExpanded(true);

        // Only INVISIBLE is turned back to VISIBLE; a bottom area set to GONE stays GONE.
        if (collapsibleView.getVisibility() == INVISIBLE) {
            collapsibleView.setVisibility(VISIBLE);
        }

        if (isCollapsibleIconRotationEnabled()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(collapsibleIcon, "rotation", -180);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

        ExpandCollapseAnimation.setHeightForWrapContent((Activity) getContext(), collapsibleView);

        final ExpandCollapseAnimation expandAni = new ExpandCollapseAnimation(collapsibleView, ANIMATION_DURATION);

        expandAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (afterAnimationCommand != null) {
                    afterAnimationCommand.execute(null);
                }
                expandAni.setAnimationListener(null);
            }
        });
        collapsibleView.startAnimation(expandAni);
    }

    public void initializeView() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflator = (LayoutInflater)getContext().getSystemService(inflater);
        layoutInflator.inflate(R.layout.menu_item_collapsible, this, true);

        collapsibleItemTop = (ViewGroup)findViewById(R.id.menu_item_collapsible_top);
        collapsibleView = (LinearLayout)findViewById(R.id.menu_item_collapsible_bottom);
    }

    public boolean isCollapsibleIconRotationEnabled() {
        return collapsibleIconRotationEnabled;
    }

    /**
     * Snaps the icon to 0 degrees, the end point that collapseView animates to.
     */
    public void resetCollapsibleIconRotation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(collapsibleIcon, "rotation", 0);
        animator.setDuration(0);
        animator.start();
    }

    public void setCollapsibleIconRotationEnabled(boolean rotationEnabled) {
        collapsibleIconRotationEnabled = rotationEnabled;
    }

    /**
     * The item must be non-null, and the subclass must have assigned collapsibleTitle. The icon is
     * snapped rather than animated, and this happens even when rotation is disabled.
     */
    public void setMenuItem(MenuItem item) {
        menuItem = item;
        setTopTitle(menuItem.getTitle());
        if (menuItem.isExpanded()) {
            expandCollapsibleIconRotation();
        } else {
            resetCollapsibleIconRotation();
        }
    }

    public void setOnCollapsibleStatusChangeListener(onCollapsibleStatusChange listener) {
        onCollapsibleStatusChangeListener = listener;
    }

    public void setTopTitle(String title) {
        collapsibleTitle.setText(title);
    }

    /**
     * Callbacks a subclass fires when the entry is tapped. Firing them changes nothing by itself;
     * the receiver decides whether to call expandView or collapseView.
     */
    public interface onCollapsibleStatusChange {
        public void onItemCollapsed(MenuItemCollapsible menuItemCollapsible);

        public void onItemExpanded(MenuItemCollapsible menuItemCollapsible);
    }
}
