/*
 * Runs an update check from its constructor: the query names the platform, package and channel,
 * and the answer is handled on the main thread. The server's version code is compared with the
 * installed one to decide between offering the download and, when showLatest is set, showing a
 * toast. Nothing is returned; the object only shows UI.
 */
package com.dx168.efsmobile.checkUpdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.belromex.library.provider.ApiFactory;
import com.dx168.efsmobile.utils.Util;
import com.nortevio.data.NewUpdateResult;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Asks the update service for the newest version as soon as it is made. A newer one than the
 * installed package is offered in a dialog that opens its download address; otherwise, when
 * showLatest is set, a toast says the app is up to date (or that the check failed).
 */
public class UpdateManager {
    private final Context context;
    private final boolean showLatest;

    public UpdateManager(Context context, boolean showLatest) {
        this.context = context;
        this.showLatest = showLatest;
        // The fields are set first because the callbacks read them, and observeOn moves the toasts
        // and the dialog onto the main thread.
        ApiFactory.getUpdateApi()
                .checkAppUpdate("android", context.getPackageName(), String.valueOf(Util.getChannel(context)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NewUpdateResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (UpdateManager.this.showLatest) {
                            Toast.makeText(UpdateManager.this.context, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(NewUpdateResult result) {
                        // Example: server version code 42 against installed 41 offers the update;
                        // with 42 or higher installed, the up-to-date toast appears only when
                        // showLatest is set.
                        if (result.versionCode > installedVersionCode()) {
                            showUpdateDialog(result);
                        } else if (UpdateManager.this.showLatest) {
                            Toast.makeText(UpdateManager.this.context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as version 0, so any positive server version is offered.
            return 0;
        }
    }

    private void showUpdateDialog(final NewUpdateResult result) {
        // AlertDialog needs an Activity context to show.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + result.versionName)
                .setMessage(result.content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download address is handed to whatever app handles ACTION_VIEW.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
