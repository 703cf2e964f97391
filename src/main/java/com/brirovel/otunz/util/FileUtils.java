/*
 * Two static helpers: one reads a whole asset into a UTF-8 string through a 4096-byte buffer, and
 * the other broadcasts a media scan request for a file path.
 */
package com.brirovel.otunz.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readAssetFileAsString(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded only once, at the end, so a multi-byte character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // in stays null when open throws, so only a stream that was opened gets closed; an
            // exception from close is ignored and the returned result stands.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public static void notifyDeviceGallery(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
