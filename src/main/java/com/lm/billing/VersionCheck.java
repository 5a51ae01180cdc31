package com.lm.billing;

public class VersionCheck {

    public static boolean debug = false;

    public static void checkLicenseValid() {
    }
}
