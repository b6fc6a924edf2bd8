/*
 * Test screen with two actions: one opens the web view at the back end's host and HTTP port, and
 * the other opens the notification dialog with a sample news message. Both handlers take a View
 * that they do not use.
 */
package com.dx168.efsmobile.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortevio.notification.NotificationMessage;
import com.nortevio.notification.NotificationType;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.notification.NotificationDialogActivity;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.belromex.library.provider.ServerDomain;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    /**
     * Opens the web view on the back end's host with the title "test". The last argument is
     * passed as false.
     */
    public void testWebView(View view){
        startActivity(WebViewActivity.buildIntent(this, "http://" + ServerDomain.getHost() + ":" + ServerDomain.HTTP_PORT, "test", false));
    }

    /**
     * The message travels in the intent as an extra keyed by its class's simple name,
     * "NotificationMessage", so whatever reads it must use that same key.
     */
    public void testCommonDialog(View view){
        NotificationMessage message = new NotificationMessage();
        message.type = NotificationType.NEWS;
        message.text = "测试，哈哈哈";
        Intent intent = new Intent(this, NotificationDialogActivity.class);
        intent.putExtra(NotificationMessage.class.getSimpleName(), message);
        startActivity(intent);
    }
}
