/*
 * Builds Retrofit clients for the app's servers, each with its own OkHttp client, Gson conversion,
 * and RxJava calls that subscribe on the io scheduler. The static parameterGetter, set through
 * setParameterGetter, is shared state: it sets body logging when a client is built, and in
 * getRetrofit it also supplies a token query parameter on every request. Nothing is cached, so
 * each getter call builds a new client.
 */
package com.belromex.library.provider;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.belromex.library.provider.serverConfig.ServerDomainType;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

class RetrofitFactory {
    /**
     * Null until setParameterGetter runs, and every read checks for null, so clients built before
     * then log nothing and get no Stetho interceptor; the token interceptor instead reads this
     * field on each request.
     */
    private static ParameterGetter parameterGetter;

    private RetrofitFactory() {
    }

    public static void setParameterGetter(ParameterGetter parameterGetter){
        RetrofitFactory.parameterGetter = parameterGetter;
    }

    /**
     * Shared setup for the fixed-domain getters below; unlike getRetrofit, it adds no token
     * interceptor and no Stetho interceptor.
     */
    private static Retrofit.Builder createRetrofitBuilder(String domain) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(domain);
        // 日志拦截器
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The level is fixed when the client is built, so a later debuggable change only affects
        // clients built afterwards.
        if (parameterGetter != null && parameterGetter.isDebuggable()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // okhttp client
        OkHttpClient.Builder httpClient = NBSOkHttp3Instrumentation.builderInit();
        httpClient.addInterceptor(logging);
        // Connect waits up to 30 seconds and each read up to 20; no write timeout is set here, so
        // the OkHttp default applies.
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);

        // Observable calls subscribe on Schedulers.io(), so callers need not add subscribeOn for
        // the network work.
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build());

        return builder;
    }

    public static Retrofit getAgentRetrofit(){
        return createRetrofitBuilder(ServerDomain.get(ServerDomainType.AGENT)).build();
    }

    public static Retrofit getReportRetrofit(){
        return createRetrofitBuilder("http://reports.example").build();
    }

    public static Retrofit getStatisticsRetrofit(){
        return createRetrofitBuilder(ServerDomain.get(ServerDomainType.STATISTICS)).build();
    }

    /**
     * Same setup as createRetrofitBuilder for any domain type, plus a per-request token and, when
     * debuggable, a Stetho network interceptor.
     */
    public static Retrofit getRetrofit(ServerDomainType domainType){
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ServerDomain.get(domainType));

        // 日志拦截器
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (parameterGetter != null && parameterGetter.isDebuggable()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // okhttp client
        OkHttpClient.Builder httpClient = NBSOkHttp3Instrumentation.builderInit();
        httpClient.addInterceptor(logging);
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);

        // Added after the logging interceptor, so the body logs show the request before the token
        // is appended.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Read per request, so a getter set after this client was built still applies
                // here, and the token is fetched fresh on every call.
                if(parameterGetter != null) {
                    HttpUrl httpUrl = original.url();
                    HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

                    String token = parameterGetter.getToken();
                    // A null or empty token leaves the URL unchanged; otherwise it is appended,
                    // e.g. /a?b=1 becomes /a?b=1&token=abc, even if a token parameter already
                    // exists.
                    if(!TextUtils.isEmpty(token)){
                        httpUrlBuilder.addQueryParameter("token", token);
                    }

                    // Keeps the original method and body; only the URL changes.
                    Request.Builder requestBuilder = original.newBuilder()
                            .url(httpUrlBuilder.build())
                            .method(original.method(), original.body());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                } else {
                    return chain.proceed(original);
                }
            }
        });
        if(parameterGetter != null && parameterGetter.isDebuggable()) {
            // Network interceptors see the request as it is sent, with the token already added.
            httpClient.networkInterceptors().add(new StethoInterceptor());
        }
        builder.client(httpClient.build());

        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()));
        // 默认采用gson解析
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }
}
