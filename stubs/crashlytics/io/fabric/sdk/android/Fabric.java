// Stand-in for Fabric: crash-report service, not rebuilt; with() only keeps the kits it is given,
// nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = Collections.unmodifiableList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        return sInstance;
    }
}
