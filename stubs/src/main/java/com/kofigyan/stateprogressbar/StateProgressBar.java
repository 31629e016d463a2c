/*
 * Stand-in for kofigyan's StateProgressBar (library not served): draws a row of numbered state
 * circles with their descriptions, filling the states up to the current one (or all of them once
 * all states are completed). Only the members the app calls.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String[] stateDescriptionData = new String[0];
    private int maxStateNumber = StateNumber.FIVE.getValue();
    private int currentStateNumber = StateNumber.ONE.getValue();
    private boolean allStatesCompleted;
    private boolean animateToCurrentState;
    private Typeface descriptionTypeface;
    private Typeface numberTypeface;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StateProgressBar(Context context) {
        super(context);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStateDescriptionData(String[] data) {
        this.stateDescriptionData = data != null ? data.clone() : new String[0];
        invalidate();
    }

    public void setStateDescriptionTypeface(String pathToFont) {
        this.descriptionTypeface = loadTypeface(pathToFont);
        invalidate();
    }

    public void setStateNumberTypeface(String pathToFont) {
        this.numberTypeface = loadTypeface(pathToFont);
        invalidate();
    }

    /** A font that is not among the app's assets leaves the default typeface. */
    private Typeface loadTypeface(String pathToFont) {
        try {
            return Typeface.createFromAsset(getContext().getAssets(), pathToFont);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The flag is only stored and onDraw never reads it, so this stub draws the current state at
     * once, unlike the library, which animates the progress up to it.
     */
    public void enableAnimationToCurrentState(boolean animate) {
        this.animateToCurrentState = animate;
    }

    public void setMaxStateNumber(StateNumber maximumState) {
        this.maxStateNumber = maximumState.getValue();
        if (currentStateNumber > maxStateNumber) {
            currentStateNumber = maxStateNumber;
        }
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber currentStateNumber) {
        if (currentStateNumber.getValue() > maxStateNumber) {
            throw new IllegalArgumentException("State number (" + currentStateNumber.getValue() + ") cannot be greater than total number of states " + maxStateNumber);
        }
        this.currentStateNumber = currentStateNumber.getValue();
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentStateNumber;
    }

    public int getMaxStateNumber() {
        return maxStateNumber;
    }

    public void setAllStatesCompleted(boolean allStatesCompleted) {
        this.allStatesCompleted = allStatesCompleted;
        invalidate();
    }

    public boolean isAllStatesCompleted() {
        return allStatesCompleted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (width == 0 || maxStateNumber == 0) {
            return;
        }
        float cellWidth = width / (float) maxStateNumber;
        float radius = Math.min(cellWidth / 4f, getHeight() / 4f);
        float cy = radius + getPaddingTop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius);
        for (int i = 0; i < maxStateNumber; i++) {
            float cx = cellWidth * i + cellWidth / 2f;
            boolean done = allStatesCompleted || i + 1 <= currentStateNumber;
            circlePaint.setColor(done ? Color.rgb(0x4C, 0xAF, 0x50) : Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(numberTypeface);
            canvas.drawText(String.valueOf(i + 1), cx, cy + radius / 3f, textPaint);
            if (i < stateDescriptionData.length) {
                textPaint.setColor(done ? Color.DKGRAY : Color.GRAY);
                textPaint.setTypeface(descriptionTypeface);
                canvas.drawText(stateDescriptionData[i], cx, cy + radius * 2.2f, textPaint);
            }
        }
    }
}
