package com.briritia.b24.adapters;

import android.graphics.RectF;

import com.robinhood.spark.SparkAdapter;

/**
 * An adapter for connecting float values from a float array
 * to a view for plotting using {@link com.robinhood.spark.SparkView}.
 */
public class FloatSeriesAdapter extends SparkAdapter {
    private float[] values;
    private float yMax;
    private float yMin;

    /**
     * Creates a new instance of FloatSeriesAdapter.
     * @param values The float values to attempt to plot.
     * @param yMax The max y limit of the data.
     * @param yMin The min y limit of the data.
     */
    public FloatSeriesAdapter(float[] values, float yMax, float yMin) {
        this.values = values;
        this.yMax = yMax;
        this.yMin = yMin;
    }

    @Override
    public Object getItem(int index) {
        return values[index];
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public float getY(int index) {
        return values[index];
    }

    @Override
    public RectF getDataBounds() {
        // Bounds of exactly 1 and -1 select Spark's default bounds taken from the data. Any other
        // pair fixes the y range.
        if (yMax == 1f && yMin == -1f) {
            return super.getDataBounds();
        } else {
            // Arguments are left, top, right, bottom. For example, 10 values with yMax 5 and yMin
            // 0 give RectF(0, 5, 9, 0).
            return new RectF(0f, yMax, values.length - 1, yMin);
        }
    }
}
