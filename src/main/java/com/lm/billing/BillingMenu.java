package com.lm.billing;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class BillingMenu {

    public static String configKey = "";
    public static boolean debug = false;
    public static String msisdn = "";
    public static String alertMessage = "";
    public static int offerWidth = 0;
    public static int offerHeight = 0;
    public static String appId = "";
    public static String channelId = "";

    private Timer timer;
    private HttpConnection connection;

    public BillingMenu(MIDlet midlet, String serverCode, ChangeListener listener) {
    }

    public int getModifiedCount(int mode) {
        return mode;
    }

    public void activateMenuOptions(String data) {
    }

    public void parseOffers(String data) {
    }

    public String getStoredOptions() {
        return "";
    }

    public boolean isTtlActive() {
        return false;
    }

    public void updateTtlRecord(boolean gameActive) {
    }

    public Vector getMenuItems(int menuId) {
        return new Vector();
    }

    public boolean fetchLicenseStatus() {
        return false;
    }

    public boolean fetchOffers() {
        return false;
    }

    public int purchaseTtl(String id) {
        return 0;
    }

    public int purchaseSmsDirect(String id) {
        return 0;
    }

    public void purchaseSms(String id) {
    }

    public int purchaseSmsStored(String id) {
        return 0;
    }

    public int purchaseWithPin(String id) {
        return 0;
    }

    public void purchaseOnlinePin(String target) {
    }

    public void doActionOnline(String target) {
    }

    public void purchaseOnline(String id) {
    }

    public int buildBillUrl(String id) {
        return 0;
    }

    public static boolean parseSms(String text) {
        return false;
    }

    static Timer getTimer(BillingMenu menu) {
        return menu.timer;
    }

    static HttpConnection getConnection(BillingMenu menu) {
        return menu.connection;
    }

    static void clearConnection(BillingMenu menu, HttpConnection c) {
        menu.connection = c;
    }
}
