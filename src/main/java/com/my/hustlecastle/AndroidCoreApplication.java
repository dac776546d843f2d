/*
 * Application base that only inherits multidex support from MultiDexApplication and adds no
 * behavior of its own.
 */
package com.my.hustlecastle;

import androidx.multidex.MultiDexApplication;

public class AndroidCoreApplication extends MultiDexApplication {
}
