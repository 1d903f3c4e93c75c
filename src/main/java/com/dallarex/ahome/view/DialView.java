/*
 * Draws a round gauge with these parts: a gradient arc of 270 degrees that opens at the bottom,
 * tick marks, eight ring labels, a caption with the value text, and a pointer bitmap that rotates.
 * The constructor reads the colours, onMeasure fixes a square side, and onSizeChanged derives all
 * geometry from that side. onDraw paints from that state. setValue animates currentAngle and
 * redraws on each frame. Detaching from the window releases the bitmap, gradient and rects, and
 * attaching rebuilds them when the bitmap is null.
 */
package com.dallarex.ahome.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.dallarex.ahome.R;

public class DialView extends View {
    private Paint arcPaint;
    private Paint tickTextPaint;
    private Paint pointerPaint;
    private RectF arcRect = new RectF();
    private RectF pointerRect = new RectF();
    private SweepGradient sweepGradient;
    private float centerX, ringOffset, labelRadius, padding = 30f, longTickLength = 50f, shortTickLength = 30f;
    private String valueText = "0.0W";
    /**
     * Start, middle and end colours of the sweep; each colour attribute that is set overwrites one
     * slot.
     */
    private int[] gradientColors = {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    private Bitmap pointerBitmap;
    private String[] scaleLabels;
    private String progressLabel;
    /**
     * Pointer position in degrees along the arc, measured from the arc's start; setValue keeps it
     * between 0 and 270 for values from zero up.
     */
    private float currentAngle;
    private float textSize;
    private ValueAnimator valueAnimator;
    /**
     * Side of the square view, taken from onMeasure; all geometry uses it instead of the w and h
     * passed to onSizeChanged.
     */
    private int size;

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getIndexCount covers only attributes that are present, so any colour not set keeps its
        // initial value in gradientColors.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomProgressView, defStyleAttr, 0);
        int index = typedArray.getIndexCount();
        for (int i = 0; i < index; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.CustomProgressView_colorStart:
                    gradientColors[0] = typedArray.getColor(attr, Color.GREEN);
                    break;
                case R.styleable.CustomProgressView_colorMiddle:
                    gradientColors[1] = typedArray.getColor(attr, Color.YELLOW);
                    break;
                case R.styleable.CustomProgressView_colorEnd:
                    gradientColors[2] = typedArray.getColor(attr, Color.RED);
                    break;
            }
        }
        typedArray.recycle();
        initPaints();
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setDither(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#046be9"));
        tickTextPaint = new Paint();
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        tickTextPaint.setColor(Color.parseColor("#FF313131"));
        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pointer);
        // onDraw indexes labels 0 to 7, so this array needs at least eight entries.
        scaleLabels = getContext().getResources().getStringArray(R.array.clock);
        progressLabel = getContext().getString(R.string.label_progress_power);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so the view is always square; a non-exact width of 720 gives
        // a side of 400.
        if (measureMode == MeasureSpec.EXACTLY) {
            size = width;
        } else {
            size = (int) (width / 1.8);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a side of 600: padding 30 (arc inset and stroke width), long tick 20, short tick 10,
        // label text 23.
        padding = (float) (size / 20.0);
        longTickLength = (float) (size / 30.0);
        shortTickLength = longTickLength / 2;
        arcRect.left = arcRect.top = padding;
        arcRect.right = size - arcRect.left;
        arcRect.bottom = size - arcRect.top;
        // For 600, with size/30 in integer division: left 280, top about 128.6, right 320, bottom
        // 320, so the pointer reaches about 171 above the centre and 20 below it.
        pointerRect.set(size / 2 - size / 30, (float) (size / 2 - (size / 3.5)), size / 2 + size / 30, size / 2 + size / 30);
        centerX = size / 2;
        ringOffset = size / 10;
        // centerX equals size/2, so the first term is zero and the radius is size/2 - ringOffset,
        // which is 240 for 600.
        labelRadius = (float) Math.sqrt(Math.pow((size / 2 - centerX), 2) + Math.pow((size / 2 - ringOffset), 2));
        // A sweep gradient starts at 3 o'clock; turning it 90 degrees puts its seam at the bottom,
        // inside the arc's gap, so the colours run clockwise from the arc's left end to its right
        // end.
        sweepGradient = new SweepGradient(size / 2, size / 2, gradientColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(90, size / 2, size / 2);
        sweepGradient.setLocalMatrix(matrix);
        arcPaint.setShader(sweepGradient);
        arcPaint.setStrokeWidth(padding);
        textSize = (float) (size / 26.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at bottom left (135 degrees) and sweeps clockwise to bottom right, leaving a 90
        // degree gap at the bottom.
        canvas.drawArc(arcRect, 135, 270, false, arcPaint);
        tickTextPaint.setFakeBoldText(false);
        // 40 ticks of 9 degrees each; ticks 16..24 fall in the open bottom gap of the arc
        for (int i = 0; i < 40; i++) {
            if (i > 15 && i < 25) {
                canvas.rotate(9, size / 2, size / 2);
                continue;
            }
            float len = shortTickLength;
            if (i % 5 == 0) {
                tickTextPaint.setStrokeWidth(4);
                len = longTickLength;
            } else {
                tickTextPaint.setStrokeWidth(3);
            }
            // Ticks start at padding*1.5, which is the inner edge of the arc stroke centred at
            // padding with width padding, so they hang inward from the ring.
            canvas.drawLine(size / 2, (float) (padding * 1.5), size / 2, (float) (len + padding * 1.5), tickTextPaint);
            // The 40 turns of 9 degrees add up to 360, so the canvas returns to upright for the
            // labels, which are drawn without save or restore.
            canvas.rotate(9, size / 2, size / 2);
        }
        tickTextPaint.setTextSize(textSize);
        // Labels sit at 45 degree steps clockwise from the top at labelRadius around the centre,
        // because ringOffset + labelRadius equals size/2. Offsets scaled by each label's width
        // pull the centred text inward toward the dial.
        for (int i = 0; i < 8; i++) {
            float x = (float) (centerX + labelRadius * Math.sin(Math.PI / 4 * i));
            float y = (float) (ringOffset + labelRadius - labelRadius * Math.cos(Math.PI / 4 * i));
            if (i == 0 || i == 1 || i == 7) {
                if (i == 1) x -= tickTextPaint.measureText(scaleLabels[i]) / 3;
                else if (i == 7) x += tickTextPaint.measureText(scaleLabels[i]) / 3;
                y = (float) (y + tickTextPaint.measureText(scaleLabels[i]) * 0.6);
            } else if (i == 2 || i == 6) {
                if (i == 2) x = (float) (x - tickTextPaint.measureText(scaleLabels[i]) * 0.8);
                else x = (float) (x + tickTextPaint.measureText(scaleLabels[i]) * 0.8);
                y += tickTextPaint.measureText(scaleLabels[i]) / 6;
            } else {
                if (i == 3) x -= tickTextPaint.measureText(scaleLabels[i]) / 3;
                else if (i == 5) x += tickTextPaint.measureText(scaleLabels[i]);

                y -= tickTextPaint.measureText(scaleLabels[i]) / 4;
            }
            canvas.drawText(scaleLabels[i], x, y, tickTextPaint);
        }
        tickTextPaint.setTextSize(size / 18);
        tickTextPaint.setFakeBoldText(true);
        // Baselines fall at four fifths and seven eighths of the side, which lies in the open gap
        // under the arc.
        canvas.drawText(progressLabel, size / 2, size - size / 5, tickTextPaint);
        canvas.drawText(valueText, size / 2, size - size / 8, tickTextPaint);
        // The bitmap points up, so rotating by currentAngle - 135 puts angle 0 at the arc's start
        // and 270 at its end; 135 points straight up.
        canvas.rotate(currentAngle - 135, size / 2, size / 2);
        canvas.drawBitmap(pointerBitmap, null, pointerRect, pointerPaint);
    }

    public void setValue(float value) {
        // Float concatenation gives text such as "1200.0W". The text changes now, but it is drawn
        // on the next invalidate from the animation.
        valueText = value + "W";
        // a new value takes over from the one still turning the pointer
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // 2400 W and above map to the full 270 degree sweep
        valueAnimator = ValueAnimator.ofFloat(currentAngle, value >= 2400 ? 270f : (float) (value * 0.1125));
        valueAnimator.setDuration(800);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after onDetachedFromWindow released the drawing state: it is built again
        // here, as a view of unchanged size gets no onSizeChanged.
        if (pointerBitmap == null) {
            pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pointer);
            arcRect = new RectF();
            pointerRect = new RectF();
            // onSizeChanged reads the size field from the last onMeasure rather than these
            // arguments. It also rebuilds the gradient, the rects' contents and the paint's
            // shader.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Everything released here is rebuilt in onAttachedToWindow, which checks whether
        // pointerBitmap is null.
        sweepGradient = null;
        pointerBitmap.recycle();
        pointerBitmap = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        pointerRect = null;
        arcRect = null;
    }
}
