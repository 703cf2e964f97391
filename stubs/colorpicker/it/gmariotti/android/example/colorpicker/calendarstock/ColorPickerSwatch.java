// Stand-in for the colour-picker sample's ColorPickerSwatch: written for this app; one coloured
// square of the colour dialog, drawn with a contrasting frame and tick when it is the selected
// colour, plus the listener the dialog reports a pick to.
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorPickerSwatch extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final boolean mSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerSwatch(Context context, int color, boolean selected) {
        super(context);
        mColor = color;
        mSelected = selected;
        setBackgroundColor(color);
        setContentDescription(String.format("#%08X%s", color, selected ? " selected" : ""));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mSelected) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Black marks on light colours, white on dark ones.
        double luminance = 0.299 * Color.red(mColor) + 0.587 * Color.green(mColor) + 0.114 * Color.blue(mColor);
        mPaint.setColor(luminance > 150 ? Color.BLACK : Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        float stroke = Math.max(2f, w / 12f);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2, mPaint);
        canvas.drawLine(w * 0.28f, h * 0.52f, w * 0.44f, h * 0.68f, mPaint);
        canvas.drawLine(w * 0.44f, h * 0.68f, w * 0.74f, h * 0.34f, mPaint);
    }
}
