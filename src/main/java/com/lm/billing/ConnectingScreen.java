/*
 * Builds a form holding one indefinite gauge, labelled with localized connecting text, that stays
 * idle until getForm sets it running and returns the form. Any command that reaches commandAction
 * is dropped.
 */
package com.lm.billing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class ConnectingScreen implements CommandListener {
    private Form form;
    private Gauge gauge;
    
    public ConnectingScreen (CreditCardPayment payment) {
        form = new Form (Localizer.get("T_CONNECTING"));
        gauge = new Gauge (Localizer.get("S_CONNECTING"), false, Gauge.INDEFINITE,
            Gauge.CONTINUOUS_IDLE);
        form.append (gauge);
    }
    
    public Form getForm () {
        // The animation starts here, so the gauge only runs once the form is requested for
        // display.
        gauge.setValue (Gauge.CONTINUOUS_RUNNING);
        return form;
    }
    
    public void commandAction (Command command, Displayable form) {
        // Commands are ignored on this screen
    }
       
}
