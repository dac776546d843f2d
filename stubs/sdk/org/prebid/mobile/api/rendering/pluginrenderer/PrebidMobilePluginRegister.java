// Stand-in for the Prebid Mobile SDK (not the real SDK): the registered renderer plugins.
package org.prebid.mobile.api.rendering.pluginrenderer;

import org.prebid.mobile.api.rendering.PrebidRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrebidMobilePluginRegister {

    private static final PrebidMobilePluginRegister INSTANCE = new PrebidMobilePluginRegister();

    private final List<PrebidRenderer> plugins = new CopyOnWriteArrayList<>();

    public static PrebidMobilePluginRegister getInstance() {
        return INSTANCE;
    }

    public void registerPlugin(PrebidRenderer renderer) {
        plugins.add(renderer);
    }
}
