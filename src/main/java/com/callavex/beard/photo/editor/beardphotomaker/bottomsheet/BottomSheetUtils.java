package com.callavex.beard.photo.editor.beardphotomaker.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

public class BottomSheetUtils {

    /**
     * Lets the sheet that holds viewPager scroll with the page that is showing, as the pages change.
     * Does nothing when viewPager is not in a sheet with ViewPagerBottomSheetBehavior.
     */
    public static void setupViewPager(final ViewPager viewPager) {
        View view = viewPager;
        while (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ViewPagerBottomSheetBehavior)
                break;
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null)
            return;
        final View sheet = view;
        ViewPagerBottomSheetBehavior.from(sheet).setViewPager(viewPager);
        // A new layout of the sheet points its scrolling at the page showing once the pager has
        // settled: at once for a page set without scrolling, at the end of a scroll otherwise.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewPager.post(sheet::requestLayout);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    viewPager.post(sheet::requestLayout);
            }
        });
    }
}
