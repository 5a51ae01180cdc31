package com.lm.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

/** Localizer: the message file for a locale, its language, or the default; {n} arguments */
@RunWith(MidletRunner.class)
@MidletRunner.Descriptor(midlet = "com.lm.billing.example.BillingExample", jad = "src/main/jad/BillingExample.jad")
public class LocalizerTest {

    @Test
    public void localeFallsBackAndArgumentsAreFormatted() {
        try {
            // fr_CA has no file: its language's (a test file) is used
            assertTrue(Localizer.loadLocale("fr-CA"));
            assertEquals("D'accord", Localizer.get("C_OK"));
            assertEquals("3 SMS sur 5 envoy\u00e9s", Localizer.format("S_SMS_SENT", new Object[] {"3", new Integer(5)}));
            assertEquals("3 SMS sur ??? envoy\u00e9s", Localizer.format("S_SMS_SENT", new Object[] {"3"}));
            assertEquals("??? SMS sur ??? envoy\u00e9s", Localizer.get("S_SMS_SENT"));
            assertEquals("???", Localizer.get("C_BUY"));

            // no file for the locale or its language: the default English file
            assertTrue(Localizer.loadLocale("de-DE"));
            assertEquals("OK", Localizer.get("C_OK"));
            assertEquals("Buy", Localizer.get("C_BUY"));
        } finally {
            Localizer.initFromSystemLocale();
        }
    }
}
