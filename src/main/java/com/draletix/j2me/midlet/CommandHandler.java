/*
 * Routes soft-key commands from a screen to its owning menu. It first takes the menu's four
 * commands off the screen, then turns the triggered command into a result code or a selection on
 * the menu.
 */
package com.draletix.j2me.midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Delegates UI commands to the owning {@link MenuCanvas}.
 *
 * <p>All known commands are removed from the screen before the newly
 * triggered one is handled.</p>
 */
class CommandHandler implements CommandListener
{
    private final MenuCanvas menu;

    CommandHandler(MenuCanvas owner)
    {
        this.menu = owner;
    }

    /**
     * Each removal has its own try block, so an exception from one does not stop the other
     * removals or the dispatch below.
     */
    public void commandAction(Command c, Displayable s)
    {
        try {
            s.removeCommand(menu.okCommand);
        } catch (Exception e) {
        }
        try {
            s.removeCommand(menu.cancelCommand);
        } catch (Exception e) {
        }
        try {
            s.removeCommand(menu.selectCommand);
        } catch (Exception e) {
        }
        try {
            s.removeCommand(menu.exitCommand);
        } catch (Exception e) {
        }
        // The ok and cancel commands return whatever codes the menu holds as pending; exit always
        // reports 3.
        if (c.equals(menu.okCommand)) {
            menu.signalResult(menu.pendingArg1);
        } else if (c.equals(menu.cancelCommand)) {
            menu.signalResult(menu.pendingArg2);
        } else if (c.equals(menu.exitCommand)) {
            menu.signalResult(3);
        } else if (c.equals(menu.selectCommand)) {
            menu.selectCurrent();
        }
    }
}
