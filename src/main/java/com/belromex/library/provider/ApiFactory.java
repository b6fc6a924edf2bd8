/*
 * Caches one Retrofit-generated client per API interface. Each client is created from the
 * RetrofitFactory client for its server type, or from the statistics client for StatisticsApi.
 * Callers use the typed getters: the first call for an interface creates the client, and later
 * calls return the same object. setParameterGetter passes the token and debug source on to
 * RetrofitFactory and then empties the cache, so clients made with earlier settings are not handed
 * out again.
 */
package com.belromex.library.provider;

import com.belromex.library.provider.serverConfig.ServerDomainType;
import com.belromex.library.provider.serverConfig.TopBannerApi;
import com.belromex.library.provider.serverConfig.UpdateApi;
import com.belromex.library.provider.localConfig.LocalConfigApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The REST clients, one per service, built on first use and kept until {@link #clear()} (after a
 * server or session change).
 */
public class ApiFactory {
    /**
     * Keyed by interface class and guarded by the class lock that get and clear both take.
     */
    private static final Map<Class<?>, Object> apis = new HashMap<>();

    /**
     * The cache is emptied after the getter is passed on, so the next getter call builds its
     * client with the new settings.
     */
    public static void setParameterGetter(ParameterGetter parameterGetter) {
        RetrofitFactory.setParameterGetter(parameterGetter);
        clear();
    }

    public static synchronized void clear() {
        apis.clear();
    }

    /**
     * A null type is the statistics service, whose client adds no token.
     */
    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(Class<T> api, ServerDomainType type) {
        Object instance = apis.get(api);
        if (instance == null) {
            // The type matters only here, when the client is created: once ActivityApi is cached,
            // later calls return it whatever type they pass.
            instance = (type == null ? RetrofitFactory.getStatisticsRetrofit() : RetrofitFactory.getRetrofit(type)).create(api);
            apis.put(api, instance);
        }
        return (T) instance;
    }

    public static ActivityApi getActivityApi() {
        return get(ActivityApi.class, ServerDomainType.ACTIVITY);
    }

    public static MobileServiceApi getMobileServiceApi() {
        return get(MobileServiceApi.class, ServerDomainType.MOBILE_SERVICE);
    }

    public static TopBannerApi getTopBannerApi() {
        return get(TopBannerApi.class, ServerDomainType.TOP_BANNER);
    }

    public static TradeApi getTradeApi() {
        return get(TradeApi.class, ServerDomainType.TRADE);
    }

    public static TradePlanApi getTradePlanApi() {
        return get(TradePlanApi.class, ServerDomainType.TRADE_PLAN);
    }

    public static UserCenterApi getUserCenterApi() {
        return get(UserCenterApi.class, ServerDomainType.USER_CENTER);
    }

    public static YGJryApi getYgJryApi() {
        return get(YGJryApi.class, ServerDomainType.JRY);
    }

    public static StatisticsApi getStatisticsApi() {
        return get(StatisticsApi.class, null);
    }

    public static UpdateApi getUpdateApi() {
        return get(UpdateApi.class, ServerDomainType.UPDATE);
    }

    public static LocalConfigApi getLocalConfigApi() {
        return get(LocalConfigApi.class, ServerDomainType.LOCAL_CONFIG);
    }
}
