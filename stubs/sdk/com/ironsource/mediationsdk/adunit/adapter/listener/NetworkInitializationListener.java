// Stand-in for the ironSource SDK (not the real SDK): result of a custom network adapter's init.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {

    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
