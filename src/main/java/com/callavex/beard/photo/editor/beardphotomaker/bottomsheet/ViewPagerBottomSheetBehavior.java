package com.callavex.beard.photo.editor.beardphotomaker.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behaviour for a sheet that holds a ViewPager: dragging the sheet scrolls the list
 * of the page that is showing. BottomSheetBehavior drags with the first view in the sheet that has
 * nested scrolling on, so before each layout of the sheet nested scrolling is left on only in the
 * showing page. States and BottomSheetCallback are BottomSheetBehavior's.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private ViewPager viewPager;

    public ViewPagerBottomSheetBehavior() {
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behaviour of the sheet view. Throws IllegalArgumentException if the view is not a sheet
     * with this behaviour.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<V> behavior = BottomSheetBehavior.from(view);
        if (!(behavior instanceof ViewPagerBottomSheetBehavior))
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        if (viewPager != null) {
            // The showing page is the one whose left edge is nearest the pager's scroll position.
            View showing = null;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View page = viewPager.getChildAt(i);
                if (showing == null || distance(page) < distance(showing))
                    showing = page;
            }
            for (int i = 0; i < viewPager.getChildCount(); i++)
                setNestedScrolling(viewPager.getChildAt(i), viewPager.getChildAt(i) == showing);
        }
        // Looks up the sheet's scrolling child again.
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    private int distance(View page) {
        return Math.abs(page.getLeft() - viewPager.getPaddingLeft() - viewPager.getScrollX());
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        if (view instanceof NestedScrollingChild) {
            ((NestedScrollingChild) view).setNestedScrollingEnabled(enabled);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setNestedScrolling(((ViewGroup) view).getChildAt(i), enabled);
        }
    }
}
