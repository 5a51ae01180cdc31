package com.lm.billing;

public class VersionCheck {

    public static boolean debug = false;

    /**
     * Called when a licence has been recorded: tells the menu,
     * which reloads with the licence in force.
     */
    public static void checkLicenseValid() {
        BillingMenu.licenseChanged();
    }
}
