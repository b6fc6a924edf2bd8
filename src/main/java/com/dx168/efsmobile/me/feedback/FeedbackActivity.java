/*
 * Collects a feedback text and posts it to the mobile service API, showing a progress bar and
 * disabling the confirm button while the request runs. onCreate wires the button to send and
 * clears the feedback red dot. send builds an Rx request bound to this activity and keeps its
 * Subscription, which onDestroy unsubscribes so no callback touches the views after the screen is
 * gone. Both the error path and the result path re-enable the button, and only a successful Result
 * closes the screen.
 */
package com.dx168.efsmobile.me.feedback;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belromex.library.provider.ApiFactory;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.nortevio.data.Result;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

/**
 * Sends the user's feedback to the mobile service. Opening it clears the feedback red dot (a
 * feedback notification leads here).
 */
public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit;
    private Button confirmBtn;
    private ProgressBar loading;
    /**
     * Held so onDestroy can cancel a request still in flight; it is null until the first send and
     * is replaced by each later send.
     */
    private Subscription feedbackSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEdit = (EditText) findViewById(R.id.et_feedback);
        loading = (ProgressBar) findViewById(R.id.pb_loading);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Runs on every creation, including after a configuration change, because reaching this
        // screen counts as having seen the feedback.
        RedDotHelper.hide(this, RedDotHelper.Type.FEEDBACK);
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("意见反馈");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }

    private void send() {
        // Trimmed so that a text of only spaces counts as empty and is refused before any request
        // is made.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button before the request keeps a second tap from sending the same
        // feedback again while the first is pending.
        confirmBtn.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        // bindActivity delivers the callbacks on the main thread, tied to this activity, so the
        // view calls below can run there.
        feedbackSubscription = AndroidObservable.bindActivity(this, ApiFactory.getMobileServiceApi().sendFeedback(content))
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure puts the form back so the user can retry; the text is left
                        // in the field.
                        confirmBtn.setEnabled(true);
                        loading.setVisibility(View.GONE);
                        Toast.makeText(FeedbackActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result result) {
                        confirmBtn.setEnabled(true);
                        loading.setVisibility(View.GONE);
                        // A failed Result shows the server's msg and keeps the screen open with
                        // the text intact.
                        if (result.isSucces()) {
                            Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (feedbackSubscription != null) {
            feedbackSubscription.unsubscribe();
        }
    }
}
