/*
 * Part of the stand-in for the OTUNZ app's own HTTP API server, which is not available here: a
 * small working replacement written from the app's callers, not a rebuild of the real server.
 * This file reads the EXIF UserComment the app writes into a posted JPEG.
 */
package com.brirovel.otunz.apiserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class JpegExif {
    private static final int TAG_EXIF_IFD = 0x8769;
    private static final int TAG_USER_COMMENT = 0x9286;

    private JpegExif() {
    }

    static boolean isJpeg(byte[] data) {
        return data != null && data.length > 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
    }

    /**
     * The UserComment text (IFD0 -> Exif IFD -> 0x9286) without its 8-byte charset prefix, or ""
     * when the JPEG has none or is malformed.
     */
    static String userComment(byte[] jpeg) {
        if (!isJpeg(jpeg)) {
            return "";
        }
        try {
            int pos = 2;
            while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
                int marker = jpeg[pos + 1] & 0xFF;
                if (marker == 0xDA || marker == 0xD9) {
                    break; // image data follows: no more metadata segments
                }
                int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
                String head = new String(jpeg, pos + 4, Math.min(6, length - 2), StandardCharsets.ISO_8859_1);
                if (marker == 0xE1 && head.equals("Exif\0\0")) {
                    return fromTiff(ByteBuffer.wrap(jpeg, pos + 10, length - 8).slice());
                }
                pos += 2 + length;
            }
        } catch (RuntimeException e) {
            // malformed segment or offsets: treated as having no comment
        }
        return "";
    }

    private static String fromTiff(ByteBuffer tiff) {
        tiff.order(tiff.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int pointer = findEntry(tiff, tiff.getInt(4), TAG_EXIF_IFD);
        int entry = pointer < 0 ? -1 : findEntry(tiff, tiff.getInt(pointer + 8), TAG_USER_COMMENT);
        if (entry < 0) {
            return "";
        }
        int count = tiff.getInt(entry + 4); // UNDEFINED or ASCII: one byte each
        byte[] raw = new byte[count];
        tiff.get(count <= 4 ? entry + 8 : tiff.getInt(entry + 8), raw);

        String prefix = new String(raw, 0, Math.min(8, count), StandardCharsets.ISO_8859_1);
        String text;
        if (count >= 8 && prefix.startsWith("UNICODE")) {
            text = new String(raw, 8, count - 8, tiff.order() == ByteOrder.BIG_ENDIAN
                    ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_16LE);
        } else if (count >= 8 && (prefix.startsWith("ASCII\0") || prefix.startsWith("JIS\0")
                || prefix.equals("\0\0\0\0\0\0\0\0"))) {
            text = new String(raw, 8, count - 8, StandardCharsets.UTF_8);
        } else {
            text = new String(raw, StandardCharsets.UTF_8);
        }
        return text.replace("\0", "").trim();
    }

    /** Offset of the 12-byte entry for tag in the IFD at offset ifd, or -1. */
    private static int findEntry(ByteBuffer tiff, int ifd, int tag) {
        int entries = tiff.getShort(ifd) & 0xFFFF;
        for (int i = 0; i < entries; i++) {
            int entry = ifd + 2 + 12 * i;
            if ((tiff.getShort(entry) & 0xFFFF) == tag) {
                return entry;
            }
        }
        return -1;
    }
}
