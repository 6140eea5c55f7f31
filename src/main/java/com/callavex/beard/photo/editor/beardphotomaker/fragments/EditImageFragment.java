/*
 * Shows three sliders for brightness, contrast and saturation, turns their positions into
 * adjustment values and passes them to an EditImageListener. onCreateView sets each slider's range
 * and neutral start and registers this fragment as the listener for all three. onProgressChanged
 * then tells the sliders apart by view id. Touch start and stop are passed through unchanged, so
 * the host can tell when a drag begins and ends. Nothing is forwarded until setEditListener has
 * been called, and resetSliders needs the views from onCreateView.
 */
package com.callavex.beard.photo.editor.beardphotomaker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.callavex.beard.photo.editor.beardphotomaker.R;

public class EditImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    AppCompatSeekBar brightnessSeekBar;
    AppCompatSeekBar contrastSeekBar;
    AppCompatSeekBar saturationSeekBar;

    /**
     * May be null; every callback checks it first, so events are silently dropped until a listener
     * is set.
     */
    private EditImageListener editListener;


    public interface EditImageListener {
        void onBrightnessChanged(int brightness);
        void onSaturationChanged(float saturation);
        void onContrastChanged(float contrast);
        void onTrackingStarted();
        void onTrackingStopped();
    }

    public EditImageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.dadhifragment_edit_image, container, false);
        brightnessSeekBar = view.findViewById(R.id.seekbar_brightness);
        contrastSeekBar = view.findViewById(R.id.seekbar_contrast);
        saturationSeekBar = view.findViewById(R.id.seekbar_saturation);
        // Range 0..200 with a start of 100 centres brightness: onProgressChanged subtracts 100,
        // giving -100..100 and 0 at rest.
        brightnessSeekBar.setMax(200);
        brightnessSeekBar.setProgress(100);
        // Range 0..20 maps to contrast 1.0..3.0 through 0.1 * (10 + progress), so the start of 0
        // gives 1.0.
        contrastSeekBar.setMax(20);
        contrastSeekBar.setProgress(0);
        // Range 0..30 maps to saturation 0.0..3.0 through 0.1 * progress, so the start of 10 gives
        // 1.0.
        saturationSeekBar.setMax(30);
        saturationSeekBar.setProgress(10);

        brightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so changes made in code, such as those from resetSliders, are
        // forwarded as well.
        if (editListener != null) {
            if (seekBar.getId() == R.id.seekbar_brightness) {
                // Example: progress 150 gives brightness 50, and progress 30 gives -70.
                editListener.onBrightnessChanged(progress-100);
            }
            if (seekBar.getId() == R.id.seekbar_contrast) {
                // Example: progress 5 gives 0.1 * 15 = 1.5, and progress 20 gives 3.0.
                editListener.onContrastChanged(.1f * (10+progress));
            }
            if (seekBar.getId() == R.id.seekbar_saturation) {
                editListener.onSaturationChanged(.1f * progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (editListener != null) {
            editListener.onTrackingStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editListener != null) {
            editListener.onTrackingStopped();
        }
    }

    /**
     * Restores the three neutral positions from onCreateView. Any value that changes fires
     * onProgressChanged, so the listener receives 0, 1.0 and 1.0.
     */
    public void resetSliders(){
        brightnessSeekBar.setProgress(100);
        contrastSeekBar.setProgress(0);
        saturationSeekBar.setProgress(10);
    }
    public void setEditListener(EditImageListener listener) {
        this.editListener = listener;
    }
}
