/*
 * A circular HSV color picker drawn in three parts: a hue and saturation wheel in the center, a
 * left half-ring filled with the current color, and a right half-ring whose gradient and markers
 * show brightness. The three-element hsv array is the shared state: touches write it, onDraw reads
 * it to place the selector dot, the value line and the triangle, and getColor converts it to ARGB.
 * onMeasure makes the view square. onSizeChanged must run before onDraw, because it derives every
 * radius, the cached wheel bitmap, the rotation matrix and both ring paths from the width. A
 * registered listener is notified on each press or drag.
 */
package io.takers.android.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Круглый выбор цвета.
 */
@SuppressWarnings("WeakerAccess")
public class ColorPicker extends View {
    /** Обработчик события выбора цвета. */
    public interface OnColorChangeListener {

        /**
         * Вызывается при изменении цвета.
         *
         * @param color Новый цвет, для которого создается callback
         */
        void onColorChanged(int color);
    }

    /**HSV color value. */
    private float[] hsv = { 0, 0, 1 };

    private final int strokeWidth = 2;
    private final int padding = 5;
    private final int defaultRadius = 10;
    private final int defaultMargin = 4;

    /**
     * Null until setListener is called; onTouchEvent checks for null before notifying.
     */
    private OnColorChangeListener listener;

    /**
     * Pixel sizes, all derived from the view width in onSizeChanged. outerRadius and innerRadius
     * bound the ring, and wheelRadius bounds the central wheel.
     */
    private int outerMargin;
    private int markerSize;
    private int ringWidth;
    private int innerGap;
    private int outerRadius;
    private int innerRadius;
    private int wheelRadius;

    /**
     * These objects are reused across layouts and draws. The two ring paths are rebuilt in
     * onSizeChanged, and the triangle path is rebuilt on every drawTriangle call.
     */
    private Path huePath;
    private Path valuePath;
    private Path trianglePath;
    private RectF outerRect;
    private RectF innerRect;
    private RectF selectorRect;

    private Paint wheelPaint;
    private Paint huePaint;
    private Paint valuePaint;
    private Paint trianglePaint;
    private Paint valueLinePaint;
    private Paint selectorStrokePaint;

    /**
     * Built once per size change, so onDraw only copies it instead of rendering the composed
     * gradient again.
     */
    private Bitmap wheelBitmap;
    private Matrix rotationMatrix;

    public ColorPicker(Context context) {
        super(context);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private void initPaints() {
        // In edit mode no paints, paths or rects are created; onDraw also returns early in edit
        // mode, so they are not read there.
        if (isInEditMode())
            return;

        selectorStrokePaint = new Paint();
        selectorStrokePaint.setStyle(Paint.Style.STROKE);
        selectorStrokePaint.setStrokeWidth(strokeWidth);
        selectorStrokePaint.setARGB(128, 0, 0, 0);

        valueLinePaint = new Paint();
        valueLinePaint.setStyle(Paint.Style.STROKE);
        valueLinePaint.setStrokeWidth(strokeWidth);

        trianglePaint = new Paint();

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setDither(true);

        huePaint = new Paint();
        huePaint.setAntiAlias(true);

        huePath = new Path();
        valuePath = new Path();
        trianglePath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();
    }

    private void drawTriangle(Canvas canvas) {
        int x0 = getWidth() / 2;
        int y0 = getHeight() / 2;

        // This is the inverse of the value mapping in onTouchEvent. Value 0 gives -π/2 (top of the
        // ring), 0.5 gives 0 (three o'clock) and 1 gives π/2 (bottom).
        double angle = (hsv[2] - 0.5f) * Math.PI;
        // half of the marker's angular width, in radians
        double angle1 = angle + 0.032724923474893676;
        double angle2 = angle - 0.032724923474893676;

        double xx = outerRadius * Math.cos(angle);
        double yy = outerRadius * Math.sin(angle);

        // The tip sits on the outer edge of the ring and the two base corners sit markerSize
        // further out, so the triangle points inward at the current value.
        double xx1 = (outerRadius + markerSize) * Math.cos(angle1);
        double yy1 = (outerRadius + markerSize) * Math.sin(angle1);

        double xx2 = (outerRadius + markerSize) * Math.cos(angle2);
        double yy2 = (outerRadius + markerSize) * Math.sin(angle2);

        trianglePath.reset();
        trianglePath.moveTo((float) xx + x0, (float) yy + y0);
        trianglePath.lineTo((float) xx1 + x0, (float) yy1 + y0);
        trianglePath.lineTo((float) xx2 + x0, (float) yy2 + y0);
        trianglePath.lineTo((float) xx + x0, (float) yy + y0);

        // FILL is set on every call because the outline below leaves this same paint in STROKE
        // mode.
        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);

        // The black outline is drawn after the fill so it stays visible on top of it.
        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.BLACK);
        canvas.drawPath(trianglePath, trianglePaint);
    }

    /**
     * Создает ресурс  для отрисовки колеса выбора цвета(центральное кольцо).
     *
     * @param width  Ширина
     * @param height Высота
     * @return Bitmap color picker
     */
    private Bitmap createWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int[] colors = new int[13];
        float[] hsvColor = { 0, 1, 1 };

        // Entries step 30 degrees of hue starting at 180, so index 0 is hue 180 and index 6 is hue
        // 0. SweepGradient starts at three o'clock and runs clockwise, so the hue at screen angle
        // θ is (θ + 180) mod 360, the same formula onTouchEvent uses.
        for (int i = 0; i < colors.length; i++) {
            hsvColor[0] = (i * 30 + 180) % 360;
            colors[i] = Color.HSVToColor(hsvColor);
        }
        // The thirteenth stop repeats the first so the colors join without a seam where the sweep
        // wraps around.
        colors[12] = colors[0];

        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        // White at the center fading to transparent at wheelRadius gives saturation 0 in the
        // middle and 1 at the rim, matching distance / wheelRadius on touch.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, wheelRadius, wheelPaint);

        return bitmap;
    }

    /**
     * Обработчик сенсорного ввода для приложения выбора цвета.
     * Изменяет цвет на основе результата касания.
     *
     * @param event MotionEvent
     * @return the event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Only presses and drags pick a color; every other action falls back to the default View
        // handling. Returning true for ACTION_DOWN keeps the following MOVE events coming to this
        // view.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Coordinates are taken relative to the center. Because y grows downward, atan2 angles run
        // clockwise from three o'clock.
        int x = touchX - getWidth() / 2;
        int y = touchY - getHeight() / 2;
        double distance = Math.sqrt(x * x + y * y);

        if (distance <= wheelRadius) {
            // atan2 gives -180 to 180 degrees, which are shifted here to 0..360. Example: a touch
            // straight right of center has angle 0, giving hue 180; straight left gives 360, the
            // same hue as 0.
            hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180);
            hsv[1] = Math.max(0, Math.min(1, (float) (distance / wheelRadius)));
            invalidate();
        } else if (touchX >= getWidth() / 2 && distance >= innerRadius) {
            // With x ≥ 0, atan2 lies in -π/2..π/2, so 0.5 + angle/π runs from 0 at the top to 1 at
            // the bottom. A touch level with the center gives 0.5.
            hsv[2] = (float) Math.max(0, Math.min(1, 0.5f + (Math.atan2(y, x) / Math.PI)));
            invalidate();
        }
        // Called on every press or drag, even in the gap or the left half where hsv did not
        // change, when a listener is set.
        if (listener != null)
            listener.onColorChanged(getColor());
        return true;
    }

    /**
     * Вычисляем размеры и позиции всех элементов.
     *
     * @param w Ширина фрейма
     * @param h Высота фрейма
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            int x0 = w / 2;
            int y0 = h / 2;
            // Every size is a percentage of the width alone, which matches the square size set in
            // onMeasure.
            innerGap = w * 5 / 100;
            outerMargin = w * 2 / 100;
            markerSize = w * 4 / 100;
            ringWidth = w * 10 / 100;
            // Room is left outside the ring for the margin and the triangle marker. Example w =
            // 400: 200 - 8 - 16 = 176, then innerRadius 136 and wheelRadius 116, so the wheel
            // bitmap is 232 x 232.
            outerRadius = w / 2 - outerMargin - markerSize;
            innerRadius = outerRadius - ringWidth;
            wheelRadius = innerRadius - innerGap;

            outerRect.set(x0 - outerRadius, y0 - outerRadius, x0 + outerRadius, y0 + outerRadius);
            innerRect.set(x0 - innerRadius, y0 - innerRadius, x0 + innerRadius, y0 + innerRadius);

            wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);

            rotationMatrix = new Matrix();
            // Positive angles turn clockwise on screen, so 270 moves the value gradient's start
            // from three o'clock to twelve, pivoting on the view center.
            rotationMatrix.preRotate(270, w / 2, h / 2);

            // Angles run clockwise from three o'clock, so 270 is the top. This outlines the left
            // half of the ring, filled with the current color. The paths are rebuilt for the new size.
            huePath.reset();
            huePath.arcTo(outerRect, 270, -180);
            huePath.arcTo(innerRect, 90, 180);

            // Right half of the ring: an outer arc from the top down the right side to the bottom,
            // then an inner arc back up, closing the band used for value.
            valuePath.reset();
            valuePath.arcTo(outerRect, 270, 180);
            valuePath.arcTo(innerRect, 90, -180);
        } catch (Exception e) {
            //ignore
        }

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode())
            return;

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // The bitmap is 2 * wheelRadius on each side, so offsetting it by wheelRadius centers it
        // on the view.
        canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);
        huePaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(huePath, huePaint);

        // With null positions the three stops are spread evenly over a full turn. After the
        // 270-degree rotation, black sits at the top and the current hue and saturation at full
        // value sit at the bottom. The right half drawn here therefore runs from value 0 to 1,
        // matching the touch mapping. The white stop is reached only along the left half, which
        // this path does not cover.
        int[] valueShaderColors = { 0xFF000000, Color.HSVToColor(new float[] { hsv[0], hsv[1], 1 }), 0xFFFFFFFF };
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, valueShaderColors, null);
        sweepGradient.setLocalMatrix(rotationMatrix);
        valuePaint.setShader(sweepGradient);
        canvas.drawPath(valuePath, valuePaint);

        float angleInRad = (float) Math.toRadians(hsv[0]);

        // Negating cos and sin undoes the 180 added in onTouchEvent, so the dot lands where the
        // touch was. Example: hue 180 at saturation 1 gives +wheelRadius, the right rim.
        double selXF = -Math.cos(angleInRad) * hsv[1] * wheelRadius;
        double selYF = -Math.sin(angleInRad) * hsv[1] * wheelRadius;

        // The dot is 7.5% of wheelRadius across (about 8.7 px for wheelRadius 116). It is shifted
        // back by half its size so its center falls on the selected point.
        float selectorSize = wheelRadius * 0.075f;
        float selectorStartOffset = selectorSize / 2;

        float selectorLeft = (int) ((int) selXF + centerX - selectorStartOffset);
        float selectorTop = (int) ((int) selYF + centerY - selectorStartOffset);
        selectorRect.set(selectorLeft, selectorTop, selectorLeft + selectorSize, selectorSize + selectorTop);
        canvas.drawOval(selectorRect, selectorStrokePaint);

        // A gray of brightness 1 - value, so the line is white on the dark top of the ring and
        // black on the bright bottom.
        valueLinePaint.setColor(Color.HSVToColor(new float[] { 0, 0, 1 - hsv[2] }));

        // Same angle as the triangle marker; the line is drawn across the ring from innerRadius to
        // outerRadius.
        double valueLineAngle = (hsv[2] - 0.5f) * Math.PI;
        float cosValueLineAngle = (float) Math.cos(valueLineAngle);
        float sinValueAngle = (float) Math.sin(valueLineAngle);
        float valueLineInnerX = centerX + innerRadius * cosValueLineAngle;
        float valueLineInnerY = centerY + innerRadius * sinValueAngle;
        float valueLineOuterX = centerX + outerRadius * cosValueLineAngle;
        float valueLineOuterY = centerY + outerRadius * sinValueAngle;

        canvas.drawLine(valueLineInnerX, valueLineInnerY, valueLineOuterX, valueLineOuterY, valueLinePaint);

        // markerSize is w * 4 / 100 in integer math, so it is 0 for widths below 25, and then no
        // triangle is drawn.
        if (markerSize > 0) {
            drawTriangle(canvas);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only hsv and the parent state are saved, under the keys that onRestoreInstanceState
        // reads back.
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A Bundle comes from onSaveInstanceState above; any other state object is passed to the
        // parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the two offered sizes for both sides, which makes the view square.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    /**
     * @return выбранный цвет.
     */
    public int getColor() {
        // Converted from hsv on every call, so it reflects the latest touch or setColor.
        return Color.HSVToColor(hsv);
    }

    /**
     * Устанавливает цвет.
     *
     * @param color Цвет.
     */
    public void setColor(int color) {
        // Writes into the shared hsv array in place, and getColor and the next onDraw read that
        // array.
        Color.colorToHSV(color, hsv);
    }

}
