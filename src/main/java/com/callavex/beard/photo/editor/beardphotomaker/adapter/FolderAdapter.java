/*
 * Shows one image for each entry in a list of file paths, loading each file with Glide. An entry
 * that is null or empty gets a bundled placeholder drawable instead.
 */
package com.callavex.beard.photo.editor.beardphotomaker.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.callavex.beard.photo.editor.beardphotomaker.R;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private Activity activity;
    private ArrayList<String> paths;

    public FolderAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        final String path = paths.get(position);

        RequestBuilder<Drawable> builder = null;
        // Null is checked before isEmpty so that a null entry does not throw; both cases take the
        // placeholder branch.
        if (path != null && !path.isEmpty())
            // a time-based signature makes Glide skip its cached copy of the file
            builder = Glide.with(activity).load(new File(path))
                    .apply(new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))));
        else {
            builder = Glide.with(activity).load(R.drawable.dadhino_image);
        }
        // The signature never matches an earlier one, so each bind decodes the file from disk
        // again; a file changed on disk therefore shows current content, at the cost of repeated
        // loading.
        builder.into(holder.image);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dadhiitem_folder, parent, false);
        return new FolderViewHolder(view);
    }

    /**
     * Static nested holder, so it keeps no reference to the adapter.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        FolderViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
        }
    }
}
