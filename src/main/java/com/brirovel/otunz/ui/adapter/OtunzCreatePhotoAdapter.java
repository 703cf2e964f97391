/*
 * Supplies the pages of the photo-creation flow to a ViewPager: a fixed six pages, each built by
 * BaseCreatePhotoFlowFragment.newInstance from its position.
 */
package com.brirovel.otunz.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirovel.otunz.ui.fragment.BaseCreatePhotoFlowFragment;

public class OtunzCreatePhotoAdapter extends FragmentPagerAdapter {

	public OtunzCreatePhotoAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return BaseCreatePhotoFlowFragment.newInstance(position);
	}

	@Override
	public int getCount() {
        return 6;
	}

}
