/*
 * Shows two push-notification switches, one for each of the two data types, and keeps them matched
 * to the server. Once the view is created, the fragment registers on the event bus and init()
 * loads both flags and sets the switches. Only after that load does a toggle send a request. While
 * a request is pending, both switches are locked and a spinner shows. If a request fails, the
 * switch is flipped back, and a per-switch flag stops that flip from sending a new request.
 */
package com.dx168.efsmobile.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.data.PushSettingResult;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.belromex.library.provider.ApiFactory;

import java.util.ArrayList;

import rx.Observer;
import rx.android.observables.AndroidObservable;

public class PushSettingFragment extends BaseFragment {

    /**
     * Data-type codes, matched case-insensitively against each result's dataType; init() sends
     * them together as the string "11,23".
     */
    public static final String TYPE_QUOTE = "23"; //行情盯盘
    public static final String TYPE_INFO = "11"; // 资讯推送

    @InjectView(R.id.sb_quotePush)
    SwitchButton quoteSwitch;

    @InjectView(R.id.sb_newsPush)
    SwitchButton newsSwitch;

    @InjectView(R.id.pb_loading)
    ProgressBar loading;

    /**
     * Stays false until the first settings load succeeds, so the listeners ignore every change
     * until then, including the setChecked calls made while loading.
     */
    private boolean isInit = false;
    /**
     * One-shot flag, set just before a failed quote request flips the switch back; the next quote
     * listener call clears it and returns without a request.
     */
    private boolean setQuote = false;
    /**
     * Same one-shot flag as setQuote, used by the news switch.
     */
    private boolean setInfo = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pushsetting, container, false);
        // Binds the @InjectView fields; onDestroyView clears them with ButterKnife.reset.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Matches the register call in onViewCreated, so the fragment leaves the bus each time its
        // view goes away.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before init(), and its matching unregister is in onDestroyView.
        BusProvider.getInstance().register(this);
        init();
    }

    /**
     * Locks both switches even when only one is changing, so only one request is pending at a
     * time.
     */
    private void disableSwitch() {
        quoteSwitch.setEnabled(false);
        newsSwitch.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
    }

    private void enableSwitch() {
        quoteSwitch.setEnabled(true);
        newsSwitch.setEnabled(true);
        loading.setVisibility(View.GONE);
    }

    private void init() {
        disableSwitch();
        // The 10L argument and the joined type list go to getPushSettings, and the result is
        // delivered through AndroidObservable.bindFragment, which ties it to this fragment.
        AndroidObservable.bindFragment(this, ApiFactory.getYgJryApi()
                .getPushSettings(10L, TYPE_INFO + "," + TYPE_QUOTE))
                .subscribe(new Observer<ArrayList<PushSettingResult>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed load, isInit stays false and enableSwitch is never called,
                        // so the switches stay locked and the spinner stays up.
                        ToastUtil.getInstance().showToast("推送设置初始化失败，请退出重试！", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(ArrayList<PushSettingResult> pushSettingResults) {
                        // Entries with any other dataType are skipped. A flag of "1" in any case
                        // turns a switch on, and anything else, including null, turns it off. A
                        // type missing from the list leaves its switch in its layout default.
                        for (PushSettingResult p : pushSettingResults) {
                            if(TYPE_QUOTE.equalsIgnoreCase(p.dataType)) {
                                if("1".equalsIgnoreCase(p.flag)) {
                                    quoteSwitch.setChecked(true);
                                }
                                else {
                                    quoteSwitch.setChecked(false);
                                }
                            }
                            else if(TYPE_INFO.equalsIgnoreCase(p.dataType)) {
                                if("1".equalsIgnoreCase(p.flag)) {
                                    newsSwitch.setChecked(true);
                                }
                                else {
                                    newsSwitch.setChecked(false);
                                }
                            }
                        }
                        // Set only after the loop has placed both switches, so those setChecked
                        // calls could not send requests.
                        isInit = true;
                        enableSwitch();
                    }
                });

        // For a user toggle, sends the new quote state to setPushSwitch, with "1" for on and "0"
        // for off. On failure it flips the switch back.
        quoteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isInit) {
                    // a programmatic revert after a failed request must not trigger another request
                    if(setQuote) {
                        setQuote = false;
                        return;
                    }
                    // Locked here and unlocked in onCompleted or onError, whichever one the
                    // request ends with.
                    disableSwitch();
                    if(isChecked) {
                        // Turning on sends "1". If it fails, onError flips the switch back to off.
                        AndroidObservable.bindFragment(PushSettingFragment.this, ApiFactory.getYgJryApi().setPushSwitch(10L, TYPE_QUOTE, "1"))
                                .subscribe(new Observer<PushSettingResult>() {
                                    // Switches unlock on success, or in onError after the revert.
                                    @Override
                                    public void onCompleted() {
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Must be set before setChecked, because setChecked calls
                                        // this listener again right away and the flag has to be
                                        // seen there.
                                        setQuote = true;
                                        quoteSwitch.setChecked(false);
                                        ToastUtil.getInstance().showToast("推送设置失败", Toast.LENGTH_SHORT);
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onNext(PushSettingResult pushSettingResult) {

                                    }
                                });
                    }
                    else {
                        // Turning off sends "0". If it fails, onError flips the switch back to on.
                        AndroidObservable.bindFragment(PushSettingFragment.this, ApiFactory.getYgJryApi().setPushSwitch(10L, TYPE_QUOTE, "0"))
                                .subscribe(new Observer<PushSettingResult>() {
                                    @Override
                                    public void onCompleted() {
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Set before the flip back to on, so the listener call
                                        // that follows returns early.
                                        setQuote = true;
                                        quoteSwitch.setChecked(true);
                                        ToastUtil.getInstance().showToast("推送设置失败", Toast.LENGTH_SHORT);
                                        // Unlocks the switches after a failure, once the flip back
                                        // has used up setQuote.
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onNext(PushSettingResult pushSettingResult) {

                                    }
                                });
                    }
                }
            }
        });

        // Works like the quote listener, but for TYPE_INFO and the setInfo flag.
        newsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isInit) {
                    // a programmatic revert after a failed request must not trigger another request
                    if(setInfo) {
                        setInfo = false;
                        return;
                    }
                    // Locks both switches until this news request finishes.
                    disableSwitch();
                    if(isChecked) {
                        AndroidObservable.bindFragment(PushSettingFragment.this, ApiFactory.getYgJryApi().setPushSwitch(10L, TYPE_INFO, "1"))
                                .subscribe(new Observer<PushSettingResult>() {
                                    @Override
                                    public void onCompleted() {
                                        // Success keeps the state the user chose and just unlocks
                                        // the switches.
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Set before the flip back to off, so that flip does not
                                        // send a new "0" request.
                                        setInfo = true;
                                        newsSwitch.setChecked(false);
                                        ToastUtil.getInstance().showToast("推送设置失败", Toast.LENGTH_SHORT);
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onNext(PushSettingResult pushSettingResult) {

                                    }
                                });
                    }
                    else {
                        // Turning off sends "0". A failure flips the switch back to on in onError.
                        AndroidObservable.bindFragment(PushSettingFragment.this, ApiFactory.getYgJryApi().setPushSwitch(10L, TYPE_INFO, "0"))
                                .subscribe(new Observer<PushSettingResult>() {
                                    @Override
                                    public void onCompleted() {
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Set before the flip back to on, so the listener call
                                        // that follows returns early.
                                        setInfo = true;
                                        newsSwitch.setChecked(true);
                                        ToastUtil.getInstance().showToast("推送设置失败", Toast.LENGTH_SHORT);
                                        // Unlocks the switches after a failed news request, once
                                        // the switch has been flipped back.
                                        enableSwitch();
                                    }

                                    @Override
                                    public void onNext(PushSettingResult pushSettingResult) {

                                    }
                                });
                    }
                }
            }
        });
    }
}
