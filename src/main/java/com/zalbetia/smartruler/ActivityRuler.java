/*
 * Draws a physical ruler down the left edge of the screen. pixelsPerMm is derived from the
 * display's vertical dpi, and onDraw steps one millimetre at a time from the top edge to the
 * bottom.
 */
package com.zalbetia.smartruler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * An on-screen ruler along the left edge, true to the display's density: a tick each millimetre,
 * longer ones each half centimetre, numbered centimetres.
 */
public class ActivityRuler extends Activity {

    private static final float MM_PER_INCH = 25.4f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new RulerView(this));
    }

    static class RulerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** Pixels per millimetre along the screen's height. */
        final float pixelsPerMm;

        RulerView(Context context) {
            super(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Vertical dpi is used because the ruler runs along the screen's height. Example: ydpi
            // 420 gives 420 / 25.4 ≈ 16.5 px per mm, so a centimetre is about 165 px.
            pixelsPerMm = metrics.ydpi / MM_PER_INCH;
            paint.setColor(Color.BLACK);
            // The stroke is at least 1 px, so ticks stay visible on low-density screens.
            paint.setStrokeWidth(Math.max(1f, metrics.density));
            paint.setTextSize(14 * metrics.scaledDensity);
            setBackgroundColor(Color.rgb(255, 235, 59));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cm = 10 * pixelsPerMm;
            // The last tick drawn is the last whole millimetre that still fits within the view's
            // height; tick 0 lies on the top edge.
            for (int mm = 0; mm * pixelsPerMm <= getHeight(); mm++) {
                float y = mm * pixelsPerMm;
                // Tick lengths are fractions of a centimetre: 6 mm on each centimetre, 4.5 mm on
                // each half centimetre and 3 mm otherwise. With 16.5 px/mm those are about 99, 74
                // and 50 px.
                float length = mm % 10 == 0 ? cm * 0.6f : mm % 5 == 0 ? cm * 0.45f : cm * 0.3f;
                canvas.drawLine(0, y, length, y, paint);
                if (mm % 10 == 0 && mm > 0) {
                    // Numbers start at 1 cm, sit 8 px right of the long tick, and are lowered by a
                    // third of the text size so they roughly centre on it.
                    canvas.drawText(String.valueOf(mm / 10), length + 8, y + paint.getTextSize() / 3, paint);
                }
            }
        }
    }
}
