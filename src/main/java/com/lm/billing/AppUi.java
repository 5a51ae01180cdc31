/*
 * Keeps the MIDlet and shared commands in static fields and shows screens through its Display.
 * init must run first, since every other method reads midlet, the commands or commandHandler. The
 * waiting methods save the current screen in previousDisplayable, show the new one, hand it to
 * commandHandler until that returns, then put the saved screen back. showAlert and showNotice
 * build a one-text Form with an OK command on top of this.
 */
package com.lm.billing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class AppUi {

    public static MIDlet midlet;
    public static Command buyCommand;
    public static Command okCommand;
    public static Command cancelCommand;
    public static Command backCommand;

    public static CommandWaiter commandHandler;
    /**
     * Screen that was current when the latest waiting call started; that call makes it current
     * again once its command arrives.
     */
    public static Displayable previousDisplayable;

    public static void init(MIDlet midlet) {
        AppUi.midlet = midlet;

        buyCommand = new Command(Localizer.get("C_BUY"), Command.OK, 0);
        okCommand = new Command(Localizer.get("C_OK"), Command.OK, 0);
        backCommand = new Command(Localizer.get("C_BACK"), Command.BACK, 0);
        cancelCommand = new Command(Localizer.get("C_CANCEL"), Command.CANCEL, 0);

        commandHandler = new CommandWaiter();
    }

    public static void show(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }

    public static Command showAndWaitForCommand(Displayable d) {
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(d);

        Command c = commandHandler.waitForCommand(d);

        Display.getDisplay(midlet).setCurrent(previousDisplayable);

        return c;
    }

    public static void setCommand(Displayable d, Command localCommand) {
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(d);

        commandHandler.waitForSpecificCommand(d, localCommand);

        Display.getDisplay(midlet).setCurrent(previousDisplayable);
    }

    public static void showAlert(String caption, String text) {

        // Form.append rejects a null string, so null text is shown as a placeholder instead of
        // failing.
        if (text == null) text = "NULL VALUE";
        Form alertForm = new Form(caption);
        alertForm.append(text);
        alertForm.addCommand(okCommand);
        setCommand(alertForm, okCommand);

    }

    public static void showNotice(String caption, String text) {

        if (text == null) text = "NULL VALUE";
        Form alertForm = new Form(caption);
        alertForm.append(text);
        alertForm.addCommand(okCommand);
        setCommand(alertForm, okCommand);

    }

    public static void showLocalizedAlert(String caption, String text) {

        showAlert(Localizer.get(caption), Localizer.get(text));

    }

}
