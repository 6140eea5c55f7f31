package com.callavex.beard.photo.editor.beardphotomaker.dadhieditor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.LayerFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts layers over the photo of an EditorView, where they can be dragged, and tells its
 * EditorListener as they are selected, moved, removed and as their number changes.
 */
public class LayerManager {
    private final Context context;
    private final EditorView editorView;
    private final boolean enabled;
    private final Typeface emojiFont;
    private EditorListener editorListener;
    private final ArrayList<View> layerViews = new ArrayList<>();
    private final Map<View, LayerType> types = new HashMap<>();
    /**
     * The layers the editor screen counts and removes. It adds its stickers and texts itself;
     * handleAction adds its emoji layers here.
     */
    public List<View> layers = new ArrayList<>();

    public static class LayerManagerBuilder {
        private final Context context;
        private final EditorView editorView;
        private boolean enabled;

        public LayerManagerBuilder(Context context, EditorView editorView) {
            this.context = context;
            this.editorView = editorView;
        }

        /**
         * With true, layers can be dragged over the photo.
         */
        public LayerManagerBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public LayerManager build() {
            return new LayerManager(this);
        }
    }

    private LayerManager(LayerManagerBuilder builder) {
        context = builder.context;
        editorView = builder.editorView;
        enabled = builder.enabled;
        emojiFont = Typeface.createFromAsset(context.getAssets(), "emojione-android.ttf");
        editorView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (editorListener != null) {
                    editorListener.onCountChanged(editorView.getChildCount() - 1);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                LayerType type = types.remove(child);
                if (editorListener != null && type != null) {
                    editorListener.onLayerRemoved(type);
                    editorListener.onCountChanged(editorView.getChildCount() - 1);
                }
            }
        });
    }

    public void setEditorListener(EditorListener editorListener) {
        this.editorListener = editorListener;
    }

    /**
     * Puts the view over the middle of the photo, above the layers already there.
     */
    public void addLayer(View view, LayerType type) {
        types.put(view, type);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editorView.addView(view, params);
        if (enabled) {
            view.setOnTouchListener(new LayerDragger());
        }
        layerChanged(view);
    }

    /**
     * The emoji layers made by handleAction, each holding tv_emoji, fl_border and iv_close.
     */
    public ArrayList<View> getLayerViews() {
        return layerViews;
    }

    /**
     * Adds the emoji as a layer, drawn with the emoji font. A tap selects it and shows its close
     * icon, which removes it.
     */
    public void handleAction(String emoji) {
        final View layer = LayoutInflater.from(context).inflate(R.layout.dadhilayer_emoji, editorView, false);
        TextView emojiText = layer.findViewById(R.id.tv_emoji);
        final FrameLayout border = layer.findViewById(R.id.fl_border);
        final ImageView close = layer.findViewById(R.id.iv_close);
        emojiText.setTypeface(emojiFont);
        emojiText.setText(emoji);
        layer.setOnClickListener(v -> {
            border.setBackgroundResource(R.color.white_trans);
            close.setVisibility(View.VISIBLE);
            if (editorListener != null) {
                editorListener.onLayerSelected(LayerType.EMOJI);
            }
        });
        close.setOnClickListener(v -> {
            layerViews.remove(layer);
            layers.remove(layer);
            editorView.removeView(layer);
        });
        layerViews.add(layer);
        layers.add(layer);
        addLayer(layer, LayerType.EMOJI);
    }

    /**
     * Hides the border and close icon of every layer on the photo.
     */
    public void clearSelection() {
        for (View layer : layerViews) {
            layer.findViewById(R.id.fl_border).setBackgroundResource(0);
            layer.findViewById(R.id.iv_close).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < editorView.getChildCount(); i++) {
            View layer = editorView.getChildAt(i);
            if (layer instanceof LayerFrame) {
                ((LayerFrame) layer).selected = false;
                ((LayerFrame) layer).hideBorder();
            }
        }
    }

    private void layerChanged(View layer) {
        if (editorListener != null) {
            // The photo is the first child, so a layer's place among the layers is one less.
            editorListener.onLayerChanged(types.get(layer), editorView.indexOfChild(layer) - 1);
        }
    }

    /**
     * Drags a layer with one finger. A touch that does not move past the touch slop is a click on
     * the layer.
     */
    private class LayerDragger implements View.OnTouchListener {
        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private boolean moved;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = view.getTranslationX();
                    startY = view.getTranslationY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        moved = true;
                        view.setTranslationX(startX + dx);
                        view.setTranslationY(startY + dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        layerChanged(view);
                    } else {
                        view.performClick();
                    }
                    break;
            }
            return true;
        }
    }
}
