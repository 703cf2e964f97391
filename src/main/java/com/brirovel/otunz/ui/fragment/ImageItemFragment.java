/*
 * Shows one feed item's image full size with pinch-zoom. The item arrives as the "item" parcelable
 * argument, Glide loads its url into an ImageView behind a placeholder, and a PhotoViewAttacher
 * wraps that view. When the real image is ready, the attacher is refreshed so that zoom and pan
 * follow the new drawable.
 */
package com.brirovel.otunz.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzFeedItem;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageItemFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    private ImageView mImg;

    private PhotoViewAttacher mAttacher;

    /**
     * Replaced in onCreate by the "item" argument, so newInstance is how this fragment is meant to
     * be built.
     */
    private OtunzFeedItem mOtunzFeedItem = new OtunzFeedItem();

    public static final ImageItemFragment newInstance(OtunzFeedItem oti) {
        ImageItemFragment fragment = new ImageItemFragment();
        Bundle args = new Bundle(2);
        args.putParcelable("item", oti);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOtunzFeedItem = getArguments().getParcelable("item");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.item_image, null);
        mImg = (ImageView) view.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImg);

        Glide.with(getActivity())
                .load(mOtunzFeedItem.url)
                .placeholder(R.drawable.otunz)
                .dontAnimate()
                .into(new GlideDrawableImageViewTarget(mImg) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // Refreshes the attacher for the new drawable; without this, zoom and pan
                        // would keep the placeholder's size.
                        mAttacher.update();
                    }
                });

        return view;
    }
}
