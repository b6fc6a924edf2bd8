/*
 * Base for the main and sub K-line charts, which draw with the inherited content rect, paint,
 * density and yMin/yMax range. Data arrives through reload, which fetches the whole series for the
 * current category and line type, computes the index over it and redraws; switchIndex,
 * updateChartView, notifyIndexSettingChanged and notifyHasLatestData all end there. The window
 * startIndex..endIndex spread over slots positions maps bar indices to x, and first and last clamp
 * that window to the series so that the subclasses' loops stay in bounds.
 */
package com.nortevio.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.dataProvider.QuoteDataProviderFactory;
import com.nortevio.chart.index.IndexFactory;
import com.nortevio.chart.index.IndexLine;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the main and sub K-line charts share: the series of a category and line type, the window
 * of bars shown (set by the gesture listener), the index computed over the series and its legend,
 * and the highlighted bar.
 */
public abstract class KlineChartView extends CombinedChart {
    protected List<QuoteData> datas = new ArrayList<QuoteData>();
    protected String index;
    protected String categoryId;
    protected LineType lineType;
    protected int startIndex;
    /**
     * -1 means no window has been set; last() then returns -1, so the drawing loops skip every
     * bar.
     */
    protected int endIndex = -1;
    /**
     * The number of bar positions across the width, whether or not a bar fills them.
     */
    protected int slots = 60;
    /**
     * -1 means no bar is highlighted.
     */
    protected int highlightIndex = -1;
    private final Path path = new Path();

    public KlineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchIndex(String index, String categoryId, LineType lineType) {
        this.index = index;
        this.categoryId = categoryId;
        this.lineType = lineType;
        reload();
    }

    public void notifyIndexSettingChanged(String index) {
        if (index.equals(this.index)) {
            reload();
        }
    }

    public void resetChartView() {
        // The window, index, category and line type are kept, so the next reload fills the same
        // view.
        datas = new ArrayList<QuoteData>();
        highlightIndex = -1;
    }

    public void updateChartView(int start, int end, String index, LineType lineType, String categoryId) {
        startIndex = start;
        endIndex = end;
        // slots only grows here: with 60 slots and a window of 10..99 it becomes 90, and a later
        // 10-bar window keeps 90. setWindow can set it lower.
        slots = Math.max(slots, end - start + 1);
        switchIndex(index, categoryId, lineType);
    }

    /**
     * The series grew or its last bar changed; the gesture listener has already moved the window.
     */
    public void notifyHasLatestData(int preSize, String categoryId, LineType lineType) {
        // Reloads only when the update is for the category and line type on show.
        if (categoryId.equals(this.categoryId) && lineType == this.lineType) {
            reload();
        }
    }

    @Override
    public void clear() {
        // Drops this chart's own series and highlight before the parent clears.
        resetChartView();
        super.clear();
    }

    public void setWindow(int start, int end, int slots) {
        startIndex = start;
        endIndex = end;
        this.slots = slots;
        invalidate();
    }

    public void highlight(int index) {
        highlightIndex = index;
        invalidate();
    }

    protected IndexLine indexLine() {
        // With no index name there is no index line, and every caller checks for null.
        return index == null ? null : IndexFactory.getIndexLine(index);
    }

    private void reload() {
        // Nothing can be loaded until switchIndex or updateChartView has set both.
        if (categoryId == null || lineType == null) {
            return;
        }
        // The index is computed over the whole series and not just the window, so values at the
        // window's left edge still draw on bars before it.
        datas = QuoteDataProviderFactory.getDataProvider(categoryId, lineType).getQuoteDatasWithQuotePrice();
        IndexLine line = indexLine();
        if (line != null) {
            line.compute(datas);
        }
        invalidate();
    }

    @Override
    public boolean isEmpty() {
        return datas.isEmpty();
    }

    protected int first() {
        // A negative startIndex is clamped here, while xOf keeps the raw startIndex, so bar 0
        // keeps its place to the right of the empty slots.
        return Math.max(0, startIndex);
    }

    protected int last() {
        // For example, endIndex 99 with 80 bars gives 79; an empty series gives -1, so
        // first()..last() loops run zero times.
        return Math.min(endIndex, datas.size() - 1);
    }

    protected float barWidth() {
        // For example, 600 px over 60 slots gives 10 px a bar.
        return content.width() / slots;
    }

    protected float xOf(int i) {
        // Centre of slot i - startIndex; with left 0, startIndex 20 and 10 px slots, bar 22 sits
        // at x = 25.
        return content.left + (i - startIndex + 0.5f) * barWidth();
    }

    /**
     * Widens the value range by the index values in the window.
     */
    protected void includeIndex(IndexLine line, boolean withBars) {
        if (line == null) {
            return;
        }
        // Copies the list so that adding the bars does not change the index line's own list.
        List<float[]> values = new ArrayList<float[]>(line.getLines());
        if (withBars && line.getBars() != null) {
            values.add(line.getBars());
        }
        for (float[] series : values) {
            // Index series may be shorter than the bar list, and NaN entries have no value, so
            // both are skipped.
            for (int i = first(); i <= last() && i < series.length; i++) {
                if (!Float.isNaN(series[i])) {
                    yMin = Math.min(yMin, series[i]);
                    yMax = Math.max(yMax, series[i]);
                }
            }
        }
    }

    /**
     * Raises the top of the value range so that the data stays under the top label and legend.
     */
    protected void keepLegendRoom() {
        float room = 26 * density;
        if (content.height() > 2 * room) {
            // Grows the range so that the old yMax lands room pixels below the top; with H = 260,
            // room = 26 and a range of 100, yMax grows by 100 * 26 / 234 ≈ 11.1, and 26/260 of the
            // new 111.1 range is that 11.1. The step is skipped when the height is no more than
            // twice room.
            yMax += (yMax - yMin) * room / (content.height() - room);
        }
    }

    protected void drawIndexLines(Canvas canvas, IndexLine line) {
        if (line == null) {
            return;
        }
        // Colours cycle by line number, and drawLegend uses the same order, so each legend entry
        // matches its line.
        int[] colors = ThemeConfig.themeConfig.kline.index_colors;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        for (int n = 0; n < line.getLines().size(); n++) {
            float[] series = line.getLines().get(n);
            path.reset();
            // NaN values are skipped and the path joins across them; the first valid value starts
            // the path.
            boolean started = false;
            for (int i = first(); i <= last() && i < series.length; i++) {
                if (Float.isNaN(series[i])) {
                    continue;
                }
                if (started) {
                    path.lineTo(xOf(i), getPixelY(series[i]));
                } else {
                    path.moveTo(xOf(i), getPixelY(series[i]));
                    started = true;
                }
            }
            paint.setColor(colors[n % colors.length]);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * The index's values at the highlighted bar, or at the last bar shown.
     */
    protected void drawLegend(Canvas canvas, IndexLine line, int digits) {
        if (line == null || last() < 0) {
            return;
        }
        // A highlight past the last bar shown falls back to that bar; for example, highlight 120
        // with last 99 shows bar 99.
        int i = highlightIndex >= 0 ? Math.min(highlightIndex, last()) : last();
        int[] colors = ThemeConfig.themeConfig.kline.index_colors;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        float x = content.left + 3 * density;
        // Below the top value label.
        float y = content.top + 22 * density;
        for (int n = 0; n < line.getLabels().size(); n++) {
            // Labels beyond the number of lines belong to the bar series.
            float[] series = n < line.getLines().size() ? line.getLines().get(n) : line.getBars();
            if (series == null || i >= series.length) {
                continue;
            }
            String text = line.getLabels().get(n) + ":" + (Float.isNaN(series[i]) ? "--"
                    : String.format(Locale.US, "%." + digits + "f", series[i]));
            paint.setColor(colors[n % colors.length]);
            canvas.drawText(text, x, y, paint);
            // Each entry starts 8 dp after the end of the one before.
            x += paint.measureText(text) + 8 * density;
        }
    }

    protected void drawHighlight(Canvas canvas, float value) {
        // A highlight outside the window draws nothing.
        if (highlightIndex < first() || highlightIndex > last()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ThemeConfig.themeConfig.kline.high_light_color);
        float x = xOf(highlightIndex);
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        // A NaN value draws the vertical line alone.
        if (!Float.isNaN(value)) {
            canvas.drawLine(content.left, getPixelY(value), content.right, getPixelY(value), paint);
        }
    }
}
