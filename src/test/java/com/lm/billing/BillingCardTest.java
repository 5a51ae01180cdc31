package com.lm.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.Host;
import host.MidletRunner;
import standin.PaymentStandIn;

/** Billing.purchase by credit card, as the library example runs it, against the payment stand-in */
@RunWith(MidletRunner.class)
@MidletRunner.Descriptor(midlet = "com.lm.billing.example.BillingExample", jad = "src/main/jad/BillingExample.jad")
public class BillingCardTest {

    static final String YEAR = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + 2);

    @Test
    public void cardPaymentIsDeclinedUnlessTheServerApproves() throws Exception {
        Host.startServers();
        Form card = chooseCard();
        fill(card, "4111111111111112", "123", "12", YEAR, "joe@example.com");
        press(card, AppUi.okCommand);
        Form alert = (Form) screen("Invalid card details");
        assertEquals("The card number is not valid.", text(alert));
        press(alert, AppUi.okCommand);

        fill((Form) screen("Credit card"), "4111111111111111", "123", "12", YEAR, "joe@example.com");
        press(card, AppUi.okCommand);
        alert = (Form) screen("Payment failed");
        assertEquals("The payment was refused: the card was not authorised.", text(alert));
        press(alert, AppUi.okCommand);
        result("Purchase failed (0)\nPurchased: false");

        PaymentStandIn.approve = true;
        Form example = (Form) Display.getDisplay(AppUi.midlet).getCurrent();
        ((CommandListener) AppUi.midlet).commandAction(command(example, "Buy"), example);
        card = chooseCard();
        fill(card, "4111111111111111", "123", "12", YEAR, "joe@example.com");
        press(card, AppUi.okCommand);
        alert = (Form) screen("Payment accepted");
        assertTrue(text(alert), text(alert).indexOf("Amount charged: \u20AC 1.50\nVAT included (20.0%): 0.25 \u20AC") > 0);
        press(alert, AppUi.okCommand);
        result("Purchase succeeded (1)\nPurchased: true");

        assertTrue(Billing.getStoredLong(0) > 0);
        assertTrue(Billing.removePurchase(0));
        assertFalse(Billing.isPurchased(0));
        assertEquals(-2, Billing.getStoredLong(0));
    }

    @Test
    public void cardDetailsAreChecked() {
        String[][] rejected = {
            {"4111111111111112", "123", "12", YEAR, "joe@example.com", "E_ILLEGAL_CREDIT_CARD_NUMBER"},
            {"4111-1111", "123", "12", YEAR, "joe@example.com", "E_ILLEGAL_CREDIT_CARD_NUMBER"},
            {"0000000000000000", "123", "12", YEAR, "joe@example.com", "E_ILLEGAL_CREDIT_CARD_NUMBER"},
            {"4111111111111111", "12", "12", YEAR, "joe@example.com", "E_ILLEGAL_VERIFICATION_CODE"},
            {"4111111111111111", "12a", "12", YEAR, "joe@example.com", "E_ILLEGAL_VERIFICATION_CODE"},
            {"4111111111111111", "123", "13", YEAR, "joe@example.com", "E_ILLEGAL_EXPIRATION_MONTH"},
            {"4111111111111111", "123", "12", "20x", "joe@example.com", "E_ILLEGAL_EXPIRATION_YEAR"},
            {"4111111111111111", "123", "12", "2001", "joe@example.com", "E_ILLEGAL_EXPIRATION_DATETIME"},
            {"4111111111111111", "123", "12", YEAR, "joe@example", "E_ILLEGAL_EMAIL"},
            {"4111111111111111", "123", "12", YEAR, "joe.@example.com", "E_ILLEGAL_EMAIL"},
        };
        for (int i = 0; i < rejected.length; i++) {
            String[] r = rejected[i];
            try {
                CreditCardPayment.create(null, r[0], r[1], r[2], r[3], r[4]);
                fail("accepted " + r[0] + " " + r[1] + " " + r[2] + "/" + r[3] + " " + r[4]);
            } catch (IllegalArgumentException e) {
                assertEquals(r[0] + " " + r[1] + " " + r[2] + "/" + r[3] + " " + r[4], r[5], e.getMessage());
            }
        }
        CreditCardPayment ok = CreditCardPayment.create(null, "5500005555555559", "1234", "1", YEAR, "a@b.cd");
        assertEquals(1234, ok.getCvc());
    }

    /** picks the credit card in the payment-method list, then Visa; returns the card form */
    static Form chooseCard() throws Exception {
        List methods = (List) screen("Payment Method");
        assertEquals(2, methods.size());
        assertEquals("SMS (phone bill)", methods.getString(0));
        assertEquals("Credit card", methods.getString(1));
        methods.setSelectedIndex(1, true);
        press(methods, List.SELECT_COMMAND);
        List types = (List) screen("Card type");
        assertEquals("Visa", types.getString(0));
        assertEquals("Master Card", types.getString(1));
        assertEquals("AMEX", types.getString(2));
        press(types, List.SELECT_COMMAND);
        return (Form) screen("Credit card");
    }

    static void fill(Form f, String number, String cvv, String month, String year, String email) {
        assertEquals("Price: EUR 1.5", ((StringItem) f.get(0)).getText());
        ((TextField) f.get(1)).setString(number);
        ((TextField) f.get(2)).setString(cvv);
        ((TextField) f.get(3)).setString(month);
        ((TextField) f.get(4)).setString(year);
        ((TextField) f.get(5)).setString(email);
    }

    /** waits until the library shows a screen with this title and waits for its command */
    static Displayable screen(final String title) throws Exception {
        final Displayable[] d = new Displayable[1];
        Host.waitFor(title, 20000, new Host.Condition() {
            public boolean holds() throws Exception {
                d[0] = AppUi.midlet == null ? null : Display.getDisplay(AppUi.midlet).getCurrent();
                return d[0] != null && title.equals(d[0].getTitle())
                        && call(d[0], "getCommandListener") == AppUi.commandHandler;
            }
        });
        return d[0];
    }

    /** waits until the example shows this result */
    static void result(final String text) throws Exception {
        Host.waitFor(text, 20000, new Host.Condition() {
            public boolean holds() throws Exception {
                Displayable d = Display.getDisplay(AppUi.midlet).getCurrent();
                return d instanceof Form && "Billing Example".equals(d.getTitle()) && text.equals(text((Form) d));
            }
        });
    }

    static void press(Displayable d, Command c) {
        AppUi.commandHandler.commandAction(c, d);
    }

    static String text(Form f) {
        return ((StringItem) f.get(0)).getText();
    }

    /** the command with this label on a screen (the lcdui API keeps them to itself) */
    static Command command(Displayable d, String label) throws Exception {
        Vector v = (Vector) call(d, "getCommands");
        for (int i = 0; i < v.size(); i++) {
            if (label.equals(((Command) v.elementAt(i)).getLabel())) {
                return (Command) v.elementAt(i);
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}
