/*
 * One step of a photo-creation flow in which the user picks the text color. It reuses the
 * background-selection layout. Tapping the preview opens a color picker seeded with the palette
 * and the current textColor. A pick sets the text color on the preview, marks isFontColorSet in
 * the shared bean and updates the Next button through isDataValid.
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

public class SelectFontFragment extends BaseCreatePhotoFlowFragment {
    private int[] mColor;

    @Override
    public void updateContent() {
        super.updateContent();
        // 0xa0ffffff is white at alpha 0xa0 (160 of 255), so the text sits on a partly see-through
        // white strip over the background.
        mTextPreview.setBackgroundColor(0xa0ffffff);
        // Placeholder text is shown until the user has entered text.
        mTextPreview.setText(TextUtils.isEmpty(mOtunzBean.inputText) ? getString(R.string.android_label_select_font_color) : mOtunzBean.inputText);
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

        // Unlike the background step, updateContent is not called here, so the preview text comes
        // from the normal updateContent call.
        mColor = Utils.ColorUtils.colorChoice(getActivity());
    }

    @Override
    public boolean isDataValid() {
        // Validity rests on a flag rather than the color value, so once any color has been picked,
        // Next stays enabled.
        return (mOtunzBean.isFontColorSet);
    }

    private void showColorDialog() {

        // Last argument is the swatch size: 1 on tablets, 2 otherwise
        final ColorPickerDialog colorcalendar = ColorPickerDialog.newInstance(R.string.android_label_change_text_color, mColor, mOtunzBean.textColor, 4, (Utils.isTablet(getActivity()) ? 1 : 2));

        colorcalendar.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                mOtunzBean.textColor = color;
                mTextPreview.setTextColor(mOtunzBean.textColor);
                // The flag is set before isDataValid is checked, so this first pick enables Next.
                mOtunzBean.isFontColorSet = true;
                mButtonStateCallBack.setNextEnabledButton(isDataValid());
            }
        });

        colorcalendar.show(getActivity().getFragmentManager(), "cal");

    }
}
