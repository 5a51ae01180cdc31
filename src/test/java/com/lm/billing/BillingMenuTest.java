package com.lm.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.draletix.j2me.midlet.MidletRegistry;

import host.Host;
import host.MidletRunner;
import standin.BillingStandIn;

/** The options format and the licence rules the offers menu rests on. */
@RunWith(MidletRunner.class)
public class BillingMenuTest {

    static final String OPTIONS = "MNU:1:Trial:1:3:3/300::0:BOD::Start now?:\\nMNU:2:More:0:0:0::0:MNU:5:NOMSG:"
        + "\\nMNU:3:Site:0:0:0::5:LNK:a.example/b:NOMSG:\\nOPT:111:KW\\nEOT\\nMNU:4:Late:0:0:0::0:BON::NOMSG:";

    private BillingMenu menu;
    private int changes;

    @Before
    public void menu() {
        menu = new BillingMenu(MidletRegistry.midlet, "1234567:7654321", new ChangeListener() {
            public void onChanged() {
                changes++;
            }
        });
        menu.activateMenuOptions(java.util.Base64.getEncoder().encodeToString(OPTIONS.getBytes()));
    }

    @After
    public void unlicensed() {
        Billing.removePurchase(BillingMenu.LICENSE_ITEM);
        new OptionStore("t").deleteStore(BillingMenu.TTL_KEY);
    }

    private static String texts(Vector items) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            ListItem item = (ListItem) items.elementAt(i);
            sb.append(item.type).append(' ').append(item.text).append('/').append(item.subtitle).append('/')
                .append(item.description).append('/').append(item.value).append('/').append(item.label).append(';');
        }
        return sb.toString();
    }

    @Test
    public void optionsFormat() {
        assertEquals("gc.tanla.net", new String(Base64.decode("Z2MudGFubGEubmV0")));
        assertEquals("ab", new String(Base64.decode("YWI=")));
        // records up to EOT; NOMSG: no prompt
        assertEquals("0 Cricket///0/;1 Trial/BOD//1/Start now?;1 More/MNU/5/2/;1 Exit/EXI//0/;",
            texts(menu.getMenuItems(-1)));
        assertEquals("0 More///0/;1 Site/LNK/a.example/b/3/;1 Exit/EXI//0/;", texts(menu.getMenuItems(5)));
        // -1: the menu shown last
        assertEquals(texts(menu.getMenuItems(5)), texts(menu.getMenuItems(-1)));
        assertEquals(java.util.Base64.getEncoder().encodeToString(OPTIONS.getBytes()), menu.getStoredOptions());
    }

    @Test
    public void licenceSms() {
        assertFalse(BillingMenu.parseSms("LIC:1234567:0000000"));
        assertFalse(BillingMenu.parseSms("Payment failed"));
        assertFalse(Billing.isPurchased(BillingMenu.LICENSE_ITEM));
        assertEquals(0, changes);
        assertTrue(BillingMenu.parseSms("LIC:1234567:7654321"));
        assertTrue(Billing.isPurchased(BillingMenu.LICENSE_ITEM));
        assertEquals(1, changes);
        assertEquals("Start Game/STG", texts(menu.getMenuItems(0)).split(";")[1].substring(2, 16));
    }

    @Test
    public void timeLicenceExpires() throws Exception {
        Host.startServers();
        assertEquals(0, menu.purchaseTtl("1"));
        assertFalse(menu.isTtlActive());
        BillingStandIn.paid = true;
        try {
            assertEquals(1, menu.purchaseTtl("1"));
        } finally {
            BillingStandIn.paid = false;
        }
        assertTrue(menu.isTtlActive());
        assertEquals(1, changes);
        menu.updateTtlRecord(true);
        assertTrue(menu.isTtlActive());
        assertTrue(texts(menu.getMenuItems(0)).indexOf("Start Game/STG") > 0);
        new OptionStore("t").storeOption(BillingMenu.TTL_KEY, (System.currentTimeMillis() - 1000) + ":1");
        assertFalse(menu.isTtlActive());
        assertTrue(texts(menu.getMenuItems(0)).indexOf("STG") < 0);
    }
}
