package com.robinhood.spark;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.RectF;

/**
 * Stand-in for com.robinhood.spark.SparkAdapter (the Spark library is not served): the adapter
 * that feeds a line chart its points. Only the members the project uses.
 */
public abstract class SparkAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract float getY(int index);

    public float getX(int index) {
        return index;
    }

    /** Bounds as FloatSeriesAdapter gives them: left 0, top the largest y, right the last index, bottom the smallest y. */
    public RectF getDataBounds() {
        int count = getCount();
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            minY = Math.min(minY, getY(i));
            maxY = Math.max(maxY, getY(i));
        }
        if (count == 0) minY = maxY = 0;
        return new RectF(getX(0), maxY, getX(Math.max(count - 1, 0)), minY);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
