// Stand-in for MPAndroidChart's RadarChart: a View that draws one grey spoke per entry, each data
// set as a polygon (value scaled between the y axis minimum and maximum, filled in the set's colour
// with some alpha, plus its outline) and, at each spoke's end, the x axis formatter's label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

/**
 * A plain View here. The library's RadarChart extends Chart, a ViewGroup, through
 * PieRadarChartBase, and handles touch.
 */
public class RadarChart extends View {
    private static final int FILL_ALPHA = 85;

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private RadarData data;

    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This is the only constructor here, so the chart can come from a layout but not from a
     * context alone, unlike the library.
     */
    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        webPaint.setColor(Color.LTGRAY);
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public RadarData getData() {
        return data;
    }

    // The stand-in draws no description and never rotates.
    public void setDescription(String description) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, whereas the library's chart draws its no-data
        // text.
        if (data == null || data.getDataSets() == null) {
            return;
        }
        int spokes = 0;
        float largest = 0f;
        for (IRadarDataSet set : data.getDataSets()) {
            spokes = Math.max(spokes, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                largest = Math.max(largest, set.getEntryForIndex(i).getValue());
            }
        }
        if (spokes == 0) {
            return;
        }
        float min = Float.isNaN(yAxis.getAxisMinimum()) ? 0f : yAxis.getAxisMinimum();
        float max = Float.isNaN(yAxis.getAxisMaximum()) ? largest : yAxis.getAxisMaximum();

        float textPx = xAxis.getTextSize() * getResources().getDisplayMetrics().density;
        labelPaint.setTextSize(textPx);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 3 * textPx;
        if (radius <= 0) {
            return;
        }

        // The axes: one spoke per entry, starting at the top and going clockwise, and the outer ring.
        Path ring = new Path();
        for (int i = 0; i < spokes; i++) {
            float x = cx + radius * cos(i, spokes);
            float y = cy + radius * sin(i, spokes);
            canvas.drawLine(cx, cy, x, y, webPaint);
            if (i == 0) ring.moveTo(x, y); else ring.lineTo(x, y);
        }
        ring.close();
        canvas.drawPath(ring, webPaint);

        for (IRadarDataSet set : data.getDataSets()) {
            Path shape = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float f = max > min ? (set.getEntryForIndex(i).getValue() - min) / (max - min) : 0f;
                f = Math.max(0f, Math.min(1f, f));
                float x = cx + radius * f * cos(i, spokes);
                float y = cy + radius * f * sin(i, spokes);
                if (i == 0) shape.moveTo(x, y); else shape.lineTo(x, y);
            }
            shape.close();
            if (set.isDrawFilledEnabled()) {
                fillPaint.setColor(set.getColor());
                fillPaint.setAlpha(FILL_ALPHA);
                canvas.drawPath(shape, fillPaint);
            }
            linePaint.setColor(set.getColor());
            canvas.drawPath(shape, linePaint);
        }

        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        float labelRadius = radius + 1.5f * textPx;
        for (int i = 0; i < spokes; i++) {
            String label = formatter != null ? formatter.getFormattedValue(i, xAxis) : String.valueOf(i);
            float x = cx + labelRadius * cos(i, spokes);
            float y = cy + labelRadius * sin(i, spokes) - (labelPaint.descent() + labelPaint.ascent()) / 2f;
            canvas.drawText(label, x, y, labelPaint);
        }
    }

    private static float cos(int i, int spokes) {
        return (float) Math.cos(angle(i, spokes));
    }

    private static float sin(int i, int spokes) {
        return (float) Math.sin(angle(i, spokes));
    }

    private static double angle(int i, int spokes) {
        return -Math.PI / 2 + 2 * Math.PI * i / spokes;
    }
}
