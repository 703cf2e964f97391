/*
 * Full-screen pager over the feed items passed in the launching Intent, starting at the given
 * position. The page the user ends on is tracked as pages change and sent back in finish, so the
 * caller receives it under result code RESULT_IMAGE with the extra "current_position".
 */
package com.brirovel.otunz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzFeedItem;
import com.brirovel.otunz.ui.fragment.ImageItemFragment;

import java.util.ArrayList;

public class ImageActivity extends BaseOtunzActivity {
    private ViewPager mViewPager;
    private ArrayList<OtunzFeedItem> mOtunzFeedItems;
    private ImagePagerAdapter mImagePagerAdapter;
    /**
     * Starting page from the "position" extra, 0 when absent.
     */
    private int mPosition = 0;
    /**
     * Starts at mPosition, so closing without swiping returns the starting page.
     */
    private int mCurrentPosition = 0;

    /**
     * Used as the result code in place of RESULT_OK, so callers must compare against this value.
     */
    public static final int RESULT_IMAGE = 1338;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initWidget() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The adapter reads this list in getCount and getItem, so the Intent must carry
            // "images"; without it the list stays null.
            mOtunzFeedItems = bundle.getParcelableArrayList("images");
            mPosition =  bundle.getInt("position", 0);
            mCurrentPosition = mPosition;
        }

        mViewPager = (ViewPager)findViewById(R.id.image_pager);
        mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mImagePagerAdapter);
        mViewPager.setCurrentItem(mPosition);
    }

    @Override
    protected void setWidgetListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_image;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A state adapter builds a fresh ImageItemFragment for each position and keeps only the saved
     * state of pages scrolled away.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter{

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageItemFragment.newInstance(mOtunzFeedItems.get(position));
        }

        @Override
        public int getCount() {
            return mOtunzFeedItems.size();
        }
    }

    @Override
    public void finish() {
        // The result is set in finish so every way of closing carries the position; setResult must
        // come before super.finish to reach the caller.
        Intent intent = new Intent();
        intent.putExtra("current_position", this.mCurrentPosition);
        setResult(RESULT_IMAGE, intent);
        super.finish();
    }
}
