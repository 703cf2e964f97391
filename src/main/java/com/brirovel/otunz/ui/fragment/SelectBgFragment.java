/*
 * One step of a photo-creation flow in which the user picks a background color. Tapping the
 * preview opens a color picker seeded with the palette from colorChoice and the current
 * backgroundColor. A pick stores the color in the shared bean, paints the preview and re-enables
 * or disables Next through isDataValid.
 */
package com.brirovel.otunz.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.brirovel.otunz.R;

import it.gmariotti.android.example.colorpicker.Utils;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

public class SelectBgFragment extends BaseCreatePhotoFlowFragment {
    private int[] mColor;

    @Override
    public void updateContent() {
        super.updateContent();
        // The previous button is hidden on this step.
        mButtonStateCallBack.showPreviousButton(false);
        // Placeholder text is shown until the user has entered text.
        mTextPreview.setText(TextUtils.isEmpty(mOtunzBean.inputText) ? getString(R.string.android_label_select_bg) : mOtunzBean.inputText);
    }

    @Override
    public int getRootViewLayoutId() {
        return R.layout.fragment_select_bg;
    }

    @Override
    protected void initWidget(View rootView) {
        super.initWidget(rootView);
    }

    @Override
    protected void setWidgetListener() {
        mPreviewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showColorDialog();
            }

        });

    }

    @Override
    protected void onCreatingView(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        super.onCreatingView(inflater, rootView, savedInstanceState);

        // The palette must be loaded before the dialog can be opened; updateContent is then called
        // so the preview text is set as soon as the view exists.
        mColor = Utils.ColorUtils.colorChoice(getActivity());
        updateContent();
    }


    @Override
    public boolean isDataValid() {
        // A color value of 0 counts as no choice, so a color whose ARGB value is exactly 0 would
        // leave Next disabled.
        return (mOtunzBean.backgroundColor == 0 ? false : true);
    }

    private void showColorDialog() {

        // Last argument is the swatch size: 1 on tablets, 2 otherwise
        final ColorPickerDialog colorcalendar = ColorPickerDialog.newInstance(R.string.color_picker_default_title, mColor, mOtunzBean.backgroundColor, 4, (Utils.isTablet(getActivity()) ? 1 : 2));

        colorcalendar.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                // The selected color is written to the shared bean, which later flow steps read.
                mOtunzBean.backgroundColor = color;
                mPreViewColor.setBackgroundColor(mOtunzBean.backgroundColor);
                // The bitmap is cleared so the chosen color shows instead of any earlier image.
                mPreViewColor.setImageBitmap(null);
                mButtonStateCallBack.setNextEnabledButton(isDataValid());
            }
        });

        colorcalendar.show(getActivity().getFragmentManager(), "cal");

    }
}
