/*
 * Draws the ruler's content view onto a canvas that records, instead of drawing, the y position
 * and horizontal length of each line and the text of each label. It then checks the ticks against
 * the screen's vertical density: one tick per millimetre, longer ticks at 5 and 10, and numbers
 * from 1.
 */
package com.zalbetia.smartruler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityRulerTest {

    @Test
    public void ticksStandAMillimetreApartOnThisScreenAndCentimetresAreNumbered() {
        ActivityRuler ruler = Robolectric.buildActivity(ActivityRuler.class).setup().get();
        View view = ruler.findViewById(android.R.id.content);
        final List<float[]> ticks = new ArrayList<>();
        final List<String> numbers = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                // Keeps the tick's y position and its length, taken as the horizontal run x1 - x0.
                ticks.add(new float[]{y0, x1 - x0});
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                numbers.add(text);
            }
        });
        // Pixels per millimetre: ydpi dots per inch divided by 25.4 millimetres per inch.
        float mm = ruler.getResources().getDisplayMetrics().ydpi / 25.4f;
        // Ticks from y = 0 up to the view height, one per millimetre plus the one at zero; for
        // example a height of 470 px at 6.3 px/mm gives 74 + 1 = 75.
        assertEquals((int) (view.getHeight() / mm) + 1, ticks.size());
        assertEquals(10 * mm, ticks.get(10)[0], 0.01);
        // The centimetre tick is longer than the half-centimetre tick, which is longer than a
        // plain millimetre tick.
        assertTrue(ticks.get(10)[1] > ticks.get(5)[1] && ticks.get(5)[1] > ticks.get(4)[1]);
        // The first label is "1", so the zero mark carries no number.
        assertEquals("1", numbers.get(0));
        assertEquals("2", numbers.get(1));
    }
}
