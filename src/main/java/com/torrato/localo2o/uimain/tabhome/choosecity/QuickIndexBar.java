/*
 * Vertical index bar with 27 equal cells. onDraw centres each word in its cell. onTouchEvent turns
 * the touch height into a cell index and reports each new index to the listener once. mTouchIndex
 * remembers the last reported cell and is reset when the gesture ends, so sliding within one cell
 * does not repeat the call.
 */
package com.torrato.localo2o.uimain.tabhome.choosecity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 快速索引条: "TOP" and the letters A-Z from top to bottom. Touching or sliding over a word calls
 * the listener once for each word reached.
 */
public class QuickIndexBar extends View {
    /**
     * 27 words, so each cell is the view height divided by 27.
     */
    private static final String[] WORDS = {"TOP", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no cell is reported yet, so the first touch always calls the listener.
     */
    private int mTouchIndex = -1;
    private OnTouchIndexListener mListener;

    public interface OnTouchIndexListener {
        void onTouchIndex(String word);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnTouchIndexListener(OnTouchIndexListener listener) {
        mListener = listener;
    }

    private float cellHeight() {
        // A 540 px bar gives 20 px cells.
        return (float) getHeight() / WORDS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < WORDS.length; i++) {
            // The baseline is the cell centre minus half of ascent plus descent (ascent is
            // negative), which centres the text vertically in the cell.
            canvas.drawText(WORDS[i], getWidth() / 2f, cellHeight() * (i + 0.5f) - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Truncates toward zero: y 45 with 20 px cells gives 2, "B"; y from -20 to 0 also
                // gives 0, "TOP".
                int index = (int) (event.getY() / cellHeight());
                // The same cell is not reported twice in a row; indexes outside the bar are
                // ignored.
                if (index != mTouchIndex && index >= 0 && index < WORDS.length) {
                    mTouchIndex = index;
                    if (mListener != null) {
                        mListener.onTouchIndex(WORDS[index]);
                    }
                }
                break;
            default:
                // Up and cancel end the gesture, so touching the same word again reports it again.
                mTouchIndex = -1;
                break;
        }
        // Consumes every event, so the view keeps receiving the move events after the down.
        return true;
    }
}
