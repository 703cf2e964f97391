package com.brirovel.otunz.util;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.brirovel.otunz.R;
import com.brirovel.otunz.ui.fragment.OtunzBaseFragment;

public class FragmentUtils {
    //use adapter default setup
    public static String getFragmentTag(int position){
        // Tag has the form android:switcher:<view id>:<item id>. The view id is always R.id.viewpager.
        return "android:switcher:"+R.id.viewpager+":"+position;
    }

    public static OtunzBaseFragment getCurrentFragment(Activity act, int position) {
        return (OtunzBaseFragment)(((AppCompatActivity)act).getSupportFragmentManager()
                .findFragmentByTag(getFragmentTag(position)));
    }
}
