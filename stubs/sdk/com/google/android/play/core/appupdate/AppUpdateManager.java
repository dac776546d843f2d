// Stand-in for the Play in-app update library (not the real library): compares the installed version
// with the store's, and an immediate flow launches the store's update screen through the given launcher
// and stays "in progress" until the installed version reaches the store's.
package com.google.android.play.core.appupdate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Reports an update when the store version held by AppUpdateManagerFactory is above the installed
 * one; starting an immediate flow sets a process-wide flag, so later checks report the update in
 * progress until the installed version catches up.
 */
public class AppUpdateManager {

    private static boolean immediateInProgress;

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    private int installedVersionCode() {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int installed = installedVersionCode();
        int store = AppUpdateManagerFactory.storeVersionCode != null ? AppUpdateManagerFactory.storeVersionCode : installed;
        int availability;
        if (store <= installed) {
            immediateInProgress = false;
            availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        } else if (immediateInProgress) {
            availability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
        } else {
            availability = UpdateAvailability.UPDATE_AVAILABLE;
        }
        return Tasks.forResult(new AppUpdateInfo(store, availability));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher,
                                            AppUpdateOptions options) {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                && info.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return false;
        }
        Intent update = new Intent("com.google.android.play.core.UPDATE")
                .putExtra("package", context.getPackageName())
                .putExtra("versionCode", info.availableVersionCode())
                .putExtra("type", options.appUpdateType());
        PendingIntent pending = PendingIntent.getActivity(context, 0, update, PendingIntent.FLAG_IMMUTABLE);
        launcher.launch(new IntentSenderRequest.Builder(pending).build());
        immediateInProgress = options.appUpdateType() == AppUpdateType.IMMEDIATE;
        return true;
    }
}
