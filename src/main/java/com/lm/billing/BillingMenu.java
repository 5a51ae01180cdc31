package com.lm.billing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The offers menu: the options of the billing server (or the default ones)
 * as menu items, the licence they buy and the calls that buy it.
 *
 * Server calls (GET, host = Base64 configKey, query app, ch, msisdn):
 * /lm/status (lines TTL:seconds, MSISDN:number, OPTIONS:Base64 options),
 * /lm/offers (the offer tiles), /lm/buy with action, id, target and terms
 * (OK:ttl seconds, 0 for good, or NO:message), /lm/bill (the web bill page).
 * A licence is the record Billing.recordKey(LICENSE_ITEM) or a time
 * licence (TTL) that has not expired.
 */
public class BillingMenu {

    public static String configKey = "";
    public static boolean debug = false;
    public static String msisdn = "";
    public static String alertMessage = "";
    public static int offerWidth = 60;
    public static int offerHeight = 60;
    public static String appId = "";
    public static String channelId = "";

    //the purchase item whose licence record the menu checks
    static final int LICENSE_ITEM = 0;
    //stores of the time licence ("expiry ms:game active 0/1") and of the options
    static final String TTL_KEY = "LMTTL";
    static final String OPTIONS_KEY = "LMOPT";
    private static final int TIMEOUT = 30000;
    private static final String SEPARATOR = "\\n";

    //the menu told when the licence changes
    private static BillingMenu current = null;

    private MIDlet midlet;
    private ChangeListener listener;
    private OptionStore store;
    Timer timer;
    HttpConnection connection;
    private String lastReply = null;

    //menu id -> Vector of ListItem, menu id -> title, offer id -> fields of its record
    private Hashtable menus = new Hashtable();
    private Hashtable titles = new Hashtable();
    private Hashtable records = new Hashtable();
    //the offer tiles shown in the main menu
    private Vector offers = new Vector();
    private int currentMenu = 0;
    //number and keyword of the stored SMS option
    private String smsNumber = "";
    private String smsKeyword = "";

    public BillingMenu(MIDlet midlet, String serverCode, ChangeListener listener) {
        this.midlet = midlet;
        this.listener = listener;
        int colon = serverCode.indexOf(':');
        appId = serverCode.substring(0, colon);
        channelId = serverCode.substring(colon + 1);
        store = new OptionStore(serverCode);
        Billing.midlet = midlet;
        current = this;
    }

    //the load mode: the descriptor's LM-Load-Mode when valid, else the given one
    public int getLoadMode(int mode) {
        try {
            int named = Integer.parseInt(midlet.getAppProperty("LM-Load-Mode").trim());
            if (named >= 1 && named <= 3) {
                return named;
            }
        } catch (Exception e) {
        }
        return mode;
    }

    //make the records of the Base64 options text the menu's offers and store it
    public void activateMenuOptions(String data) {
        Hashtable newMenus = new Hashtable();
        Hashtable newTitles = new Hashtable();
        Hashtable newRecords = new Hashtable();
        String[] lines = split(new String(Base64.decode(data)), SEPARATOR);
        for (int i = 0; i < lines.length; i++) {
            String[] f = split(lines[i].trim(), ":");
            if (f[0].equals("MNU") && f.length >= 11) {
                ListItem item = new ListItem(1, f[2], f[8]);
                item.description = f[9];
                item.value = Integer.parseInt(f[1]);
                item.label = f[10].equals("NOMSG") ? "" : f[10];
                Integer menu = new Integer(Integer.parseInt(f[7]));
                Vector items = (Vector) newMenus.get(menu);
                if (items == null) {
                    items = new Vector();
                    newMenus.put(menu, items);
                }
                items.addElement(item);
                newRecords.put(f[1], f);
                if (f[8].equals("MNU")) {
                    newTitles.put(new Integer(Integer.parseInt(f[9])), f[2]);
                }
            } else if (f[0].equals("OPT") && f.length >= 3) {
                smsNumber = f[1];
                smsKeyword = f[2];
            } else if (f[0].equals("EOT")) {
                break;
            }
        }
        menus = newMenus;
        titles = newTitles;
        records = newRecords;
        store.storeOption(OPTIONS_KEY, data);
    }

    //make the offer records (OFR:id:text:action:target:prompt:Base64 icon) the tiles
    public void parseOffers(String data) {
        Vector tiles = new Vector();
        String[] lines = split(data, SEPARATOR);
        for (int i = 0; i < lines.length; i++) {
            String[] f = split(lines[i].trim(), ":");
            if (f[0].equals("OFR") && f.length >= 7) {
                LabelledIcon icon = new LabelledIcon(f[1], f[6], f[2], "");
                if (icon.icon != null) {
                    ListItem item = new ListItem(2, icon.icon);
                    item.text = icon.label;
                    item.subtitle = f[3];
                    item.description = f[4];
                    item.value = Integer.parseInt(f[1]);
                    item.label = f[5].equals("NOMSG") ? "" : f[5];
                    offerWidth = Math.max(offerWidth, icon.icon.getWidth() + 4);
                    offerHeight = Math.max(offerHeight, icon.icon.getHeight() + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 6);
                    tiles.addElement(item);
                }
            }
        }
        offers = tiles;
    }

    public String getStoredOptions() {
        return store.loadOption(OPTIONS_KEY);
    }

    public boolean isTtlActive() {
        try {
            return Long.parseLong(ttlRecord()[0]) > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    //mark the game as active (or not) in the ttl record
    public void updateTtlRecord(boolean gameActive) {
        String expiry = ttlRecord()[0];
        store.storeOption(TTL_KEY, (expiry.length() > 0 ? expiry : "0") + ":" + (gameActive ? "1" : "0"));
    }

    //the items of a menu: 0 the main menu, -1 the menu shown last, others an MNU item's target
    public Vector getMenuItems(int menuId) {
        if (menuId >= 0) {
            currentMenu = menuId;
        }
        Vector list = new Vector();
        String title = (String) titles.get(new Integer(currentMenu));
        if (currentMenu == 0 || title == null) {
            title = midlet.getAppProperty("MIDlet-Name");
        }
        list.addElement(new ListItem(0, title));
        if (isLicensed()) {
            list.addElement(new ListItem(1, "Start Game", "STG"));
        }
        Vector items = (Vector) menus.get(new Integer(currentMenu));
        for (int i = 0; items != null && i < items.size(); i++) {
            list.addElement(items.elementAt(i));
        }
        for (int i = 0; currentMenu == 0 && i < offers.size(); i++) {
            list.addElement(offers.elementAt(i));
        }
        list.addElement(new ListItem(1, "Exit", "EXI"));
        return list;
    }

    //licence status, time licence, msisdn and options from the server
    public boolean fetchLicenseStatus() {
        String[] t = ttlRecord();
        String reply = request("/lm/status?" + query() + "&active=" + (t.length > 1 ? t[1] : "0"));
        if (reply == null) {
            return false;
        }
        try {
            String options = null;
            String[] lines = split(reply, "\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("TTL:")) {
                    long ttl = Long.parseLong(line.substring(4));
                    if (ttl > 0) {
                        grant(ttl);
                    }
                } else if (line.startsWith("MSISDN:")) {
                    msisdn = line.substring(7);
                } else if (line.startsWith("OPTIONS:")) {
                    options = line.substring(8);
                }
            }
            if (options == null) {
                return false;
            }
            activateMenuOptions(options);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean fetchOffers() {
        String reply = request("/lm/offers?" + query());
        if (reply == null) {
            return false;
        }
        try {
            parseOffers(reply);
        } catch (Exception e) {
            return false;
        }
        return offers.size() > 0;
    }

    //BOD: a time licence online
    public int purchaseTtl(String id) {
        return buyOnline("BOD", id, "") ? 1 : 0;
    }

    //BSM: send the offer's SMS and wait for the licence reply
    public int purchaseSmsDirect(String id) {
        String[] f = record(id);
        int slash = f[9].indexOf('/');
        SmsSender sender = new SmsSender(midlet);
        if (sender.sendSms(Integer.parseInt(f[3]), f[9].substring(0, slash), f[9].substring(slash + 1),
                Integer.parseInt(f[4]), f[5], id, f[6])) {
            return 1;
        }
        return 0;
    }

    //BLM: send the offer's SMS, no wait
    public void purchaseSms(String id) {
        String[] f = record(id);
        int slash = f[9].indexOf('/');
        SmsSender sender = new SmsSender(midlet);
        if (sender.sendSmsUtf8(Integer.parseInt(f[3]), f[9].substring(0, slash), f[9].substring(slash + 1),
                Integer.parseInt(f[4]), f[5], id, f[6])) {
            alertMessage = "Your request has been sent by SMS.";
        } else {
            alertMessage = "Unable to send SMS. Please try again";
        }
    }

    //BUSP: pay by SMS to the stored number; the licence comes back by SMS
    public int purchaseSmsStored(String id) {
        String[] f = record(id);
        SmsPaymentMethod sms = new SmsPaymentMethod("lm\nsms;+;" + smsNumber + ";1;1;1;" + f[6] + ";" + smsKeyword);
        if (sms.executePayment(midlet, LICENSE_ITEM, f[4], id, f[6]) == 3) {
            return 1;
        }
        return 0;
    }

    //BPS: a pin paid from the credit of the option
    public int purchaseWithPin(String id) {
        return buyOnline("BPS", id, "") ? 1 : 0;
    }

    //BPW
    public void purchaseOnlinePin(String target) {
        showResult(buyOnline("BPW", "", target));
    }

    //BON
    public void doActionOnline(String target) {
        showResult(buyOnline("BON", "", target));
    }

    //BUWA
    public void purchaseOnline(String id) {
        showResult(buyOnline("BUWA", id, ""));
    }

    //BUWP: the bill page opens when the application has exited (3)
    public int buildBillUrl(String id) {
        try {
            midlet.platformRequest("http://" + host() + "/lm/bill?" + query() + "&id=" + id);
            return 3;
        } catch (Exception e) {
            alertMessage = "Unable to open the payment page. Please try again";
            return 0;
        }
    }

    //a licence reply LIC:appId:channelId records the licence
    public static boolean parseSms(String text) {
        if (!text.trim().equals("LIC:" + appId + ":" + channelId)) {
            return false;
        }
        if (!Billing.writeRecord(Billing.recordKey(LICENSE_ITEM), Long.toString(System.currentTimeMillis()))) {
            return false;
        }
        VersionCheck.checkLicenseValid();
        return true;
    }

    static void licenseChanged() {
        if (current != null && current.listener != null) {
            current.listener.onChanged();
        }
    }

    private boolean isLicensed() {
        return Billing.isPurchased(LICENSE_ITEM) || isTtlActive();
    }

    //record a licence: for ttl seconds, or for good when 0
    private void grant(long ttl) {
        if (ttl > 0) {
            String[] t = ttlRecord();
            store.storeOption(TTL_KEY, (System.currentTimeMillis() + ttl * 1000) + ":" + (t.length > 1 ? t[1] : "0"));
        } else {
            Billing.writeRecord(Billing.recordKey(LICENSE_ITEM), Long.toString(System.currentTimeMillis()));
        }
        VersionCheck.checkLicenseValid();
    }

    //ask the server for a purchase; true when it answers OK (the licence is then recorded)
    private boolean buyOnline(String action, String id, String target) {
        String[] f = (String[]) records.get(id);
        String terms = f == null ? "" : f[3] + "," + f[4] + "," + f[5] + "," + f[6];
        lastReply = request("/lm/buy?" + query() + "&action=" + action + "&id=" + id + "&target=" + target + "&terms=" + terms);
        try {
            if (lastReply != null && lastReply.startsWith("OK:")) {
                grant(Long.parseLong(lastReply.substring(3).trim()));
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    //the result of a purchase the menu shows no result for
    private void showResult(boolean ok) {
        if (ok) {
            alertMessage = "Activated Successfully. Enjoy!";
        } else if (lastReply != null && lastReply.startsWith("NO:")) {
            alertMessage = lastReply.substring(3).trim();
        } else {
            alertMessage = "Unable to connect. Please try again";
        }
    }

    private String request(String path) {
        HttpConnection c = null;
        InputStream in = null;
        timer = new Timer();
        try {
            c = (HttpConnection) Connector.open("http://" + host() + path);
            connection = c;
            timer.schedule(new HttpCloseTask(this), TIMEOUT);
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println("ERR:request:" + e.getMessage());
            return null;
        } finally {
            timer.cancel();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
            connection = null;
        }
    }

    private String host() {
        return new String(Base64.decode(configKey));
    }

    private String query() {
        return "app=" + appId + "&ch=" + channelId + "&msisdn=" + msisdn;
    }

    private String[] record(String id) {
        return (String[]) records.get(id);
    }

    private String[] ttlRecord() {
        return split(store.loadOption(TTL_KEY), ":");
    }

    private static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
