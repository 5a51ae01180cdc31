package com.lm.billing.example;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import com.lm.billing.Billing;

/**
 * Example of the billing library: initializes it with its own configuration,
 * buys item 0 through Billing.purchase (the "Payment Method" list: SMS or
 * credit card) on a worker thread and shows the result.
 */
public class BillingExample extends MIDlet implements CommandListener, Runnable {

    /**
     * appId;appName;;; then the SMS price group (names "+" apply on any
     * network: number;price per SMS;SMS count;price;currency;keyword) and the
     * credit-card rule (UNIVERSAL: price;currency;currency text). No line
     * break after the last line: the tokenizer would expect another line.
     */
    private static final String CONFIG = "LMX0001;BillingExample;0;0;0\n"
            + "sms;+;5555;1.5;1;1.5;EUR;BUY\n"
            + "cc;UNIVERSAL;1.5;EUR;EUR";

    private static final int ITEM = 0;

    private Form form;
    private StringItem status;
    private Command buyCommand;
    private Command exitCommand;

    public void startApp() {
        if (form == null) {
            form = new Form("Billing Example");
            status = new StringItem(null, "");
            form.append(status);
            buyCommand = new Command("Buy", Command.SCREEN, 1);
            exitCommand = new Command("Exit", Command.EXIT, 2);
            form.addCommand(buyCommand);
            form.addCommand(exitCommand);
            form.setCommandListener(this);
            Display.getDisplay(this).setCurrent(form);

            Billing.initialize(this, CONFIG);
            // listen again for the licence SMS of a payment still pending
            Billing.checkPush(this);
            buy();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    private void buy() {
        status.setText("Buying...");
        new Thread(this).start();
    }

    /** purchase blocks until the user is done with the payment screens */
    public void run() {
        int result = Billing.purchase(ITEM, "example");
        String text;
        switch (result) {
            case Billing.STATUS_SUCCESS:
                text = "Purchase succeeded";
                break;
            case Billing.STATUS_ALREADY_OWNED:
                text = "Already purchased";
                break;
            case Billing.STATUS_NO_HANDLER:
                text = "SMS sent, licence pending";
                break;
            default:
                text = "Purchase failed";
        }
        status.setText(text + " (" + result + ")\nPurchased: " + Billing.isPurchased(ITEM));
        Display.getDisplay(this).setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        } else if (c == buyCommand) {
            buy();
        }
    }
}
