/*
 * Implemented by the app and passed through ApiFactory.setParameterGetter to RetrofitFactory.
 */
package com.belromex.library.provider;

/**
 * What the REST clients ask of the app: the session token added to each request, and whether
 * request logging is on.
 */
public interface ParameterGetter {
    boolean isDebuggable();

    String getToken();
}
