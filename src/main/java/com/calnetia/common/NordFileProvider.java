/*
 * Builds content URIs for files with the authority of the package name plus ".nord.fileprovider";
 * the provider registered under that authority must serve the file's directory.
 */
package com.calnetia.common;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class NordFileProvider extends FileProvider
{
    public static Uri getUriForFile(@NonNull File file)
    {
        return FileProvider.getUriForFile(
                UnityPlayer.currentActivity,
                UnityPlayer.currentActivity.getPackageName() + ".nord.fileprovider",
                file);
    }
}
