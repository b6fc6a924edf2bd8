/*
 * Looks up the trade account tied to an ID number and hands it to the host activity's
 * reset-password step. While the user types, the number is mirrored into a grouped display and
 * drives the next-step button's background. A next-step click or the keyboard's Go action strips
 * spaces and rejects empty, invalid or offline input. It then requests the account on an IO
 * thread. When the server reports success with a non-empty trade account, the host
 * TradeForgetPasswdActivity pushes the reset-password fragment with the returned info; otherwise a
 * toast explains the outcome.
 */
package com.dx168.efsmobile.trade.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.data.SimpleAccountInfo;
import com.nortevio.tools.NetworkUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.trade.util.RegularUtil;
import com.belromex.library.provider.ApiFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TradeForgetCheckFragment extends BaseFragment {

    private static final String TAG = TradeForgetCheckFragment.class.getSimpleName();
    /**
     * Only textWatcher writes textEmpty and text. It puts the grouped number in text and one space
     * in textEmpty for each separator it inserted.
     */
    @InjectView(R.id.text_empty)
    TextView textEmpty;
    @InjectView(R.id.text)
    TextView text;


    @InjectView(R.id.identification_edit_text)
    EditText identificationEditText;
    @InjectView(R.id.next_step_text_view)
    TextView nextStepTextView;
    @InjectView(R.id.pb_loading)
    ProgressBar pbLoading;

    private Context context;

    /**
     * Only tells whether the field is non-empty. onClick never reads it and validates the input
     * itself.
     */
    private boolean identificationValid = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_trade_forget_check, null, false);
        ButterKnife.inject(this, view);
        // The cached activity is later used for strings, system services and the cast to
        // TradeForgetPasswdActivity.
        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {

        // This is a second text listener on the same field; the injector adds the one that calls
        // onIdentificationTextChange.
        identificationEditText.addTextChangedListener(textWatcher);

        identificationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go on the soft keyboard runs the same path as tapping next step, and returning
                // true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @OnClick(R.id.next_step_text_view)
    public void onClick() {
        // Spaces are removed both at the ends and inside, so "123 456" is checked as "123456".
        String identification = identificationEditText.getText().toString().trim().replace(" ", "");

        if (TextUtils.isEmpty(identification)) {
            ToastUtil.getInstance().showToast(context.getString(R.string.identification_is_empty), Toast.LENGTH_SHORT);
            return;
        }
        /**-----------身份证正则校验------------**/
        if (!RegularUtil.checkIdentification(identification)) {
            ToastUtil.getInstance().showToast(context.getString(R.string.invalid_identifcation_code), Toast.LENGTH_SHORT);
            return;
        }
        /**-----------请求网络检查------------**/
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_unconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        /**-----------隐藏软键盘------------**/
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before showing the loading indicator so the result area is visible.
        inputManager.hideSoftInputFromWindow(identificationEditText.getWindowToken(),
                0);
        pbLoading.setVisibility(View.VISIBLE);
        /**-----------根据身份证获取是否有对应的交易账户------------**/
        Observable<SimpleAccountInfo.Info> infoObservable = ApiFactory.getTradeApi().getAccountByCardNo(identification);
        // The request runs on an IO thread and results come back on the main thread, where views
        // are touched.
        infoObservable.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<SimpleAccountInfo.Info>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view may be destroyed, and reset may have nulled this field, before
                        // the response arrives; the null check covers that case.
                        if (pbLoading != null) {
                            pbLoading.setVisibility(View.GONE);
                        }
                        ToastUtil.getInstance().showToast(e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(SimpleAccountInfo.Info simpleAccountInfo) {
                        if (pbLoading != null) {
                            pbLoading.setVisibility(View.GONE);
                        }
                        // The response is shown only while context is non-null.
                        if (context != null) {
                            if (!simpleAccountInfo.isSuccess()) {
                                ToastUtil.getInstance().showToast(simpleAccountInfo.msg, Toast.LENGTH_SHORT);
                            } else {
                                // An empty trade account gets the unbind_trade_account toast. Only
                                // a non-empty one moves on, through a cast that requires the host
                                // activity to be TradeForgetPasswdActivity.
                                if (TextUtils.isEmpty(simpleAccountInfo.tradeAccount)) {
                                    ToastUtil.getInstance().showToast(context.getString(R.string.unbind_trade_account), Toast.LENGTH_SHORT);
                                } else {
                                    ((TradeForgetPasswdActivity) context).pushResetPasswordFragment(simpleAccountInfo);
                                }
                            }
                        }
                    }
                });
    }

    @OnTextChanged(R.id.identification_edit_text)
    public void onIdentificationTextChange(CharSequence text) {
        // Any non-empty text counts as valid for the button, including text made only of spaces.
        if (!TextUtils.isEmpty(text.toString())) {
            identificationValid = true;
        } else {
            identificationValid = false;
        }
        updateNextStep(identificationValid);
    }

    private void updateNextStep(boolean valid) {
        if (valid) {
            nextStepTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            nextStepTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Splits the text into groups of 6, 8 and the rest. For example, "1234567890" becomes
            // "123456 7890" with one space in textEmpty, and "123456789012345678" becomes "123456
            // 78901234 5678" with two. Text under 7 characters is copied unchanged and textEmpty
            // is cleared.
            if (s.length() >= 7 && s.length() < 15) {
                String grouped = s.toString().substring(0, 6) + " " + s.toString().substring(6, s.toString().length());
                textEmpty.setText(" ");
                text.setText(grouped);
            } else if (s.length() >= 15) {
                String grouped = s.toString().substring(0, 6) + " " + s.toString().substring(6, 14) + " " + s.toString().substring(14, s.toString().length());
                textEmpty.setText("  ");
                text.setText(grouped);
            } else {
                textEmpty.setText("");
                text.setText(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
