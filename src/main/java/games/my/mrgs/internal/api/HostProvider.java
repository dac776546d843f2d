package games.my.mrgs.internal.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The MRGS hosts (authorities, "host[:port]") in order of preference; a host that fails with an
 * IOException gives way to the next one. Swapping is on only when there is a host to swap to.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HostProvider {

    private static final HostProvider INSTANCE = new HostProvider();

    private List<String> hosts = Collections.emptyList();
    private List<String> apiHosts = Collections.emptyList();
    private int hostIndex;
    private int apiHostIndex;

    @NonNull
    public static HostProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void configure(@NonNull List<String> hosts, @NonNull List<String> apiHosts) {
        this.hosts = new ArrayList<>(hosts);
        this.apiHosts = new ArrayList<>(apiHosts);
        hostIndex = 0;
        apiHostIndex = 0;
    }

    public synchronized boolean isEnabled() {
        return hosts.size() > 1 || apiHosts.size() > 1;
    }

    @Nullable
    public synchronized String getCurrentHost() {
        return hosts.isEmpty() ? null : hosts.get(hostIndex);
    }

    @Nullable
    public synchronized String getCurrentApiHost() {
        return apiHosts.isEmpty() ? null : apiHosts.get(apiHostIndex);
    }

    synchronized boolean isApiHost(@Nullable String host) {
        for (String apiHost : apiHosts) {
            if (apiHost.equals(host) || hostName(apiHost).equals(host)) return true;
        }
        return false;
    }

    /**
     * A failed request to the current host moves on to the next host of its list.
     */
    public synchronized void onHandle(@NonNull String url, @NonNull IOException exception) {
        String authority = Uri.parse(url).getAuthority();
        if (authority == null) return;
        if (!hosts.isEmpty() && authority.equals(hosts.get(hostIndex))) {
            hostIndex = (hostIndex + 1) % hosts.size();
            MRGSLog.d("HostProvider: " + authority + " failed (" + exception + "), now " + hosts.get(hostIndex));
        }
        if (!apiHosts.isEmpty() && authority.equals(apiHosts.get(apiHostIndex))) {
            apiHostIndex = (apiHostIndex + 1) % apiHosts.size();
            MRGSLog.d("HostProvider: " + authority + " failed (" + exception + "), api now " + apiHosts.get(apiHostIndex));
        }
    }

    private static String hostName(String authority) {
        int colon = authority.lastIndexOf(':');
        return colon < 0 ? authority : authority.substring(0, colon);
    }
}
