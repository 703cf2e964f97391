/*
 * Binds feed items into card rows, optionally preceded by a profile header, through the
 * header-aware base adapter. The constructor computes a top gap from the action bar height, adding
 * the tab height plus 16 when tabs are present. Binding places that gap on the header, or on the
 * first card when there is no header. Cards load images with Glide and report single taps, menu
 * choices and like toggles to OnFeedActionCallBack; the comment area opens CommentActivity. A like
 * that the callback accepts is flipped in the list and animated. The header reads mOtunzBean and
 * mFeedCount from their setters, so those take effect on the next rebind.
 */
package com.brirovel.otunz.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.widget.LoginButton;
import com.nineoldandroids.animation.Animator;
import com.squareup.picasso.Picasso;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzBean;
import com.brirovel.otunz.bean.OtunzFeedItem;
import com.brirovel.otunz.ui.activity.CommentActivity;
import com.brirovel.otunz.ui.callback.OnFeedActionCallBack;
import com.brirovel.otunz.ui.widget.adapter.HeaderRecyclerViewAdapterV2;
import com.brirovel.otunz.ui.widget.listener.DoubleClickListener;
import com.brirovel.otunz.util.DateTimeUtil;
import com.brirovel.otunz.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import junit.framework.Assert;

public class FeedAdapter extends HeaderRecyclerViewAdapterV2 {
    private final String TAG = this.getClass().getSimpleName();
    protected OtunzBean mOtunzBean;
    private ArrayList<OtunzFeedItem> mOtunzFeedItems;
    private Context mContext;
    private OnFeedActionCallBack mOnFeedActionCallBack;
    private Fragment mFragment;
    private boolean mIsUseHeader;
    private boolean mIsUseFooter;
    /**
     * Stays -1 until setFeedNumber is called; any negative value shows as "-" in the header's post
     * count.
     */
    protected int mFeedCount = -1;
    /**
     * Vertical space that content must clear below the bars. For example, an action bar of 56 plus
     * a tab of 48 gives 56 + 48 + 16 = 120, which is cast to int when applied as a margin.
     */
    private float topGap;

    public FeedAdapter(Context con, Fragment fragment, ArrayList<OtunzFeedItem> otunzFeedItems, OnFeedActionCallBack onFeedActionCallBack, boolean isHeader, boolean isFooter, boolean isWithTabHeight){
        mOtunzFeedItems = otunzFeedItems;
        mContext = con;
        mOnFeedActionCallBack = onFeedActionCallBack;
        // Fails at construction if the callback is null, since every click handler below calls it
        // without a check.
        Assert.assertNotNull(mOnFeedActionCallBack);
        mFragment = fragment;
        mIsUseHeader = isHeader;
        mIsUseFooter = isFooter;
        topGap = ScreenUtils.getActionBarHeight(mContext);
        if(isWithTabHeight){
            // getDimension returns the tab height already converted to pixels.
            topGap += mContext.getResources().getDimension(R.dimen.tab_height)+ 16.0F;
        }
    }

    public void setFeedNumber(int feedCount){
        mFeedCount = feedCount;
    }

    public void setOtunzBean(OtunzBean bean){
        mOtunzBean = bean;
    }

    /**
     * Delegates unchanged, so view types come entirely from the base adapter.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public boolean useHeader() {
        return mIsUseHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_profile, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder basicHolder, int position) {
        final HeaderViewHolder holder = (HeaderViewHolder)basicHolder;
        // The login button asks only for public_profile, and setFragment routes the login result
        // back to mFragment.
        holder.mBtnFacebookLogin.setReadPermissions(Arrays.asList("public_profile"));
        holder.mBtnFacebookLogin.setFragment(mFragment);

        // The header carries the top gap so it sits below the action bar and tabs; the else branch
        // resets it to zero.
        if(useHeader()){
            ScreenUtils.setViewMargin(holder.itemView, 0, (int) topGap, 0, 0);
        } else {
            ScreenUtils.setViewMargin(holder.itemView, 0, 0, 0, 0);
        }

        // When not logged in to Facebook, this block is skipped and the header views keep their
        // layout defaults or values from an earlier bind.
        if(mOtunzBean != null && mOtunzBean.isLoginFacebook){
            // An empty URL skips loading and leaves whatever image the view already holds.
            // Otherwise Picasso crops the image to a circle and makes it grayscale, with no fade.
            if(!TextUtils.isEmpty(mOtunzBean.creditProfileUrl)){
                Uri uri = Uri.parse(mOtunzBean.creditProfileUrl);
                Picasso.with(mContext)
                        .load(uri)
                        .transform(new CropCircleTransformation())
                        .transform(new GrayscaleTransformation())
                        .noFade()
                        .into(holder.mProfileImage);
            }
            holder.mProfileName.setText(mOtunzBean.profileName);
            holder.mBtnFacebookLogin.setVisibility(View.GONE);
            holder.mProfileName.setVisibility(View.VISIBLE);
            // For example, the default -1 shows "-", while setFeedNumber(0) shows "0".
            holder.mPostCount.setText(mFeedCount >= 0 ?
                            String.valueOf(mFeedCount) :
                            "-");
        }
    }

    @Override
    public boolean useFooter() {
        return mIsUseFooter;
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
                .inflate(R.layout.card_feed, parent, false);
        return new ContentViewHolder(v);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder basicHolder, final int position) {
        final ContentViewHolder holder = (ContentViewHolder)basicHolder;
        final OtunzFeedItem item = mOtunzFeedItems.get(position);

        // With a header, every card gets zero margin because the header carries the gap; without
        // one, only position 0 takes topGap. Both branches set the margin because a recycled card
        // may previously have been position 0.
        if(useHeader() || position != 0){
            ScreenUtils.setViewMargin(holder.itemView, 0, 0, 0, 0);
        } else {
            ScreenUtils.setViewMargin(holder.itemView, 0, (int) topGap, 0, 0);
        }

        holder.likecount.setText(String.valueOf(item.like_count));
        holder.commentCount.setText(String.valueOf(item.comment_count));
        // An empty name shows "-" instead of a blank credit line.
        holder.feedCredit.setText(item.name.length()>0? item.name:"-");
        holder.feedDateTime.setText(DateTimeUtil.formatTime(item.created_utc));

        Glide.with(mContext)
                .load(item.url)
                .placeholder(R.drawable.grey_square)
                .dontAnimate()
                .into(holder.feedImage);

        // Separates taps: a single tap reports an image click to the callback, and a double tap
        // runs the same like toggle as the heart button.
        holder.feedImage.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mOnFeedActionCallBack.onImageItemClicked(position);
            }
            @Override
            public void onDoubleClick(View v) {
                onLikeButtonClick(position, item, holder);
            }
        });

        // The delete item is visible only on the owner's posts, and is set on every bind because
        // the menu persists in recycled holders.
        holder.toolbar.getMenu().findItem(R.id.feed_action_delete).setVisible(item.is_owner);
        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Forwards any menu item id with the position and returns true, marking the click
                // as handled.
                mOnFeedActionCallBack.onImageItemMenuClicked(position, menuItem.getItemId());
                return true;
            }
        });

        // Filled heart when liked, outline otherwise; onLikeButtonClick updates the icon again
        // after a toggle.
        holder.likebutton.setImageResource(item.is_like ?
                R.drawable.ic_action_favorite :
                R.drawable.ic_action_favorite_outline);

        holder.likebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeButtonClick(position, item, holder);
            }
        });

        holder.commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCommentButtonClick(position, item);
            }
        });
    }

    @Override
    public int getBasicItemCount() {
        // A null list counts as zero cards.
        return mOtunzFeedItems == null?0:mOtunzFeedItems.size();
    }

    @Override
    public int getBasicItemType(int position) {
        return 0;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public View itemView;
        public LoginButton mBtnFacebookLogin;
        public ImageView mProfileImage;
        public TextView mPostCount;
        public TextView mProfileName;

        public HeaderViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            mBtnFacebookLogin = (LoginButton)itemView.findViewById(R.id.layout_profile_authButton);
            mProfileImage = (ImageView)itemView.findViewById(R.id.layout_profile_photo);
            mPostCount = (TextView)itemView.findViewById(R.id.layout_profile_post_count);
            mProfileName = (TextView)itemView.findViewById(R.id.layout_profile_name);
        }
    }

    //ViewHolder
    public class ContentViewHolder extends RecyclerView.ViewHolder{
        public View itemView;
        private ImageView mProfileImageView;
        private TextView mPostCount;
        private LinearLayout mLayourProfile;
        public TextView feedCredit;
        public TextView feedDateTime;
        public ImageView feedImage;
        public Toolbar toolbar;
        public ImageView likebutton;
        public TextView likecount;
        private ImageView mHeartView;

        public LinearLayout commentContainer;
        public ImageView commentButton;
        public TextView commentCount;
        public CardView mCardView;

        public ContentViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            mCardView = (CardView)itemView.findViewById(R.id.card_feed);
            mProfileImageView = (ImageView)itemView.findViewById(R.id.layout_profile_photo);
            mPostCount = (TextView)itemView.findViewById(R.id.layout_profile_post_count);
            feedCredit = (TextView)itemView.findViewById(R.id.feed_credit);
            feedDateTime = (TextView)itemView.findViewById(R.id.feed_datetime);
            feedImage = (ImageView)itemView.findViewById(R.id.feed_image);
            toolbar = (Toolbar)itemView.findViewById(R.id.card_toolbar);
            likebutton = (ImageView)itemView.findViewById(R.id.likebutton);
            likecount = (TextView)itemView.findViewById(R.id.likecount);
            mHeartView = (ImageView)itemView.findViewById(R.id.ic_heart);

            commentContainer = (LinearLayout)itemView.findViewById(R.id.comment_container);
            commentButton = (ImageView)itemView.findViewById(R.id.comment_button);
            commentCount = (TextView)itemView.findViewById(R.id.comment_count);

            // These asserts fail at holder creation if the card layout lacks any of these views.
            Assert.assertNotNull(mHeartView);
            Assert.assertNotNull(feedCredit);
            Assert.assertNotNull(feedDateTime);
            Assert.assertNotNull(feedImage);
            Assert.assertNotNull(toolbar);
            Assert.assertNotNull(likebutton);
            Assert.assertNotNull(likecount);
            // Inflated once per holder, so rebinding only toggles item visibility and does not add
            // duplicate menu items.
            toolbar.inflateMenu(R.menu.menu_feed_item);
        }
    }

    /**
     * The callback decides whether the UI may change; if it returns false, nothing in the item,
     * list or view is touched.
     */
    private void onLikeButtonClick(final int position, final OtunzFeedItem item, final ContentViewHolder holder){

        boolean canUpdateUI = mOnFeedActionCallBack.onImageItemLikeClicked(position, item.is_like);

        // For example, an item with is_like false and like_count 5 becomes liked, and the list
        // entry at that position gets count 6. Un-liking 6 gives 5.
        if(canUpdateUI){
            //Update the item clicked
            item.is_like = !item.is_like;

            //Update the data store
            mOtunzFeedItems.get(position).is_like = item.is_like;
            mOtunzFeedItems.get(position).like_count = (item.is_like?item.like_count+1:item.like_count-1);

            YoYo.with(Techniques.RubberBand).playOn(holder.likebutton);

            // The count text is replaced when its DropOut animation starts, so the new number
            // appears during the animation.
            YoYo.with(Techniques.DropOut).duration(200)
                    .withListener(new Animator.AnimatorListener(){
                        @Override
                        public void onAnimationStart(Animator animation) {
                            holder.likecount.setText(String.valueOf(mOtunzFeedItems.get(position).like_count));
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(holder.likecount);

            // The heart overlay is shown for the animation, landing when liked and taking off when
            // un-liked, and is hidden again when it ends.
            holder.mHeartView.setVisibility(View.VISIBLE);
            YoYo.with(item.is_like? Techniques.Landing :Techniques.TakingOff)
                .withListener(new Animator.AnimatorListener(){
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.mHeartView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(holder.mHeartView);

            holder.likebutton.setImageResource(item.is_like ?
                    R.drawable.ic_action_favorite :
                    R.drawable.ic_action_favorite_outline);

            // Rebinds every row, so icons and counts are redrawn from the updated list.
            notifyDataSetChanged();
        }
    }

    private void onCommentButtonClick(final int position, final OtunzFeedItem item){
        Log.d(TAG, "onCommentButtonClick");
        // Passes the item's id under "feed_id" and uses mFragment's activity, so the fragment must
        // be attached. overridePendingTransition(0, 0) removes the default transition animation.
        Intent intent = new Intent(mFragment.getActivity(), CommentActivity.class);
        intent.putExtra("feed_id", item.id);
        mFragment.startActivity(intent);
        mFragment.getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Replaces the list reference without notifying; call reload, or notify separately, to redraw.
     */
    public void resetData(ArrayList<OtunzFeedItem> otunzFeedItems){
        mOtunzFeedItems = otunzFeedItems;
    }

    /**
     * Swaps the list and redraws all rows.
     */
    public void reload(ArrayList<OtunzFeedItem> otunzFeedItems){
        resetData(otunzFeedItems);
        notifyDataSetChanged();
    }
}
