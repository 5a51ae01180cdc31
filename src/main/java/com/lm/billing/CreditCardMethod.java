package com.lm.billing;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Obtains and returns a payment method object specific to the credit card method of
 * LM billing system.
 * 
 */
public class CreditCardMethod implements Purchasable {
  /**
   * Row tag in the CSV. Only rows whose first token equals this become ChannelRules.
   */
  public static final String ID = "cc";

  /**
   * Credit card type: Visa, AMEX, MC...
   */
  private Vector types = new Vector();
  
  /**
   * Valid credit cards for payment method.
   */
  private Vector cards; // <ChannelRule>

  /**
   * Load the icon associated with the credit card type.
   * If unable to load, icon is null.
   * @return the icon for this credit card type.
   */
  public Image loadIcon(String fileName) {
    // On any load failure the icon is null and the card type is listed without an image.
    try {
      return Image.createImage(fileName);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  public CreditCardMethod(String csv) {
    // The insertion order here is the list order in selectType, so the selected index maps
    // straight back through getType.
    this.types.addElement(new CreditCardType(this, "Visa", loadIcon("/icon_visa_42x36.png")));
    this.types.addElement(new CreditCardType(this, "Master Card", loadIcon("/icon_mastercard_42x36.png")));
    this.types.addElement(new CreditCardType(this, "AMEX", loadIcon("/icon_amex_42x36.png")));
    
    // Find out which card is valid.
    this.cards = new Vector();
    CsvTokenizer tok = new CsvTokenizer(csv);
    // The first CSV line is skipped before any rules are read.
    tok.nextLine();
    while (tok.nextLine()) {
      // The tag token is consumed here, so ChannelRule gets the tokenizer positioned on the rest
      // of the row.
      if (ID.equals(tok.nextToken())) {
        this.cards.addElement(new ChannelRule(tok));
      }
    }
  }
  
  public String getName() {
    return Localizer.get("S_PAYMENT_METHOD_CC");
  }
  
  /**
   * Returns null when there is no active rule or itemIndex is outside its price array.
   */
  public String getDescription(int itemIndex) {
    PriceOption p = null;
    ChannelRule rule = findActiveCard();
    
    if (rule != null) {
      if (itemIndex >= 0 && itemIndex < rule.prices.length) { 
        p = rule.prices[itemIndex];
      }
    }
    // Formatted as price, a space, then currency, for example "3 USD".
    return (p != null ? p.price + " " + p.currency : null);
  }
  
  public Image getImage() {
    return null;
  }
  
  public CreditCardType[] getTypes() { 
    CreditCardType[] types = new CreditCardType[this.types.size()];
    this.types.copyInto(types);
    return types;
  }
  
  /**
   * Select the first ChannelRule with a blank name, otherwise
   * the last universal rule.
   * @return ChannelRule to bill against or null if nothing found.
   */
  public ChannelRule findActiveCard() {
    ChannelRule rule = null;
    for (int i=0; i<cards.size(); i++) {
      ChannelRule candidate = (ChannelRule) cards.elementAt(i);
      // Each later universal rule replaces the earlier one, so the last one wins unless a rule
      // with a blank name is reached first.
      if (candidate.universal) {    // remember universal rule if found...
        rule = candidate;
      }
      else {
        for (int j=0; j<candidate.names.length; j++) {
          if (Billing.isBlank(candidate.names[j])) {
            return candidate;
          }
        }
      }
    }
    return rule;
  }
  
  public int getTypeCount() { return this.types.size(); }
  
  public CreditCardType getType(int type) {
    return (CreditCardType) this.types.elementAt(type);
  }  
  
  public CreditCardType selectType(MIDlet m) {
    List types = new List(Localizer.get("T_SELECT_CREDIT_CARD_TYPE"), List.IMPLICIT);
    
    for (int i = 0; i < this.getTypeCount(); i++) {
      types.append(this.getType(i).getName(), this.getType(i).getImage());
    }
    types.addCommand(AppUi.buyCommand);
    types.addCommand(AppUi.backCommand);
    Command c = AppUi.showAndWaitForCommand(types);
    // A null return here makes purchase answer 2.
    if (c == AppUi.backCommand) return null;
    else {
      int selType = types.getSelectedIndex();
      return (this.getType(selType));
    }    
  }
  
  public int purchase(MIDlet midlet, String configText, int itemIndex, String purchaseMessage) {
    ChannelRule rule = null;
    // Returns -1 when no rule applies or the item has no price, and 2 when the user backs out of
    // type selection.
    if ((rule = findActiveCard()) == null || itemIndex < 0 || itemIndex >= rule.prices.length) {
      return -1;
    }
    else {
      CreditCardType ccType = selectType(midlet);
      if (ccType != null) {
        return ccType.purchase(midlet, configText, itemIndex, purchaseMessage);
      }
      return 2;
    }
  }
}
