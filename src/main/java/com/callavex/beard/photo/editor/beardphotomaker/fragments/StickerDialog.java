/*
 * Shows a bottom-sheet picker with two tabs, stickers and emoji. A tap reports the chosen item to
 * a listener and closes the sheet. setupDialog copies a stored host into Constants.appDataPath,
 * builds the sheet, watches for it being hidden and then creates the pager. The emoji tab turns a
 * string array of hex codes into characters. The sticker tab first looks for PNG files on disk. If
 * none are found, and no load has been made yet, loadStickers fetches the list from the API when
 * online or unzips a local archive when offline, then calls showStickers again. The three
 * listeners are static, so they are shared by every instance of the dialog.
 */
package com.callavex.beard.photo.editor.beardphotomaker.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.bottomsheet.BaseBottomSheetFragment;
import com.callavex.beard.photo.editor.beardphotomaker.bottomsheet.BottomSheetUtils;
import com.callavex.beard.photo.editor.beardphotomaker.bottomsheet.ViewPagerBottomSheetBehavior;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.ImageUnzipper;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.ClipArtCallback;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.CountCallback;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.ResultCallback;
import com.callavex.beard.photo.editor.beardphotomaker.models.StickerResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class StickerDialog extends BaseBottomSheetFragment {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    private SharedPreferences prefs;
    View contentView;
    /**
     * Static, so setting a listener on one dialog replaces it for all of them. The reference stays
     * alive after the dialog closes.
     */
    private static ClipArtCallback dismissListener;
    private static CountCallback emojiListener;
    private static ResultCallback stickerListener;


    @SuppressLint("RestrictedApi")
	@Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        prefs = getContext().getSharedPreferences(Constants.appUrlPrefKey, Context.MODE_PRIVATE);
        String host = prefs.getString("BeardPhotoEditor", "");
        // appDataPath changes only when a non-empty host is stored; otherwise it keeps whatever
        // value it already had.
        if (!host.equalsIgnoreCase("")) {
            Constants.appDataPath = prefs.getString("BeardPhotoEditor", "") + "/Suit_App/BeardPhotoEditor";
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // showStickers and loadStickers both use this helper, so it must exist before setupTabs
        // creates the sticker page.
        stickerManager = new AppHelper(getActivity());
        stickerManager.logModuleName("Sticker dialog");

        contentView = View.inflate(getContext(), R.layout.dadhidialog_bottom_sheet, null);

        //initialize main views
        toolbar =  contentView.findViewById(R.id.bottom_sheet_toolbar);
        toolbar.setVisibility(View.GONE);
        tabLayout =  contentView.findViewById(R.id.bottom_sheet_tabs);
        viewPager =  contentView.findViewById(R.id.bottom_sheet_viewpager);
        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorPrimary));

        //setup dialog
        dialog.setContentView(contentView);

        // The content view gets its parent only through setContentView, so the behaviour lookup
        // and the background change must come after that call.
        ViewPagerBottomSheetBehavior.from((View) contentView.getParent())
                .setBottomSheetCallback(sheetCallback);

        //translucent background for the sheet container
        ((View) contentView.getParent()).setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.white_trans));

        //setup view pager adapter
        setupTabs();
    }


    /**
     * An instance field initialiser, so the callback already exists before setupDialog attaches
     * it.
     */
    private ViewPagerBottomSheetBehavior.BottomSheetCallback sheetCallback = new ViewPagerBottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            //when bottom sheet is hidden
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                //notify the dismiss listener
                if (dismissListener != null)
                    dismissListener.onSheetDismissed();

                // When the user drags the sheet to hidden, the dismiss listener is notified first
                // and then the dialog is closed.
                dismiss();
            }
        }
    };

    AppHelper stickerManager;
    /**
     * An empty list means showStickers should scan the disk first. loadStickers replaces or clears
     * the list as results arrive.
     */
    ArrayList<String> stickerPaths = new ArrayList<>();
    // Set by loadStickers, so an empty server list or zip ends in an empty grid, not another load.
    private boolean stickersRequested;

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Cancelling, for example with back or a tap outside, also notifies the dismiss listener,
        // just as hiding the sheet does.
        if (dismissListener != null)
            dismissListener.onSheetDismissed();
    }

    /**
     * set dismiss listener that receives callbacks when dialog is dismissed
     *
     * @param listener callback to set
     */
    public void setDismissListener(ClipArtCallback listener) {
        StickerDialog.dismissListener = listener;
    }

    public void setEmojiListener(CountCallback listener) {
        StickerDialog.emojiListener = listener;
    }

    public void setStickerListener(ResultCallback listener) {
        StickerDialog.stickerListener = listener;
    }

    /**
     * setup the tab layout
     * to use {@link TabLayout#setupWithViewPager(ViewPager)},
     * we need to setup view pager first
     */
    private void setupTabs() {
        // With only two pages, a limit of 1 keeps both pages alive, so the sticker grid is not
        // rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new StickerPagerAdapter(getContext()));
        tabLayout.setupWithViewPager(viewPager);
        BottomSheetUtils.setupViewPager(viewPager);
    }

    /**
     * the pager adapter used by {@link ViewPager} in this class
     */
    class StickerPagerAdapter extends PagerAdapter {
        public StickerPagerAdapter(Context c) {
        }

        @Override
        public int getCount() {
            // Fixed at two pages: 0 is stickers and 1 is emoji, matching getPageTitle.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page object is the inflated view itself, as instantiateItem returns, so
            // identity comparison is enough.
            return o == view;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //inflate the view
            View v;
            // Position 1 builds the emoji grid; any other position builds the sticker grid. Both
            // use four columns.
            if(position==1) {
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.dadhifragment_emoji, container, false);
                RecyclerView rvEmoji = v.findViewById(R.id.rvEmoji);
                rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                rvEmoji.setAdapter(new EmojiAdapter());
            }else {
                v = LayoutInflater.
                        from(container.getContext())
                        .inflate(R.layout.dadhifragment_sticker, container, false);
                RecyclerView rvEmoji = v.findViewById(R.id.rvEmoji);
                rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                // The sticker grid may get its adapter now, or later once loadStickers has
                // finished.
                showStickers(rvEmoji);
            }

            //finally return the view
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                           @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.sticker);
                case 1:
                    return getString(R.string.emoji);
                default:
                    return " ";
            }
        }
    }

    /**
     * Skips the first two characters and reads the rest as a hex code point. For "0x41", the
     * string "41" parses to 65 and gives "A". A part that is not hex yields an empty string.
     */
    private static String decodeEmoji(String code) {
        String unicode = "";
        try {
            int codePoint = Integer.parseInt(code.substring(2), 16);
            unicode = codePointToString(codePoint);
        } catch (NumberFormatException ignored) {
        }
        return unicode;
    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        ArrayList<String> emojis;

        public EmojiAdapter() {
            // Built once per adapter. requireNonNull throws if the fragment has no activity at
            // that moment.
            emojis = loadEmojis(Objects.requireNonNull(getActivity()));
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.dadhirow_emoji, parent, false);


            return new EmojiViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            // Entries that failed to decode are still shown, as empty labels.
            holder.emojiLabel.setText(emojis.get(position));
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView emojiLabel;

            EmojiViewHolder(@NonNull View itemView) {
                super(itemView);

                emojiLabel= itemView.findViewById(R.id.txtEmoji);

                itemView.setOnClickListener(v -> onEmojiClicked(v));
            }

            private void onEmojiClicked(View v) {
                if(emojiListener!=null){
                    // Passes the decoded character string of the tapped cell. The dialog is
                    // dismissed whether or not a listener is set.
                    emojiListener.onEmojiSelected(emojis.get(getLayoutPosition()));
                }
                dismiss();
            }
        }
    }


    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {


        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.dadhirow_sticker, parent, false);

            return new StickerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            RequestBuilder<Drawable> requestBuilder;

            // A path without the "storage" marker is treated as a server-relative path and loaded
            // from baseUrl plus the app subfolder, with Glide caching it on disk.
            if( !stickerPaths.get(position).contains(localPathMarker)) {

                requestBuilder = Glide.with(Objects.requireNonNull(getActivity()))
                        .load(Constants.baseUrl + "Suit_App/BeardPhotoEditor" + stickerPaths.get(position))
                        .placeholder(R.drawable.ic_loader).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
            }else{
                // A local file is decoded on the calling thread and shown at once. The same bitmap
                // is then handed to Glide, which loads it into the view.
                Bitmap myBitmap = BitmapFactory.decodeFile(new File(stickerPaths.get(position)).getPath());
                holder.stickerImage.setImageBitmap(myBitmap);
                requestBuilder = Glide.with(Objects.requireNonNull(getActivity())).load(myBitmap);
            }

            requestBuilder.into(holder.stickerImage);
        }


        class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView stickerImage;

            StickerViewHolder(@NonNull View itemView) {
                super(itemView);

                stickerImage = itemView.findViewById(R.id.imgSticker);

                itemView.setOnClickListener(v -> onStickerClicked(v));
            }

            private void onStickerClicked(View v) {
                if(stickerListener!=null){
                    // Builds a full bitmap for the tapped entry. For remote entries this loads
                    // from appDataPath plus the path, whereas the grid preview uses baseUrl.
                    Bitmap stickerBitmap = loadStickerBitmap(stickerPaths, getLayoutPosition());
                    stickerListener.onStickerSelected(stickerBitmap);
                }
                dismiss();
            }


        }

        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }
    }

    public static ArrayList<String> loadEmojis(Context context) {

        ArrayList<String> emojis = new ArrayList<>();
        // Entries are decoded in order, so list positions match the resource array, including
        // empty strings for codes that failed.
        String[] emoji_item = context.getResources().getStringArray(R.array.emoji_item);
        //parse unicode
        for (String s : emoji_item) {
            String hex = decodeEmoji(s);
            emojis.add(hex);
        }
        return emojis;
    }


    // paths containing this marker are local files, others are remote
    private static String localPathMarker = "storage";

    /**
     * Decides local versus remote with the same "storage" marker test as StickerAdapter, so a path
     * must contain it exactly when it names a file on the device.
     */
    public static Bitmap loadStickerBitmap(ArrayList<String> stickerPaths, int adapterPosition) {

        Bitmap bitmap;
        if (stickerPaths.get(adapterPosition).contains(localPathMarker)) {
            File stickerFile = new File(stickerPaths.get(adapterPosition));
            bitmap = BitmapFactory.decodeFile(stickerFile.getPath());
        } else {
            bitmap = AppHelper.downloadBitmap(Constants.appDataPath + stickerPaths.get(adapterPosition));
        }
        return bitmap;
    }

    private static String codePointToString(int i)  {
        return new String(Character.toChars(i));
    }

    /**
     * Order matters: an empty list first triggers a disk scan of the emoji folder. A non-empty
     * result gets an adapter. Otherwise one network or zip load is started, and that load calls
     * back into this method.
     */
    private void showStickers(RecyclerView rvSticker) {

        if (stickerPaths != null && stickerPaths.size() <= 0) {
            stickerPaths = stickerManager.listPngPaths(stickerManager.getPicturesPath() + Constants.emojiType);
        }
        if (stickerPaths != null && stickerPaths.size() > 0) {
            rvSticker.setAdapter(new StickerAdapter());
        } else if (!stickersRequested) {
            loadStickers(rvSticker);
        }
    }

    private void loadStickers(RecyclerView rvSticker) {
        // Set before either branch, so even a failed request is not retried for this dialog
        // instance.
        stickersRequested = true;
        // Online: fetch the sticker list from the API. Offline: unzip the local emoji zip if
        // there is one.
        if (stickerManager.isNetworkAvailable()) {
            Call<StickerResponse> call = stickerManager.api.getStickers();
            call.enqueue(new Callback<StickerResponse>() {
                @Override
                public void onFailure(@NonNull Call<StickerResponse> call, @NonNull Throwable t) {
                    // On a network failure only the helper's progress dialog is closed, and the
                    // grid stays empty.
                    stickerManager.dismissDialog();
                }

                @Override
                public void onResponse(@NonNull Call<StickerResponse> call, @NonNull Response<StickerResponse> response) {
                    try {

                        // Only a body with status "1" is used. Any other status, or a null body,
                        // leaves the list unchanged.
                        if (response.body() != null && response.body().getStatus().equalsIgnoreCase("1")) {
                            stickerPaths = new ArrayList<>();
                            // A new list is created and filled with the server paths in the order
                            // sortFileNames returns, replacing any earlier result.
                            stickerPaths.addAll(stickerManager.sortFileNames((ArrayList<String>)response.body().getData()));
                            // With entries this sets the adapter. With none, showStickers scans
                            // the disk again but will not start another load.
                            showStickers(rvSticker);
                        }
                    } catch (Exception e) {
                        stickerManager.dismissDialog();
                    }

                }
            });

        } else {
            File stickerZip = new File(Constants.editedDirPath + Constants.emojiType + ".zip");
            if (stickerZip.exists()) {
                // Cleared so that the showStickers call below rescans the disk after unzipping and
                // does not reuse stale entries.
                if (stickerPaths != null)
                    stickerPaths.clear();
                // The archive is given the same emojiType tag that showStickers appends to the
                // pictures path for its scan.
                new ImageUnzipper(getActivity(), stickerZip, Constants.emojiType).unzip();

                try {
                    // If getActivity() is null, requireNonNull throws and the catch swallows it, so the grid
                    // stays empty.
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a null list so that showStickers always runs its disk
                            // scan.
                            if (stickerPaths == null) {
                                stickerPaths = new ArrayList<>();
                            }
                            showStickers(rvSticker);
                        }
                    });
                } catch (Exception e) {

                }

            } else {
                // No network and no archive: the message appears as a snackbar on the sheet when
                // its view exists, or as a toast otherwise.
                if (contentView != null)
                    stickerManager.showSnackbar(contentView, getString(R.string.no_internet));
                else
                    stickerManager.showToast(getString(R.string.no_internet));
            }
            // Runs in both offline branches, whether or not an archive was found.
            stickerManager.dismissDialog();
        }
    }



}
