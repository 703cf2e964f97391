/*
 * One step of the photo-creation flow, where the user types the profile name shown on the photo.
 * updateContent copies the name from the shared OtunzBean into the edit field and the preview. The
 * TextWatcher copies each edit back into the bean and the preview. The step always counts as
 * valid, so the next button stays enabled even for an empty name.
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

import junit.framework.Assert;

public class AddNameFragment extends BaseCreatePhotoFlowFragment {

	private EditText mTextName;

	@Override
	public void updateContent() {
		super.updateContent();

		mTextName.setText(TextUtils.isEmpty(mOtunzBean.profileName) ? ""
                : mOtunzBean.profileName);
		mTextName.setHint(R.string.android_label_insert_name);

		mProfileName.setTextColor(mOtunzBean.textColor);
		mProfileName.setBackgroundColor(0xa0ffffff);
        // An empty name shows the hint text in the preview instead of a blank label.
        mProfileName.setText((TextUtils.isEmpty(mOtunzBean.profileName)) ? getString(R.string.android_label_insert_name)
                : mOtunzBean.profileName);
	}

	@Override
	public boolean isDataValid() {
		return true;
	}

    @Override
	public int getRootViewLayoutId() {
		return R.layout.fragment_inserttext;
	}

	@Override
	protected void initWidget(View root) {
		super.initWidget(root);
		mTextName = (EditText) root.findViewById(R.id.fragment_inserttext_edit_quote);
		Assert.assertNotNull(mTextName);
		mTextName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only onTextChanged reacts, so the preview and the bean follow every keystroke,
				// and the next button is re-enabled each time.
				mProfileName.setText(s);
				mOtunzBean.profileName = s.toString();
				mButtonStateCallBack.setNextEnabledButton(isDataValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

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
	protected void onCreatingView(LayoutInflater inflater, View root,
			Bundle savedInstanceState) {

	}
}
