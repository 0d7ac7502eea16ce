/*
 * Draws a percentage ring in three passes on each onDraw: a grey full circle, a blue arc starting
 * at the top and running clockwise for the share of progress, and the number with a "%" sign
 * centred inside. Setters store their value and call invalidate(), so changes show on the next
 * draw. One Paint is reused for all three passes.
 */
package com.sylalin.ssposult.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress indicator with the percentage written in its middle (0..100).
 */
public class RoundProgressBarWithProgress extends View {

    /**
     * The ring's full sweep is 360 degrees, so each step of progress is 3.6 degrees.
     */
    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private int mRoundWidth;
    private int mTextSize;

    public RoundProgressBarWithProgress(Context context) {
        this(context, null);
    }

    public RoundProgressBarWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are given in dp: at density 2 the stroke is 8 px and the text 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        mRoundWidth = (int) (4 * density);
        mTextSize = (int) (16 * density);
    }

    public void setProgress(int progress) {
        // Clamps input to 0..MAX: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setTextSize(int px) {
        mTextSize = px;
        invalidate();
    }

    public void setRoundWidth(int px) {
        mRoundWidth = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width. With an
        // 8 px stroke the inset is 4 px, which keeps the ring inside the padding.
        float half = mRoundWidth / 2f;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.parseColor("#1E88E5"));
        // -90 degrees is the top of the circle. At progress 50 the sweep is 360f * 50 / 100 = 180
        // degrees, clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);

        // The same Paint was set to STROKE for the ring, so it must switch to FILL before drawing
        // text.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
        // ascent is negative and descent positive. Subtracting half their sum from the centre puts
        // the glyphs' vertical middle on the ring's centre.
        float baseline = mOval.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", mOval.centerX(), baseline, mPaint);
    }
}
