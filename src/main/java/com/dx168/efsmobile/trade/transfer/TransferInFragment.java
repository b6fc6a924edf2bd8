/*
 * Lets the user enter an amount to move from the linked bank card into the trading account, shows
 * the card and its limits, and submits the transfer. Bank data comes from the parent
 * TransferFrament, which getParentFragment is cast to. The parent signals its loading progress
 * through BankInfoEvent on the shared bus. renderBankInfo then fills the card panel, pre-fills the
 * amount and sets the min/max range. Every edit of the amount passes through onAccountChange,
 * which trims decimals and clamps the value to that range. Confirming runs validate, then a
 * confirmation dialog, then confirm, which calls TradeApi and on success opens PayActivity with
 * the returned gateway.
 */
package com.dx168.efsmobile.trade.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.data.BankInfo;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.DensityUtil;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.config.IndexConfigHelper;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.Event;
import com.dx168.efsmobile.trade.main.TradeMainFragment;
import com.dx168.efsmobile.trade.widget.TradeAnimDialog;
import com.dx168.efsmobile.widgets.ResizeLinearLayout;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.BankId;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.OutInFundDetail;
import com.dx168.trade.model.Parameter;
import com.squareup.otto.Subscribe;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 转入界面
 */
public class TransferInFragment extends BaseFragment implements TransferFrament.TransferNumberListener{
    private static final String TAG = "TransferInFragment";

    @InjectView(R.id.et_account)
    EditText accountET;
    @InjectView(R.id.btn_confirm)
    TextView confirmBtn;
    @InjectView(R.id.tv_trade_bank)
    TextView bankView;
    @InjectView(R.id.ll_resizeRoot)
    ResizeLinearLayout rootLayout;
    @InjectView(R.id.tv_amountHint)
    TextView hintTv;
    @InjectView(R.id.tv_bankName)
    TextView bankNameView;
    @InjectView(R.id.tv_cardNo)
    TextView cardNoView;
    @InjectView(R.id.tv_hint)
    TextView hintView;
    @InjectView(R.id.tv_timeHint)
    TextView timeHintView;
    @InjectView(R.id.iv_bankIcon)
    ImageView iconImg;
    @InjectView(R.id.rl_bankInfo)
    RelativeLayout bankInfoLayout;

    @InjectView(R.id.bottom_view)
    View bottomView;

    /**
     * Non-cancelable spinner shown while the transfer request runs. It is created in onViewCreated
     * and dismissed in both onNext and onError.
     */
    TradeAnimDialog progressDialog;

    private InputMethodManager imm;
    private AlertDialog confirmDialog;
    /**
     * Holds the pending transfer request so that onDestroyView can unsubscribe it.
     */
    private Subscription subscription;
    /**
     * Bounds applied by onAccountChange. These defaults hold until renderBankInfo calls
     * setRangeLimit with the bank's minimum and single-transaction amounts.
     */
    private float maxValue = 10000000;
    private float minValue = 0.1f;
    private boolean hasRange = false;
    private boolean needResetEdit = false;
    public static final String RETURN_URL = "http://www.baidu.com/";

    /**
     * Formats with no fraction digits, so 20000.0 becomes 20000. Used to pre-fill the amount
     * field.
     */
    private String transformdouble2FormatString(double value){
        DecimalFormat df = new DecimalFormat("0");
        return df.format(value);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Stored in the view field that setScrollable scrolls. Until this runs the field is null
        // and setScrollable does nothing.
        view = inflater.inflate(R.layout.fragment_transfer_in, container, false);
        ButterKnife.inject(this, view);
        return view;
    }
    /**
     * Accepts the bounds in either order: setRangeLimit(500, 100) stores a min of 100 and a max of
     * 500.
     */
    private void setRangeLimit(float min,float max){
        float lMin = min;
        float lMax = max;
        if (min > max){
            lMin = max;
            lMax = min;
        }
        minValue = lMin;
        maxValue = lMax;
        hasRange = true;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets onBankInfoEvent receive the parent's loading, loaded and failed signals. The
        // registration is undone in onDestroyView.
        BusProvider.getInstance().register(this);
        progressDialog = new TradeAnimDialog(getActivity(), R.style.trade_dialog, 1);
        progressDialog.setCancelable(false);
        // Renders at once in case the parent already holds bank data. Otherwise a later
        // BankInfoEvent of type 1 renders it.
        renderBankInfo();

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Touching the amount field forces focus onto it. Once the field holds focus,
        // setScrollable(true) lifts the layout for the keyboard. Returning false leaves the touch
        // to the EditText, so cursor placement still works.
        accountET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!accountET.isFocused()) {
                    accountET.setFocusable(true);
                }
                accountET.requestFocusFromTouch();

                if(accountET.isFocused()) {
                    setScrollable(true);
                }

                return false;
            }
        });
        initBottomView();
    }

    /**
     * Sizes the spacer under the form by its host: 300dp inside MainActivity and 400dp inside
     * TransferActivity. Under any other activity the layout's height is kept.
     */
    private void initBottomView(){
        Activity activity = getActivity();
        ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
        if(activity instanceof MainActivity){
            layoutParams.height = (int)DensityUtil.dp2px(getResources(), 300);
        }else if(activity instanceof TransferActivity){
            layoutParams.height = (int)DensityUtil.dp2px(getResources(), 400);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are cleared first. Unregistering from the bus and unsubscribing the request keep
        // later events and request callbacks from acting on the cleared fields.
        ButterKnife.reset(this);
        BusProvider.getInstance().unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Runs for every text change, including the setText calls below, so each rewrite re-enters
     * this method and is checked again. Non-empty text ends with the hint shown and confirm
     * enabled, possibly on the re-entered call. Empty text hides the hint and disables confirm.
     */
    @OnTextChanged(R.id.et_account)
    public void onAccountChange(CharSequence s) {
        if (!TextUtils.isEmpty(s.toString())) {
            // Keeps at most two decimals. For 12.345 there are 3 digits after the point, so the
            // text is cut to indexOf('.') + 3 = 5 chars, giving 12.34.
            if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                accountET.setText(s);
                accountET.setSelection(s.length());
            }
            // A lone point becomes 0. with the cursor placed after it.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                accountET.setText(s);
                accountET.setSelection(2);
            }

            // A leading zero not followed by a point is cut back to 0: typing 05 leaves 0, while
            // 0.5 passes through to the range checks.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                accountET.setText(s.subSequence(0, 1));
                accountET.setSelection(1);
            }else{
                try {
                    Float value = Float.parseFloat(s.toString());
                    // Raises a too-small amount to minValue only when the text has at least four
                    // chars and a digit after the point, so partial input such as 0.0 can still be
                    // typed. With minValue 0.1, typing 0.05 becomes 0.1.
                    if(s.toString().length() > 3&& s.toString().contains(".")&& (s.toString().indexOf(".") != (s.toString().length() - 1)) && value < minValue){
                        DecimalFormat df = new DecimalFormat("0.##");
                        accountET.setText(df.format(minValue));
                        accountET.setSelection(df.format(minValue).length());
                    }
                    // With maxValue 50000, typing 60000 rewrites the field to 50000. The 0.##
                    // pattern drops a zero fraction.
                    if (value > maxValue){
                        DecimalFormat df = new DecimalFormat("0.##");
                        accountET.setText(df.format(maxValue));
                        accountET.setSelection(df.format(maxValue).length());
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                hintTv.setVisibility(View.VISIBLE);
                confirmBtn.setEnabled(true);
            }
        } else {
            hintTv.setVisibility(View.GONE);
            confirmBtn.setEnabled(false);
        }
    }

    /**
     * Double.valueOf also throws on empty text, so empty input gets the invalid-amount toast
     * before the zero check is reached. The bank id check here is what confirm relies on when it
     * dereferences getBankId().
     */
    private boolean validate() {

        String fundStr = accountET.getText().toString();
        double fund;
        try {
            fund = Double.valueOf(fundStr);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入有效的转账金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(fundStr) || fund == 0) {
            Toast.makeText(getActivity(), "转账金额不能为零", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (getBankId() == null) {
            Toast.makeText(getActivity(), "银行信息不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void renderBankInfoError() {
        bankView.setText("获取银行信息失败");
    }

    /**
     * Reads the trade-model BankInfo from the parent. When it is absent, the error text appears
     * only if the parent reports a failed load; otherwise the loading text stays.
     */
    private void renderBankInfo() {
        com.dx168.trade.model.BankInfo bankInfo = getBankInfo();

        if (bankInfo == null) {
            if (isErrorStatus()) {
                renderBankInfoError();
            }
            return;
        }

        String card = bankInfo.bankcardNumber;
        if (!TextUtils.isEmpty(card)) {
            // Shows only the last four digits: 6222021234 gives 1234. A shorter number is shown
            // whole because start is clamped to 0.
            int start = (card.length() - 4);
            if (start < 0) start = 0;
            card = card.substring(start);
        }
        String bankHintStr = getResources().getString(R.string.trade_bank_hint_2);
        bankView.setVisibility(View.GONE);
        bankInfoLayout.setVisibility(View.VISIBLE);
        timeHintView.setVisibility(View.VISIBLE);
        cardNoView.setText(String.format(bankHintStr, card));
        try{
            // Looks up the config entry for the bank code, which supplies the limits, icon and
            // name. This field is a different BankInfo type from the local variable.
            this.bankInfo = IndexConfigHelper.getBankInfoByCode(getActivity(), bankInfo.bankCode);
            timeHintView.setText("转入时间为工作日9:00--次日5:00");
            if (this.bankInfo != null) {
                TransferFrament transferFragment = ((TransferFrament)getParentFragment());
                // Hands the single-transaction maximum to the parent fragment.
                transferFragment.setTransfer_max_value(this.bankInfo.singleBidAmount);
                // getIdentifier returns 0 when no drawable has that name; the existing icon then
                // stays.
                int imgId = getResources().getIdentifier(this.bankInfo.iconSrc, "drawable", "com.dx168.efsmobile");
                if (imgId>0)
                    iconImg.setImageResource(imgId);
                bankNameView.setText(this.bankInfo.bankName);
                hintView.setText(String.format(getResources().getString(R.string.trade_bank_amount_hint),
                        this.bankInfo.singleBidAmountStr,
                        this.bankInfo.singleDayAmountStr,
                        this.bankInfo.firstAmountStr));

                // Pre-fills the maximum single amount. The watcher checks it against the range
                // still in effect, because setRangeLimit runs two lines later.
                accountET.setText(transformdouble2FormatString(this.bankInfo.singleBidAmount));
                BusProvider.getInstance().post(new Event.TransferGetBankInfoEvent((int)this.bankInfo.singleBidAmount,this.bankInfo.customShowSecondAmount,this.bankInfo.customShowThirdAmount));
                setRangeLimit(this.bankInfo.minAmount,this.bankInfo.singleBidAmount);
            } else {
                ToastUtil.getInstance().showToast("未找到开卡行相关信息",Toast.LENGTH_SHORT);
            }
        }catch (Exception e){
            Log.e("jwjTest","renderBankInfo ERROR: " + e.toString());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again with no bank id yet, asks the parent to reload. This
        // happens only while the fragment is attached and has a view.
        if (!hidden && getBankId() == null) {
            if (getView() != null && isAdded()) {

                if (getParentFragment() != null) {
                    ((TransferFrament) getParentFragment()).loadData();
                }
            }
        }
    }

    @Subscribe
    public void onBankInfoEvent(TransferFrament.BankInfoEvent event) {

        // Type 0 shows loading text, 1 renders the bank data, and 2 shows the error text. Other
        // values are ignored.
        if (event.type == 0) {
            bankView.setText("正在获取银行信息,请稍等...");
        } else if (event.type == 1) {
            renderBankInfo();
        } else if (event.type == 2) {
            renderBankInfoError();
        }
    }

    /**
     * Each parent accessor returns false or null when there is no parent fragment, and otherwise
     * delegates to TransferFrament.
     */
    private boolean isErrorStatus() {
        if (getParentFragment() != null) {
            return ((TransferFrament) getParentFragment()).isErrorStatus();
        }
        return false;
    }

    private com.dx168.trade.model.BankInfo getBankInfo() {
        if (getParentFragment() != null) {
            return ((TransferFrament) getParentFragment()).getBankInfo();
        }
        return null;
    }

    private BankId getBankId() {
        if (getParentFragment() != null) {
            return ((TransferFrament) getParentFragment()).getBankId();
        }
        return null;
    }

    private BankInfo bankInfo;

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick(View view) {

        // A trailing point is completed with 00, so 100. is submitted as 100.00. The setText also
        // re-enters onAccountChange.
        if (accountET.getText().toString().endsWith(".")) {
            accountET.setText(accountET.getText().toString() + "00");
        }

        if (validate()) {
            showConfirmDialog(accountET.getText().toString() + "元");
        }
    }

    /**
     * getBankId() is non-null here because validate checked it. The progress dialog is dismissed
     * on both the success and the error path. On success the confirm dialog is also closed and the
     * pay screen opens.
     */
    private void confirm() {
        progressDialog.show();
        final Parameter.OutInFundParameter parameter = new Parameter.OutInFundParameter();
        parameter.bankId = getBankId().id;
        parameter.changeMoney = accountET.getText().toString();
        parameter.returnUrl = RETURN_URL;

        subscription = TradeApi.doBankToMarketInGold(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<OutInFundDetail>(getActivity()) {
                    @Override
                    public void onNext(OutInFundDetail outInFundDetail) {
                        if (outInFundDetail.isSuccess()) {
                            MobclickAgent.onEvent(getActivity(), "EFS_Transfer_In_Success");
                            TCAgent.onEvent(getActivity(),"EFS_Transfer_In_Success");
                            Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                                    .event("EFS_Transfer_In_Success")
                                    .append("money", outInFundDetail.amount));

                            // The response's return URL is overwritten with this fragment's
                            // constant before the pay screen is built from it.
                            outInFundDetail.return_url = RETURN_URL;

                            gotoPayUI(outInFundDetail);
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getActivity(), outInFundDetail.msg, Toast.LENGTH_SHORT).show();
                            MobclickAgent.onEvent(getActivity(), "EFS_Transfer_In_Failed");
                            TCAgent.onEvent(getActivity(),"EFS_Transfer_In_Failed");
                            Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                                    .event("EFS_Transfer_In_Failed")
                                    .append("money", parameter.changeMoney));
                        }

                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        // Expired-token errors get no toast here; every other error shows its
                        // message.
                        if(e.errorCode != ErrorCode.TOKEN_IS_EXPIRED){
                            Toast.makeText(getActivity(), e.msg, Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Started through the activity, so the result for REQUEST_SINA_PAY is delivered to the
     * activity's onActivityResult.
     */
    private void gotoPayUI(OutInFundDetail outInFundDetail) {
        Intent intent = PayActivity.buildUrlIntent(getActivity(), outInFundDetail.gateway);
        getActivity().startActivityForResult(intent, TradeMainFragment.REQUEST_SINA_PAY);
    }

    private void showConfirmDialog(String message) {

        // Built once and reused; only the message changes on later calls. The button listeners are
        // therefore always the ones set at first creation.
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("确认转入")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirm();
                            MobclickAgent.onEvent(getActivity(), "EFS_Transfer_In");
                            TCAgent.onEvent(getActivity(),"EFS_Transfer_In");
                            Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                                    .event("EFS_Transfer_In"));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDialog.dismiss();
                        }
                    })
                    .create();
        }
        confirmDialog.setMessage(message);
        confirmDialog.show();
    }

    /**
     * Casts to int, which truncates: 500.9 is shown as 500. The setText passes through
     * onAccountChange, so range clamping still applies.
     */
    @Override
    public void onTransferNumber(float value) {
        accountET.setText(String.valueOf((int)value));
    }

    private View view;

    /**
     * 软键盘弹出时，调整布局
     * @param value
     */
    public void setScrollable(boolean value){
        // Does nothing before onCreateView stores the root view. true shows the spacer, scrolls
        // the root up 94dp and shows the keyboard for the focused view; false scrolls back and
        // hides the spacer.
        if (view != null){
            if (value){
                bottomView.setVisibility(View.VISIBLE);

                view.scrollTo(0,(int)DensityUtil.dp2px(getResources(), 94));
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(getActivity().getCurrentFocus(), 0);
            }else{
                view.scrollTo(0,0);

                bottomView.setVisibility(View.GONE);
            }
        }
    }
}
