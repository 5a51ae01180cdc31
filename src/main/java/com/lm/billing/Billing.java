/*
 * Keeps the application's billing state in static fields and runs purchases through pluggable
 * payment handlers. initialize must run first: it reads appId and appName from the first
 * configuration line, builds the SMS and credit card handlers from the same text, and registers
 * whichever were built in a lookup table plus an ordered list. purchase either reuses the handler
 * named in an item's part record or lets the user pick one from a list. On success it writes a
 * per-item record store, which isPurchased, getStoredLong and removePurchase later read or delete.
 * checkPush starts SMS license activation when a pushed connection is waiting or an SMS session
 * store exists.
 */
package com.lm.billing;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Billing {

    public final static int STATUS_FAILED = 0;
    public final static int STATUS_SUCCESS = 1;
    public final static int STATUS_RETRY = 2;
    public final static int STATUS_ERROR = -1;
    public final static int STATUS_NO_HANDLER = -2;
    public final static int STATUS_ALREADY_OWNED = 5;
    /**
     * Shares the value 1 with STATUS_SUCCESS, so the two cannot be told apart by value.
     */
    public final static int STATUS_PURCHASED = 1;
    
    /**
     * Equals List.IMPLICIT in MIDP, so choosing an entry in the payment method list fires
     * List.SELECT_COMMAND, which purchase waits for.
     */
    public static final int LIST_TYPE = 3;
    private static SmsPaymentMethod smsHandler;
    private static CreditCardMethod cardHandler;
    /**
     * Maps a handler id to its Purchasable; handlerOrder holds the same ids in registration order,
     * SMS before credit card, and that order is the order of the payment method list.
     */
    private static Hashtable handlers;
    private static Vector handlerOrder;
    static MIDlet midlet;
    private static String smscAddress;
    private static String configText;
    private static String appId;
    private static String appName;
    private static String productId;
    
    /**
     * Set from the screen current on the display at the start of initialize and of every purchase
     * call.
     */
    protected static Displayable previousDisplay = null;

    static String getAppId() {
        return appId;
    }

    static String getAppName() {
        return appName;
    }

    static String getSmscAddress() {
        return smscAddress;
    }

    static String getProductId() {
        return productId;
    }

    static boolean isBlank(String s) {
        if (smscAddress == null) {
            String tmp = s == null ? null : s.replace('+', ' ').trim();
            if (tmp == null || tmp.length() == 0) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Initialize the billing support from the given configuration text.
     *
     * @param midlet      the starting MIDlet for the application
     * @param configText  the billing configuration text
     * @return true if we have configured successfully
     */
    public static boolean initialize(MIDlet midlet, String configText) {
        return initialize(midlet, configText, null);
    }

    /**
     * The same as <code>initialize(MIDlet, String)</code> except that a
     * productId is supplied as well. A productId longer than 15 characters
     * is truncated.
     *
     * @param midlet            the starting MIDlet for the application
     * @param configText        the billing configuration text
     * @param productId         the product id
     * @return false if the productId had to be truncated
     */
    public static boolean initialize(MIDlet midlet, String configText,
            String productId) {

        // Localization and AppUi are set up before the configuration is parsed, so they are in
        // place even when an empty configuration throws below.
        Localizer.initFromSystemLocale();

        AppUi.init(midlet);
        Billing.midlet = midlet;

        previousDisplay = Display.getDisplay(midlet).getCurrent();

        Billing.configText = configText;

        // Load SMSC address
        smscAddress = System.getProperty("wireless.messaging.sms.smsc");

        // Only the first line is read here: token one is appId, token two is appName, and the next
        // three are skipped; the handler constructors are given the full text.
        CsvTokenizer tok = new CsvTokenizer(Billing.configText);
        if (tok.nextLine()) {

            appId = tok.nextToken();

            appName = tok.nextToken();

            tok.nextToken();
            tok.nextToken();
            tok.nextToken();

            // An exception from either constructor is swallowed, so initialization goes on with
            // whichever handlers were built.
            try {
                cardHandler = new CreditCardMethod(configText);
            } catch (Exception e) {
            }

            try {

                smsHandler = new SmsPaymentMethod(configText);

            } catch (Exception e) {
            }

            // Now load payment method handlers

            Billing.handlers = new Hashtable();
            Billing.handlerOrder = new Vector();

            // With no registered handler the selection list stays empty and purchase returns
            // STATUS_NO_HANDLER.
            if (smsHandler != null) {
                String key = "sms";
                handlers.put(key, smsHandler);
                handlerOrder.addElement(key);
            }
            if (cardHandler != null) {
                handlers.put(CreditCardMethod.ID, cardHandler);
                handlerOrder.addElement(CreditCardMethod.ID);
            }

            Billing.productId = productId;

            // Example: a 20-character id keeps its first 15 characters and the method returns
            // false, although everything else has already been initialized.
            if (productId != null && productId.length() > 15) {
                Billing.productId = productId.substring(0, 15);
                return false;
            }

        } else {
            // Thrown when the tokenizer finds no first line in the configuration text.
            throw new IllegalArgumentException("Configuration file is empty");
        }

        return true;

    }

    /**
     * An item counts as purchased when its LMP_<index> record store exists and holds a record,
     * even one with no data. Before that check, a saved SMS session that is too old is cleared;
     * any failure while loading or clearing that session is ignored.
     */
    public static boolean isPurchased(int i) {
        try {
            Hashtable hash = SmsPaymentMethod.loadState();
            if (hash.size() > 0) {

                int port = ((Integer) hash.get("smsport")).intValue();
                long time = ((Long) hash.get("time")).longValue();
                long cur = new Date().getTime();
                // The limit is 1.5 days: 1000 * 60 * 60 * 24 * 1.5 = 129,600,000 ms, or 36 hours.
                if ((cur - time) > (1000 * 60 * 60 * 24 * 1.5)) {
                    SmsPaymentMethod.clearSession(i);
                }

            }
        } catch (Exception e) {
        }

        String result = readRecord(Billing.recordKey(i));
        if (result == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces the stored MIDlet, then activates immediately when listConnections(true) reports a
     * connection with pending input; otherwise it activates in the non-immediate mode only if an
     * SMS session store exists.
     */
    public static void checkPush(MIDlet midlet) {
        if(VersionCheck.debug)
            AppUi.showAlert("Alert:vCheckPush","Checking Push");
        Billing.midlet = midlet;
        String[] redActiveConnections =
                PushRegistry.listConnections(true);
        boolean activateImmediately = redActiveConnections != null
                && redActiveConnections.length > 0;
        String redMIDletName = midlet.getAppProperty("MIDlet-Name");
        if (activateImmediately) {
            SmsLicenseActivator.activate(redMIDletName, true);
        } else {
            if (SmsPaymentMethod.storeExists()) {
                SmsLicenseActivator.activate(redMIDletName, false);
            }
        }
    }

    /**
     * Returns -2 when the record is missing; otherwise it parses the stored text, which the
     * list-based purchase path sets to the purchase time in milliseconds.
     */
    public static long getStoredLong(int i) {
        String result = readRecord(Billing.recordKey(i));
        if (result == null) {
            return -2;
        } else {
            return Long.parseLong(result);
        }
    }

    /**
     * Remove a stored purchase.
     **/
    public static boolean removePurchase(int i) {
        // Deletes the whole LMP_<index> store; the result is false when the store did not exist or
        // could not be deleted.
        String key = recordKey(i);
        return deleteRecord(key);
    }

    /**
     * Purchase a specific item. If a payment handler was recorded for the
     * item, it is used directly; otherwise a list of the applicable payment
     * methods is shown.
     * @param itemIndex the item to purchase
     * @param purchaseMessage passed to the payment handler
     * @return
     * <ul>
     * <li>STATUS_ALREADY_OWNED, if the requested item has already been purchased</li>
     * <li>STATUS_SUCCESS, if the purchase succeeded</li>
     * <li>STATUS_FAILED, if the user cancels or the purchase fails</li>
     * <li>STATUS_NO_HANDLER, if no payment method is applicable</li>
     * </ul>
     */
    public static int purchase(int itemIndex, String purchaseMessage) {

        // Refreshed on every call, so it holds the screen shown just before this payment flow.
        previousDisplay = Display.getDisplay(midlet).getCurrent();

        if (isPurchased(itemIndex)) {
            return STATUS_ALREADY_OWNED;
        }

        // A part record holds the id of the handler chosen earlier for this item; that handler is
        // called directly, and no selection list is shown.
        String resultPart = readRecord(Billing.partRecordKey(itemIndex));

        if (resultPart != null) {
            Purchasable origHandler = getHandler(resultPart);
            int status =
                    origHandler.purchase(midlet, configText, itemIndex,
                    purchaseMessage);
            if (status == STATUS_SUCCESS) {
                // This path stores an empty value, which readRecord returns as an empty string
                // rather than null, so isPurchased still reports the item as owned.
                if (writeRecord(recordKey(itemIndex), "")) {
                    VersionCheck.checkLicenseValid();
                    return STATUS_SUCCESS;
                } else {
                    return STATUS_FAILED;
                }
            } else if (origHandler instanceof SmsPaymentMethod
                    && status == STATUS_NO_HANDLER) {
                return status;
            }
        } else {
            // Handlers that are missing or give no description for this item are left out of the
            // list, and the flag records that list positions no longer match handlerOrder
            // positions.
            boolean hasUnavailableMethods = false;
            List methodList =
                    new List("Payment Method", LIST_TYPE);
            for (int i = 0; i < handlerOrder.size(); i++) {
                Purchasable tempMethod = handlerAt(i);
                if (tempMethod == null || tempMethod.getDescription(itemIndex) == null) {
                    hasUnavailableMethods = true;
                } else {
                    methodList.append(tempMethod.getName(),
                            tempMethod.getImage());
                }
            }
            if (methodList.size() <= 0) {

                return STATUS_NO_HANDLER;

            }
            methodList.addCommand(AppUi.cancelCommand);

            boolean continueIt = true;

            System.out.println("while");
            // Repeats only when the chosen handler returns STATUS_RETRY; cancel, failure or a
            // failed record write ends the loop with STATUS_FAILED.
            while (continueIt) {

                continueIt = false;
                Command selectedChannel =
                        AppUi.showAndWaitForCommand(methodList);

                // end as fail if canceled
                if (selectedChannel == List.SELECT_COMMAND) {

                    Purchasable handler;

                    if (!hasUnavailableMethods) {
                        handler = handlerAt(methodList.getSelectedIndex());
                    }
                    else {
                        // Maps the visible list index back to a handlerOrder index by counting
                        // available handlers. Example: with order [sms, card] and sms unavailable,
                        // only card is shown at position 0; selecting 0 matches at i=1, so k=1.
                        int k = 0;
                        int j = 0;
                        int selected = methodList.getSelectedIndex();

                        for (int i = 0; i < handlerOrder.size(); i++) {
                            Purchasable tempMethod = handlerAt(i);
                            if (tempMethod.getDescription(itemIndex) != null) {
                                if (j == selected) {
                                    k = i;
                                }
                                j++;
                            }
                        }

                        handler = handlerAt(k);
                    }

                    int status =
                            handler.purchase(midlet, configText, itemIndex,
                            purchaseMessage);

                    if (status == STATUS_SUCCESS) {
                        // The purchase time in milliseconds becomes the record value that
                        // getStoredLong returns later.
                        String existing =
                                Long.toString(System.currentTimeMillis());
                        // If the write fails, continueIt stays false and the method returns
                        // STATUS_FAILED.
                        if (writeRecord(recordKey(itemIndex), existing)) {
                            VersionCheck.checkLicenseValid();
                            return STATUS_SUCCESS;
                        }

                    } else if (handler instanceof SmsPaymentMethod
                            && status == STATUS_NO_HANDLER) {

                        return status;

                    } else if (status == STATUS_RETRY) {
                        continueIt = true;
                    }
                }
            }
            System.out.println("while end");
        }
        return STATUS_FAILED;
    }

    /**
     * Returns null for an id that is not registered.
     */
    private static Purchasable getHandler(String identifier) {
        return (Purchasable) handlers.get(identifier);
    }

    private static Purchasable handlerAt(int identifier) {
        return getHandler((String) handlerOrder.elementAt(identifier));
    }

    /**
     * Each item has its own record stores named by these keys; for example, item 7 uses LMP_7 for
     * the purchase and LMP_PART_7 for the remembered handler.
     */
    static String recordKey(int itemIndex) {
        return "LMP_" + Integer.toString(itemIndex);
    }

    static String partRecordKey(int itemIndex) {
        return "LMP_PART_" + Integer.toString(itemIndex);
    }

    /**
     * Returns the first record of the store as text in the platform default encoding, an empty
     * string when that record has no data, and null when the store is missing, has no records or
     * cannot be read. Once opened, the store is always closed.
     */
    static final String readRecord(String key) {
        try {
            RecordStore rs = RecordStore.openRecordStore(key, false);
            try {
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                if (re.hasNextElement()) {
                    byte[] data = re.nextRecord();
                    if (data == null) {
                        return "";
                    } else {
                        return new String(data);
                    }
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Deleting the store first leaves exactly one record after the add; when the store is missing
     * the delete throws, and that is ignored. Returns false if opening, adding or closing fails.
     */
    static final boolean writeRecord(String key, String value) {
        try {
            RecordStore.deleteRecordStore(key);
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(key, true);
            try {
                byte[] data = value.getBytes();
                rs.addRecord(data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns false when the store is missing or cannot be deleted.
     */
    static final boolean deleteRecord(String key) {
        try {
            RecordStore.deleteRecordStore(key);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Removes the part record and the LMP_SMS_<index> store but keeps the LMP_<index> purchase
     * record, so isPurchased gives the same result afterwards.
     */
    static void clearRecords(int itemIndex) {
        Billing.deleteRecord(Billing.partRecordKey(itemIndex));
        Billing.deleteRecord("LMP_SMS_" + itemIndex);
    }
}
