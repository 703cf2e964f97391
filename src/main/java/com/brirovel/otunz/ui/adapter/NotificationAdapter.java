/*
 * Binds a list of OtunzNotificationItem rows into a RecyclerView. onCreateViewHolder inflates
 * item_notifications and caches its views in NotificationViewHolder. onBindViewHolder fills in the
 * message, a formatted time, a circle-cropped sender image and a rounded thumbnail, with both
 * images loaded by Glide. Taps on a row go to OnNotificationCallback by adapter position. The list
 * reference is kept as given rather than copied, and reload swaps it and redraws every row.
 */
package com.brirovel.otunz.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzNotificationItem;
import com.brirovel.otunz.ui.callback.OnNotificationCallback;
import com.brirovel.otunz.util.DateTimeUtil;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NotificationAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private Fragment mFragment;
    /**
     * Held by reference and may be null, in which case getItemCount reports zero rows and nothing
     * is bound.
     */
    private ArrayList<OtunzNotificationItem> mOtunzNotificationItems;
    private OnNotificationCallback callback;


    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row only sets data.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView msg, datetime;
        public ImageView from_facebook_icon, feed_icon;
        public RelativeLayout row;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            msg = (TextView) itemView.findViewById(R.id.notification_msg);
            datetime = (TextView) itemView.findViewById(R.id.notification_datetime);
            from_facebook_icon = (ImageView) itemView.findViewById(R.id.notification_from_icon);
            feed_icon = (ImageView) itemView.findViewById(R.id.notification_feed_icon);
            row = (RelativeLayout) itemView.findViewById(R.id.notification_row);
        }
    }


    public NotificationAdapter(Context context, Fragment fragment, ArrayList<OtunzNotificationItem> otunzNotificationItems, OnNotificationCallback callback){
        mContext = context;
        mFragment = fragment;
        mOtunzNotificationItems = otunzNotificationItems;
        this.callback = callback;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notifications, parent, false);

        return new NotificationViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast below holds because onCreateViewHolder creates a NotificationViewHolder for
        // every viewType.
        final OtunzNotificationItem otunzNotificationItem = mOtunzNotificationItems.get(position);

        NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
        notificationHolder.msg.setText(otunzNotificationItem.format_message);
        notificationHolder.datetime.setText(DateTimeUtil.formatTime(otunzNotificationItem.created_utc));

        Glide.with(mContext)
                .load(otunzNotificationItem.from_facebook_icon)
                .bitmapTransform(new CropCircleTransformation(mContext))
                .into(notificationHolder.from_facebook_icon);
        Glide.with(mContext)
                .load(otunzNotificationItem.url_thumbnail)
                .bitmapTransform(new RoundedCornersTransformation(mContext, 5, 0))
                .into(notificationHolder.feed_icon);

        // The listener is replaced on each bind and reports the position this row was bound at, so
        // the callback should index the same list the adapter holds; callback must be non-null
        // when a row is tapped.
        notificationHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClickNotification(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mOtunzNotificationItems != null ? mOtunzNotificationItems.size() : 0;
    }


    /**
     * Replaces the list and redraws every row; use this instead of resetData when the RecyclerView
     * is already showing data.
     */
    public void reload(ArrayList<OtunzNotificationItem> otunzNotificationItems) {
        resetData(otunzNotificationItems);
        notifyDataSetChanged();
    }


    /**
     * Only swaps the reference without notifying the RecyclerView, so visible rows keep showing
     * old data until a notify call follows.
     */
    public void resetData(ArrayList<OtunzNotificationItem> otunzNotificationItems) {
        mOtunzNotificationItems = otunzNotificationItems;
    }

}
