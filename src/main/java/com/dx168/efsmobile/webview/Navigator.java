/*
 * Turns a navigation request from web content into a native screen, dialog or bus event, choosing
 * the target by the request's type and reading its parameters from the request's JSON data.
 * navigate is the single entry point: most cases build an Intent and start it on the given
 * context, and the web-page types go through buildIntent, which rewrites the page address and
 * prepares share data before handing it to WebViewActivity. Login state kept by UserHelper and
 * TradeHelper decides several branches. Any exception inside navigate is caught and printed, so a
 * failed request simply does nothing.
 */
package com.dx168.efsmobile.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nortevio.data.User;
import com.nortevio.image.file.selector.ImageFileActivity;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.me.LoginActivity;
import com.dx168.efsmobile.me.RegisterActivity;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.trade.create.CreateSpecialOrderActivity;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.trade.transfer.TransferActivity;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.model.Share;
import com.dx168.efsmobile.widgets.PictureDialog;
import com.dx168.trade.TradeHelper;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Navigator {
    private static void track(Context context, String dataJson, WebViewActivity.DataType dataType) {
        Map<String, String> params = new HashMap<>();
        String title = getTitle(dataJson);
    }

    /**
     * Yields the "title" value of the JSON text, or the empty string when the text does not parse
     * or has no "title" key, so a missing title never becomes null here.
     */
    private static String getTitle(String dataJson) {
        String title = "";
        try {
            title = new JSONObject(dataJson).getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * The outer catch absorbs runtime failures as well as JSON ones, for example a
     * ClassCastException in the ID-card cases when context is not an Activity, so no navigation
     * error ever reaches the caller.
     */
    public static void navigate(Navigation navigation, Context context) {
        try {
            switch (navigation.type) {
                case OpenAccount:
                    Intent intent = WebViewActivity.buildOpenAccountIntent(context);
                    context.startActivity(intent);
                    break;
                case Login: {
                    Intent intentLogin = new Intent(context, LoginActivity.class);
                    context.startActivity(intentLogin);
                    break;
                }
                case Register: {
                    Intent intentRegister = new Intent(context, RegisterActivity.class);
                    context.startActivity(intentRegister);
                    break;
                }
                case IdCardFront: {
                    Intent imageActivity = new Intent(context, ImageFileActivity.class);
                    imageActivity.putExtra("title", "选取正面证件照片");
                    ((Activity)context).startActivityForResult(imageActivity, 0x111);
                    break;
                }
                case IdCardBack: {
                    Intent imageActivity = new Intent(context, ImageFileActivity.class);
                    imageActivity.putExtra("title", "选取背面证件照片");
                    ((Activity)context).startActivityForResult(imageActivity, 0x100);
                    break;
                }
                case BindPhone: {
                    break;
                }
                case Activity: {
                    Intent intentActivity = buildIntent(navigation, context, WebViewActivity.DataType.ACTIVITY);
                    context.startActivity(intentActivity);
                    break;
                }
                case Lotto: {
                    Intent intentLotto = buildIntent(navigation, context, WebViewActivity.DataType.LOTTO);
                    context.startActivity(intentLotto);
                    break;
                }
                case Article: {
                    Intent intentArticle = buildIntent(navigation, context, WebViewActivity.DataType.ARTICLE);
                    context.startActivity(intentArticle);
                    break;
                }
                case Chat: {
                    // Chat opens only when Util.isShowChat allows it; a logged-out user is sent to
                    // the login screen instead of the chat.
                    if(Util.isShowChat(context)) {
                        if (UserHelper.getInstance(context).isLogin()) {
                            ChatHelper.getInstance(context).goChat();
                            track(context, navigation.getDataJson(), WebViewActivity.DataType.CHAT);
                        } else {
                            Intent intentLoginChat = new Intent(context, LoginActivity.class);
                            context.startActivity(intentLoginChat);
                        }
                    }
                    break;
                }
                case Quote:
                    try {
                        Intent quoteIntent = new Intent(context, QuoteDetailActivity.class);
                        // A missing "quoteId" throws here, is caught locally and opens no screen.
                        String quoteId = navigation.data.getString("quoteId");
                        quoteIntent.putExtra("category_id", quoteId);
                        context.startActivity(quoteIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Transfer: {
                    Intent transferIntent = new Intent(context, TransferActivity.class);
                    context.startActivity(transferIntent);
                    break;
                }
                case Image: {
                    try {
                        JSONArray urls = navigation.data.getJSONArray("urls");
                        // isNull is true both for an explicit null entry and for an index outside
                        // the array, so an index of 5 in a three-item list shows no dialog instead
                        // of throwing.
                        int index = navigation.data.getInt("index");
                        if(!urls.isNull(index)) {
                            String url = urls.getString(index);
                            new PictureDialog(context).show(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case Live:
                    // The page template from PageDomain has its placeholder filled with the
                    // current user's username before the page is opened.
                    String liveUrl = String.format(PageDomain.get(PageDomainType.LIVE_PAGE),UserHelper.getInstance(context).getUser().getUsername());
                    context.startActivity(WebViewActivity.buildIntent(context, liveUrl, "直播大厅", false));;
                    break;
                case BuyBid: {
                    try {
                        String quoteId = navigation.data.getString("quoteId");
                        Intent buyBidIntent = new Intent(context, CreateSpecialOrderActivity.class);
                        // BuyBid and SellBid open the same order screen and differ only in the
                        // operation constant passed here.
                        buyBidIntent.putExtra("intent_operation", CreateSpecialOrderActivity.VALUE_OPERATION_BUY);
                        buyBidIntent.putExtra("intent_quote_id", quoteId);
                        buyBidIntent.putExtra("intent_is_close", false);
                        context.startActivity(buyBidIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case SellBid: {
                    try {
                        String quoteId = navigation.data.getString("quoteId");
                        Intent sellBidIntent = new Intent(context, CreateSpecialOrderActivity.class);
                        sellBidIntent.putExtra("intent_operation", CreateSpecialOrderActivity.VALUE_OPERATION_SELL);
                        sellBidIntent.putExtra("intent_quote_id", quoteId);
                        sellBidIntent.putExtra("intent_is_close", false);
                        context.startActivity(sellBidIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case TradeLogin: {
                    // Nothing happens when a trade session is already logged in. Otherwise, a
                    // non-empty "tradeAccount" in the data is reported to the analytics services
                    // and then stored before the trade login screen opens.
                    if (!TradeHelper.isTradeLogin()) {

                        JSONObject jsonObject = navigation.data;
                        // Checking has() before getString keeps a missing key from throwing into
                        // the outer catch, which would skip opening TradeLoginActivity.
                        if (jsonObject.has("tradeAccount") && !TextUtils.isEmpty(jsonObject.getString("tradeAccount"))) {
                            TalkingDataAppCpa.onRegister(navigation.data.getString("tradeAccount"));
                            MobclickAgent.onEvent(context, "EFS_Register_Success");

                            TCAgent.onEvent(context,"EFS_Register_Success");
                            try {
                                // Kept in its own try because getString("phone") throws when the
                                // key is absent; the failure then only loses this log entry, and
                                // the account is still saved.
                                Tracker.getInstance(context).addLog(new LogData.Builder(context)
                                        .event("EFS_Register_Success")
                                        .append("tradeAccount", navigation.data.getString("tradeAccount"))
                                        .append("phone", navigation.data.getString("phone")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A logged-in user only receives the trade account when they have none
                            // yet, so an existing one is never overwritten; without a logged-in
                            // user the account is saved as the trade login account instead.
                            if (UserHelper.getInstance(context).isLogin()) {
                                User user = UserHelper.getInstance(context).getUser();
                                if (TextUtils.isEmpty(user.getTradeAccount())) {
                                    user.setTradeAccount(navigation.data.getString("tradeAccount"));
                                    UserHelper.getInstance(context).saveUser(user);
                                }
                            } else {
                                TradeHelper.saveLoginAccount(context, navigation.data.getString("tradeAccount"));
                            }
                        }

                        Intent tradeIntent = new Intent(context, TradeLoginActivity.class);
                        // NEW_TASK lets the start succeed from a non-Activity context, and
                        // CLEAR_TOP brings back an existing TradeLoginActivity in the task by
                        // finishing the screens above it.
                        tradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        tradeIntent.putExtra("show_login", true);
                        context.startActivity(tradeIntent);
                    }
                    break;
                }
                case BackToOpenAccount:
                    break;
                case JumpToHome:
                    // JumpToHome starts no activity; it posts an event on the shared bus, and
                    // whichever subscriber is registered reacts to it.
                    BusProvider.getInstance().post(new Event.JumpToHomeEvent());
                    break;
                // Any other type is treated as a live page. "url" is read first, and "xsxt_url" is
                // used only when the "url" key is missing: an empty "url" opens nothing and does
                // not fall back. Every "%s" in the chosen address becomes the username, so
                // ".../live?u=%s" with username "u1" becomes ".../live?u=u1".
                default:
                    try {
                        //efs 的直播
                        String url = navigation.data.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            context.startActivity(WebViewActivity.buildIntent(context,
                                    url.replace("%s", String.valueOf(UserHelper.getInstance(context).getUser().getUsername())), "直播大厅", true, false));
                        }
                    }catch (JSONException ex){
                        try {
                            //xsxt的 直播
                            String xsxtUrl = navigation.data.getString("xsxt_url");
                            if (!TextUtils.isEmpty(xsxtUrl)) {
                                context.startActivity(WebViewActivity.buildIntent(context,
                                        xsxtUrl.replace("%s", String.valueOf(UserHelper.getInstance(context).getUser().getUsername())), "直播大厅", true, false));
                            }

                        }catch (JSONException e2){
                            e2.printStackTrace();
                        }
                    }
                break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when any step throws, for example when the data has neither "url" nor
     * "xsxt_url", or when an Activity page lacks an "id".
     */
    private static Intent buildIntent(Navigation navigation, Context context, WebViewActivity.DataType dataType) {
        try {
            boolean isXsxt = false;
            String url="";
            String shareUrl = "";
            try {
                url = navigation.data.getString("url");
                // The share link is made from the page's own address, without the user's token.
                shareUrl = url;
                // This must come after shareUrl is taken, because it replaces url with a copy that
                // UrlUtil extends with token, agent and env values.
                url = UrlUtil.newUrlWithTokenAgentEnv(context, url);
            }catch (JSONException ex){
                //xsxt的 直播
                url = navigation.data.getString("xsxt_url");
                if (!TextUtils.isEmpty(url)) {
                    isXsxt = true;
                    url = UrlUtil.newUrlWithUsername(context, url);
                }
            }

            String title = "";
            try {
                title = navigation.data.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Share share = null;
            // Pages loaded from "xsxt_url" get no share object. For Activity pages the "id" is
            // appended to both addresses, and the share address also receives the username but
            // never the token.
            if (!isXsxt) {
                if (navigation.type == NavigationPlace.Activity) {
                    url = UrlUtil.newUrlWithActivityId(context, url, navigation.data.getInt("id"));
                    shareUrl = UrlUtil.newUrlWithUsername(context, UrlUtil.newUrlWithActivityId(context, shareUrl, navigation.data.getInt("id")));
                }
                share = new Share(title, title, shareUrl);
            }
            // The full data JSON travels with the rewritten url, so WebViewActivity receives the
            // raw request next to the prepared address, title and share.
            return WebViewActivity.buildIntent(context, navigation.getDataJson(), dataType, url, title, share);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
