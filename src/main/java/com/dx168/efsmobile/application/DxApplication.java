/*
 * Sets up the app when its process starts, in this order: the host, the token and debug source for
 * the REST clients, the saved server, chat, the two background services and finally the config
 * sync. It also holds static flags shared across screens for the token-expired dialog. The config
 * sync compares the server's file versions with the local ones and fetches only the files whose
 * keys come back as needing an update.
 */
package com.dx168.efsmobile.application;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.belromex.library.provider.ApiFactory;
import com.belromex.library.provider.Domain;
import com.belromex.library.provider.ParameterGetter;
import com.belromex.library.provider.ServerDomain;
import com.dx168.efsmobile.BuildConfig;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.config.LocalConfigHelper;
import com.dx168.efsmobile.trade.TradeService;
import com.dx168.efsmobile.config.ToastUtil;
import com.nortevio.data.ConfigResult;
import com.nortevio.data.ConfigVersionResult;
import com.easemob.chat.HXSDKHelperForDX;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.tools.UserHelper;
import com.nortevio.tools.Util;
import com.google.gson.JsonElement;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * The app's start: the one address setting, the REST clients' token source, the default server,
 * and the background services.
 */
public class DxApplication extends Application {
    private static final String PLATFORM = "android";
    /** The trade password of this session, kept for a silent re-login when the token expires. */
    public static String dxSign = "";
    public static long loginTimeMillis;
    public static boolean forceShowDialog;
    public static boolean alreadyShowDialog;
    public static boolean JumpToLoginFragment;

    /**
     * Whether the token-expired dialog may be shown: always when forced, else once until it is
     * dismissed.
     */
    public static boolean isShouldShowDialog() {
        // Example: forceShowDialog false and alreadyShowDialog true give false; setting
        // forceShowDialog to true allows the dialog again.
        return forceShowDialog || !alreadyShowDialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because ServerDomain and PageDomain build every address from this host.
        ServerDomain.setHost(getString(R.string.backend_host));
        MessageProxy.getInstance().connect(this);
        ToastUtil.init(this);
        // Passing the getter also clears any clients ApiFactory has already built.
        ApiFactory.setParameterGetter(new ParameterGetter() {
            @Override
            public boolean isDebuggable() {
                return BuildConfig.DEBUG;
            }

            @Override
            public String getToken() {
                // Read from UserHelper on every call, so a token saved after login is returned
                // without installing a new getter.
                return UserHelper.getInstance(DxApplication.this).getToken();
            }
        });
        // Replaces Domain's default server with the one Util.getServer returns for this app.
        Domain.setDOMAIN(Util.getServer(this));
        new HXSDKHelperForDX();
        ChatHelper.getInstance(this).init();
        startService(new Intent(this, DxService.class));
        startService(new Intent(this, TradeService.class));
        syncLocalConfig();
    }

    /**
     * Brings the online config files (globalSetting.json …) up to date. With no local version
     * file yet, every file the server lists is fetched.
     */
    private void syncLocalConfig() {
        final LocalConfigHelper helper = new LocalConfigHelper();
        ApiFactory.getLocalConfigApi().queryConfigVersion(PLATFORM).subscribe(new Action1<ConfigVersionResult>() {
            @Override
            public void call(ConfigVersionResult versions) {
                String keys;
                if (helper.getLocalConfig(DxApplication.this) == null) {
                    ArrayList<String> all = new ArrayList<>();
                    for (ConfigVersionResult.ConfigVersion version : versions.datas) {
                        all.add(version.key);
                    }
                    keys = helper.initKeys(all);
                } else {
                    keys = helper.getNeedUpdateConfigKeys(DxApplication.this, versions.datas);
                }
                // When no key needs fetching the sync stops here, and the version file is left as
                // it is.
                if (TextUtils.isEmpty(keys)) {
                    return;
                }
                // A blocking call inside the first callback, so it runs on whatever thread
                // delivered the versions.
                ConfigResult configs = ApiFactory.getLocalConfigApi().queryConfig(PLATFORM, keys).toBlocking().first();
                Map<String, JSONObject> files = new HashMap<>();
                // Each file's Gson element is turned into an org.json JSONObject; if any one
                // fails, nothing is written, not even the version file.
                try {
                    for (Map.Entry<String, JsonElement> file : configs.datas.entrySet()) {
                        files.put(file.getKey(), new JSONObject(file.getValue().toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The version file is rewritten only after the files are saved, so a failed save
                // leaves the version file untouched.
                if (helper.updateConfigFile(DxApplication.this, files)) {
                    helper.updateConfigVersionFile(DxApplication.this, helper.convertArrayToString(versions.datas));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // A failed version query is only logged, and the app keeps its current config.
                e.printStackTrace();
            }
        });
    }
}
