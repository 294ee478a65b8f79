package com.garritia.schoolconnect.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A Toast whose own view is a white text on a rounded background coloured by type:
 * 0 info, 1 success, 2 warning, 3 error. Duration is Toast's: 0 short, 1 long.
 */
public class MDToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    // Indexed by type: info, success, warning, error
    private static final String[] TYPE_COLOURS = {"#2196F3", "#4CAF50", "#FF9800", "#F44336"};

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    public static MDToast makeText(Context context, String message, int duration) {
        return makeText(context, message, duration, 0);
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(TYPE_COLOURS[type]));
        background.setCornerRadius(8 * density);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        textView.setBackground(background);

        // makeText keeps the message as the toast's text; the coloured view replaces its look.
        Toast toast = Toast.makeText(context, message, duration);
        toast.setView(textView);
        return new MDToast(toast);
    }

    public void show() {
        toast.show();
    }
}
