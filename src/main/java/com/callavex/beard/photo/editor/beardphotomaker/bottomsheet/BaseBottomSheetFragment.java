package com.callavex.beard.photo.editor.beardphotomaker.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.callavex.beard.photo.editor.beardphotomaker.R;

/**
 * A dialog fragment shown as a sheet at the bottom of the window. The content given to the dialog's
 * setContentView is put in a sheet that carries {@link ViewPagerBottomSheetBehavior}, so
 * {@code ViewPagerBottomSheetBehavior.from((View) content.getParent())} finds it. A tap above the
 * sheet cancels the dialog.
 */
public class BaseBottomSheetFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new SheetDialog(requireContext());
    }

    static class SheetDialog extends AppCompatDialog {

        SheetDialog(Context context) {
            super(context, sheetTheme(context));
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The theme's bottom sheet dialog theme: full width, transparent window.
        private static int sheetTheme(Context context) {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(com.google.android.material.R.attr.bottomSheetDialogTheme, value, true))
                return value.resourceId;
            return com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getWindow() != null)
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void setContentView(@NonNull View view) {
            View container = View.inflate(getContext(), R.layout.dadhidialog_sheet_container, null);
            ((ViewGroup) container.findViewById(R.id.design_bottom_sheet)).addView(view);
            container.findViewById(R.id.touch_outside).setOnClickListener(v -> cancel());
            super.setContentView(container);
        }
    }
}
