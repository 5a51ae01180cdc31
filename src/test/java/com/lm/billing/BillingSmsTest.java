package com.lm.billing;

import static com.lm.billing.BillingCardTest.command;
import static com.lm.billing.BillingCardTest.press;
import static com.lm.billing.BillingCardTest.result;
import static com.lm.billing.BillingCardTest.screen;
import static com.lm.billing.BillingCardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.Host;
import host.MidletRunner;

/** Billing.purchase by SMS, as the library example runs it, against the SMS stand-in */
@RunWith(MidletRunner.class)
@MidletRunner.Descriptor(midlet = "com.lm.billing.example.BillingExample", jad = "src/main/jad/BillingExample.jad")
public class BillingSmsTest {

    @Test
    public void smsPaymentIsPendingUntilTheLicenceSmsArrives() throws Exception {
        List methods = (List) screen("Payment Method");
        methods.setSelectedIndex(0, true);
        press(methods, List.SELECT_COMMAND);
        Form confirm = (Form) screen("Buy by SMS");
        assertEquals("Buy this item for 1.5 EUR? It is paid by sending 1 SMS message(s) charged to your phone bill.",
                text(confirm));
        press(confirm, command(confirm, "OK"));

        Form sent = (Form) screen("SMS payment sent");
        assertEquals(1, org.microemu.cldc.sms.Connection.SENT.size());
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.SENT.elementAt(0);
        assertEquals("5555", sms[0]);
        assertTrue(sms[1], sms[1].startsWith("BUY V2.0/0055/0/"));
        assertTrue(sms[1], sms[1].endsWith("/LMX/0001/BillingExample/0/1/1.5/1/example//30//50000"));
        press(sent, AppUi.okCommand);
        result("SMS sent, licence pending (-2)\nPurchased: false");

        // the licence waits for its SMS on the registered port
        Hashtable state = SmsPaymentMethod.loadState();
        assertEquals(new Integer(50000), state.get("smsport"));
        assertEquals(new Integer(0), state.get("pricegroupid"));
        assertEquals("sms", Billing.readRecord(Billing.partRecordKey(0)));
        assertFalse(Billing.isPurchased(0));

        // buying again resumes the payment: all sent, so pending; keep it
        Form example = (Form) Display.getDisplay(AppUi.midlet).getCurrent();
        ((CommandListener) AppUi.midlet).commandAction(command(example, "Buy"), example);
        Form pending = (Form) screen("License");
        press(pending, AppUi.okCommand);
        Form delete = (Form) screen("Unfinished payment");
        press(delete, command(delete, "Cancel"));
        result("Purchase failed (0)\nPurchased: false");
        assertEquals(1, org.microemu.cldc.sms.Connection.SENT.size());
        assertEquals("sms", Billing.readRecord(Billing.partRecordKey(0)));

        // the licence SMS (as BillingMenu.parseSms reads it) arrives on the port
        org.microemu.cldc.sms.Connection.deliver("50000", "5555", "LIC:" + BillingMenu.appId + ":" + BillingMenu.channelId);
        Host.waitFor("licence", 10000, new Host.Condition() {
            public boolean holds() {
                Displayable d = Display.getDisplay(AppUi.midlet).getCurrent();
                return "Licence".equals(d.getTitle()) && "License has been successfully activated.".equals(text((Form) d));
            }
        });
        assertTrue(Billing.isPurchased(0));
        assertEquals(null, Billing.readRecord(Billing.partRecordKey(0)));
        assertEquals(0, SmsPaymentMethod.loadState().size());
    }
}
