/*
 * Holds the activity, the target parent and the layout id, and builds contentView lazily;
 * addToParent and remove attach and detach that one view.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view laid over an activity's window: its layout is inflated on the first addToParent (initView),
 * not in the constructor, so that a subclass's fields are set by then.
 */
public class LeGameBaseView {

    public Activity mContext;
    public ViewGroup parentView;
    public int layoutId;
    public View contentView;

    public LeGameBaseView(Activity activity, ViewGroup parentView, int layoutId) {
        this.mContext = activity;
        this.parentView = parentView;
        this.layoutId = layoutId;
    }

    /**
     * Inflates the layout; subclasses find their views after calling this.
     */
    public void initView() {
        // attachToRoot is false, so the parent only supplies layout parameters and addToParent
        // does the attaching.
        contentView = LayoutInflater.from(mContext).inflate(layoutId, parentView, false);
    }

    /**
     * Needs initView or addToParent first; before that, contentView is null.
     */
    public View findView(int id) {
        return contentView.findViewById(id);
    }

    public void addToParent(ViewGroup.LayoutParams params) {
        if (contentView == null) {
            initView();
        }
        // Adding a view that already has a parent would throw, so repeated calls add it only once.
        if (!hasParent()) {
            parentView.addView(contentView, params);
        }
    }

    public void remove() {
        // Removes the view from whichever parent holds it, which need not be parentView.
        if (hasParent()) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    public boolean hasParent() {
        return contentView != null && contentView.getParent() != null;
    }

    public Context getContext() {
        return mContext;
    }
}
