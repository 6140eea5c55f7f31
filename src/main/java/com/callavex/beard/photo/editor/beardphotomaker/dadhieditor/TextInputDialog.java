/*
 * Collects a text, colour and font for a text layer. newInstance stores the starting values in
 * fields and shows the dialog at once. onCreateView then copies them into the EditText, adds one
 * square swatch per entry of text_colors, and adds a horizontal list of the fonts AppHelper loads.
 * Swatch taps and font picks overwrite the color and font fields as well as restyling the input,
 * and Done reads those fields together with the typed text.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhieditor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.adapter.TypefaceAdapter;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.ScreenScaler;

/**
 * Dialog to type a text and choose its colour and font (the fonts in assets/fonts). Done hands a
 * typed text to the TextInputListener.
 */
public class TextInputDialog extends AppCompatDialogFragment {
    private static final String TAG = "TextInputDialog";
    private String text = "";
    private int color;
    /**
     * Null until a font is picked, which leaves the EditText on its default typeface and passes
     * null to onDone.
     */
    private Typeface font;
    private TextInputListener listener;

    public interface TextInputListener {
        void onDone(String text, int color, Typeface font);
    }

    /**
     * Shows an empty dialog; the text starts in the first colour offered.
     */
    public static TextInputDialog newInstance(AppCompatActivity activity) {
        // Takes entry 0 of text_colors, so that array must not be empty.
        return newInstance(activity, "", activity.getResources().getIntArray(R.array.text_colors)[0], null);
    }

    /**
     * Shows the dialog filled with the text, colour and font of a layer to edit.
     */
    public static TextInputDialog newInstance(AppCompatActivity activity, String text, int color, Typeface font) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.text = text;
        dialog.color = color;
        dialog.font = font;
        // Shown before returning; the listener may still be set afterwards, since it is only read
        // when Done is tapped.
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    public void setTextInputListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dadhidialog_text_input, container, false);
        EditText input = view.findViewById(R.id.et_text);
        input.setText(text);
        input.setTextColor(color);
        input.setTypeface(font);

        LinearLayout colors = view.findViewById(R.id.ll_colors);
        // Swatches are 32 dp squares after scaling, spaced by a quarter side with integer
        // division, so an 84 px side gives a 21 px margin.
        int side = ScreenScaler.scaleDimension(requireContext(), 32);
        for (int swatch : getResources().getIntArray(R.array.text_colors)) {
            View colorView = new View(requireContext());
            colorView.setBackgroundColor(swatch);
            colorView.setOnClickListener(v -> {
                // Kept in the field so Done reports the last swatch chosen.
                color = swatch;
                input.setTextColor(swatch);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.setMarginEnd(side / 4);
            colors.addView(colorView, params);
        }

        RecyclerView fonts = view.findViewById(R.id.rv_fonts);
        // Fonts are loaded again each time the view is created.
        TypefaceAdapter adapter = new TypefaceAdapter(requireContext(), new AppHelper(requireContext()).loadFonts());
        adapter.setOnTypefaceSelectListener(typeface -> {
            font = typeface;
            input.setTypeface(typeface);
        });
        fonts.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        fonts.setAdapter(adapter);

        view.findViewById(R.id.tv_done).setOnClickListener(v -> {
            String typed = input.getText().toString();
            // Empty text closes the dialog without calling the listener; text of spaces alone
            // still counts as typed.
            if (listener != null && !typed.isEmpty()) {
                listener.onDone(typed, color, font);
            }
            dismiss();
        });
        return view;
    }
}
