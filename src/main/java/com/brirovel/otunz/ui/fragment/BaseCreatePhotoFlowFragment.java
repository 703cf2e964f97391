/*
 * Base class for the steps of a photo-creation flow: the static factory maps a step position to
 * its concrete fragment, and each subclass says through isDataValid whether its step is complete.
 * The host activity must implement both DataConnector and ButtonStateCallBack, checked in
 * onAttach. updateContent reads the shared bean from the connector and redraws the preview from
 * it: background colour, text colours, credit icon, text and profile name. It then sets the
 * navigation buttons. initWidget binds the preview views, and onCreatingView makes the preview a
 * square as wide as the screen.
 */
package com.brirovel.otunz.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzBean;
import com.brirovel.otunz.util.ScreenUtils;
import com.brirovel.otunz.util.TypeFaceUtils;
import com.brirovel.otunz.util.UriUtil;

import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import junit.framework.Assert;

public abstract class BaseCreatePhotoFlowFragment extends OtunzBaseFragment{

	protected ImageView mPreViewColor, mIconPreview;
	protected FrameLayout mPreviewLayout;
	protected TextView mTextPreview, mProfileName;
	protected ButtonStateCallBack mButtonStateCallBack;

	protected static final String OTUNZ_BEAN = "OTUNZ_BEAN";

	/**
	 * Implemented by the host activity so that each step can show, hide, enable or disable the
	 * flow's next and previous buttons.
	 */
	public interface ButtonStateCallBack {
		public void showNextButton(boolean flag);

		public void showPreviousButton(boolean flag);

		public void setNextEnabledButton(boolean flag);

		public void setPreviousEnabledButton(boolean flag);
	}

	/**
	 * Positions 0 to 5 select the steps in order, from background through preview. The position is
	 * also stored in the arguments under "POSITION".
	 */
	public static BaseCreatePhotoFlowFragment newInstance(int position) {
		BaseCreatePhotoFlowFragment fragment = null;
		switch (position) {
		case 0:
			fragment = new SelectBgFragment();
			break;
		case 1:
			fragment = new SelectFontFragment();
			break;
		case 2:
			fragment = new InsertTextFragment();
			break;
		case 3:
			fragment = new AddIconFragment();
			break;
		case 4:
			fragment = new AddNameFragment();
			break;
		case 5:
			fragment = new PreviewFragment();
			break;
		default:
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("POSITION", position);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Its result alone decides whether the next button is enabled each time updateContent runs.
	 */
	public abstract boolean isDataValid();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// JUnit's Assert throws an AssertionFailedError here if the host activity lacks either
		// interface, so a wrong host fails at attach time.
		Assert.assertTrue(activity instanceof DataConnector);
		Assert.assertTrue(activity instanceof ButtonStateCallBack);

		mButtonStateCallBack = (ButtonStateCallBack) activity;
	}

	@Override
	public void updateContent() {
		mOtunzBean = mDataConnector.getOtunzBean();
		mButtonStateCallBack.showNextButton(true);
		mButtonStateCallBack.showPreviousButton(true);
		mButtonStateCallBack.setPreviousEnabledButton(true);
		// Previous is always enabled. Next is enabled only once the current step's data passes
		// isDataValid.
		mButtonStateCallBack.setNextEnabledButton(isDataValid());

		// A background colour of 0 counts as not chosen, and the preview is left as it was.
		// Otherwise the bitmap is cleared so the colour shows through.
		if (mOtunzBean.backgroundColor != 0) {
			mPreViewColor.setBackgroundColor(mOtunzBean.backgroundColor);
			mPreViewColor.setImageBitmap(null);
		}

		if (mOtunzBean.isFontColorSet) {
			// Once a font colour is chosen, the text view also takes the background colour. Until
			// then the text falls back to black.
			mTextPreview.setBackgroundColor(mOtunzBean.backgroundColor);
		}
		mTextPreview
				.setTextColor(mOtunzBean.isFontColorSet ? mOtunzBean.textColor
						: Color.BLACK);

		mProfileName.setTextColor(mOtunzBean.isFontColorSet ? mOtunzBean.textColor
				: Color.BLACK);
		final Uri url;
		// The credit type picks the icon source: a profile URL drawn at 0.7 alpha, or a drawable
		// resource turned into a URI at full alpha. Any other type leaves the icon view untouched.
		if (mOtunzBean.creditType == OtunzBean.CREDIT_TYPE_FB_PROFILE) {
			url = Uri.parse(mOtunzBean.creditProfileUrl);
			ViewHelper.setAlpha(mIconPreview, 0.7f);
		} else if (mOtunzBean.creditType == OtunzBean.CREDIT_TYPE_ICON) {
			url = UriUtil.ResourceToUri(mContext, mOtunzBean.creditIcon);
			ViewHelper.setAlpha(mIconPreview, 1f);
		} else {
			url = null;
		}
		if (url != null) {
			// The image is cropped to a circle, then made grayscale, then scaled to fit the view's
			// size.
			Picasso.with(mContext).load(url)
					.transform(new CropCircleTransformation())
					.transform(new GrayscaleTransformation()).noFade().fit()
					.into(mIconPreview);
		}

		// Null or empty text is shown as an empty string.
		mTextPreview.setText(TextUtils.isEmpty(mOtunzBean.inputText) ? ""
				: mOtunzBean.inputText);
		mProfileName
				.setText(TextUtils.isEmpty(mOtunzBean.profileName) ? ""
						: mOtunzBean.profileName);

		setFont();
	}

	@Override
	protected void initWidget(View rootView) {
		mPreViewColor = (ImageView) rootView
				.findViewById(R.id.layout_preview_previewcolor);
		mPreviewLayout = (FrameLayout) rootView
				.findViewById(R.id.layout_preview_bg);
		mTextPreview = (TextView) rootView
				.findViewById(R.id.layout_preview_autofit);
		mIconPreview = (ImageView) rootView
				.findViewById(R.id.layout_preview_profile);
		mProfileName = (TextView) rootView
				.findViewById(R.id.layout_preview_profile_name);
	}

	@Override
	protected void onCreatingView(LayoutInflater inflater, View rootView,
			Bundle savedInstanceState) {
		// Width and height are both the screen width, so on a 1080-pixel-wide screen the preview
		// is 1080 by 1080, centred. The same params object is used for both views.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenSize(
				getActivity()).x,
				ScreenUtils.getScreenSize(getActivity()).x);
		params.gravity = Gravity.CENTER;
		mPreviewLayout.setLayoutParams(params);
		mPreViewColor.setLayoutParams(params);

		setFont();
	}

	/**
	 * Skips until both text views are bound. The typeface is applied only when the default locale
	 * language is Thai or English.
	 */
	public void setFont() {
		if (mTextPreview != null && mProfileName != null) {
			String language = Locale.getDefault().getLanguage();
			if (language.equals("th") || language.equals("en")) {
				TypeFaceUtils.setTypeface(mTextPreview, "CSPraJad.otf");
				TypeFaceUtils.setTypeface(mProfileName, "CSPraJad.otf");
			}
		}
	}
}
