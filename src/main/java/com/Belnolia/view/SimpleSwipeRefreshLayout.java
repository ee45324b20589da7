package com.Belnolia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Pull-to-refresh whose content may sit inside other views: with setViewGroup, the pull starts
 * only when that list is scrolled to its top.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {

    private ViewGroup viewGroup;

    public SimpleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null) {
            return viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
