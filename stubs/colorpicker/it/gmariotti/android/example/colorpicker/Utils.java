// Stand-in for the colour-picker sample's Utils: written for this app; the swatch palette offered
// by the colour dialogs and a tablet check that picks the swatch size.
package it.gmariotti.android.example.colorpicker;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    private Utils() {
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static class ColorUtils {

        // Opaque colours only: a value of 0 would read as "no colour chosen".
        private static final int[] PALETTE = {
                0xFF000000, 0xFFFFFFFF, 0xFF9E9E9E, 0xFFF44336,
                0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
                0xFF00BCD4, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800,
                0xFF795548, 0xFF607D8B, 0xFF8BC34A, 0xFF673AB7,
        };

        private ColorUtils() {
        }

        public static int[] colorChoice(Context context) {
            return PALETTE.clone();
        }
    }
}
