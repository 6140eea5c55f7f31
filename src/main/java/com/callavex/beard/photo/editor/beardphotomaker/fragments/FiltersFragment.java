/*
 * Shows a horizontal strip of filter previews for the edited image and passes the chosen filter to
 * a FilterListener. onCreateView binds the adapter to a list it owns, then decodes the saved
 * edited image, using the launcher icon if that fails, and hands the bitmap to loadPreview.
 * loadPreview runs on a new thread: it builds thumbnails in the library's shared
 * ThumbnailsManager, one unfiltered and one per filter in the pack, processes them into the list
 * and refreshes the adapter on the UI thread. A tap travels from the adapter through
 * onFilterSelected to the listener.
 */
package com.callavex.beard.photo.editor.beardphotomaker.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.adapter.FilterAdapter;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.SpacingItemDecoration;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FiltersFragment extends Fragment implements FilterAdapter.FilterSelectListener {
    RecyclerView filtersList;
    FilterAdapter filterAdapter;
    /**
     * The adapter holds this same list instance, and loadPreview clears and refills it in place,
     * so it must not be reassigned after the adapter is created.
     */
    List<ThumbnailItem> filters;

    public interface FilterListener {
        void onFilterApplied(Filter artFilter);
    }

    /**
     * Null until setFilterListener is called; onFilterSelected then drops selections.
     */
    FilterListener filterListener;

    public void setFilterListener(FilterListener listener) {
        this.filterListener=listener;
    }

    @Override
    public void onFilterSelected(Filter imageFilter) {
        if(filterListener!=null){
            filterListener.onFilterApplied(imageFilter);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View view= inflater.inflate(R.layout.dadhifragment_filters_list, container, false);

        filtersList = view.findViewById(R.id.recycler_view);
        this.filters = new ArrayList<>();
        // The fragment passes itself as the adapter's selection callback, which routes taps to
        // onFilterSelected.
        filterAdapter = new FilterAdapter(getActivity(), this.filters, this);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        filtersList.setLayoutManager(horizontalLayoutManager);

        filtersList.setItemAnimator(new DefaultItemAnimator());
        // Converts 8dp to pixels for the gap between items; on a display of density 2.0 that gives
        // 16px.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        filtersList.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        filtersList.setAdapter(filterAdapter);
        String editedImagePath = Constants.editedImagePath;
        File file = new File(editedImagePath);

        String path = file.getPath();
        // The path comes from a fixed, non-empty constant, so this check only fails if that
        // constant is changed to an empty string.
        if(!path.isEmpty()){

            // decodeFile returns null when the file is missing or cannot be decoded. The launcher
            // icon is then used instead, and if that also yields null the view is returned without
            // previews.
            Bitmap bitmapSource = BitmapFactory.decodeFile(path);
            if (bitmapSource == null) {
                bitmapSource = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                if (bitmapSource == null) {
                    return view;
                }
            }
            loadPreview(bitmapSource);
        }


        return view;
    }

    public void loadPreview(Bitmap bitmapSource) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Every source is forced to a 600x600 square whatever its aspect ratio, and
                    // the false flag turns off bilinear filtering. All thumbnails share this one
                    // scaled bitmap.
                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapSource, 600, 600, false);
                    if (bitmapScaled == null) {

                    } else {
                        // ThumbnailsManager keeps static state, so it is cleared first. Otherwise
                        // thumbnails queued by an earlier call would be processed again.
                        ThumbnailsManager.clearThumbs();
                        if(filters!=null){
                            filters.clear();
                        }
                        // This item has no filter set, so it previews the image unchanged under
                        // the "normal" label and comes first in the strip.
                        ThumbnailItem normalItem = new ThumbnailItem();
                        normalItem.image = bitmapScaled;
                        normalItem.filterName = getString(R.string.filter_normal);
                        ThumbnailsManager.addThumb(normalItem);
                        // requireNonNull throws if the fragment has been detached. The catch below
                        // absorbs the exception and the strip stays empty.
                        for (Filter filter : FilterPack.getFilterPack(Objects.requireNonNull(getActivity()))) {
                            ThumbnailItem filterItem = new ThumbnailItem();
                            filterItem.image = bitmapScaled;
                            filterItem.filter = filter;
                            filterItem.filterName = filter.getName();
                            ThumbnailsManager.addThumb(filterItem);
                        }
                        // processThumbs applies each item's filter. The results are appended to
                        // the adapter's list, and the RecyclerView is then refreshed on the main
                        // thread, because views must not be touched from this worker thread.
                        filters.addAll(ThumbnailsManager.processThumbs(getActivity()));
                        if(getActivity()!=null) {
                            // If the activity is already gone, the list is filled but the adapter
                            // is never notified.
                            getActivity().runOnUiThread(() -> notifyFilterAdapter());
                        }
                    }
                } catch (Exception | OutOfMemoryError ignored) {
                    // Both exceptions and OutOfMemoryError are only printed, so a failure leaves
                    // the strip empty or partly filled and does not crash the app.
                    ignored.printStackTrace();
                }
            }
        };

        // Each call starts its own plain thread, and the thread keeps references to this fragment
        // and the source bitmap until it ends.
        new Thread(runnable).start();

    }

    private void notifyFilterAdapter() {
        filterAdapter.notifyDataSetChanged();
    }
}
