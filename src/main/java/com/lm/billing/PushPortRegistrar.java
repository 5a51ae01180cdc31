package com.lm.billing;

import javax.microedition.io.PushRegistry;

/**
 * Register a port on the device so that even when the
 * MIDlet is not running (not in memory) it will be
 * started and called when a message is received on the port.
 * Allows us to register one port at a time (atomic) and to
 * try again to register additional ports.
 */
public class PushPortRegistrar {
  private int priceGroupId;
  private int registeredPort;
  private String filter;
  
  /**
   * Register the port to grab incoming SMS messages.
   * @param paymentId the payment id stored with the SMS details
   * @param priceGroupId the price group id stored with the SMS details
   * @param filter the sender the push registry lets through
   * @return the port number if the operation is successful or
   * 0 if not.
   */
  public int registerPort(int paymentId, int priceGroupId, String filter) {
    // Register the port on which the Billing engine has
    // told this MIDlet to listen for SMS messages.
    int jsr205Port = 0;
    this.priceGroupId = priceGroupId;
    this.filter = filter;
    // Tries ports from 50000 upward. A result of 0 means every attempt failed.
    jsr205Port = registerWithRetry(50000, 1);
    if (jsr205Port > 0) {
      // If the state cannot be saved, the registration is undone so that no port stays registered
      // without its record.
      boolean saved = SmsPaymentMethod.saveState(jsr205Port, paymentId, this.priceGroupId);
      if (!saved) {
        unregisterPort();
        jsr205Port = 0;
      } else {
        //Activate license
        SmsLicenseActivator.activate(Billing.midlet.getAppProperty("MIDlet-Name"), false);
      }
    }
    
    return jsr205Port;
  }
  
  /**
   * Recursive method to register a port at the port number starting
   * at startPort.  If the port is already registered, recursively
   * call itself for the next port up to the maximum number of tries
   * allowed.  If all else fails, we must give up; the number of
   * tries is limited to 15.
   * @param startPort The port we will attempt to register
   * @param tries The number of the current attempt to register
   * @return The port we successfully registered or 0 if we've
   * hit the maximum number of tries.
   */
  private int registerWithRetry(int startPort, int tries) {
    String connection = "sms://:" + startPort;
    
    try {
      PushRegistry.registerConnection(connection, Billing.midlet.getClass().getName(), this.filter);
      if (BillingMenu.debug) {
        AppUi.showAlert("ALERT registerListener", "Registered Connection on port " + startPort);
      }
    } catch (Exception e) {
      // Fifteen attempts in all: starting at 50000, the last port tried is 50014, and then 0 is
      // returned.
      if (tries >= 15) return 0;
      // Takes the port the deeper call registered, or 0 if it gave up. That value is then recorded
      // at every level.
      startPort = registerWithRetry(startPort + 1, ++tries);
    }
    registeredPort = startPort;
    return startPort;
  }
  
  /**
   * Unregister the SMS port to allow others to use it.
   */
  
  public void unregisterPort() {
    // Uses the port recorded by the last registerWithRetry, which is 0 after a failed run.
    String connection = "sms://:" + this.registeredPort;
    try {
      PushRegistry.unregisterConnection(connection);
    } catch (Exception e) {
    }
  }
  
  /**
   * Clear records set up from SMS processing.
   */
  
  public void clearRecords() {
	  // Both records are keyed by priceGroupId, so this clears whatever group was last passed to
	  // registerPort.
	  Billing.deleteRecord(Billing.partRecordKey(this.priceGroupId));
    Billing.deleteRecord(getRecordName());
  }
  
  /**
   * Get the name (identifier) of the SMSRecord.
   * @return name of SMSRecord currently being handled.
   */
  
  public String getRecordName() {
    // For example, price group 7 gives "LMP_SMS_7".
    return  "LMP_SMS_" + Integer.toString(this.priceGroupId);
  }
}
