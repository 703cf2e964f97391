/*
 * Lets the user type the quote for a photo being built. Each edit is copied to the preview text
 * and stored in the shared bean, and the Next button is enabled only while that stored text is
 * non-empty. updateContent puts the stored text back in the field. Setting it there fires the same
 * watcher, so the preview and the button are refreshed too.
 */
package com.brirovel.otunz.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brirovel.otunz.R;
import com.brirovel.otunz.util.TypeFaceUtils;

import java.util.Locale;

import junit.framework.Assert;

public class InsertTextFragment extends BaseCreatePhotoFlowFragment {

    private EditText mTextQuote;

    @Override
    public void updateContent() {
        super.updateContent();
        // A null stored text shows as an empty field rather than reaching setText as null.
        mTextQuote.setText(TextUtils.isEmpty(mOtunzBean.inputText) ? "" : mOtunzBean.inputText);
    }

    @Override
    public boolean isDataValid() {
        return !TextUtils.isEmpty(mOtunzBean.inputText);
    }

    @Override
    public int getRootViewLayoutId() {
        return R.layout.fragment_inserttext;
    }

    @Override
    protected void initWidget(View rootView) {
        super.initWidget(rootView);
        mTextQuote = (EditText) rootView.findViewById(R.id.fragment_inserttext_edit_quote);
        // Fails at once if the layout lacks the quote field, instead of failing later inside the
        // watcher.
        Assert.assertNotNull(mTextQuote);
        mTextQuote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextPreview.setText(s);
                final String language = Locale.getDefault().getLanguage();
                // Only a device language of Thai or English switches the preview to the font in
                // that asset file; other languages keep the preview's current typeface.
                if (language.equals("th") || language.equals("en")) {
                    TypeFaceUtils.setTypeface(mTextPreview, "CSPraJad.otf");
                }
                // The bean holds the text so that isDataValid and later steps read what was last
                // typed. The button state is computed from it right after it is stored.
                mOtunzBean.inputText = s.toString();
                mButtonStateCallBack.setNextEnabledButton(isDataValid());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setWidgetListener() {

    }

    @Override
    protected void onCreatingView(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {

    }
}
