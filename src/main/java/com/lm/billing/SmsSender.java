package com.lm.billing;

import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
* <b>Gateway</b> for sending SMS messages.  Upon sending
* of an SMS message, waits for a confirmation SMS message
* for at most 60 seconds.
*/


public class SmsSender {
  // Constant strings
  private static String space = " ";
  private static String versionTag = "v2.0";
  private static String slash = "/";
  private static String protocolCode = "0012";
  /**
   * Record key holding the sequence number for the next outgoing message.
   */
  private static String sequenceKey = "SEQ_SM";
  
  // State variables
  private int port = 0;
  private String address = "";
  private String keyword = "";

  MessageConnection connection = null;
  Timer timer;
  private SmsTimeoutTask timeoutTask;  
  
  /**
   * The MIDlet argument is not used.
   */
  public SmsSender(MIDlet m) {
  }
  
  public boolean sendSms(int mode, String address, String keyword, int amount, String paramStr, String orderId, String description) {
    this.address = address;
    this.keyword = keyword;
    // Listening starts at 50010. openListener may move the port up to 50024, or set it to 0 when
    // no port opens.
    this.port = 50010;
    
    boolean result = false;
    
    try {
      // create the listening SMS connection
      connection = openListener(this.port, 1);

      // send an SMS 
      if (port > 0) {
        MessageConnection sendConnection = null;
        sendConnection = (MessageConnection) Connector.open("sms://" + this.address);
        if (sendConnection != null) {
          TextMessage message = (TextMessage) sendConnection.newMessage(MessageConnection.TEXT_MESSAGE);
          message.setPayloadText(buildMessage(mode, this.address, this.keyword, String.valueOf(amount), paramStr, port, orderId, description));
          sendConnection.send(message);
          sendConnection.close();

          // Timeout Timer - forces return from later "receive()" call after time period
          this.timer = new Timer();
          this.timeoutTask = new SmsTimeoutTask(this);
          this.timer.schedule(this.timeoutTask, 60000);
          
          // receive the reply
          Message receipt = connection.receive();      
          if (receipt != null) {
            String payload = "";
            
            if (receipt instanceof TextMessage) {
              payload = ((TextMessage) receipt).getPayloadText();
            } else {
              // Any reply that is not a TextMessage is treated as binary.
              byte [] b = ((BinaryMessage) receipt).getPayloadData();
              payload = bytesToString(b);
            }
            result = BillingMenu.parseSms(payload);
    			} else {
            result = false;
    			}
        }
      }
    } catch (Exception e) {
      System.out.println("ERROR" + ":" + e.getMessage());
      result = false;
    } finally {
      // Close SMS connection
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception e) {}
    }
    return result;
  }
  
  /**
   * Sends without opening a listener, so true means only that the SMS was handed off, not that it
   * was confirmed. The message still names port 50010.
   */
  public boolean sendSmsUtf8(int mode, String address, String keyword, int amount, String paramStr, String orderId, String description) {
    this.address = address;
    this.keyword = keyword;
    this.port = 50010;
    
    boolean result = false;
    
    try {
      MessageConnection sendConnection = null;
      sendConnection = (MessageConnection) Connector.open("sms://" + this.address);
      if (sendConnection != null) {
        TextMessage message = (TextMessage) sendConnection.newMessage(MessageConnection.TEXT_MESSAGE);
        message.setPayloadText(
          new String(buildMessage(mode, this.address, this.keyword, 
                                  String.valueOf(amount), paramStr, port, orderId, description)
                                    .getBytes("UTF-8"), "UTF-8"));
        sendConnection.send(message);
        sendConnection.close();
        result = true;
      }
    } catch (Exception e) {
      System.out.println("ERROR" + ":" + e.getMessage());
      result = false;
    } finally {
      // Close the listening connection
      try {
        if (connection != null) connection.close();
      } catch (Exception e) {}
    }
    return result;
  }
 
  /**
   * Convert bytes to a String.
   * @param bytes bytes which encode a String
   */
  private static String bytesToString(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i < bytes.length; i++) {
      sb.append((char) bytes[i]);
    }
    return sb.toString();  
  }

  /**
   * Build the message to send back to the billing
   * gateway for authorization.
   * @param mode the billing mode
   * @param address the shortcode outgoing SMS's will be sent to
   * @param keyword the keyword that goes with the shortcode
   * @param amount the price of the authorization
   * @param user the user parameter string
   * @param port the port we're listening to to receive messages from the gateway
   * @param orderId the order identifier
   * @param description the description, cut at the first "/"
   * @return the String containing a properly formatted SMS message
   */
  public static String buildMessage(int mode, String address, String keyword, String amount, String user, int port, String orderId, String description) {
    StringBuffer message = new StringBuffer();
    
    // '/' separates the fields, so only the text before the first one is kept. For example,
    // "Gold/Pack" becomes "Gold".
    if (description.length() > 0 && description.indexOf("/") >= 0) {
      description = description.substring(0, description.indexOf("/"));
    }

    message.append(keyword);
    message.append(space);
    message.append(versionTag);
    message.append(slash);
    message.append(protocolCode);
    message.append(slash);
    
    // A missing record starts the sequence at 0. The number is used up even if the send later
    // fails.
    String currentSequence = Billing.readRecord(sequenceKey);

    int sequenceNumber = 0;
    if (currentSequence != null) {
      sequenceNumber = Integer.parseInt(currentSequence);
    }
    
    // Store the next sequence number, wrapping at 65536
    Billing.writeRecord(sequenceKey, Integer.toString((sequenceNumber + 1) % 65536));
    
    message.append(Integer.toString(sequenceNumber));
    message.append(slash);
    // Send time in milliseconds, written in hexadecimal.
    message.append(Long.toString(System.currentTimeMillis(),16));
    message.append(slash);
    String slashAppId = BillingMenu.appId;
    if ( slashAppId.indexOf("/") == -1 ) {
        // An appId with no '/' gets one after its third character, so "ABC123" becomes "ABC/123".
        // A shorter appId throws here.
        slashAppId = slashAppId.substring(0,3) + "/"+ slashAppId.substring(3);
    }
    message.append(slashAppId);
    message.append(slash);
    message.append(BillingMenu.channelId);
    message.append(slash);
    message.append(Integer.toString(mode));
    message.append(slash);
    message.append(amount);
    message.append(slash);
    message.append(user);
    // With the next two, this leaves two empty fields between user and description, for example
    // "KEY v2.0/0012/5/<hex>/ABC/123/<channel>/1/300/u///Gold/50010/o42".
    message.append(slash);
    message.append(slash);
    message.append(slash);
    message.append(description);
    message.append(slash);
    message.append(port);
    message.append(slash);
    message.append(orderId);
    
    return message.toString();
  }

  /**
   * Open and return a port on which the MIDlet will listen
   * for an incoming message if the port requested was taken
   * up, walk up to the next port and try again, returning
   * the first port opened,  or failing that, null
   * @param next the desired port number to open
   * @param count the number of the current attempt
   * @return the MessageConnection on which we'll listen for
   *         an incoming message relating to this order
   */
  private MessageConnection openListener(int next, int count) {
	  // Each failed open tries the next port, up to 15 attempts. A SecurityException stops at once
	  // and returns null with port 0.
	  MessageConnection value;
    try {
      value = (MessageConnection) Connector.open("sms://:" + next);
      port = next;
      return value;
    } catch (SecurityException se) {
      System.out.println("ERROR: " + se.getMessage());
    } catch (Exception e) {
      System.out.println("ERROR: " + e.getMessage());
      if (count < 15) {
        return openListener(next + 1, count + 1);
      }
    }
    value = null;
    port = 0;
    return value;
  }
  
  /**
   * Unregister the SMS port to allow others to use it.
   */
  
  public void unregisterPort() {
    // Uses the port from the last openListener, which may be 0.
    String connection = "sms://:" + this.port;
    try {
      PushRegistry.unregisterConnection(connection);
    } catch (Exception e) {
    }
  }
  
}
