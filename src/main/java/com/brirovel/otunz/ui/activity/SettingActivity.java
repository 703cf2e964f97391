/*
 * Displays the settings layout and adds no widget setup or listeners of its own.
 */
package com.brirovel.otunz.ui.activity;

import android.os.Bundle;

import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;

public class SettingActivity extends BaseOtunzActivity {

    /**
     * Preference key names for the like and comment notification options, public so that other
     * classes can use them.
     */
    public final static String PREF_KEY_LIKE = "notification_like";
    public final static String PREF_KEY_COMMENT = "notification_comment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setWidgetListener() {
	}

	@Override
	protected void initWidget() {

	}

	@Override
	public int getContentViewId() {
        return R.layout.activity_setting;
    }

}
