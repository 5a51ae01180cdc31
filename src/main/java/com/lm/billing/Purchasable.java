/*
 * Something listed by name, description and image and bought per item index; CreditCardPayment
 * returns 1 for success and -1 for failure.
 */
package com.lm.billing;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public interface Purchasable {

    public String getName();
    public String getDescription(int itemIndex);
    public Image getImage();
    public int purchase(MIDlet midlet, String configText, int itemIndex, String purchaseMessage);

}
