package com.lm.billing;

/**
 * Exception class used for LM Trial system.
 */
public class TrialException extends Exception {
  private String message;
  
  public TrialException(int code) {
    // Only the numeric code is carried; the rest of the text is fixed.
    message = "LM Trial Err: " + code;
  }

  public String getMessage() {
    return message;
  }
}
