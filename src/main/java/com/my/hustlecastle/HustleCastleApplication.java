/*
 * Application class that adds nothing to AndroidCoreApplication and inherits its multidex setup.
 */
package com.my.hustlecastle;

public class HustleCastleApplication extends AndroidCoreApplication {
}
