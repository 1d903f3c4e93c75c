/*
 * Draws a gauge: a value string at the centre, a label below it, and an arc track 300 degrees
 * long. The filled part of that track is painted with a sweep gradient over three colours. The
 * constructor reads the label and colours from styled attributes, then initPaints derives the arc
 * paints from the text paint. onMeasure fixes the height at 5/8 of the width. onSizeChanged turns
 * those sizes into arc bounds, stroke width and gradient, which onDraw then uses. Detaching drops
 * the paints and bounds, and reattaching rebuilds them.
 */
package com.dallarex.ahome.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.dallarex.ahome.R;
import com.dallarex.ahome.util.ColorUtils;

@SuppressWarnings("unused")
public class ProgressBarView extends View {

    private int width;
    private int height;
    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF arcBounds;
    private SweepGradient shader;
    /**
     * Per-instance array, so attribute overrides never reach other views; it feeds both the sweep
     * gradient and the colour interpolation.
     */
    private int[] colors = {Color.GREEN, Color.YELLOW, Color.RED};
    private String label;                                //标签
    private String value;                                //值
    /**
     * Filled sweep in degrees; the arcs are drawn only while it lies in (0, 300].
     */
    private float progress = 0.1f;                       //进度
    private ValueAnimator animator;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcBounds = new RectF();
        label = "";
        value = "0";
        textPaint = new Paint();

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomProgressView, defStyleAttr, 0);
        // Only attributes actually set in XML or style are visited, so unset colours keep their
        // defaults.
        int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.CustomProgressView_arcLabel:
                    label = array.getString(attr);
                    break;
                case R.styleable.CustomProgressView_colorStart:
                    colors[0] = array.getColor(attr, Color.GREEN);
                    break;
                case R.styleable.CustomProgressView_colorMiddle:
                    colors[1] = array.getColor(attr, Color.YELLOW);
                    break;
                case R.styleable.CustomProgressView_colorEnd:
                    colors[2] = array.getColor(attr, Color.RED);
                    break;
            }
        }
        // The TypedArray must be recycled once read.
        array.recycle();
        initPaints();
    }

    private void initPaints() {
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#49B6C2"));
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Both arc paints copy the stroke style and round caps set above, and are copied before
        // onDraw changes the text paint's size and colour.
        backgroundPaint = new Paint(textPaint);
        backgroundPaint.setColor(Color.WHITE);

        progressPaint = new Paint(textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制数字
        textPaint.setTextSize((float)(width / 10.0));
        // The value's baseline sits on the vertical centre.
        canvas.drawText(value, (float) (width / 2.0), (float) (height / 2.0), textPaint);
        //绘制标签
        textPaint.setTextSize((float)(width / 24.0));
        // getFontHeight measures with the smaller label size set just above, so the label's
        // baseline drops by one label line.
        canvas.drawText(label, (float) (width / 2.0), (float) (height / 2.0)+getFontHeight(), textPaint);
        //绘制背景及进度
        if (progress > 0 && progress <= 300) {
            // Example: progress 150 gives fraction 0.5, and the background arc runs from 270
            // degrees for 150 more. The text colour picked here applies on the next onDraw, since
            // both strings are already drawn.
            textPaint.setColor(ColorUtils.interpolateColor(progress / 300, colors));
            canvas.drawArc(arcBounds, 120 + progress, 300 - progress, false, backgroundPaint);
            canvas.drawArc(arcBounds, 120, progress, false, progressPaint);
        }
    }

    private int getFontHeight() {
        Paint.FontMetrics fmPaint = textPaint.getFontMetrics();
        // Rounds up the line height and adds 2 px; top -20.3 and descent 5.1 give 25.4, then 26,
        // then 28.
        return (int)Math.ceil(fmPaint.descent - fmPaint.top)+2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width spec is used: EXACTLY 800 gives 800x500, while any other mode with size
        // 800 gives 400x250.
        if(widthMode == MeasureSpec.EXACTLY){
            this.width = widthSize;
            this.height = (int) (this.width*5 / 8.0);
        }else{
            this.width = (int) (widthSize/2.0);
            this.height = (int) (this.width * 5 / 8.0);
        }
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads the measured fields, not w and h. For 800x500 the bounds are 190, 40, 610, 460, a
        // 420 square centred at (400, 250).
        arcBounds.left = (float) (width*0.1875+width / 20.0);
        arcBounds.top = (float) (width / 20.0);
        arcBounds.right = width - arcBounds.left;
        arcBounds.bottom = height - arcBounds.top;
        // Integer halving, then 15 percent: 800x500 gives 250 * 0.15 = 37.5 px.
        float progressWidth = (Math.min(width, height) / 2) * 0.15f;

        shader = new SweepGradient(width / 2, height / 2, colors, null);
        Matrix matrix = new Matrix();
        // The gradient normally starts at the 3 o'clock position. Rotating it 90 degrees moves the
        // start to 6 o'clock, into the track's gap, so the colours run clockwise from the arc's
        // 120 degree start.
        matrix.setRotate(90, width / 2, height / 2);
        shader.setLocalMatrix(matrix);
        progressPaint.setShader(shader);
        progressPaint.setStrokeWidth(progressWidth);
        backgroundPaint.setStrokeWidth(progressWidth);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after onDetachedFromWindow released the paints and bounds: they are built
        // again here, as a view of unchanged size gets no onSizeChanged.
        if (textPaint == null) {
            arcBounds = new RectF();
            textPaint = new Paint();
            initPaints();
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onAttachedToWindow tests textPaint for null to know these were released.
        arcBounds = null;
        backgroundPaint = null;
        textPaint = null;
        progressPaint = null;
        shader = null;
        if (animator != null) {
            animator.cancel();
        }
    }
}
