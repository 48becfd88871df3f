/*
 * Custom view that paints a background ring and a progress arc over it; setTotal and setProcess
 * store their value and invalidate, and onDraw works out the arc's sweep from both on every draw.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.common.app.core.util.DisplayUtil;
import com.sckj.woailure.R;

/**
 * Circular progress bar: a progress arc of process/total drawn over a grey ring, clockwise from
 * the top.
 */
public class CircularProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovalRect = new RectF();

    /**
     * Defaults to 100, so process reads as a percentage until setTotal is called.
     */
    private int total = 100;
    private int process;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = DisplayUtil.dpToPx(context, 4f);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.color_F0F0F0));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.color_ff6800));
    }

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    public void setProcess(int process) {
        this.process = process;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the stroke's outer edge meets the view bounds instead
        // of being clipped.
        float inset = progressPaint.getStrokeWidth() / 2;
        ovalRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ovalRect, backgroundPaint);
        // A zero or negative total draws only the ring, which also avoids dividing by zero.
        if (total > 0) {
            // Process is capped at total and scaled to 360 degrees, starting at -90 (12 o'clock);
            // e.g. 25 of 100 sweeps 90 degrees, and 150 of 100 draws a full circle.
            canvas.drawArc(ovalRect, -90, 360f * Math.min(process, total) / total, false, progressPaint);
        }
    }
}
