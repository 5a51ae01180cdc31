package com.lm.billing;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public interface Purchasable {

    public String getName();
    public String getDescription(int unit_index);
    public Image getImage();
    public int purchase(MIDlet midlet, String purchaseSuggestion, int chargeIndex, String technology);

}
