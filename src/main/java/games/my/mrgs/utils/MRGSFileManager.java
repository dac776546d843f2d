package games.my.mrgs.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Files that MRGS keeps in the app's private storage.
 */
public final class MRGSFileManager {

    private MRGSFileManager() {
    }

    /**
     * Folder for MRGS's own files, with a trailing separator.
     */
    public static String getPastboardPath() {
        Context context = MRGService.getAppContext();
        if (context == null) {
            throw new IllegalStateException("MRGService is not initialized");
        }
        File dir = new File(context.getFilesDir(), "mrgs");
        if (!dir.exists() && !dir.mkdirs()) {
            MRGSLog.error("MRGSFileManager couldn't create " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean writeFile(byte[] data, String path) {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't write " + path, e);
            return false;
        }
        return tmp.renameTo(file);
    }

    @Nullable
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't read " + path, e);
            return null;
        }
    }
}
