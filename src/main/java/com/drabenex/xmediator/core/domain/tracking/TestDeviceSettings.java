/*
 * Holds one test-device flag as an immutable value whose equality and hash depend only on that
 * flag, so any two instances with the same flag compare equal and share a hash.
 */
package com.drabenex.xmediator.core.domain.tracking;

import org.jetbrains.annotations.NotNull;

public final class TestDeviceSettings {
    public final boolean isTestDevice;

    public TestDeviceSettings(boolean isTestDevice) {
        this.isTestDevice = isTestDevice;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TestDeviceSettings)) {
            return false;
        }
        return this.isTestDevice == ((TestDeviceSettings) obj).isTestDevice;
    }

    public int hashCode() {
        return Boolean.hashCode(this.isTestDevice);
    }

    @NotNull
    public String toString() {
        return "TestDeviceSettings(isTestDevice=" + this.isTestDevice + ')';
    }
}
