package com.brirovel.otunz;

import android.app.Application;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class OtunzApplication extends Application {

    /**
     * Tracker kinds available to the application.
     */
    public enum TrackerName {
        APP_TRACKER // Tracker used only in this app.
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first so failures in later setup are captured.
        Fabric.with(this, new Crashlytics());

        Log.d("test", "PATH : " + Glide.getPhotoCacheDir(this).getAbsolutePath());
        // Disk cache limit: 1024 * 1024 * 20 = 20,971,520 bytes, i.e. 20 MiB.
        int size = 1024*1024*20;
        GlideBuilder builder = new GlideBuilder(this)
                .setDiskCache(DiskLruCacheWrapper.get(Glide.getPhotoCacheDir(this), size))
                .setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // Glide is set up once a process; Glide.get would otherwise build it with the defaults.
        if (!Glide.isSetup()) {
            Glide.setup(builder);
        }
    }
}
