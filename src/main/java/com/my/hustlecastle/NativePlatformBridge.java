/*
 * Static entry points that Unity calls for platform features: reading the advertising ID, showing
 * a two-button alert, sharing text and registering launcher shortcuts. Results go back to Unity
 * with UnitySendMessage to the object "MainObject". The dialog methods share the static
 * alertDialog field, which holds the one dialog currently shown. UI work is posted to the UI
 * thread of AndroidCoreActivity.instance.
 */
package com.my.hustlecastle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class NativePlatformBridge
{
    private static final String TAG = NativePlatformBridge.class.getCanonicalName();

	/**
	 * At most one dialog is tracked; each button and cancel listener clears it when the dialog
	 * closes.
	 */
	private static AlertDialog alertDialog;

    /**
     * getAdvertisingIdInfo blocks, so the lookup runs on a new thread; the ID is sent with its
     * hyphens removed, so "ab-cd" becomes "abcd", and nothing is sent when the ID is missing or
     * the lookup throws.
     */
    public static void afterInitMRGS() {
    	Context context = UnityPlayer.currentActivity.getApplicationContext();
    	new Thread(new Runnable() {
    		
    		@Override
    		public void run() {
    			try {
					com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					if (adInfo != null && adInfo.getId() != null) {
			    		UnityPlayer.UnitySendMessage("MainObject", "SetAdvertisingId", adInfo.getId().replace("-", ""));
					}
				} catch (Exception e) {
					// The advertising id is optional; failures are ignored.
				}
			}
		}).start();
	}

	/**
	 * The named Unity method receives "true" for the positive button and "false" for the negative
	 * button or for cancelling; the title is set only when non-empty.
	 */
	public static void showNativeDialog(final String callbackResultFunction, final String titleText, final String messageText, final String okButtonText, final String cancelButtonText)
	{
		AndroidCoreActivity.instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Dismisses any dialog still showing, so a second call replaces the first dialog
				// instead of stacking on top of it.
				removeAlertDialog();
				alertDialog = new AlertDialog.Builder(AndroidCoreActivity.instance).create();
				if (titleText != null && !titleText.isEmpty())
				{
					alertDialog.setTitle(titleText);
				}
				alertDialog.setMessage(messageText);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okButtonText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing the field before the callback keeps a later removeAlertDialog
						// from dismissing a dialog that has already closed.
						alertDialog = null;
						UnityPlayer.UnitySendMessage("MainObject", callbackResultFunction, String.valueOf(true));
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog = null;
						UnityPlayer.UnitySendMessage("MainObject", callbackResultFunction, String.valueOf(false));
					}
				});
				// Cancelling, such as with the back button, reports the same "false" result as the
				// negative button, so Unity gets one answer however the dialog closes.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						alertDialog = null;
						UnityPlayer.UnitySendMessage("MainObject", callbackResultFunction, String.valueOf(false));
					}
				});
				alertDialog.show();
			}
		});
	}

	/**
	 * Reads the field into a local, dismisses it and clears the field; with no dialog showing it
	 * does nothing.
	 */
	public static void removeAlertDialog()
	{
		Dialog dialog = alertDialog;
		if (dialog != null)
		{
			dialog.dismiss();
			alertDialog = null;
		}
	}

	public static void shareText(final String text)
	{
		AndroidCoreActivity.instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				shareIntent.setType("text/plain");
				Intent chooser = Intent.createChooser(shareIntent, null);
				AndroidCoreActivity.instance.startActivity(chooser);
			}
		});
	}

	/**
	 * Replaces all dynamic shortcuts with the ones encoded in actionsData as pipe-separated groups
	 * of four fields. For "a|S|L|ic|b|S2|L2|ic2|x" there are 9 fields, 9 / 4 = 2 groups, and the
	 * leftover "x" is ignored.
	 */
	public static void shortcutActionsInit(String actionsData)
	{
		try
		{
			AndroidCoreActivity activity = AndroidCoreActivity.instance;
			Resources res = activity.getResources();

			ShortcutManagerCompat.removeAllDynamicShortcuts(activity);

			// Each shortcut takes four fields: id, short label, long label, icon name
			String[] args = actionsData.split("\\|");
			for (int argIndex = 0; argIndex < args.length / 4; argIndex++)
			{
				String id = args[argIndex * 4];
				String shortLabel = args[argIndex * 4 + 1];
				String longLabel = args[argIndex * 4 + 2];
				String iconName = args[argIndex * 4 + 3];

				// getIdentifier returns 0 when no drawable has that name, and that 0 is then
				// passed on as the icon resource.
				int iconId = res.getIdentifier(iconName, "drawable", activity.getPackageName());

				Intent intent = Intent.makeMainActivity(new ComponentName(activity, HustleCastleActivity.class));
				// Launching the shortcut opens HustleCastleActivity with the shortcut id in the
				// SHORTCUT_ACTION extra.
				intent.putExtra(AndroidCoreActivity.SHORTCUT_ACTION, id);

				ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(activity, id)
					.setShortLabel(shortLabel)
					.setLongLabel(longLabel)
					.setIcon(IconCompat.createWithResource(activity, iconId))
					.setIntent(intent);

				ShortcutManagerCompat.pushDynamicShortcut(activity, builder.build());
			}
		}
		catch (Exception e)
		{
			// The old shortcuts were already removed, so an exception partway through leaves only
			// the shortcuts pushed before it.
			Log.e(TAG, ExceptionUtils.getMessage(e), e);
		}
	}
}
