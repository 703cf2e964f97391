/*
 * Wraps a SwipeRefreshLayout and a RecyclerView, inflated from one layout, behind a single view
 * that forwards setup calls to whichever inner view owns them. The internal scroll listener passes
 * scroll events to an optional outside listener. It also asks an OnLoadMoreListener for more data
 * once the last item is visible. setLayoutManager must be called before the list scrolls, and
 * loading more stays off until enableLoadmore(true).
 */
package com.brirovel.otunz.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brirovel.otunz.R;

import junit.framework.Assert;

public class OtunzRecyclerView extends RelativeLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    public interface OnScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

    }

    public interface OnLoadMoreListener {
        void loadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Gates loadMore. It starts false, so nothing loads until enableLoadmore(true) is called.
     */
    private boolean mEnabled;

    public OtunzRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public OtunzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtunzRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_otunzrecycler, this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        Assert.assertNotNull(mSwipeRefreshLayout);
        Assert.assertNotNull(mRecyclerView);

        // RecyclerView keeps only one listener set this way, so outside code should register
        // through this class's setOnScrollListener, which receives both forwarded events.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mOnScrollListener!=null){
                    mOnScrollListener.onScrollStateChanged(recyclerView,newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mOnScrollListener!=null){
                    mOnScrollListener.onScrolled(recyclerView,dx,dy);
                }
                // mLayoutManager is read on every scroll, so setLayoutManager must run before the
                // list can scroll.
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // Example: with 20 items and position 19 visible, 19 >= 19 triggers. Lists of 0 or
                // 1 item never trigger. While the last item stays on screen, every further
                // onScrolled calls loadMore again, and only mEnabled stops that.
                if (totalItemCount>1 && lastVisibleItem >= totalItemCount-1 ) {
                    if (mOnLoadMoreListener!=null && mEnabled){
                        mOnLoadMoreListener.loadMore();
                    }
                }
            }
        });

    }

    public void setRefreshing(boolean refresh) {
        mSwipeRefreshLayout.setRefreshing(refresh);

    }

    public void enableLoadmore(boolean enabled){
        mEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }
    public void setOnScrollListener(OnScrollListener scrollListener) {
        mOnScrollListener = scrollListener;
    }

    public void smoothScrollToPosition(int position){
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * The manager is kept for the load-more check. It must be a LinearLayoutManager because
     * findLastVisibleItemPosition comes from that class.
     */
    public void setLayoutManager(LinearLayoutManager layout) {
        mLayoutManager = layout;
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Stored so getAdapter returns the same instance that was passed in.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Gives direct access to the inner list for calls this wrapper does not forward.
     */
    public RecyclerView getRealRecyclerView() {
        return mRecyclerView;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void setProgressViewOffset(boolean scale, int start, int end) {
        mSwipeRefreshLayout.setProgressViewOffset(scale, start, end);
    }
}
