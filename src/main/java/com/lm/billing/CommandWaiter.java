package com.lm.billing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Helper class for waiting for a command
 */
public class CommandWaiter implements CommandListener {
    private Command command;

    /**
     * Wait for a command on the given displayable.
     * @param form The form to wait for the command on
     * @return The command returned
     */
    public synchronized Command waitForCommand (Displayable form) {
        // The listener is registered on every call because commandAction removes it again, so each
        // wait gets exactly one command.
        form.setCommandListener (this);
        command = null;
        // Loops until a command arrives, so an interrupt or a spurious wakeup does not return
        // null.
        while (command == null) {
            try {
                wait ();
            } catch (Exception e) {
                // keep waiting
            }
        }
        Command returnCommand = command;
        command = null;

        return returnCommand;
    }

    /**
     * Wait here for a specific command, other commands are ignored
     * @see #waitForCommand
     * @param form The form to wait for the command on
     * @param command The command to wait for
     */
    public void waitForSpecificCommand (Displayable form, Command command) {
        // Commands are compared by reference, so only the same Command instance ends the wait.
        while (waitForCommand (form) != command) {
        }
    }

    public synchronized void commandAction (Command command, Displayable form) {
        this.command = command;
        // Unregistering drops further presses until the next waitForCommand call.
        form.setCommandListener (null);
        notify ();
    }
}
