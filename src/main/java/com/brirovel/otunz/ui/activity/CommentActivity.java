package com.brirovel.otunz.ui.activity;

import android.support.v7.widget.Toolbar;

import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;

/**
 * Comments of one feed. Start it with the "feed_id" extra; the CommentFragment declared in
 * activity_comment reads that extra from this activity's intent.
 */
public class CommentActivity extends BaseOtunzActivity {

    private Toolbar mToolbar;

    @Override
    public int getContentViewId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void setWidgetListener() {
    }

    @Override
    protected void initWidget() {
        mToolbar = (Toolbar) findViewById(R.id.activity_comment_toolbar);
        setSupportActionBar(mToolbar);
    }
}
