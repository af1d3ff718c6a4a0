package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK, which no registry serves: there is no update server here, so
 * the settings are taken and no check is made.
 */
public class UmengUpdateAgent {

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
    }
}
