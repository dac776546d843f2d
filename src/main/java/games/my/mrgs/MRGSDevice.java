/*
 * Singleton that reports device facts: a per-install id, the time zone id, the language code and a
 * coarse network kind. The install id is created once, as the MD5 hex of a random UUID, and kept
 * in a private preferences file so later calls return the same value. Getting that id needs an app
 * context from MRGService and throws without one. Reachability instead answers 0 when there is no
 * context.
 */
package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device that MRGS sends.
 */
public final class MRGSDevice {

    private static final String PREFS = "MRGSDevice";
    private static final String KEY_OPEN_UDID = "openUDID";

    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public interface CallbackOpenUDID {
        void result(@NonNull String deviceId);
    }

    private MRGSDevice() {
    }

    @NonNull
    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    /**
     * The device id MRGS made for this install (a random id, kept in the app's preferences); the
     * callback runs on the calling thread.
     */
    public void getOpenUDID(@NonNull CallbackOpenUDID callback) {
        callback.result(openUDID());
    }

    /**
     * Synchronized so that two concurrent first calls cannot each create and store a different id.
     */
    private synchronized String openUDID() {
        Context context = MRGService.getAppContext();
        if (context == null) {
            throw new IllegalStateException("MRGService is not initialized");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_OPEN_UDID, null);
        if (id == null) {
            id = MRGS.md5(UUID.randomUUID().toString());
            // apply() updates the in-memory preferences at once, so a call right after this sees
            // the id before the disk write finishes.
            prefs.edit().putString(KEY_OPEN_UDID, id).apply();
        }
        return id;
    }

    @NonNull
    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    @NonNull
    public String getLanguage() {
        // Gives only the language code, such as "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The network the device is on: 0 none, 1 Wi-Fi (or Ethernet), 2 cellular (or another kind).
     */
    @SuppressWarnings("deprecation")
    public int getReachability() {
        Context context = MRGService.getAppContext();
        if (context == null) return 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        // A network that exists but isn't connected, such as one still connecting, counts as none.
        if (network == null || !network.isConnected()) return 0;
        int type = network.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? 1 : 2;
    }
}
