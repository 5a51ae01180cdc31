package com.lm.billing;

import java.util.TimerTask;

/**
 * A TimerTask that will fire after some period of time to cancel
 * the timer and close the connection.
 */

final class SmsTimeoutTask extends TimerTask {
  
  /**
   * SmsSender for whom the timeout timer was set.
   */ 
  private final SmsSender owner;
  
  /**
   * Only used by the SmsSender which created it.
   * @param owner the SmsSender holding the timer.
   */ 
  SmsTimeoutTask(SmsSender owner) {
    this.owner = owner;
  }
  
  public final void run() {
    try {
      // Closing the owner's listening connection ends its blocked receive(). The timer is
      // cancelled either way so it cannot fire again.
      if (this.owner.connection != null) {
        this.owner.connection.close();
      }
    } catch (Exception e) {
    } finally {
      // Cancel timer
      try {
        this.owner.timer.cancel();
      } catch (Exception e) {}
    }
  }
}
