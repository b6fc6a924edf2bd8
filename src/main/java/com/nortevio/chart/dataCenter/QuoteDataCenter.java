/*
 * Builds GET requests for one category and line type, runs them on a shared OkHttp client and
 * posts each answer or error to the listener on the main looper. Every request is recorded in
 * calls under the current generation. cancelRequests raises the generation, so deliver drops the
 * answers still in flight instead of reporting them. A successful fetchNormal schedules
 * futureTask, which then polls every ten seconds. startQuotePriceSchedule runs quotePriceTask at
 * once and then every five seconds. Both tasks call poll, which asks for the FUTURE bars after the
 * provider's last bar, or for a NORMAL load while the provider holds nothing.
 */
package com.nortevio.chart.dataCenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.serverConfig.ServerDomainType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.nortevio.chart.SwitcherOfQueryHistory;
import com.nortevio.chart.dataProvider.QuoteDataProvider;
import com.nortevio.chart.dataProvider.QuoteDataProviderFactory;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.QueryType;
import com.nortevio.chart.model.QuoteDataList;

import org.joda.time.DateTime;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the series of one category and line type from the back end
 * (GET chart/series?id&lineType&queryType[&count][&start][&end]) and hands the
 * answers to its listener on the main thread. After a NORMAL load it polls for what came after
 * the last bar held (FUTURE); as a price source for other line types it polls on its own
 * schedule.
 */
public class QuoteDataCenter implements QkDataCenterInterface {
    private static final int PAGE_SIZE = 200;
    private static final long FUTURE_INTERVAL_MS = 10000;
    private static final long QUOTE_PRICE_INTERVAL_MS = 5000;
    /**
     * Delivery and both poll tasks run on the main looper through this handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One client is shared by every center; a connect or read timeout reaches onFailure as an
     * IOException.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    // Times come as milliseconds.
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
        @Override
        public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return new DateTime(json.getAsLong());
        }
    }).create();

    private final String categoryId;
    private final LineType lineType;
    private ResponseListener responseListener;
    /**
     * Holds the calls not yet delivered: request adds them, deliver removes them and
     * cancelRequests cancels them. It is guarded by its own monitor because the OkHttp callbacks
     * and the cancels run on different threads.
     */
    private final Set<Call> calls = new HashSet<Call>();
    // Answers of requests made before the last cancel are dropped.
    private int generation;

    /**
     * Set when a successful NORMAL load with startPolling posts futureTask, and cleared by
     * fetchNormal and cancelScheduleAndRequest; it keeps a second success from starting a second
     * futureTask chain.
     */
    private boolean polling;

    private final Runnable futureTask = pollEvery(FUTURE_INTERVAL_MS);
    private final Runnable quotePriceTask = pollEvery(QUOTE_PRICE_INTERVAL_MS);

    QuoteDataCenter(String categoryId, LineType lineType) {
        this.categoryId = categoryId;
        this.lineType = lineType;
    }

    // The center logs nothing, needs no context and fetches no server-computed index, so these
    // settings are not kept.
    public static void setEnableLog(boolean enable) {
    }

    public QuoteDataCenter withContext(Context context) {
        return this;
    }

    public QuoteDataCenter withResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    public QuoteDataCenter withIndexName(String indexName) {
        return this;
    }

    public void fetchNormal() {
        // Stops any FUTURE polling and clears polling, so that the success of this NORMAL load
        // schedules the polling afresh.
        MAIN.removeCallbacks(futureTask);
        polling = false;
        request(QueryType.NORMAL, null, true);
    }

    /**
     * Only K-lines page back, one page at a time, and only once a series is held.
     */
    public boolean canFetchHistory() {
        QuoteDataProvider provider = provider();
        return lineType != LineType.avg && lineType != LineType.avg2d
                && SwitcherOfQueryHistory.getInstance().canFetch() && provider.isDataInitial();
    }

    public void fetchHistory() {
        // The switch goes off before the request so that further drags past the first bar send no
        // second page while this one is out; canFetchHistory stays false until the switch is
        // turned on again.
        SwitcherOfQueryHistory.getInstance().setCanFetch(false);
        request(QueryType.HISTORY, provider().getCategoryInfo().start, false);
    }

    @Override
    public void fetchQkDataForNotification(DateTime tradeDateNext) {
        // Asks for the bars from tradeDateNext on; with a null time the FUTURE request carries no
        // start.
        request(QueryType.FUTURE, tradeDateNext, false);
    }

    public void cancelScheduleAndRequest() {
        MAIN.removeCallbacks(futureTask);
        polling = false;
        // This also drops answers already received but not yet delivered, since their generation
        // no longer matches.
        cancelRequests();
    }

    /**
     * Raising the generation under the lock makes deliver discard the answer of every older call,
     * even one whose callback has already run. The cancelled calls fail in OkHttp, and those
     * failures are discarded the same way.
     */
    private void cancelRequests() {
        synchronized (calls) {
            generation++;
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

    public void removeResponseListener() {
        responseListener = null;
    }

    public void startQuotePriceSchedule() {
        MAIN.removeCallbacks(quotePriceTask);
        // Runs one poll now, and run posts the next one after five seconds; the removeCallbacks
        // before it keeps two chains from running at once.
        quotePriceTask.run();
    }

    /**
     * Also drops the answers still on their way, as the schedule's user stops listening.
     */
    public void cancelQuotePriceSchedule() {
        MAIN.removeCallbacks(quotePriceTask);
        cancelRequests();
    }

    private QuoteDataProvider provider() {
        // Providers are shared per category and line type, so this center reads the same series as
        // any other center for the same pair.
        return QuoteDataProviderFactory.getDataProvider(categoryId, lineType);
    }

    private Runnable pollEvery(final long intervalMs) {
        return new Runnable() {
            @Override
            public void run() {
                poll();
                // The task is reposted after every poll, whatever its outcome, so polling
                // continues until removeCallbacks stops it.
                MAIN.postDelayed(this, intervalMs);
            }
        };
    }

    private void poll() {
        QuoteDataProvider provider = provider();
        // With bars held, a poll asks only for what follows the last bar; otherwise it retries the
        // full load. That retry passes startPolling false, so a poll never starts another
        // futureTask chain.
        if (provider.isDataInitial()) {
            request(QueryType.FUTURE, provider.getLastQuoteData().tradeDate, false);
        } else {
            request(QueryType.NORMAL, null, false);
        }
    }

    /**
     * time is where a FUTURE answer starts and a HISTORY page ends. A NORMAL load that starts
     * polling schedules the FUTURE polls once it succeeded.
     */
    private void request(final QueryType queryType, DateTime time, final boolean startPolling) {
        // For example, a NORMAL load sends id, lineType, queryType=NORMAL and count=200, with no
        // start or end; a FUTURE poll after a bar at time t sends start=t in milliseconds and no
        // count.
        HttpUrl.Builder url = HttpUrl.parse(ServerDomain.get(ServerDomainType.MOBILE_SERVICE)).newBuilder()
                .addPathSegments("chart/series")
                .addQueryParameter("id", categoryId)
                .addQueryParameter("lineType", lineType.value)
                .addQueryParameter("queryType", queryType.name());
        if (queryType == QueryType.FUTURE && time != null) {
            url.addQueryParameter("start", String.valueOf(time.getMillis()));
        } else if (queryType == QueryType.HISTORY && time != null) {
            url.addQueryParameter("end", String.valueOf(time.getMillis()));
        }
        // FUTURE requests carry no count, while NORMAL and HISTORY requests ask for a page of
        // PAGE_SIZE bars.
        if (queryType != QueryType.FUTURE) {
            url.addQueryParameter("count", String.valueOf(PAGE_SIZE));
        }
        final int requestGeneration;
        final Call call = CLIENT.newCall(new Request.Builder().url(url.build()).build());
        // The generation is read and the call is recorded under one lock, so a cancel that runs at
        // the same time either marks this call as stale or cancels it.
        synchronized (calls) {
            requestGeneration = generation;
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, requestGeneration, queryType, null, e, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an IOException so that it reaches onError
                    // like a network failure; parse failures take the same path.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    QuoteDataList list = GSON.fromJson(response.body().string(), QuoteDataList.class);
                    deliver(call, requestGeneration, queryType, list, null, startPolling);
                } catch (Exception e) {
                    deliver(call, requestGeneration, queryType, null, e, false);
                } finally {
                    // Closing in finally frees the connection whether or not the body was read.
                    response.close();
                }
            }
        });
    }

    private void deliver(final Call call, final int requestGeneration, final QueryType queryType,
                         final QuoteDataList list, final Throwable error, final boolean startPolling) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Removing the call and checking the generation under one lock, on the main
                // thread, means that an answer posted before a cancel but run after it is still
                // dropped.
                synchronized (calls) {
                    calls.remove(call);
                    if (requestGeneration != generation) {
                        return;
                    }
                }
                // Only a successful load from fetchNormal arrives here with startPolling true;
                // failures pass false, so a failed load schedules no polling.
                if (startPolling && !polling) {
                    polling = true;
                    MAIN.postDelayed(futureTask, FUTURE_INTERVAL_MS);
                }
                // The field is read once into a local, so the null check and the call use the same
                // listener; with no listener the answer is dropped, although the polling has
                // already been scheduled.
                ResponseListener listener = responseListener;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(error, lineType, queryType);
                } else {
                    // hasExtraData is always false for these answers.
                    listener.onSuccess(list, categoryId, lineType, queryType, false);
                }
            }
        });
    }

    public interface ResponseListener {
        void onSuccess(QuoteDataList quoteDataList, String categoryId, LineType lineType, QueryType queryType, boolean hasExtraData);

        void onError(Throwable e, LineType lineType, QueryType queryType);
    }
}
