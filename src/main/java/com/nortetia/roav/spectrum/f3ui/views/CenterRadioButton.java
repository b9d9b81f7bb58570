/*
 * Radio button that draws a fixed check-mark bitmap centered over its normal drawing when it is
 * checked. The bitmap and its size are loaded once per instance in field initializers. onDraw
 * works out the centered offset from the current view size. setChecked forces a redraw so the mark
 * appears or disappears at once.
 */
package com.nortetia.roav.spectrum.f3ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.nortetia.roav.charger.spectrum.R;

public class CenterRadioButton extends RadioButton {
    private static final String TAG = CenterRadioButton.class.getSimpleName();
    private Paint paint;
    /**
     * Field initializers run after the RadioButton constructor, so getContext() is already
     * available here.
     */
    private final Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),
            R.drawable.selete_dialog);
    private int bitmapHeight = bitmap.getHeight();
    private int bitmapWidth = bitmap.getWidth();

    public CenterRadioButton(Context context) {
        this(context, null);
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left;
        int top;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Centers the bitmap. For example, a 100 px wide view and a 40 px bitmap give left = 30. A
        // bitmap larger than the view gives a negative offset and gets clipped.
        left = (viewWidth - bitmapWidth) / 2;
        top = (viewHeight - bitmapHeight) / 2;
        // Drawn after super.onDraw, so the mark sits on top of the button's own content.
        if (isChecked()) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Requests a redraw so onDraw adds or removes the centered bitmap.
        invalidate();
    }

    @Override
    public void toggle() {
        super.toggle();
    }
}
