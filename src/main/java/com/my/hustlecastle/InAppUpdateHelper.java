/*
 * Drives the Google Play in-app update flow from static state shared by all methods. onCreate must
 * run first. It builds the update manager and registers the result launcher, whose callback only
 * logs cancelled or failed outcomes. checkInAppUpdate queries on the UI thread and starts an
 * immediate update when one is available. onResume restarts a developer-triggered update left in
 * progress. Both paths end in startUpdateFlow, which hands the shared manager and launcher to
 * Play.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class InAppUpdateHelper {

    private static final String TAG = InAppUpdateHelper.class.getName();
    /**
     * Null until onCreate runs, so onResume and checkInAppUpdate depend on that call coming first.
     */
    private static AppUpdateManager appUpdateManager;
    private static ActivityResultLauncher<IntentSenderRequest> activityResultLauncher;

    public static void onCreate(ComponentActivity componentActivity){
        appUpdateManager = AppUpdateManagerFactory.create(componentActivity);

        // An activity must register for results before it is started, so the launcher is built
        // here and not when an update is found.
        activityResultLauncher = componentActivity.registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                    if(result.getResultCode() == Activity.RESULT_CANCELED){
                        Log.d(TAG, "Update canceled");
                    }
                    else if(result.getResultCode() != Activity.RESULT_OK){
                        Log.d(TAG, "Update flow failed! Result code: " + result.getResultCode());
                    }
                });
    }

    public static void onResume(){
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(updateInfo -> {
                    // Only an update this app started and did not finish is resumed here; a new
                    // UPDATE_AVAILABLE is left to checkInAppUpdate.
                    if(updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                        Log.d(TAG, "Resume in-app update");
                        startUpdateFlow(updateInfo);
                    }
                });
    }

    public static void checkInAppUpdate(){
        AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Check in-app update");
                    appUpdateManager.getAppUpdateInfo()
                            .addOnSuccessListener(updateInfo -> {
                                if(updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                                    startUpdateFlow(updateInfo);
                                }
                            });
                }
                catch (Exception e){
                    Log.e(TAG, ExceptionUtils.getMessage(e), e);
                }
            }
        });
    }

    private static void startUpdateFlow(AppUpdateInfo updateInfo) {
        try {
            Log.d(TAG, "Starting update flow");
            // IMMEDIATE requests the blocking update screen, and its outcome arrives at the
            // launcher callback registered in onCreate.
            appUpdateManager.startUpdateFlowForResult(
                    updateInfo,
                    activityResultLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
            );
        }
        catch (Exception e){
            Log.e(TAG, ExceptionUtils.getMessage(e), e);
        }
    }
}
