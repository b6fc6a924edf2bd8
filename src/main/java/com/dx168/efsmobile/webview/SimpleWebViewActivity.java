package com.dx168.efsmobile.webview;

/**
 * A plain web page (extras url and title), without the app's parameters or a share action.
 */
public class SimpleWebViewActivity extends WebViewActivity {
}
