/*
 * Shows a full-screen popup image for the first article of the static UserHelper.message rather
 * than anything passed in the launching intent. Tapping the image opens that article's URL in
 * WebViewActivity and closes this screen, while the back control only closes it.
 */
package com.dx168.efsmobile.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.HomePopWindowMessage;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.squareup.picasso.Picasso;

public class HomeWindowActivity extends BaseActivity {
    public static final String TAG_MESSAGE = "messageTag";

    @InjectView(R.id.iv_page)
    ImageView pageImg;
    private HomePopWindowMessage message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homewindow);
        ButterKnife.inject(this);
        initIntent();
    }

    private void initIntent() {
        // With no message the image stays empty and only the back control works; only the first
        // article is ever read, so the list needs at least one entry.
        if(UserHelper.message!=null) {
            Picasso.with(this).load(UserHelper.message.getArticles().get(0).getAttributes().getImg()).into(pageImg);
            pageImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message is read again at tap time, and finish() after startActivity
                    // keeps the popup off the back stack.
                    Intent intent = new Intent(WebViewActivity.buildIntent(HomeWindowActivity.this, UserHelper.message.getArticles().get(0).getAttributes().getUrl(),"",false));
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        finish();
    }
}
