/*
 * Shows a full-screen dialog with a grid of round grey icons the user can pick as an avatar, and
 * reports the choice to the host activity. The host must implement SelectIconCallBack and be a
 * MainActivity. onCreateDialog builds the grid and adapter, then fills mSelectIcons. The list
 * starts with an optional profile-picture entry, followed by the built-in drawables. A tap passes
 * that entry's type, resource id and URL to the host and closes the dialog. The back key also
 * closes it, and no choice is reported in that case.
 */
package com.brirovel.otunz.ui.fragment.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzBean;
import com.brirovel.otunz.bean.SelectIcon;
import com.brirovel.otunz.ui.activity.MainActivity;
import com.brirovel.otunz.util.UriUtil;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import junit.framework.Assert;

public class IconSelectorFragment extends DialogFragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * Built-in choices in grid order. Each id becomes one TYPE_DRAWABLE entry after any profile
     * entry, so the 14 ids fill positions 0 to 13, or 1 to 14 when a profile entry comes first.
     */
    private int mIcoArray[] = {R.drawable.otunz, R.drawable.cr_glasses, R.drawable.cr_glasses_sq
            , R.drawable.cr_sun_glasses, R.drawable.cr_sun_glasses_sq, R.drawable.cr_glasses_2, R.drawable.cr_glasses_3
            , R.drawable.cr_hat, R.drawable.cr_moustache, R.drawable.cr_moustache2, R.drawable.cr_moustache3
            , R.drawable.cr_moustache4, R.drawable.cr_moustache5, R.drawable.cr_sunglasses_with_m};
    private Context mContext;
    private MainActivity mActivity;
    private SelectIconCallBack mSelectIconCallBack;
    /**
     * Backs both the grid and click lookups. It is filled by initSelectIcon and not cleared here,
     * so each call appends another full set.
     */
    private ArrayList<SelectIcon> mSelectIcons = new ArrayList<SelectIcon>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the dialog and is the one handed to Picasso and
        // UriUtil. The cast below requires the host to be MainActivity.
        mContext = getActivity().getApplicationContext();
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once if the host lacks the callback. onAttach runs before onCreate, so the
        // callback is set before any tap can reach it.
        Assert.assertTrue(activity instanceof SelectIconCallBack);
        mSelectIconCallBack = (SelectIconCallBack) activity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = getRootView();
        dialog.setContentView(v);
        // Taps outside the dialog do not close it, while cancel stays allowed so cancel events can
        // still reach the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // A transparent window background at full-screen size leaves the inflated layout as the
        // only visible part of the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCanceledDialog();
                dismiss();
            }
        });


        // Handles the back key and returns true, which consumes the event so the dialog closes
        // through this path. Other keys return false and keep their default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                boolean bRes = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        onCanceledDialog();
                        dismiss();
                        bRes = true;
                        break;

                }
                return bRes;
            }
        });

        // getRootView has already set the adapter, but the grid reads mSelectIcons only when it
        // lays out, so filling the list afterwards still shows every entry.
        initSelectIcon();

        return dialog;
    }

    /**
     * The profile entry goes first, and only when the bean reports a Facebook login and
     * creditProfileUrl200 is non-empty. Otherwise the grid holds just the built-in icons.
     */
    public void initSelectIcon() {
        Log.d(TAG, "initSelectIcon");
        OtunzBean otunzBean = mActivity.getOtunzBean();
        if (otunzBean.isLoginFacebook) {
            SelectIcon si = new SelectIcon();
            si.type = SelectIcon.TYPE_FACEBOOK;
            if (!TextUtils.isEmpty(otunzBean.creditProfileUrl200)) {
                si.facebookUrl = otunzBean.creditProfileUrl200;
                mSelectIcons.add(si);
            }
        }
        int len = mIcoArray.length;
        for (int i = 0; i < len; i++) {
            SelectIcon si = new SelectIcon();
            si.type = SelectIcon.TYPE_DRAWABLE;
            si.resId = mIcoArray[i];
            mSelectIcons.add(si);
        }
    }

    private void onCanceledDialog() {
    }

    public View getRootView() {
        // Inflated without a parent because setContentView in onCreateDialog attaches it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment, null);
        Assert.assertNotNull(v);
        GridView gridView = (GridView) v.findViewById(R.id.gridview);
        Assert.assertNotNull(gridView);
        gridView.setAdapter(new IconAdapter());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The position indexes mSelectIcons directly, because getCount returns its size.
                // Only the field that matches the type was assigned, either the URL for
                // TYPE_FACEBOOK or resId for TYPE_DRAWABLE.
                mSelectIconCallBack.onIconSelected(
                        mSelectIcons.get(position).type,
                        mSelectIcons.get(position).resId,
                        mSelectIcons.get(position).facebookUrl);
                dismiss();
            }
        });
        return v;
    }

    /**
     * The host receives type to tell whether resIcon or url carries the chosen icon.
     */
    public interface SelectIconCallBack {
        public void onIconSelected(int type, int resIcon, String url);
    }

    /**
     * Binds each mSelectIcons entry to one grid cell by position. getItem and getItemId carry no
     * data, so the click handler reads the list directly instead.
     */
    public class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSelectIcons.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.row_icon_selection, null);
                // The row layout's root is itself an ImageView, so the cast holds and the tag just
                // stores the same view for reuse on recycling.
                imageView = (ImageView) view;
                view.setTag(imageView);
            } else {
                imageView = (ImageView) view.getTag();
            }
            Uri uri = null;
            // A TYPE_FACEBOOK entry with a null URL falls back to loading its resId.
            if (mSelectIcons.get(i).type == SelectIcon.TYPE_FACEBOOK
                    && mSelectIcons.get(i).facebookUrl != null) {
                uri = Uri.parse(mSelectIcons.get(i).facebookUrl);
            } else {
                uri = UriUtil.ResourceToUri(mContext, mSelectIcons.get(i).resId);
            }
            // Both URL and resource entries go through the same pipeline, cropped to a circle and
            // then turned grey. noFade skips the fade-in when recycled cells are rebound while
            // scrolling.
            Picasso.with(mContext)
                    .load(uri)
                    .transform(new CropCircleTransformation())
                    .transform(new GrayscaleTransformation())
                    .noFade()
                    .into(imageView);

            return view;
        }
    }
}
