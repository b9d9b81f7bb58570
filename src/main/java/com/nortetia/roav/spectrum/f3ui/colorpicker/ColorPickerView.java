/*
 * Draws a horizontal hue gradient and turns touches on it into colors: onSizeChanged lays out
 * boundsRect and hueRect, onDraw fills the bar and the thumb bitmap, and onTouchEvent maps the
 * finger's x to a hue and reports begin, changing and end to one listener. Only hue varies;
 * saturation and brightness stay at 1, so every reported color is fully saturated and bright.
 * setColor moves the thumb without notifying unless asked, and hideThumb hides it.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.nortetia.roav.charger.spectrum.R;

/**
 * <p>A horizontal hue bar for selecting a color. Dragging along the bar picks the hue and a
 * thumb marks the currently selected position.</p>
 *
 * <p>You can use an {@link OnColorChangedListener} to be notified when a drag begins, moves and
 * ends.</p>
 */
public class ColorPickerView extends View {

  private Paint fillPaint;
  private Paint strokePaint;
  private Paint thumbPaint;

  private RectF boundsRect; // outer rect of whole view
  private RectF hueRect; // inner rect of hue bar
  /**
   * Sizes and offsets are in dp until init multiplies them by density.
   */
  private float sizeLarge = 30.0f;
  private float sizeMedium = 20.0f;

  private float offsetBase = 10.0f;

  private float strokeWidthHue = 5.0f;
  private float strokeWidthSmall = 2.0f;
  private float density = 1.0f;
  /**
   * Margin kept clear around the bar; see computeDrawingOffset.
   */
  private float drawingOffset;
  private float screenWidth;

  private int alpha = 255;

  private float hue = 360;
  private float saturation = 1;
  private float brightness = 1;

  private String label = "";

  /**
   * Color of the stroke paint.
   */
  private int highlightColor = 0xff1c1c1c;
  /**
   * Border color. Use setBorderColor() to set it.
   */
  private int borderColor = 0xff6e6e6e;

  private boolean dragging = false;
  private long lastTouchTime;
  /**
   * 1: hue bar selected.
   */
  private int touchMode = 0;
  /**
   * Where the current touch went down; the hit test uses this point, not the moving one, so a drag
   * started on the bar keeps setting the hue when the finger leaves it.
   */
  private Point downPoint = null;

  private boolean showThumb = false;

  // for caching purpose
  private Shader hueShader;
  private Bitmap panelBitmap;

  private OnColorChangedListener colorChangeListener;

  public interface OnColorChangedListener {
    /**
     * Called while the hue is being dragged.
     *
     * @param color
     *          The new color
     */
    void onColorChanging(int color);

    void onColorChangeEnd(int color);

    void onColorBegin(int color);
  }

  /**
   * Creates a new {@link ColorPickerView}.
   *
   * @param context
   *          The activities context
   */
  public ColorPickerView(Context context) {
    this(context, null);
  }

  /**
   * Creates a new {@link ColorPickerView}.
   *
   * @param context
   *          The activities context
   * @param attrs
   *          Attributes
   */
  public ColorPickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Creates a new {@link ColorPickerView} with a custom style.
   *
   * @param context
   *          The activities context
   * @param attrs
   *          Attributes
   * @param defStyleAttr
   *          Default style
   */
  public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
    screenWidth = metric.widthPixels;
    this.density = metric.density;

    // Scaling must happen before computeDrawingOffset, which reads these widths.
    strokeWidthHue *= density;
    strokeWidthSmall *= density;
    sizeLarge *= density;
    sizeMedium *= density;
    offsetBase *= density;

    drawingOffset = computeDrawingOffset();

    initPaints();

    setFocusable(true);
    setFocusableInTouchMode(true);

    panelBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.panel);
  }

  /**
   * Largest of the two stroke widths and 3dp, times 1.5; e.g. at density 2: max(10, 4, 6) = 10,
   * giving 15 px.
   */
  private float computeDrawingOffset() {
    float sw = Math.max(strokeWidthHue, strokeWidthSmall);
    sw = Math.max(sw, 3.0f * density);

    return sw * 1.5f;
  }

  private void initPaints() {
    fillPaint = new Paint();
    strokePaint = new Paint();
    thumbPaint = new Paint();

    strokePaint.setColor(highlightColor);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(2 * density);
    strokePaint.setAntiAlias(true);
  }

  public void hideThumb() {
    showThumb = false;
    invalidate();
  }

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    return super.dispatchTouchEvent(event);
  }

  /**
   * Gets the border color.
   *
   * @return The border color
   */
  public int getBorderColor() {
    return borderColor;
  }

  /**
   * The current selected color.
   *
   * @return The current color
   * @see #setColor(int)
   */
  public int getColor() {
    // Rebuilt from the stored HSV, so a color passed to setColor comes back with full saturation
    // and brightness.
    return Color.HSVToColor(new float[] { hue, saturation, brightness });
  }

  private void computeHueRect() {
    // A further 3 px inset inside boundsRect on every side.
    float left = boundsRect.left + 3;
    float top = boundsRect.top + 3;
    float bottom = boundsRect.bottom - 3;
    float right = boundsRect.right - 3;

    hueRect = new RectF(left, top, right, bottom);
  }

  public float getDrawingOffset() {
    return drawingOffset;
  }

  private void drawHueBar(Canvas canvas) {
    fillPaint.setAntiAlias(true);

    RectF rect = hueRect;

    if (hueShader == null) {
      // Horizontal gradient across hueRect's width; with null positions the 361 colors are spaced
      // evenly, so hue 0 sits at the left edge and 360 at the right.
      hueShader = new LinearGradient(rect.left, rect.top, rect.right, rect.top, buildHueGradient(), null, Shader.TileMode.CLAMP);

      fillPaint.setShader(hueShader);
    }

    float roundRadius = 4.0f * density;

    canvas.drawRoundRect(rect, roundRadius, roundRadius, fillPaint);

    if (showThumb) {
      Point p = hueToPoint(hue);
      // The bitmap is centered on the thumb's x and vertically on the view.
      canvas.drawBitmap(panelBitmap, p.x - panelBitmap.getWidth() / 2,
          (getHeight() - panelBitmap.getHeight()) / 2, fillPaint);
    }
  }

  private Point hueToPoint(float hue) {
    RectF rect = hueRect;
    final float width = rect.width();

    Point p = new Point();

    // Inverse of pointToHue; e.g. left 10, width 300, hue 180 gives x 160.
    p.x = (int) (width * hue / 360f + rect.left);
    p.y = (int) rect.top;

    return p;
  }

  /**
   * Clamps x to the bar: left of it gives hue 0, right of it 360; e.g. left 10, width 300, x 160
   * gives 150 / 300 * 360 = 180.
   */
  private float pointToHue(float x) {
    RectF rect = hueRect;

    final float width = rect.width();

    if (x < rect.left) {
      x = 0;
    } else if (x > rect.right) {
      x = width;
    } else {
      x = x - rect.left;
    }
    return 360f * x / width;
  }

  private int[] buildHueGradient() {
    int[] colors = new int[361];

    int count = colors.length;
    // Index i holds hue i at alpha 180, covering 0 to 360 degrees.
    for (int i = count - 1; i >= 0; --i) {
      colors[i] = Color.HSVToColor(180, new float[] { i, 1, 1 });
    }

    return colors;
  }

  private int getPrefferedHeight() {
    return (int) (200 * density);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Inset by drawingOffset plus padding on each side so the rounded bar and thumb have room.
    boundsRect = new RectF();
    boundsRect.left = drawingOffset + getPaddingLeft();
    boundsRect.right = w - drawingOffset - getPaddingRight();
    boundsRect.top = drawingOffset + getPaddingTop();
    boundsRect.bottom = h - drawingOffset - getPaddingBottom();

    computeHueRect();
  }

  private int getPrefferedWidth() {
    // Screen width less 60dp, used only for UNSPECIFIED.
    return (int) (screenWidth - 60 * density);
  }

  private int measureWidth(int mode, int widthSize) {
    int result;
    switch (mode) {
      // AT_MOST takes the full allowed size, like EXACTLY.
      case MeasureSpec.EXACTLY:
      case MeasureSpec.AT_MOST:
        result = widthSize;
        break;
      case MeasureSpec.UNSPECIFIED:
      default:
        result = getPrefferedWidth();
        break;
    }
    return result;
  }

  private int measureHeight(int mode, int heightSize) {
    int result;
    switch (mode) {
      case MeasureSpec.EXACTLY:
      case MeasureSpec.AT_MOST:
        result = heightSize;
        break;
      case MeasureSpec.UNSPECIFIED:
      default:
        result = getPrefferedHeight();
        break;
    }
    return result;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int width = measureWidth(widthMode, widthSize);
    int height = measureHeight(heightMode, heightSize);

    setMeasuredDimension(width, height);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override protected void onDraw(Canvas canvas) {
    // Nothing to draw when padding and offsets leave no room.
    if (boundsRect.width() <= 0 || boundsRect.height() <= 0) return;

    drawHueBar(canvas);
  }

  private boolean handleTouch(MotionEvent event) {
    boolean handled = false;

    if (downPoint != null) {
      int x = downPoint.x;
      int y = downPoint.y;

      // Only touches that went down inside hueRect set the hue; parent interception is then
      // disallowed so a scrolling parent cannot take over the drag.
      if (hueRect.contains(x, y)) {
        touchMode = 1;
        handled = true;
        this.getParent().requestDisallowInterceptTouchEvent(true);
        hue = pointToHue(event.getX());
      }
    }

    return handled;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        downPoint = new Point((int) event.getX(), (int) event.getY());
        handled = handleTouch(event);
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        handled = handleTouch(event);
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        // Cleared before handleTouch, so UP and CANCEL never change the hue; the hue from the last
        // MOVE is the one reported.
        downPoint = null;
        handled = handleTouch(event);
        break;
      }
    }

    // The listener fires for every down, move and up, even when the touch started outside the bar,
    // in which case it reports the unchanged hue.
    if (colorChangeListener != null) {
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        colorChangeListener.onColorChangeEnd(Color.HSVToColor(new float[] { hue, saturation, brightness }));
        lastTouchTime = 0;
      } else if (action == MotionEvent.ACTION_DOWN) {
        colorChangeListener.onColorBegin(Color.HSVToColor(new float[] { hue, saturation, brightness }));
      } else if (action == MotionEvent.ACTION_MOVE) {
        colorChangeListener.onColorChanging(Color.HSVToColor(new float[] { hue, saturation, brightness }));
      }
    }

    if (handled) {
      showThumb = true;
      invalidate();
    }

    // Always claims the event so MOVE and UP keep arriving after DOWN.
    return true;
  }

  /**
   * <p>Changes the border color.</p>
   *
   * @param color
   *          The new border color.
   */
  public void setBorderColor(int color) {
    borderColor = color;
    invalidate();
  }

  /**
   * <p>Sets the currently selected color and shows the thumb at its hue.</p>
   *
   * <p><em>This will not trigger the {@link OnColorChangedListener}.</em></p>
   *
   * @param color
   *          The new color
   */
  public void setColor(int color) {
    setColor(color, false);
  }

  /**
   * <p>Sets the currently selected color and shows the thumb at its hue. You
   * can also choose if the {@link OnColorChangedListener} should trigger.</p>
   *
   * @param color
   *          The new color
   * @param callback
   *          Whether to trigger the {@link OnColorChangedListener}s callback
   */
  public void setColor(int color, boolean callback) {
    // Only the hue is taken from color; the argument's saturation and brightness are ignored.
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);

    hue = hsv[0];

    if (callback && colorChangeListener != null) {
      colorChangeListener.onColorChanging(Color.HSVToColor(new float[] { hue, saturation, brightness }));
    }
    showThumb = true;
    invalidate();
  }

  /**
   * Set an {@link OnColorChangedListener} to get notified when the selected color changes.
   *
   * @param listener
   *          The {@link OnColorChangedListener} that should be used.
   */
  public void setOnColorChangedListener(OnColorChangedListener listener) {
    this.colorChangeListener = listener;
  }

}
