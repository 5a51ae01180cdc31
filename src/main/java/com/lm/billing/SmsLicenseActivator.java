package com.lm.billing;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * The class for activating a SmsLicense
 */
public class SmsLicenseActivator implements Runnable, CommandListener, MessageListener {
    /**
     * This String contains text after receiving Sms
     */
    private String statusMessage = "";
    /**
     * This String contains recieved Sms as a Text
     */
    private String smsText = "";
    /**
     * The port listened on for the incoming sms
     */
    private int port = 0;
    /**
     * The payment id loaded from the stored payment state
     */
    private int paymentId;
    /**
     * The price group id loaded from the stored payment state
     */
    private int priceGroupId;
    /**
     * This boolean value is switched on if the activities are being
     * performed in a synchronized way or asynchronously
     */
    
        private boolean synchronous = false;    
    private Thread thread;
    private Displayable previousDisplayable;
    public static MessageConnection connection = null;
    
    /**
     * Single shared instance. Later activate calls only change the mode and start listening again.
     */
    private static SmsLicenseActivator instance = null;
    
    /**
     * creates an instance of SmsLicenseActivator class if there is no instance
     * and starts listening for the license sms
     */
    public static SmsLicenseActivator activate (String licenseKey, boolean synchronous) {
        if (instance == null) {
            instance = new SmsLicenseActivator(licenseKey, synchronous);
        }
        else {
            instance.synchronous = synchronous;
        }
        instance.startListening ();
        return instance;
    }
    
    private SmsLicenseActivator (String licenseKey, boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * Loads the stored sms payment state and, unless a connection is already
     * open, starts receiving the license sms on the stored port
     */
    public void startListening () {
        Hashtable state;
        // A non-empty state must hold Integer values under smsport, paymentid and pricegroupid. An
        // empty state sets port 0, and run then does nothing.
        if ((state = SmsPaymentMethod.loadState ()).size () > 0) {
            this.port = ((Integer)state.get ("smsport")).intValue ();
            this.paymentId = ((Integer)state.get ("paymentid")).intValue ();
            this.priceGroupId = ((Integer)state.get ("pricegroupid")).intValue ();
        }
        else {
            this.port = 0;
        }
        if (BillingMenu.debug == true) {
            AppUi.showAlert("Alert:activateMsgListener",
                    "Activating Listner on Port " + this.port);
        }
        // A non-null static connection means a receive is already pending. Opening a second
        // connection on the same port is avoided. The port and ids have still been reloaded above.
        if (connection != null) { return; } // Already listening
            
        // In synchronous mode the caller blocks in run until an sms is received.
        if (synchronous) {
            run ();
        }
        else {
            thread = new Thread (this);
            thread.start ();
        }
        
        if (BillingMenu.debug == true) {
            AppUi.showAlert("Alert:activateMsgListener",
                    "Activated Listner on Port " + this.port);
        } 
    }
    
    /**
     * This method is called when there is any incoming message
     */
    public void notifyIncomingMessage (MessageConnection connection) {
        if (BillingMenu.debug == true) { AppUi.showNotice ("Notify", "Notified incoming"); }
        // A receiving thread is started only if this instance has not started one. The thread
        // field is never cleared here, so later notifications start nothing.
        if (thread == null) {
            thread = new Thread (this);
            thread.start ();
        }
    }
    
    /**
     * Receives the license sms, activates the license and shows the result
     */
    public void run () {
        Message message;
        boolean shown;
        
        shown = false;
        statusMessage = "License activation failed.";
        synchronous = false;
        if (this.port > 0) {
            
            try {
                connection = (MessageConnection)Connector.open ("sms://:" + this.port);
                // receive blocks until a message arrives on the port.
                if ((message = connection.receive ()) != null) {
                    shown = true;
                    message.getAddress ();
                    if (message instanceof TextMessage) {
                        String text = ((TextMessage)message).getPayloadText ();
                        smsText = text;
                    }
                    else {
                        byte[] data = ((BinaryMessage)message).getPayloadData ();
                        smsText = bytesToString (data);
                    }
                    // An empty payload keeps the failure status, but the stored state is still
                    // cleared below.
                    if (smsText != null && smsText.length () > 0) {
                        if (BillingMenu.parseSms (smsText)) {
                            if (activateLicense (smsText)) {
                                statusMessage = "License has been successfully activated.";
                            }
                        }
                        else {
                            statusMessage = "License activation failed.";
                        }
                    }
                    // discard state
                    clearStoredState ();
                }
            }
            catch (SecurityException e) {
                statusMessage = "License activation failed.";
                if (BillingMenu.debug == true) {
                    AppUi.showNotice("Alert:runSec",
                            "ERROR:= " + this.port + "Port  " + e.getMessage());
                }
                clearStoredState ();
            }
            catch (Exception e) {
                statusMessage = "License activation failed.";
                if (BillingMenu.debug == true) {
                    AppUi.showNotice("Alert:run",
                            "ERROR:= " + this.port + "Port  " + e.getMessage());
                }
                clearStoredState ();
            }
            finally {
                // The static connection is always closed and nulled, so a later startListening can
                // open it again. Each cleanup step is wrapped separately, so a failure in one step
                // does not skip the next.
                try { connection.close (); connection = null; } catch (Exception e) {}
                // Removes the push registration for this port, so this sms port no longer wakes
                // the MIDlet.
                try { PushRegistry.unregisterConnection ("sms://:" + this.port); } catch (Exception e) {}
                SmsPaymentMethod.deleteStore ();
            }
            
            // The confirmation appears only once a message was received. A failure to open the
            // port shows nothing.
            if (shown) {
                final Form form = new Form (Localizer.get("T_BUY_SMS_LICENSE_CONFIRMATION"));
                form.append (statusMessage);
                form.addCommand (new Command ("Ok", Command.OK, 0));
                if (! synchronous) {    
                    // The current screen is saved so that commandAction can return to it.
                    previousDisplayable = Display.getDisplay (Billing.midlet).getCurrent ();
                    form.setCommandListener (this);
                    Display.getDisplay (Billing.midlet).setCurrent (form);
                }
                else {
                    AppUi.showAlert ("License Alert", statusMessage);
                    Display.getDisplay (Billing.midlet).setCurrent (Billing.previousDisplay);
                }
            }            
            
        }
    }
    
    /**
     * Each byte becomes one char. Bytes 0x00 to 0x7F map to the same characters. Bytes of 0x80 or
     * more become chars in 0xFF80 to 0xFFFF because of sign extension.
     */
    private static String bytesToString (byte[] data) {
        StringBuffer sb;
        
        sb = new StringBuffer ();
        for (int i = 0; i < data.length; i++) {
            sb.append ((char)data[i]);
        }
        return sb.toString ();
    }
    
    /**
     * The method to activate the license 
     */
    public boolean activateLicense (String response) {
        boolean ok;
        ok = false;
        // Only the last two decimal digits are stored; for example, payment id 1234 is written as
        // "34".
        Billing.writeRecord ("LMP_SMS_PAYMENT_ID", Integer.toString (this.paymentId % 100));
        // The result depends only on writing the activation timestamp under the price group's
        // record key.
        if (Billing.writeRecord (Billing.recordKey (this.priceGroupId), Long.toString (System.currentTimeMillis ()))) {
            ok = true;
        }
        return ok;
    }
    
    /**
     * The method to clear the stored state once the license is activated
     */
    public void clearStoredState () {
        // Removes both the part record and the "LMP_SMS_" record for the price group; for example,
        // group 7 uses "LMP_SMS_7".
        Billing.deleteRecord (Billing.partRecordKey (this.priceGroupId));
        Billing.deleteRecord (getStoreKey ());
    }
    
    /**
     * The Method returns the store key for the price group id
     */
    public String getStoreKey () {
        return "LMP_SMS_" + this.priceGroupId;
    }
    
    /**
     * Restores the previous screen when the confirmation is dismissed
     */
    public void commandAction (Command command, Displayable displayable) {
        Display.getDisplay (Billing.midlet).setCurrent (previousDisplayable);
    }
    
}
