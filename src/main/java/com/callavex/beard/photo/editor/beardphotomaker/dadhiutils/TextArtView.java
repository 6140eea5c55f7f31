package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callavex.beard.photo.editor.beardphotomaker.R;

/**
 * A text layer. The first tap selects it, showing its border and close icon; a tap while selected
 * asks the listener to edit it. The close icon takes it off the photo, then reports onRemoved.
 */
public class TextArtView extends LayerFrame {
    private ScreenScaler frameSize;
    private TextView textView;
    private TextArtListener listener;
    private String text;
    private int color;
    private Typeface font;

    public interface TextArtListener {
        void onRemoved(View textArt);

        void onEdit(View textArt, String text, int color, Typeface font);
    }

    /**
     * frameSize is null until the editor view has been measured.
     */
    public TextArtView(Context context, ScreenScaler frameSize) {
        super(context, R.layout.dadhilayer_text);
        this.frameSize = frameSize;
        textView = findViewById(R.id.tv_text);
        close.setOnClickListener(v -> {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) {
                listener.onRemoved(this);
            }
        });
    }

    /**
     * style is a Typeface style, e.g. 1 = Typeface.BOLD.
     */
    public void init(ArtFactory.TextArtType type, String text, int color, Typeface font, int style) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleDimension(getContext(), type.size));
        if (frameSize != null && frameSize.getScaledWidth() > 0) {
            // Long text wraps within the photo frame.
            textView.setMaxWidth(frameSize.getScaledWidth());
        }
        update(text, color, font, style);
    }

    public void update(String text, int color, Typeface font, int style) {
        this.text = text;
        this.color = color;
        this.font = font;
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTypeface(font, style);
    }

    public void setOnTextArtListener(TextArtListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (selected) {
            if (listener != null) {
                listener.onEdit(this, text, color, font);
            }
        } else {
            select();
        }
        return super.performClick();
    }
}
