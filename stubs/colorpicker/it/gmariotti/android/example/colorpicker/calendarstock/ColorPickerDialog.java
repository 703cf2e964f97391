// Stand-in for the colour-picker sample's ColorPickerDialog: written for this app; a DialogFragment
// showing the given colours as a grid of squares built in code (no resources), the selected one
// marked; tapping a square reports its colour to the listener and closes the dialog.
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Rebuilds the dialog from the arguments stored by newInstance. onCreateDialog lays the colours
 * out in rows of at least one column, each square 64 or 48 dp by the size flag. A click on a
 * square reports its colour to the listener, when one was set, and then dismisses. A title id of 0
 * leaves the dialog untitled.
 */
public class ColorPickerDialog extends DialogFragment {

    private static final String ARG_TITLE = "title_id";
    private static final String ARG_COLORS = "colors";
    private static final String ARG_SELECTED = "selected_color";
    private static final String ARG_COLUMNS = "columns";
    private static final String ARG_SIZE = "size";
    // Swatch size as the app passes it: 1 large (tablets), anything else small.
    private static final int SIZE_LARGE = 1;

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
                                                int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        args.putIntArray(ARG_COLORS, colors);
        args.putInt(ARG_SELECTED, selectedColor);
        args.putInt(ARG_COLUMNS, columns);
        args.putInt(ARG_SIZE, size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(ARG_COLORS);
        if (colors == null) {
            colors = new int[0];
        }
        int selected = args.getInt(ARG_SELECTED);
        int columns = Math.max(1, args.getInt(ARG_COLUMNS));
        float density = getActivity().getResources().getDisplayMetrics().density;
        int side = Math.round((args.getInt(ARG_SIZE) == SIZE_LARGE ? 64 : 48) * density);
        int margin = Math.round(4 * density);

        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            final int color = colors[i];
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), color, color == selected);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
            lp.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            row.addView(swatch, lp);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(grid);
        int title = args.getInt(ARG_TITLE);
        if (title != 0) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
