package com.brirovel.otunz.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.brirovel.otunz.R;

public class UtilNotification {

    /**
     * Puts the unread count on the bell: the icon's ic_badge layer is replaced by a badge that
     * draws the count, or nothing when it is 0.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        // The icon's state is shared with other instances of the same resource until mutated.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, new BadgeDrawable(count));
        icon.invalidateSelf();
    }

    /**
     * Red circle with the count in white, in the top right corner of its bounds.
     */
    private static class BadgeDrawable extends Drawable {
        private final int mCount;
        private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BadgeDrawable(int count) {
            mCount = count;
            mCirclePaint.setColor(Color.RED);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setFakeBoldText(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            if (mCount <= 0) {
                return;
            }
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            String text = mCount > 99 ? "99+" : String.valueOf(mCount);
            mTextPaint.setTextSize(radius * (text.length() > 1 ? 1.1f : 1.5f));
            canvas.drawCircle(centerX, centerY, radius, mCirclePaint);
            // Centres the text vertically on the circle.
            float textY = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(text, centerX, textY, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
