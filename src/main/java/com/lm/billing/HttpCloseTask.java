package com.lm.billing;

import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

/**
 * A TimerTask that fires after the request is sent
 * to cancel the timer and close the connection
 */
final class HttpCloseTask extends TimerTask {
  private final BillingMenu owner;
  
  HttpCloseTask(BillingMenu owner) {
    this.owner = owner;
  }

  public final void run() {
    try {
      // Cancel the owner's timer first so nothing else is scheduled. Failures are ignored.
      this.owner.timer.cancel();
    } catch (Exception e) {
    }
    
    try {
      if (this.owner.connection != null) {
        HttpConnection c = this.owner.connection;
        // The field is cleared before closing, so other code never picks up a connection that is
        // being closed.
        this.owner.connection = null;
        c.close();
      }
    } catch (Exception e) {}
    
    return;
  }
}
