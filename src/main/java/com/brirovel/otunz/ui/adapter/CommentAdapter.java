/*
 * Binds a list of comment items into RecyclerView rows through the header-aware base adapter, with
 * header and footer switched off so that only the basic item hooks produce rows. Each bound row
 * shows the message, the formatted time, and a circle-cropped profile image that Glide fetches
 * from a Facebook Graph picture URL built from the item's facebook_id. It also shows an
 * edit/delete toolbar, which is visible only on the owner's comments. Toolbar choices go to the
 * OnCommentActionCallBack together with the bound position. Rows slide up and fade in the first
 * time each higher position is bound, until any one of those animations ends and locks all later
 * ones.
 */
package com.brirovel.otunz.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzCommentItem;
import com.brirovel.otunz.ui.callback.OnCommentActionCallBack;
import com.brirovel.otunz.ui.widget.adapter.HeaderRecyclerViewAdapterV2;
import com.brirovel.otunz.util.DateTimeUtil;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import junit.framework.Assert;

public class CommentAdapter extends HeaderRecyclerViewAdapterV2 {
    /**
     * Backing list, held by reference; it may be null, which getBasicItemCount reports as zero
     * rows.
     */
    private ArrayList<OtunzCommentItem> mOtunzCommentItems;
    private Context mContext;
    private Fragment mFragment;
    /**
     * Called without a null check from the toolbar listener, so it must be non-null whenever a
     * comment toolbar can be clicked.
     */
    private OnCommentActionCallBack mOnCommentActionCallBack;

    public CommentAdapter(Context con, Fragment fragment, ArrayList<OtunzCommentItem> otunzCommentItems, OnCommentActionCallBack callback){
        mOtunzCommentItems = otunzCommentItems;
        mContext = con;
        mFragment = fragment;
        mOnCommentActionCallBack = callback;
    }

    /**
     * No header or footer, so the header and footer factory hooks below return null and their bind
     * hooks do nothing.
     */
    @Override
    public boolean useHeader() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder basicHolder, int position) {
    }

    @Override
    public boolean useFooter() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder basicHolder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);
        return new ContentViewHolder(v);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder basicHolder, final int position) {
        // The animation only touches translation and alpha, so running it before the content is
        // bound does not affect what the row shows.
        runEnterAnimation(basicHolder.itemView, position);
        final ContentViewHolder holder = (ContentViewHolder)basicHolder;
        OtunzCommentItem item = mOtunzCommentItems.get(position);

        holder.commentMessage.setText(item.message);
        holder.commentDateTime.setText(DateTimeUtil.formatTime(item.created_utc));

        // Visibility is set in both branches because holders are recycled; a row reused from an
        // owner's comment would otherwise keep its toolbar.
        if(item.is_owner){
            holder.commentToolbar.setVisibility(View.VISIBLE);
        }else{
            holder.commentToolbar.setVisibility(View.GONE);
        }

        //===== Handle image with Glide ===========
        String profileUrl = "http://graph.facebook.com/"+item.facebook_id+"/picture?type=large";

        // The grey square shows while loading, and dontAnimate skips the crossfade so a recycled
        // row swaps straight to the new picture.
        Glide.with(mContext)
                .load(profileUrl)
                .bitmapTransform(new CropCircleTransformation(mContext))
                .placeholder(R.drawable.grey_square)
                .dontAnimate()
                .into(holder.commentProfileImage);

        //===== Handle Comment Button Popup menu ====
        holder.commentToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the edit and delete ids reach the callback, each with the position captured
                // when the row was bound; any other id is ignored.
                switch(item.getItemId()){
                    case R.id.comment_action_edit:
                        mOnCommentActionCallBack.onMenuCommentEdit(position);
                        break;
                    case R.id.comment_action_delete:
                        mOnCommentActionCallBack.onMenuCommentDelete(position);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public int getBasicItemCount() {
        // A null list counts as zero rows, so the adapter can be created before data arrives.
        return mOtunzCommentItems == null?0:mOtunzCommentItems.size();
    }

    @Override
    public int getBasicItemType(int position) {
        // All comments share one view type, so every row uses ContentViewHolder.
        return 0;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder{
        public TextView commentMessage;
        public TextView commentDateTime;
        public ImageView commentProfileImage;
        public Toolbar commentToolbar;

        public ContentViewHolder(View itemView){
            super(itemView);
            commentMessage = (TextView)itemView.findViewById(R.id.comment_message);
            commentDateTime = (TextView)itemView.findViewById(R.id.comment_datetime);
            commentProfileImage = (ImageView)itemView.findViewById(R.id.comment_profile_image);
            commentToolbar = (Toolbar)itemView.findViewById(R.id.comment_toolbar);
            // The menu is inflated once per holder at creation, not per bind, so rebinding does
            // not duplicate its items.
            commentToolbar.inflateMenu(R.menu.menu_comment_item);

            Assert.assertNotNull(commentMessage);
        }
    }

    /**
     * Swaps the list and redraws every row; resetData alone changes the data without notifying,
     * leaving the redraw to the caller.
     */
    public void reload(ArrayList<OtunzCommentItem> otunzCommentItems){
        resetData(otunzCommentItems);
        notifyDataSetChanged();
    }

    public void resetData(ArrayList<OtunzCommentItem> otunzCommentItems){
        mOtunzCommentItems = otunzCommentItems;
    }

    //****** Animation ******
    private void runEnterAnimation(View view, int position) {
        // Once locked, whether through the setter or by an animation ending, rows appear in place
        // without animating.
        if (animationsLocked) return;

        // Only positions past the highest one animated so far get animated, so scrolling back does
        // not replay the effect. For example, after 0 to 4 have animated, rebinding 2 is skipped
        // but 5 animates.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(100);
            view.setAlpha(0.f);
            // When delays are on, each row starts 20 ms per position later, so position 3 waits 60
            // ms. It then moves from 100 px below to 0 over 300 ms with a decelerating curve while
            // fading in.
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 20 * (position) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The first animation to finish locks every later one, so rows bound
                            // after that moment appear without motion.
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    /**
     * Starts at -1 so that position 0 already counts as new.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    /**
     * True staggers start times by position; false starts each row's animation at once.
     */
    private boolean delayEnterAnimation = true;

    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }
}
