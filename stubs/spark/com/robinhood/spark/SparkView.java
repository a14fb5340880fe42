package com.robinhood.spark;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.robinhood.spark.SparkView (the Spark chart library is not served): a small
 * working replacement with only the members this project calls. It draws one line through the
 * adapter's values, scaled so the adapter's data bounds fill the view.
 */
public class SparkView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private SparkAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's attributes go only to View: the line is fixed at 4 dp and stays Paint's
        // default black until setLineColor, whereas SparkView reads its line color, width and
        // other spark_ attributes from the layout.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(SparkAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() < 2) return;
        RectF bounds = new RectF(adapter.getDataBounds());
        // A flat line (no height) is widened by one each way, so it is drawn across the middle.
        bounds.inset(bounds.width() == 0 ? -1 : 0, bounds.height() == 0 ? -1 : 0);
        float half = linePaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * half;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * half;
        path.reset();
        for (int i = 0; i < adapter.getCount(); i++) {
            float x = getPaddingLeft() + half + (i - bounds.left) * width / bounds.width();
            float y = getPaddingTop() + half + (bounds.bottom - adapter.getY(i)) * height / bounds.height();
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
    }
}
