/*
 * Stand-in for the chart library (not served by any reachable registry), written for this app's
 * two chart screens: a view that draws its data sets scaled to its size, with the description and
 * a legend of the set labels, and saves itself as a PNG image. Touch, drag, scale, pinch and the
 * animation time are kept as set; the stand-in draws without them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private T data;
    private String description = "";
    private boolean touchEnabled, dragEnabled, scaleEnabled, pinchZoom;
    private int animationMillisY;

    // the drawing area and the data range it shows, set on each draw
    private float left, top, right, bottom;
    protected float xMin, xMax, yMin, yMax;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** Removes the data; the chart then shows that it has none. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void animateY(int durationMillis) {
        animationMillisY = durationMillis;
    }

    /** Widens the data range found from the entries where the chart needs more room. */
    protected void adjustRange() {
    }

    /** Draws the data sets inside the area that toX and toY map to. */
    protected abstract void drawData(Canvas canvas, T data);

    protected float toX(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    protected float toY(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (data == null || !hasEntries()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        findRange();
        left = textSize * 3;
        top = textSize;
        right = getWidth() - textSize;
        bottom = getHeight() - textSize * 3;

        // axes, with the lowest and highest value
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.valueOf(Math.round(yMax)), left - 4, top + textSize / 2, paint);
        canvas.drawText(String.valueOf(Math.round(yMin)), left - 4, bottom, paint);

        drawData(canvas, data);

        // legend at the bottom left, description at the bottom right
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = left;
        float y = getHeight() - textSize;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, y - textSize * 0.8f, x + textSize * 0.8f, y, paint);
            x += textSize * 1.2f;
            paint.setColor(Color.DKGRAY);
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + textSize;
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, right, y, paint);
    }

    private boolean hasEntries() {
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (!set.getValues().isEmpty()) return true;
        }
        return false;
    }

    private void findRange() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        adjustRange();
        if (xMax == xMin) {
            xMin -= 1;
            xMax += 1;
        }
        if (yMax == yMin) {
            yMin -= 1;
            yMax += 1;
        }
    }

    /**
     * Renders the chart into a bitmap and writes it as title + ".png" in the folder pathOnSD of
     * external storage.
     *
     * @return whether the image was written
     */
    public boolean saveToPath(String title, String pathOnSD) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File file = new File(Environment.getExternalStorageDirectory().getPath() + pathOnSD, title + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
