/*
 * Holds one raw ArrayList of instances, which callers read with getInstances and replace with
 * setInstances.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface InstanceStore {

    ArrayList getInstances();

    void setInstances(@NotNull ArrayList instances);
}
