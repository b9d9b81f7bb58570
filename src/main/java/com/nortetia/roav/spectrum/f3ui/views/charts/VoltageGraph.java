/*
 * Custom view that plots voltage samples over a 6, 30 or 90 day window as a state-colored line
 * with dots, value labels on the right and date labels below. setGraphData filters the samples,
 * computeRange derives the value range, window start and latest sample, and postInvalidate
 * schedules onDraw. onSizeChanged lays out the frame, content, x-axis and y-axis rectangles from
 * the margins read in readAttributes, and drawing uses them. Each draw step resets and
 * reconfigures the one shared TextPaint, and the order in drawLayers puts dots and the label over
 * the line and grid bands.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtils;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class VoltageGraph extends View {
    /**
     * Used by drawGridLines: GRID_LINES bands, each GRID_WIDTH cells wide, one every GRID_CELL
     * cells; 14 * 5 + 3 = 73 cells spans the content width exactly.
     */
    protected static final int GRID_WIDTH = 3;
    protected static final int GRID_LINES = 15;
    /**
     * Number of date labels along the x axis for any window length.
     */
    protected static final int MAX_DAYS = 7;
    protected static final int GRID_CELL = 5;
    private static final String TAG = VoltageGraph.class.getSimpleName();

    // 轴和网格
    private static final int axisTextColor = Color.parseColor("#555555");
    private static final int gridColor = Color.parseColor("#EFEFEF");
    //状态颜色
    private static final int normalColor = Color.parseColor("#36E16A");
    private static final int warningColor = Color.parseColor("#FFD21B");
    private static final int alarmColor = Color.parseColor("#FF8498");

    private static final int bandColor = Color.parseColor("#F1F1F1");
    /**
     * Samples in draw order; setGraphData replaces it with the filtered list.
     */
    List<VoltageEntity> entities = new ArrayList<>();
    protected final TextRenderer textRenderer = new TextRenderer();
    private Bitmap labelBitmap;
    private Bitmap latestBitmap;
    //dot
    private Bitmap greenDot;
    private Bitmap lowDot;
    private Bitmap mediumDot;
    private Bitmap highDot;

    private Bitmap writeMediumDot;
    private Bitmap writeHighDot;
    /**
     * Indexed by VoltageUtils.getVoltageState, with the same indices colorForLevel uses.
     */
    private Bitmap[] historyDots;


    private RectF graphRect;
    private RectF yAxisRect;
    private RectF xAxisRect;
    private RectF contentRect;

    private int labelWidth;
    private int labelHeight;

    private long oldestTime = 0;   // start of the shown period
    private long latestTime = 0;  // freshest sample time

    /**
     * Extremes of the current samples, reset in computeRange, where a lowLevel of 0 counts as
     * unset.
     */
    private float highLevel = 0;
    private float lowLevel = 0;
    /**
     * Value range of the plot area; these defaults hold until computeRange runs.
     */
    private int maxValue = 16;
    private int minValue = 10;

    protected final TextPaint paint = new TextPaint();
    protected final Path linePath = new Path();

    private int bottomMargin;
    private int rightMargin;
    private int leftMargin;
    private int axisTextSize;
    private int strokeWidth;

    private int historyDotSize;

    private int labelTextSize;


    private Context context;
    private int labelTextColor = Color.parseColor("#FFFFFF");

    /**
     * Value passed to setGraphData; getShowDaysPeriod maps it to a day span, and only 7 turns on
     * history dots.
     */
    private int showDays;

    private VoltageEntity latestEntity;
    private int translucentWhite = Color.parseColor("#7fFFFFFF");

    //draw y labels
    float[] axisValues = VoltageUtils.VOLTAGE_LEVELS;
    /**
     * Whole-volt values left out of the integer label loop in drawYLabels.
     */
    int[] hiddenValues = VoltageUtils.VOLTAGE_LEVELS_INT;


    public VoltageGraph(Context context) {
        super(context);
        initView(null);
    }

    public VoltageGraph(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public VoltageGraph(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    // levels index historyDots: 0 red, 1 yellow, 2 green
    private int colorForLevel(int level) {
        switch (level) {
            case 1:
                return warningColor;
            case 2:
                return normalColor;
            default:
                return alarmColor;
        }
    }

    /**
     * Sets the target density to the resource's own density so the decoded bitmap is not scaled to
     * the screen and keeps the file's pixel size.
     */
    private Bitmap loadBitmap(Resources res, int resource) {
        TypedValue value = new TypedValue();
        res.openRawResource(resource, value);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(res, resource, options);
    }

    /**
     * Keeps only the entries on the same side of the threshold as the first one.
     */
    private List<VoltageEntity> filterByLevel(List<VoltageEntity> data) {
        List<VoltageEntity> voltageEntities = new ArrayList<>();
        if (data == null) {
            return voltageEntities;
        }

        if (data.isEmpty()) {
            return voltageEntities;
        }
        // The XOR below is false exactly when an item and the first sample lie on the same side of
        // VoltageUtils.SYSTEM_24V_THRESHOLD, so if the first sample is below it, every sample at
        // or above it is dropped.
        boolean newState = Float.compare(data.get(0).getVoltage(), VoltageUtils.SYSTEM_24V_THRESHOLD) < 0;
        for (VoltageEntity item : data) {
            boolean currentState = Float.compare(item.getVoltage(), VoltageUtils.SYSTEM_24V_THRESHOLD) < 0;
            if (!(currentState ^ newState)) {
                voltageEntities.add(item);
            }
        }

        return voltageEntities;
    }


    /**
     * 刷新取值范围
     */
    private void refreshRange() {
        computeRange();
    }

    private void updateGraphRect(int w, int h) {
        graphRect.set(0, 0, w, h);
    }

    private void drawGraph(Canvas canvas) {

        // The frame is drawn even with no data; axes and layers need the values computeRange sets.
        drawFrame(canvas);
        if (entities == null || entities.isEmpty()) {
            return;
        }

        drawXAxis(canvas);
        drawYAxis(canvas);
        drawLayers(canvas);

    }

    private void initView(AttributeSet attrs) {
        this.context = getContext();
        graphRect = new RectF();
        yAxisRect = new RectF();
        xAxisRect = new RectF();
        contentRect = new RectF();
        axisTextSize = ChartUtils.dpToPx(getContext(), 11);
        labelTextSize = ChartUtils.dpToPx(getContext(), 8);
        strokeWidth = ChartUtils.dpToPx(getContext(), 1.5f);
        // lowDot, mediumDot and highDot mark the latest sample; the write_* set fills historyDots.
        lowDot = loadBitmap(getContext().getResources(), R.mipmap.green_dot);
        mediumDot = loadBitmap(getContext().getResources(), R.mipmap.yellow_dot) ;
        highDot = loadBitmap(getContext().getResources(), R.mipmap.red_rot);
        greenDot = loadBitmap(getContext().getResources(), R.mipmap.write_dot_green);
        writeMediumDot = loadBitmap(getContext().getResources(), R.mipmap.write_dot_yellow);
        writeHighDot = loadBitmap(getContext().getResources(), R.mipmap.write_dot_red);
        historyDots = new Bitmap[]{writeHighDot, writeMediumDot, greenDot};

        // These dot and label sizes feed every x position computed at draw time.
        historyDotSize = greenDot.getWidth();
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lable);
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();
        readAttributes(attrs);
        AppLogger.debug(TAG, "historyPointSize" + historyDotSize);
    }


    /**
     * Computes the value range and the shown period. Sets maxValue and minValue.
     */
    private void computeRange() {
        if (entities == null || entities.isEmpty())
            return;
        int len = entities.size();
        // compute the range
        latestTime = 0;
        oldestTime = 0;
        highLevel = 0;
        lowLevel = 0;
        for (int i = 0; i < len; i++) {
            VoltageEntity entity = entities.get(i);
            // latestEntity is the freshest sample. Samples carry the local midnight of their day,
            // which is after today's midnight here once the phone has moved to a zone further east.
            if (entity.getTime() > latestTime) {
                latestTime = entity.getTime();
                latestEntity = entity;
            }

            if (entity.getVoltage() > highLevel) {
                highLevel = entity.getVoltage();
            }
            if (entity.getVoltage() < lowLevel || lowLevel == 0) {
                lowLevel = entity.getVoltage();
            }
        }

        // Pads the extremes by 1.5 above and 0.5 below and truncates, then widens a span under 6
        // on both sides; e.g. 12.1 to 12.6 V gives 11 and 14, span 3, topDiff (int)((5 - 3) / 2) =
        // 1, range 10 to 15. Spans of 4 and 5 give topDiff 0 and stay unchanged.
        int hight = (int) (highLevel + 1.5);
        int low = (int) (lowLevel - 0.5);
        if (hight - low < 6) {
            int topDiff = (int) ((5.0 - (hight - low)) / 2.0);
            maxValue = hight + topDiff;
            minValue = low - topDiff;

        } else {
            maxValue = hight ;
            minValue = low ;
        }

        // The latest dot is chosen from good, check or neither, judged by VoltageUtils on the
        // freshest sample.
        if(VoltageUtils.isGoodVoltage(latestEntity.getVoltage(),latestEntity.getVoltageType())){
            latestBitmap=lowDot;
        }else if(VoltageUtils.isCheckVoltage(latestEntity.getVoltage(),latestEntity.getVoltageType())){
            latestBitmap=mediumDot;
        }else {
            latestBitmap=highDot;
        }

        latestDotWidth=latestBitmap.getWidth();
        // The window ends at the latest sample's time, not today; e.g. a 7-day view starts 6 days
        // before it.
        oldestTime=latestTime-( getShowDaysPeriod() * DateUtils.DAY_IN_MILLIS);
        AppLogger.debug(TAG, "lastBitmapSize" + latestDotWidth);
        AppLogger.debug(TAG, "nearByTime" + ChartUtils.formatDate(latestTime) + "oldestTime" + ChartUtils.formatDate(oldestTime) + "highLevel" + highLevel + "lowLevel" + lowLevel);
    }

    /**
     * Used for x spacing until computeRange sets it from latestBitmap.
     */
    private float latestDotWidth=10f;

    private void updateContentRect(int w, int h) {
        int left = leftMargin;
        // The top inset reuses leftMargin; updateRightRect uses the same top and bottom, so y
        // labels line up with plotted values.
        int top = leftMargin;
        int right = w - rightMargin;
        int bottom = h - bottomMargin;
        contentRect.set(left, top, right, bottom);
        AppLogger.debug(TAG, "contentRectF" + contentRect);
    }


    private void drawFrame(Canvas canvas) {
        paint.reset();
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        canvas.drawRoundRect(graphRect, 10, 10, paint);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VoltageGraph);
        // A missing attribute, or one explicitly set to 0, falls back to the dp default.
        bottomMargin = array.getDimensionPixelSize(R.styleable.VoltageGraph_graphLowerMargin, 0);
        if (bottomMargin == 0) {
            bottomMargin = ChartUtils.dpToPx(context, 35);
        }
        rightMargin = array.getDimensionPixelSize(R.styleable.VoltageGraph_graphRightMargin, 0);
        if (rightMargin == 0) {
            rightMargin = ChartUtils.dpToPx(context, 45);
        }
        leftMargin = array.getDimensionPixelSize(R.styleable.VoltageGraph_graphLeftMargin, 0);
        if (leftMargin == 0) {
            leftMargin = ChartUtils.dpToPx(context, 14);
        }
        array.recycle();
    }


    /**
     * Linear search of hiddenValues.
     */
    private boolean isSkippedLevel(int level) {
        boolean findLevel = false;
        for (int hightLevel : hiddenValues) {
            if (hightLevel == level) {
                findLevel = true;
                break;
            }
        }
        return findLevel;
    }





    private void resetLinePaint() {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }


    /**
     * bottomMargin
     */
    private void updateBottomRect(int w, int h) {
        int left = leftMargin;
        int top = h - bottomMargin;
        int right = w - rightMargin;
        int bottom = h;
        xAxisRect.set(left, top, right, bottom);
        AppLogger.debug(TAG, "bottomRectF" + xAxisRect);
    }

    private void drawLayers(Canvas canvas) {
        drawGridLines(canvas);
        drawLine(canvas);
        drawLatestDot(canvas);
        drawHistoryDots(canvas);
        drawLatestLabel(canvas);
    }

    /**
     * axis rectF
     */
    private void updateRightRect(int w, int h) {
        int left = w - rightMargin;
        int top = leftMargin;
        int right = w;
        int bottom = h - bottomMargin;
        yAxisRect.set(left, top, right, bottom);
        AppLogger.debug(TAG, "rightRectF" + yAxisRect);
    }


    private void drawHistoryDots(Canvas canvas) {
        int size = entities.size();
        // History dots are drawn only for a 7-day request.
        if (showDays != 7 || size == 0) {
            return;
        }
        paint.reset();
        int days = getShowDaysPeriod();
        // The content width less half of each dot size is split into days slots; e.g. width 600,
        // latest dot 20 and history dot 16 give (600 - 10 - 8) / 6 = 97, so a sample 3 days after
        // oldestTime sits 8 + 291 px from the left.
        float singlePointWidth = (contentRect.right - contentRect.left - latestDotWidth / 2 - historyDotSize / 2) / days;
        float singlePointHeight = (contentRect.bottom - contentRect.top) / (maxValue - minValue);
        for (int i = 0; i < size; i++) {
            VoltageEntity entity = entities.get(i);
            // The latest sample is skipped because drawLatestDot draws it with its own bitmap.
            if (entity.equals(latestEntity) || entity.getTime() < oldestTime) {
                continue;
            }
            int x = (int) (contentRect.left + historyDotSize / 2 + singlePointWidth * (ChartUtils.daysBetween(entity.getTime(), oldestTime)));
            // Maps maxValue to the top and minValue to the bottom of the content rectangle.
            int y = (int) ((contentRect.top + (maxValue - entity.getVoltage()) * singlePointHeight));
            canvas.drawBitmap(historyDots[VoltageUtils.getVoltageState(entity.getVoltage(), entity.getVoltageType())], x - historyDotSize / 2, y - historyDotSize / 2, paint);
        }
    }


    private void drawGridLines(Canvas canvas) {
        paint.reset();
        paint.setColor(bandColor);
        // Band i covers cells 5i to 5i + 3 of the 73.
        float cell = (contentRect.right - contentRect.left) / 73.0f;
        for (int i = 0; i < GRID_LINES; i++) {
            float startX = contentRect.left + i * GRID_CELL * cell;
            float stopX = startX + GRID_WIDTH * cell;
            canvas.drawRect(startX, contentRect.top, stopX, contentRect.bottom, paint);
        }

    }


    private void drawLatestDot(Canvas canvas) {
        if (entities.isEmpty()) {
            return;
        }
        paint.reset();
        int days = getShowDaysPeriod();
        float singlePointWidth = (contentRect.right - contentRect.left - latestDotWidth / 2 - historyDotSize / 2) / days;
        // Same x and y mapping as drawHistoryDots, with the bitmap centered on the point.
        float x = contentRect.left + historyDotSize / 2 + singlePointWidth * (ChartUtils.daysBetween(latestTime, oldestTime));
        int verticalUnit = maxValue - minValue;
        float singlePointHeight = (contentRect.bottom - contentRect.top) / (verticalUnit);
        int y = (int) ((contentRect.top + (maxValue - latestEntity.getVoltage()) * singlePointHeight));
        canvas.drawBitmap(latestBitmap, x - latestBitmap.getWidth() / 2, y - latestBitmap.getHeight() / 2, paint);
    }


    /**
     * Walks the in-window samples in list order, extending one path while the voltage state stays
     * the same. On a state change the gathered path is drawn in its color, a single segment from
     * the previous point is drawn with a gradient from the old color to the new one, and a new
     * path starts at the current point.
     */
    private void drawLine(Canvas canvas) {
        int size = entities.size();
        if (size == 0) {
            return;
        }
        resetLinePaint();
        linePath.reset();
        int days = getShowDaysPeriod();
        float singlePointWidth = (contentRect.right - contentRect.left - latestDotWidth / 2 - historyDotSize / 2) / days;
        int verticalUnit = maxValue - minValue;
        float singlePointHeight = (contentRect.bottom - contentRect.top) / (verticalUnit);
        int x = 0, y = 0;
        int lastX = 0, lastY = 0;
        int lastState = 0;
        int color = 0;
        int currentColor = normalColor;
        for (int i = 0; i < size; i++) {
            VoltageEntity entity = entities.get(i);
            if (entity.getTime() < oldestTime) {
                continue;
            }

            x = (int) (contentRect.left + historyDotSize / 2 + singlePointWidth * (ChartUtils.daysBetween(entity.getTime(), oldestTime)));
            y = (int) ((contentRect.top + (maxValue - entity.getVoltage()) * singlePointHeight));
            // The first sample only sets the start point and the starting color.
            if (i == 0) {
                linePath.moveTo(x, y);
                lastState = VoltageUtils.getVoltageState(entity.getVoltage(), entity.getVoltageType());
                color = colorForLevel(lastState);
                currentColor = color;
                paint.setColor(color);
                lastX = x;
                lastY = y;
                continue;
            }
            int volState = VoltageUtils.getVoltageState(entity.getVoltage(), entity.getVoltageType());
            if (volState != lastState) {
                canvas.drawPath(linePath, paint);
                linePath.reset();
                // the segment into another state is drawn with a gradient between both colors
                linePath.moveTo(lastX, lastY);
                linePath.lineTo(x, y);
                resetLinePaint();
                color = colorForLevel(volState);
                LinearGradient shader = new LinearGradient(lastX, lastY, x, y, currentColor, color, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                paint.setColor(warningColor);
                canvas.drawPath(linePath, paint);
                // Nothing follows the last sample, so the transition segment finishes the line.
                if (i == size - 1) {
                    return;
                }
                linePath.reset();
                linePath.moveTo(x, y);
                resetLinePaint();
                paint.setColor(color);
                lastX = x;
                lastY = y;
                lastState = volState;
                currentColor = color;
            } else {
                linePath.lineTo(x, y);
                lastX = x;
                lastY = y;
            }
        }

        // Draws the last run of same-state points.
        if(!linePath.isEmpty()){
            canvas.drawPath(linePath, paint);
        }

    }

    private void drawYAxis(Canvas canvas) {
        drawYLabels(canvas);
    }

    //draw voltage
    private void drawYLabels(Canvas canvas) {
        paint.reset();
        paint.setTextSize(axisTextSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        int verticalUnit = maxValue - minValue;
        int size = axisValues.length;
        // Uses the y-axis rectangle, whose height matches the content rectangle, so labels align
        // with plotted values.
        float singlePointHeight = (yAxisRect.bottom - yAxisRect.top) / verticalUnit;
        float x = yAxisRect.left + ChartUtils.dpToPx(context, 10);

        for (int i = 0; i < size; i++) {
            // Fractional levels outside minValue..maxValue are skipped.
            if(Float.compare(axisValues[i],maxValue)>0||Float.compare(axisValues[i],minValue)<0){
                continue;
            }
            float y = yAxisRect.top + (maxValue - axisValues[i]) * singlePointHeight;
            // LEFT_CENTER with padding 4 puts the text's left edge 4 px right of x, centered on y.
            textRenderer.drawText(canvas, paint, String.valueOf(axisValues[i]), x, y, 4, Alignment.LEFT_CENTER);
        }

        // Whole-volt labels across the range, written as N.0, except values in hiddenValues.
        for (int i = minValue; i <= maxValue; i++) {
            if (isSkippedLevel(i)) {
                continue;
            }
            float y = (yAxisRect.top + (maxValue - i) * singlePointHeight);
            textRenderer.drawText(canvas, paint, String.valueOf(i) + ".0", x, y, 4, Alignment.LEFT_CENTER);
        }
    }

    private void drawXAxis(Canvas canvas) {
        drawXLabels(canvas);
    }

    //draw day
    private void drawXLabels(Canvas canvas) {
        final int numGridVertical = MAX_DAYS;
        final int days = getShowDaysPeriod();
        // MAX_DAYS labels spread evenly across the x-axis rectangle, each step covering days / 6
        // days; e.g. a 30-day window labels every 5 days and a 6-day window every day.
        float singlePointWidth = (xAxisRect.right - xAxisRect.left) / (numGridVertical - 1);
        paint.reset();
        paint.setTextSize(axisTextSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        float y = xAxisRect.top + ChartUtils.dpToPx(context, 10);
        for (int i = 0; i < numGridVertical; i++) {
            // Multiplying before dividing keeps the step exact in long arithmetic.
            String text = ChartUtils.formatDate(oldestTime + (i * DateUtils.DAY_IN_MILLIS * days / (numGridVertical - 1)));

            float x = xAxisRect.left + i * singlePointWidth;
            textRenderer.drawText(canvas, paint, text, x, y, 4, Alignment.CENTER_TOP);
        }

    }

    private void drawLatestLabel(Canvas canvas) {
        if (latestEntity == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        int days = getShowDaysPeriod();
        float singlePointWidth = (contentRect.right - contentRect.left - latestDotWidth / 2 - historyDotSize / 2) / days;
        // The label is centered on the latest point's x, with its bottom 20 px above the point's
        // y.
        float x = contentRect.left + historyDotSize / 2 + singlePointWidth * (ChartUtils.daysBetween(latestTime, oldestTime)) - labelWidth / 2;
        int verticalUnit = maxValue - minValue;
        float singlePointHeight = (contentRect.bottom - contentRect.top) / (verticalUnit);
        float y = (int) (contentRect.top + singlePointHeight * (maxValue - latestEntity.getVoltage()) - labelHeight - 20);
        canvas.drawBitmap(labelBitmap, x, y, paint);
        paint.setTextSize(labelTextSize);
        paint.setColor(labelTextColor);
        paint.setAntiAlias(true);
        x = x + labelWidth / 2;
        // The voltage text is centered 7 dp below the label's top.
        y = y + ChartUtils.dpToPx(context, 7);

        String text = VoltageUtils.formatVoltage(latestEntity.getVoltage());
        textRenderer.drawText(canvas, paint, text, x, y, 4, Alignment.CENTER);
    }

    /**
     * Day span between window start and latest sample: 30 for 31, 90 for 91, and 6 for any other
     * value, 7 included.
     */
    private int getShowDaysPeriod() {
        int days = 6;
        switch (showDays) {
            case 31:
                days = 30;
                break;
            case 91:
                days = 90;
                break;
        }
        return days;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraph(canvas);
    }

    public int getSampleCount() {
        // Counts the samples left after filterByLevel.
        return entities != null ? entities.size() : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All layout rectangles come from the view size and margins here; before the first call
        // they are empty.
        super.onSizeChanged(w, h, oldw, oldh);
        updateGraphRect(w, h);
        updateContentRect(w, h);
        updateBottomRect(w, h);
        updateRightRect(w, h);
    }

    public void setGraphData(List<VoltageEntity> graphData, int showDays) {

        // Null or empty input is ignored and keeps the previous samples and window; otherwise the
        // samples are filtered, the range recomputed and a redraw posted, which postInvalidate
        // allows from any thread.
        if (graphData == null || graphData.isEmpty()) {
            return;
        }
        this.showDays = showDays;
        this.entities = filterByLevel(graphData);
        refreshRange();
        postInvalidate();
    }
}
