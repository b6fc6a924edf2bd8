/*
 * Computes one index, chosen by name, over the closes or volumes of a series. The periods come
 * from IndexFactory's config for that name. The result is stored as labelled lines plus optional
 * bars. compute always clears first, so the values held are those of the last series given. Labels
 * and lines stay aligned, except that VOLUME and MACD add one more label for their bars.
 */
package com.nortevio.chart.index;

import com.nortevio.chart.model.QuoteData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The values of one index computed over a series, one per bar (NaN where a period is not yet
 * full): its lines and, for VOLUME and MACD, its bars. The chart views draw what was computed
 * last; clear() drops it.
 */
public class IndexLine {
    public final String name;
    private final List<float[]> lines = new ArrayList<float[]>();
    private final List<String> labels = new ArrayList<String>();
    private float[] bars;

    IndexLine(String name) {
        this.name = name;
    }

    public void clear() {
        lines.clear();
        labels.clear();
        bars = null;
    }

    public List<float[]> getLines() {
        return lines;
    }

    public List<String> getLabels() {
        return labels;
    }

    public float[] getBars() {
        return bars;
    }

    public void compute(List<QuoteData> data) {
        clear();
        int size = data.size();
        float[] close = new float[size];
        for (int i = 0; i < size; i++) {
            close[i] = data.get(i).close;
        }
        IndexConfig config = IndexFactory.getIndexConfig(name);
        // An index with no config, which is VOLUME, gets an empty parameter array and needs none.
        int[] p = config == null ? new int[0] : config.getIndexValues();
        if ("MA".equals(name)) {
            for (int period : p) {
                // For example, the defaults 5, 10 and 20 give the lines MA5, MA10 and MA20.
                add("MA" + period, ma(close, period));
            }
        } else if ("BOLL".equals(name)) {
            float[] mid = ma(close, p[0]);
            float[] up = new float[size];
            float[] low = new float[size];
            for (int i = 0; i < size; i++) {
                float sum = 0;
                // The squared spread is summed over up to p[0] closes around the middle line and
                // divided by the full period. While mid is NaN, for the first p[0]-1 bars, up and
                // low are NaN too.
                for (int j = Math.max(0, i - p[0] + 1); j <= i; j++) {
                    sum += (close[j] - mid[i]) * (close[j] - mid[i]);
                }
                // For example, the defaults 20 and 2 put up and low two standard deviations of the
                // last 20 closes away from their mean.
                float deviation = (float) Math.sqrt(sum / p[0]) * p[1];
                up[i] = mid[i] + deviation;
                low[i] = mid[i] - deviation;
            }
            add("MID", mid);
            add("UP", up);
            add("LOW", low);
        } else if ("VOLUME".equals(name)) {
            bars = new float[size];
            for (int i = 0; i < size; i++) {
                bars[i] = data.get(i).volume;
            }
            labels.add("VOL");
        } else if ("MACD".equals(name)) {
            float[] fast = ema(close, p[0]);
            float[] slow = ema(close, p[1]);
            float[] dif = new float[size];
            for (int i = 0; i < size; i++) {
                dif[i] = fast[i] - slow[i];
            }
            float[] dea = ema(dif, p[2]);
            bars = new float[size];
            for (int i = 0; i < size; i++) {
                // The histogram is twice the gap between DIF and DEA, and it is positive while DIF
                // is above DEA.
                bars[i] = 2 * (dif[i] - dea[i]);
            }
            add("DIF", dif);
            add("DEA", dea);
            // The MACD label, for the bars, comes after the DIF and DEA lines.
            labels.add("MACD");
        } else if ("RSI".equals(name)) {
            for (int period : p) {
                add("RSI" + period, rsi(close, period));
            }
        }
    }

    private void add(String label, float[] values) {
        labels.add(label);
        lines.add(values);
    }

    static float[] ma(float[] values, int period) {
        float[] result = new float[values.length];
        Arrays.fill(result, Float.NaN);
        float sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
            // A running sum: from index period on, the oldest value leaves the window. For
            // example, 1, 2, 3, 4 with period 3 give NaN, NaN, 2, 3.
            if (i >= period) {
                sum -= values[i - period];
            }
            if (i >= period - 1) {
                result[i] = sum / period;
            }
        }
        return result;
    }

    static float[] ema(float[] values, int period) {
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Seeded with the first value, each step then moves 2/(period+1) of the way toward the
            // new value; period 12 moves 2/13 per bar. Unlike ma, it has no NaN lead-in.
            result[i] = i == 0 ? values[0] : (2 * values[i] + (period - 1) * result[i - 1]) / (period + 1);
        }
        return result;
    }

    /**
     * Wilder's RSI: the smoothed rises over the smoothed moves, in percent.
     */
    static float[] rsi(float[] values, int period) {
        float[] result = new float[values.length];
        Arrays.fill(result, Float.NaN);
        float rise = 0;
        float move = 0;
        for (int i = 1; i < values.length; i++) {
            float change = values[i] - values[i - 1];
            // Both averages start from zero at index 1 and give each new change a weight of
            // 1/period; the first value is written at index period.
            rise = (Math.max(change, 0) + (period - 1) * rise) / period;
            move = (Math.abs(change) + (period - 1) * move) / period;
            if (i >= period) {
                // A flat run with no move gives 50 instead of a division by zero.
                result[i] = move == 0 ? 50 : rise / move * 100;
            }
        }
        return result;
    }
}
