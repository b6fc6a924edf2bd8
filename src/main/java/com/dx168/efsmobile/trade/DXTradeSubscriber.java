/*
 * Extends the trade subscriber so that a token-expired error triggers a silent re-login. If the
 * user is logged in with a trade account and a sign is stored, the sign is sent as the trade
 * password. A successful trade login is then zipped with a user lookup by the new token, and the
 * pair is handled on the main thread. A failure anywhere in that chain clears the sign, logs the
 * user out, turns off the gesture prompt and posts a token-expiry event. Other error codes, a null
 * context or disabled handling leave onError doing nothing.
 */
package com.dx168.efsmobile.trade;

import android.content.Context;
import android.text.TextUtils;

import com.nortevio.data.Result;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.application.DxApplication;
import com.dx168.efsmobile.me.LoginActivity;
import com.dx168.efsmobile.me.MeFragment;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeSubscriber;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.LoginResult;
import com.dx168.trade.model.Parameter;
import com.belromex.library.provider.ApiFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public abstract class DXTradeSubscriber<T> extends TradeSubscriber<T> {

	private static final String TAG = "DXTradeSubscriber";
	private Context         context;
	/**
	 * When false, onError ignores every error, including token expiry.
	 */
	private boolean         handleErrors = true;
	
	public DXTradeSubscriber(Context context) {
		this.context = context;
	}
	
	public DXTradeSubscriber(Context context, boolean handleErrors) {
		this.context = context;
		this.handleErrors = handleErrors;
	}
	
	@Override
	public void onError(TradeException e) {
		ErrorCode errorCode = e.errorCode;
		if (context != null && handleErrors) {
			if (errorCode == ErrorCode.TOKEN_IS_EXPIRED) { // 交易账户过期
				if(UserHelper.getInstance(context).isLogin() && UserHelper.getInstance(context).isTradeAccount()) {//账户已经登录，并且是交易账户
					//登入
					// An empty sign leaves nothing to log in with, so control drops to the expiry
					// event below.
					if (!TextUtils.isEmpty(DxApplication.dxSign)) {//已经签过名，重新登陆一次
						Parameter.LoginParamter paramter = new Parameter.LoginParamter();
						paramter.traderId = UserHelper.getInstance(context).getUser().getUsername();
						paramter.tradePassword = DxApplication.dxSign;
						
						// The login only starts here and is finished by the observer below, so
						// onError returns before the re-login completes.
						Observable<LoginResult> observable = TradeApi.login(paramter);
						observable.debounce(1, TimeUnit.SECONDS).flatMap(new Func1<LoginResult, Observable<List>>() {
							@Override
							public Observable<List> call(final LoginResult result) {
								Observable<List> observable;
								if (result.isSuccess()) {
									Observable userObservable = ApiFactory.getUserCenterApi().getUserByToken(result.tokenApp);
									// The list always holds the trade LoginResult at index 0 and
									// the user-center Result at index 1, and onNext reads them
									// back by position.
									observable = Observable.zip(Observable.just(result), userObservable, new Func2<LoginResult, Result<com.nortevio.data.LoginResult>, List>() {
										@Override
										public List call(LoginResult result, Result<com.nortevio.data.LoginResult> loginResult) {
											List list = new ArrayList();
											list.add(result);
											list.add(loginResult);
											return list;
										}
									});
								} else {
									// A failed trade login becomes an error carrying the server
									// message, so it reaches the observer's onError instead of
									// onNext.
									observable = Observable.create(new Observable.OnSubscribe<List>() {
										@Override
										public void call(Subscriber<? super List> subscriber) {
											subscriber.onError(new TradeException(ErrorCode.OTHER, result.msg));
										}
									});
								}
								return observable;
							}
						}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List>() {
							@Override public void onCompleted() {
								
							}
							
							@Override public void onError(Throwable e) {
								//如果是交易账户过期,如果已经登录,提醒用户重新登录交易账户,登出交易账户
								DxApplication.dxSign = "";
								if(UserHelper.getInstance(context).isLogin()){
									MeFragment.logout(context);
								}
								//登出手势密码
								UserHelper.needShowGesture = false;
								//重新登录失败，提示用户过期
								BusProvider.getInstance().post(new com.dx168.efsmobile.me.Event.TokenExpireEvent());
							}
							
							@Override public void onNext(List list) {
								// The unchecked casts hold only because of the element order built
								// by the zip above.
								Result<com.nortevio.data.LoginResult> userResult = (Result<com.nortevio.data.LoginResult>)list.get(1);
								if (userResult.isSucces()) {
									LoginResult tradeResult = (LoginResult)list.get(0);
									// A csetProtocol of "N", in any case, sets the show-sign flag
									// and asks for a signature, and the login below still goes
									// ahead.
									if ("N".equalsIgnoreCase(tradeResult.csetProtocol)) {
										UserHelper.getInstance(context).putBoolean(UserHelper.NEED_SHOW_SIGN, true);
										BusProvider.getInstance().post(new com.dx168.efsmobile.trade.login.Event.ShowSignProtocolEvent());//未签署协议，提示签名
									}
									handleTradeLogin(userResult, tradeResult);
								} else {
									//如果是交易账户过期,如果已经登录,提醒用户重新登录交易账户,登出交易账户
									TradeHelper.tradeSignOut(context);
									if(UserHelper.getInstance(context).isLogin()){
										MeFragment.logout(context);
									}
									DxApplication.dxSign = "";
									//登出手势密码
									UserHelper.needShowGesture = false;
									//用户信息获取失败，提示用户过期
									BusProvider.getInstance().post(new com.dx168.efsmobile.me.Event.TokenExpireEvent());
								}
							}
						});
						// Returning here skips the immediate expiry event, which is then posted
						// only if the re-login fails.
						return;
					}
				}
				//登出手势密码
				UserHelper.needShowGesture = false;
				BusProvider.getInstance().post(new com.dx168.efsmobile.me.Event.TokenExpireEvent());
			}
		}
	}
	
	/**
	 * Records the login through LoginActivity with empty first two strings, the user-center user
	 * and the new trade token. It then posts the trade-login event before the general login event.
	 */
	private void handleTradeLogin(Result<com.nortevio.data.LoginResult> userResult, LoginResult tradeResult) {
		LoginActivity.loginSuccess(context, "", "", userResult.datas.user, tradeResult.tokenApp);
		//发布交易登录事件
		BusProvider.getInstance().post(new Event.TradeLoginEvent(true));
		//发布登录事件
		BusProvider.getInstance().post(new com.dx168.efsmobile.me.Event.LoginEvent(true));
	}
}
