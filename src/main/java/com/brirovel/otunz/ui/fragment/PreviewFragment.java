/*
 * Last step of building a photo. It shows the finished image and lets the user save it as a JPEG
 * and share it. updateContent hides Next and chooses a new timestamped file path. It then loads
 * the credit icon, applies the color and the text, and stores a copy of the bean without its text.
 * saveImage draws the preview container into that file and writes EXIF tags. It then asks the
 * media scanner, by broadcast and by a MediaScannerConnection, to index the file. shareImage acts
 * only once the file exists: it uploads the file to the feed with a progress dialog, or hands it
 * to the system share chooser.
 */
package com.brirovel.otunz.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.brirovel.otunz.OtunzConfig;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.ExifBean;
import com.brirovel.otunz.bean.OtunzBean;
import com.brirovel.otunz.util.DeviceUtils;
import com.brirovel.otunz.util.NetworkUtil;
import com.brirovel.otunz.util.SharePreferenceUtils;
import com.brirovel.otunz.util.UriUtil;
import com.brirovel.otunz.util.BrirovelScreenUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewFragment extends BaseCreatePhotoFlowFragment implements MediaScannerConnection.MediaScannerConnectionClient {

    private ImageView mImgProfile;
    private TextView mTextProfileName;
    private TextView mTextInput;
    private View mImgContainer;
    private MediaScannerConnection mMediaScannerConnection;

    /**
     * Path of the JPEG for this visit, set anew by each updateContent. It is used by save, share,
     * upload and the media scan.
     */
    private String mCurrentFile = "";

    @Override
    public boolean isDataValid() {
        // Always false, so this step never reports its data as complete.
        return false;
    }

    @Override
    public int getRootViewLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    protected void initWidget(View rootView) {
        super.initWidget(rootView);
        mImgContainer = rootView.findViewById(R.id.layout_preview_bg);
    }

    @Override
    protected void setWidgetListener() {

    }

    @Override
    protected void onCreatingView(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void updateContent() {
        super.updateContent();
        mButtonStateCallBack.showNextButton(false);
        final File saveDir = new File(OtunzConfig.Storage.SAVE_PATH);
        if (!saveDir.exists()) {
            // File.mkdir creates only the last level of the path, so the parent directories must
            // already exist.
            saveDir.mkdir();
        }
        // The current time in milliseconds makes the name differ on each visit, so an earlier
        // saved image is not overwritten.
        mCurrentFile =
                OtunzConfig.Storage.SAVE_PATH + "otunz_"
                        + System.currentTimeMillis() + ".jpg";
        Log.d(TAG, "mCurrentFile : " + mCurrentFile);
        loadProfileURL(mOtunzBean);

        // Zero is taken as no color chosen and leaves the preview background as it is. A nonzero
        // color replaces the preview image with that plain color.
        if (mOtunzBean.backgroundColor != 0) {
            mPreViewColor.setBackgroundColor(mOtunzBean.backgroundColor);
            mPreViewColor.setImageBitmap(null);
        }
        // With no text typed, the preview shows the label string instead of an empty line.
        mTextPreview.setText(TextUtils.isEmpty(mOtunzBean.inputText) ? getString(R.string.android_label_select_bg) : mOtunzBean.inputText);
        try {
            // A clone is stored, so clearing its text does not change the live bean that save and
            // share still read. It is kept under the "OTUNZ_BEAN" key.
            OtunzBean beanCopy = (OtunzBean) mOtunzBean.clone();
            beanCopy.inputText = "";
            SharePreferenceUtils.setPersistenceObject("OTUNZ_BEAN", beanCopy, getActivity());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void loadProfileURL(OtunzBean otunzBean) {

        Callback cb = new Callback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Load image success");
            }

            @Override
            public void onError() {
                Log.d(TAG, "Load image failed");
            }
        };

        Uri uri = null;
        // A Facebook profile credit loads from its URL; any other credit type loads the drawable
        // resource in creditIcon, turned into a URI.
        if (otunzBean.creditType == OtunzBean.CREDIT_TYPE_FB_PROFILE) {
            uri = Uri.parse(otunzBean.creditProfileUrl);
        } else {
            uri = UriUtil.ResourceToUri(mContext, otunzBean.creditIcon);
        }
        // Picasso crops the icon to a circle and then makes it gray. noFade sets it without the
        // fade animation. The callback only logs the outcome.
        Picasso.with(mContext)
                .load(uri)
                .transform(new CropCircleTransformation())
                .transform(new GrayscaleTransformation())
                .noFade()
                .into(mIconPreview, cb);
    }

    public void saveImage() {
        BrirovelScreenUtil.hideKeyBoard(mActivity);

        // With the drawing cache on, getDrawingCache returns a bitmap of the container as it is
        // drawn now: icon, text and background together.
        mImgContainer.setDrawingCacheEnabled(true);
        final Bitmap bitmap = mImgContainer.getDrawingCache();
        boolean saved = false;

        try {
            FileOutputStream fio = new  FileOutputStream(mCurrentFile);
            // JPEG quality 95 out of 100. The stream is closed before ExifInterface reopens the
            // same file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fio);
            fio.close();
            ExifInterface exif = new ExifInterface(mCurrentFile);
            ExifBean exifBean = new ExifBean();
            OtunzBean otunzBean = mDataConnector.getOtunzBean();
            // The name and the message are URL-encoded as UTF-8, so text such as Thai is stored as
            // ASCII percent escapes inside the JSON comment.
            exifBean.name = URLEncoder.encode(otunzBean.profileName, "UTF-8");
            exifBean.message = URLEncoder.encode(otunzBean.inputText, "UTF-8");
            Gson gson = new Gson();
            String exifBeanJsonStr = gson.toJson(exifBean);
            // The image is tagged with the Model "OTUNZ", and the encoded name and message go into
            // UserComment as JSON. saveAttributes writes the tags into the file.
            exif.setAttribute("Model", "OTUNZ");
            exif.setAttribute("UserComment", exifBeanJsonStr);
            exif.saveAttributes();

            notifyGallery(mCurrentFile);
            mImgContainer.setDrawingCacheEnabled(false);
            // Set only after every step succeeds. Any IOException, including one from the EXIF
            // steps, leaves it false, and the failure toast is shown.
            saved = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(mContext, getString(saved ? R.string.android_label_save : R.string.feed_save_image_failed), Toast.LENGTH_LONG).show();
    }

    public void shareImage() {
        Log.d(TAG, "shareImage");
        File fShare = new File(mCurrentFile);
        // Nothing happens until saveImage has written the file for the current path.
        if (fShare.exists()) {


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.android_label_share_title)
                    .setItems(R.array.share, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "which : " + which);
                            // Choice 0 posts to the feed, but only when the bean holds a Facebook
                            // token; without one, an alert is shown. Choice 1 sends the file's URI
                            // to any app through the system chooser.
                            if (which == 0) {
                                if (TextUtils.isEmpty(mOtunzBean.facebookToken)) {
                                    new MaterialDialog.Builder(mActivity)
                                            .title(R.string.android_alert_oops)
                                            .content(R.string.android_alert_oops_msg)
                                            .positiveText(R.string.ok)
                                            .cancelable(true)
                                            .show();
                                } else {
                                    sendImageToFeed(mCurrentFile);
                                }
                            } else if (which == 1) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mCurrentFile));
                                shareIntent.setType("image/*");
                                startActivity(Intent.createChooser(shareIntent, "Share"));
                            }
                        }
                    });
            builder.create();
            builder.show();
        }
    }

    private void sendImageToFeed(String filePath) {
        AsyncHttpClient client = NetworkUtil.getInstance();
        RequestParams params = new RequestParams();
        try {
            // If the file is missing, the exception is logged and the fields after it are left
            // out, but the post below still runs.
            params.put("image", new File(filePath), "image/jpeg");
            params.put("fb_token", mOtunzBean.facebookToken);
            params.put("device_info", DeviceUtils.getDeviceInfo());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // An indeterminate dialog that the user cannot cancel. It blocks the screen until the
        // upload fails or succeeds.
        final MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.android_label_share_send_title)
                .content(R.string.android_label_share_send_title)
                .progress(true, 0)
                .cancelable(false)
                .show();

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Log.d(TAG, "bytesWritten : " + bytesWritten +"  | totalSize : " + totalSize);
                // Integer percent. For example, 512,000 of 2,048,000 bytes gives 25. The product is
                // taken in long, as bytesWritten * 100 passes int range above 21,474,836 bytes.
                int percent = (int) ((bytesWritten * 100L) / totalSize);
                Log.d(TAG, "percent : " + percent);
                // Values outside 0 to 100 are skipped. This covers an unknown or negative total,
                // which gives a negative or oversized figure.
                if (percent >= 0 && percent <= 100) {
                    dialog.setContent(percent + "%");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "failed");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                dialog.dismiss();
                Log.d(TAG, "onSuccess");
                Log.d(TAG, body);
                try {
                    // A reply that is not JSON, or lacks "status" or "description", throws
                    // JSONException, which is logged and told as a failed post.
                    JSONObject jsonObject = new JSONObject(body);
                    String status = jsonObject.getString("status");
                    // Any status other than "success" shows the server's description in an alert.
                    // Only "success" gives the short confirmation toast.
                    if (!status.equals("success")) {
                        new MaterialDialog.Builder(mActivity)
                                .title(R.string.android_alert_oops)
                                .content(jsonObject.getString("description"))
                                .positiveText(R.string.ok)
                                .cancelable(true)
                                .show();
                    } else {
                        Toast.makeText(mContext, R.string.android_label_share_send_success, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.android_label_share_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };
        client.post(OtunzConfig.API.SEND_IMAGE, params, handler);
    }

    private void notifyGallery(String filePath) {
        // The scan broadcast is sent first. A new MediaScannerConnection is then opened for the
        // same file, and any earlier connection is disconnected first, so only one is held at a
        // time.
        Intent intentMediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentMediaScan.setData(Uri.parse("file://"+mCurrentFile));
        mContext.sendBroadcast(intentMediaScan);

        if (mMediaScannerConnection != null) {
            mMediaScannerConnection.disconnect();
        }
        mMediaScannerConnection = new MediaScannerConnection(getActivity(), this);
        mMediaScannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        if (mMediaScannerConnection != null) {
            try {
                // Runs once the connection is up. An IllegalStateException from scanFile is
                // ignored, and the broadcast above still covers the scan.
                mMediaScannerConnection.scanFile(mCurrentFile, "image/*");
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (mMediaScannerConnection != null) {
            // Disconnecting and nulling the field after the scan means the next save opens a fresh
            // connection.
            mMediaScannerConnection.disconnect();
            mMediaScannerConnection = null;
        }
    }
}
