/*
 * Represents one card brand offered by a card payment provider and drives its purchase flow.
 * purchase looks up the provider's active channel rule and picks the price option at the item
 * index. It then calls selectCreditCard, which shows a localized form for card number,
 * verification code, expiry and receipt email. The entered values go to CreditCardPayment.create,
 * and a valid payment carries out the purchase itself. Choosing Back gives status 2.
 */
package com.lm.billing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class CreditCardType implements Purchasable {
    /**
     * These constants become the maximum input lengths of the card-number and verification-code
     * fields.
     */
    public static final int CARD_NUMBER_LENGTH = 16;
    public static final int CVV_LENGTH = 4;

    private CreditCardMethod provider;
    private String name;
    private Image image;

    public CreditCardType (CreditCardMethod provider, String name, Image image) {
        this.provider = provider;

        this.name = name;
        this.image = image;
    }

    public CreditCardMethod getProvider () { return provider; }

    public String getName () { return name; }
    public String getDescription (int itemIndex) {

        return provider.getDescription (itemIndex);
    }

    public Image getImage () { return image; }

    public CreditCardPayment selectCreditCard (MIDlet midlet, PriceOption price) {
        Form form;
        StringItem textPrice;
        Font font;
        Font plainFont;
        TextField textCardNumber, textCVV, textExpirationMonth, textExpirationYear;
        TextField textEmail;
        Command command;

        form = new Form (Localizer.get("T_SELECT_CREDIT_CARD"));

        textPrice = new StringItem (null, Localizer.get("T_CREDIT_CARD_PRICE")
            + ": " + price.currency + " " + Float.toString (price.price));
        font = textPrice.getFont ();
        // Keeps the label's font face but forces plain style at size constant 0 (medium), so the
        // price line is drawn without emphasis.
        plainFont = Font.getFont (font.getFace (), Font.STYLE_PLAIN, 0);
        textPrice.setFont (plainFont);
        textCardNumber = new TextField (Localizer.get("T_CREDIT_CARD_NUMBER"),
            "", CARD_NUMBER_LENGTH, TextField.ANY);
        textCVV = new TextField (Localizer.get("T_CREDIT_CARD_VERIFICATION_CODE"),
            "", CVV_LENGTH, TextField.NUMERIC | TextField.ANY);
        textExpirationMonth = new TextField (Localizer.get("T_CREDIT_CARD_EXPIRATION_MONTH"),
            "", 2, TextField.NUMERIC | TextField.ANY);
        textExpirationYear = new TextField (Localizer.get("T_CREDIT_CARD_EXPIRATION_YEAR"),
            "", 4, TextField.NUMERIC | TextField.ANY);
        textEmail = new TextField (Localizer.get("T_CREDIT_CARD_RECEIPT_EMAIL"),
            "", 256, TextField.EMAILADDR | TextField.ANY);

        form.append (textPrice);
        form.append (textCardNumber);
        form.append (textCVV);
        form.append (textExpirationMonth);
        form.append (textExpirationYear);
        form.append (textEmail);

        form.addCommand (AppUi.okCommand);
        form.addCommand (AppUi.backCommand);

        // Loops until Back is chosen. Any other command tries to build a payment from the current
        // field text and returns it at once on success. The fields keep their contents between
        // attempts.
        while ((command = AppUi.showAndWaitForCommand (form))
                != AppUi.backCommand) {
            try {
                return CreditCardPayment.create (this,
                    textCardNumber.getString (), textCVV.getString (),
                    textExpirationMonth.getString (), textExpirationYear.getString (),
                    textEmail.getString ());
            } catch (IllegalArgumentException e) {
                // create reports bad input with IllegalArgumentException. Its message is shown in
                // a localized alert, and the loop shows the form again for correction.
                AppUi.showLocalizedAlert ("T_CREDIT_CARD_INFO_INVALID",
                    e.getMessage ());
            }
        }
        // Reached only after the user chose Back.
        return null;
    }

    /**
     * Shows the credit card form for the price option at the given index and
     * makes the purchase with the entered card. Returns -1 if no such price
     * option is available and 2 if the user went back.
     */
    public int purchase (MIDlet midlet, String configText, int itemIndex, String purchaseMessage) {
        ChannelRule channelRule;

        // Without an active channel rule there is nothing to buy, which is reported as -1, the
        // same as a bad index.
        if ((channelRule = provider.findActiveCard ()) == null) {
            return -1;
        }

        // Guards the array access: with three price options, an index of 3 or -1 returns -1 before
        // any form is shown.
        if (itemIndex < 0 || itemIndex >= channelRule.prices.length) {
            return -1;
        }
        PriceOption price = channelRule.prices[itemIndex];
        CreditCardPayment ccPayment;

        // A null from selectCreditCard means the user went back, giving 2. Otherwise the card
        // payment's own purchase result is passed through.
        if ((ccPayment = selectCreditCard (midlet, price)) != null) {
            return ccPayment.purchase (midlet, configText, itemIndex, purchaseMessage);
        } else {
            return 2;
        }
    }
}
