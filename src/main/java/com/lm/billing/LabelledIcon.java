package com.lm.billing;

import javax.microedition.lcdui.Image;

/**
 * Icon and label to represent a billing option Payment method
 * on the selection screen.
 */
public class LabelledIcon {
  
  /**
   * The channel code (the identifier/key passed down to the
   * LM server to specify the specific payment method
   * the user chose).
   */
  public String code = "0";
  /**
   * Icon used to represent the payment method
   */
  public Image icon = null;
  /**
   * Label of the Payment method
   */
  public String label = "";
  
  /**
   * An optional detail for the label.
   */
  public String detail = "";
  
  /**
   * Create a LabelledIcon object from the given
   * icon image and label.
   * @param code the label code corresponding to
   * the payment method.
   * @param icon the icon image to identify the Payment method.
   * @param label text identifier to accompany the icon.
   * @param detail additional text to accompany the label.
   */
  public LabelledIcon(String code, Image icon, String label, String detail) {
    // Values are stored as given, so a null argument replaces the "0" and "" defaults.
    this.code = code;
    this.icon = icon;
    this.label = label;
    this.detail = detail;
  }
  
  /**
   * Create a LabelledIcon object from the given
   * encoded icon and label.
   * @param code the channel code for the payment method.
   * @param icon the Base64 encoded icon image data
   * @param label text identifier to accompany the icon.
   * @param detail additional text to accompany the label.
   */
  public LabelledIcon(String code, String icon, String label, String detail) {
    this.code = code;
    try {
      // An empty string means no icon. A null string, bad Base64 or undecodable image data also
      // ends with a null icon, through the catch, instead of throwing.
      if (icon.length() > 0) {
        byte[] d = Base64.decode(icon);
        this.icon = Image.createImage(d, 0, d.length);
      }
      else this.icon = null; 
    } catch (Exception e) {
      this.icon = null;
    }
    this.label = label;
    this.detail = detail;
  }
}
