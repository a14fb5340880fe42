package com.robinhood.spark;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.RectF;

/**
 * Stand-in for com.robinhood.spark.SparkAdapter (the Spark chart library is not served): a small
 * working replacement with only the members this project calls. An adapter hands a SparkView its
 * y values by index; the x value of a point is its index.
 */
public abstract class SparkAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract float getY(int index);

    /**
     * The bounds of the data as Spark gives them: left = min x, top = min y, right = max x,
     * bottom = max y. By default they are taken from the data.
     */
    public RectF getDataBounds() {
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < getCount(); i++) {
            minY = Math.min(minY, getY(i));
            maxY = Math.max(maxY, getY(i));
        }
        // With no getX here, x always runs from 0 to count - 1; Spark's adapter has a getX that
        // can be overridden, and its bounds use it.
        return new RectF(0f, minY, Math.max(0, getCount() - 1), maxY);
    }

    /**
     * Tells the views showing this adapter that its values changed, so they draw again.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
