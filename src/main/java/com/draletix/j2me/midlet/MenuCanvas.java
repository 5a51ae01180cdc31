package com.draletix.j2me.midlet;

import com.lm.billing.AppUi;
import com.lm.billing.Billing;
import com.lm.billing.BillingMenu;
import com.lm.billing.ChangeListener;
import com.lm.billing.ColorTheme;
import com.lm.billing.CommandWaiter;
import com.lm.billing.ListItem;
import com.lm.billing.OptionStore;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen plus one worker thread. Callbacks post an action code through signalResult, and
 * run() performs it: 0 opens the main menu, 1 activates the focused item, 2 starts the game, 3
 * exits. Any other code only hides the list.
 */
public class MenuCanvas extends Canvas implements ChangeListener, Runnable {
    /////////Worker Variables
    public static boolean busy = false;
    private Thread worker = null;
    /**
     * Volatile because UI callbacks write these and the worker thread reads them.
     */
    private volatile boolean pending = false;
    private volatile int pendingAction = -1;
    ////////everything else
    //midlet name
    private String midletName = "";
    private String midletIcon = "";
    //images
    private Image placeholderImage = null;
    private Image headerImage = null;
    private Image footerImage = null;
    private BillingMenu options = null;
    //billingMenu
    public static String serverCode = "0000000:0000000";//service code
    //default options
    public static String defaultOptionsData = "TU5VOjIwOkZyZWUgVHJpYWwgZm9yIDMgZGF5czoxOjM6My8zMDA6OjA6Qk9EOjpOT01TRzpcbk1OVToyMTpQbGF5IEdhbWUgZm9yIFJzLjM6MjoxOjE6SU5SOjA6QlNNOjU0OTk5L1RBTjpOT01TRzpcbk9QVDo1NDk5OTpUQU5cbkVPVA==";
    public static String extraOptions = "";
    /**
     * 1 uses the built-in options, 2 is push billing, 3 uses stored options or goes online.
     * LMMainMidlet overwrites this before construction.
     */
    public static int loadMode = 3;
    //STATE VARIABLES
    private String statusText = "";
    private String bodyText = "";
    private boolean listVisible = false;
    private int pointerIndex = 0;
    int selectedIndex = 0;
    //index of the element currently focused in list
    int focusIndex = 0;
    //amount the colection is scrolled
    int scrollOffset = 0;
    //command to wait for alerts
    CommandWaiter alerter = null;
    //COMMANDS
    Command okCommand = new Command("Ok", Command.OK, 1);
    Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    Command selectCommand = new Command("Select", Command.OK, 1);
    Command exitCommand = new Command("Exit", Command.EXIT, 1);
    //command listener for main menu
    CommandListener commandListener = null;
    //game started from the menu
    GameMidlet gameMidlet = null;
    //args held in memory for commands
    int pendingArg1 = 0;
    int pendingArg2 = 0;
    //other state variables
    //////////DEMO/////////////////
    public static boolean trialMode = false;
    private boolean exitRequested = false;
    //////////
    Vector listItems = new Vector();
    //Scrollbar Variables
    private boolean layoutDirty = false;
    private int scrollStep = 10;
    private int headerHeight = 0;
    int canvasWidth;
    int canvasHeight;
    int lastWidth = 0;
    int footerHeight = 0;

    //Constructor
    public MenuCanvas(LMMainMidlet midlet) {
        // Any exception skips the rest of the setup, leaving later fields at their defaults
        // (images null, listener unset).
        try {
            //create commandWaiter
            alerter = new CommandWaiter();
            //initialize the AppUi class
            AppUi.init(midlet);
            //set the midlet in midlet registry
            MidletRegistry.setMidlet(midlet);
            //re-create for safety - so that it can be used in the constructor itself
            alerter = new CommandWaiter();
            //////////////
            //adjust key
            BillingMenu.configKey = "Z2MudGFubGEubmV0";
            ///////////
            //create the BillingMenu
            options = new BillingMenu(MidletRegistry.midlet, serverCode, this);
            // getLoadMode may replace loadMode, so this must follow the creation of options and
            // precede loadGameOptions.
            loadMode = options.getLoadMode(loadMode);
            //parse extra options offers if provided
            if (extraOptions.length() > 0) {
                options.parseOffers(extraOptions);
            }
            //property for in-code testing
            BillingMenu.debug = trialMode;
            //load the midlet name
            midletName = MidletRegistry.midlet.getAppProperty("MIDlet-Name");
            midletIcon = MidletRegistry.midlet.getAppProperty("MIDlet-Icon");
            if (!(midletName.length() > 0)) {
                // Falls back to the first comma field of MIDlet-1. For "Game, /icon.png, Main"
                // this gives "Game", and the icon fallback below gives "/icon.png".
                midletName = splitString(MidletRegistry.midlet.getAppProperty("MIDlet-1"), ",")[0];
            }
            if (!(midletIcon != null && midletIcon.length() > 0)) {
                midletIcon = splitString(MidletRegistry.midlet.getAppProperty("MIDlet-1"), ",")[1];
            }
            //command listener
            commandListener = new CommandHandler(this);
            // The listener is kept in a field so showAlert can reinstall it after waiting on
            // CommandWaiter.
            setCommandListener(commandListener);

            headerImage = Image.createImage("/lmheader.png");
            footerImage = Image.createImage("/lmfooter.png");
            //default color theme
            ColorTheme.headerText = 0xffffff;
            ColorTheme.headerBackground = 0xcccccc;
            ColorTheme.normalText = 0x000000;
            ColorTheme.focusedText = 0xffffff;
            ColorTheme.normalBackground = 0xffffff;
            ColorTheme.focusedBackground = 0x000000;
            ColorTheme.normalImageText = 0x000000;
            ColorTheme.focusedImageText = 0xffffff;
            ColorTheme.normalImageBackground = 0xffffff;
            ColorTheme.focusedImageBackground = 0x000000;
        } catch (Exception ex) {
            placeholderImage = null;
        }
    }

    //paint
    public final synchronized void paint(Graphics g) {
        canvasWidth = g.getClipWidth();
        canvasHeight = g.getClipHeight();
        // A width change forces a relayout. layoutDirty false means item positions are recomputed
        // on this paint.
        if (lastWidth != canvasWidth) {
            lastWidth = canvasWidth;
            layoutDirty = false;
        }
        int collectionItemPadding = 2;
        int collectionTextPadding = 5;
        int scrollBarWidth = 6;
        int x2 = 4;
        int x1 = 4;
        int y1 = 0;
        int height = 0;

        //draw white background
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.setClip(0, 0, canvasWidth, canvasHeight);

        //draw header and calculate header y
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        if (headerImage != null) {
            //draw header background
            g.setColor(0, 70, 152);
            // The header band is the image height plus 2 px. y1 ends at the top of the list area
            // and becomes headerHeight.
            g.fillRect(0, 0, canvasWidth, headerImage.getHeight() + 2);
            //draw image
            g.drawImage(headerImage, canvasWidth / 2, y1, Graphics.HCENTER | Graphics.TOP);
            y1 += headerImage.getHeight() + 2;
        }

        if (footerImage != null) {
            //draw footer background
            g.setColor(0, 70, 152);
            // footerHeight is only set during paint, so itemAt and scrollDown use the value from
            // the last paint.
            footerHeight = footerImage.getHeight();
            g.fillRect(0, canvasHeight - footerHeight, canvasWidth, footerHeight);
            g.drawImage(footerImage, canvasWidth / 2, canvasHeight - footerHeight, Graphics.HCENTER | Graphics.TOP);

            footerHeight = footerImage.getHeight();
        }
        //draw body
        g.setColor(0, 0, 0);
        // Layout runs once after loadMenu or a width change, not on every frame.
        if (!layoutDirty) {
            //y position of the items inside the list
            int listY = 0;
            layoutDirty = true;
            if (listItems.size() > 0) {
                int xpos = 0;
                int offerxpos = 1;
                //get Preferred Width for offers
                for (int i = 0; i < listItems.size(); i++) {
                    ListItem temp = (ListItem) listItems.elementAt(i);
                    if (temp.type == 2) {
                        BillingMenu.offerWidth = temp.getPreferredWidth(g, BillingMenu.offerWidth);
                    }
                }
                //divide the width by the width of a uniot
                int offersPerRow = (canvasWidth - x2 - x1 - scrollBarWidth) / BillingMenu.offerWidth;
                //draw subtitle,collection,offers in that order
                for (int i = 0; i < listItems.size(); i++) {
                    ListItem temp = (ListItem) listItems.elementAt(i);
                    if (temp.type == 0) {
                        //subtitle
                        temp.x = x1;
                        temp.y = listY;
                        temp.width = canvasWidth - x1 - x2 - scrollBarWidth;
                        // Uses the current font: large bold until a collection item has switched
                        // it to small plain, after which it stays small.
                        temp.height = g.getFont().getHeight() + 7;
                        listY += temp.height;
                    } else if (temp.type == 1) {
                        //collection
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        int tempHeight = g.getFont().getHeight();
                        temp.x = x1;
                        temp.y = listY;
                        temp.width = canvasWidth - x1 - x2 - scrollBarWidth;
                        temp.height = tempHeight + collectionItemPadding;
                        // Advances by the text height plus two paddings, while the hit box adds
                        // only one, leaving a 2 px gap under each row.
                        listY += tempHeight + collectionItemPadding * 2;
                    } else if (temp.type == 2) {
                        //offer
                        temp.height = BillingMenu.offerHeight;
                        temp.width = BillingMenu.offerWidth;


                        //if the row is full increase y offset (bring to new line)
                        if (offerxpos <= offersPerRow) {
                        } else {
                            listY += BillingMenu.offerHeight;
                            offerxpos = 1;
                        }
                        temp.x = x1 + (offerxpos - 1) * BillingMenu.offerWidth;
                        temp.y = listY;


                        offerxpos++;
                    }
                }
                height = listY;
            }
        }
        headerHeight = y1;
        //draw list(y=0)
        if (listVisible) {
            // Recomputed as the bottom of the last item and used to size the scrollbar.
            height = 0;
            g.setClip(0, y1, canvasWidth - scrollBarWidth, canvasHeight - y1 - footerHeight);
            g.translate(0, y1);
            // Items are laid out from y=0; these translations put them below the header, shifted
            // by scrollOffset, matching itemAt.
            g.translate(0, -scrollOffset);
            for (int i = 0; i < listItems.size(); i++) {
                //draw focused
                if (i == focusIndex) {
                    ((ListItem) listItems.elementAt(i)).paint(g, true);
                } else {
                    ((ListItem) listItems.elementAt(i)).paint(g, false);
                }
                height = ((ListItem) listItems.elementAt(i)).y + ((ListItem) listItems.elementAt(i)).height;
            }
            // Removes all translation so body text and the scrollbar use screen coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, y1, canvasWidth, canvasHeight);
        }
        if (bodyText.length() > 0) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            String bodyLines[] = OptionStore.wrapText(bodyText, g.getFont(), canvasWidth - scrollBarWidth - x2 - x1);
            for (int i = 0; i < bodyLines.length; i++) {
                g.drawString(bodyLines[i], x2, y1 + 3 + i * (g.getFont().getHeight() + collectionTextPadding), Graphics.LEFT | Graphics.TOP);
                height += g.getFont().getHeight() + collectionTextPadding;
            }
        }
        if (height > 0) {
            //scrollbar
            int scrollBarHeight = (canvasHeight - headerHeight - footerHeight) * (canvasHeight - headerHeight - footerHeight) / (height);
            if (scrollBarHeight >= (canvasHeight - headerHeight - footerHeight)) {
                scrollBarHeight = (canvasHeight - headerHeight - footerHeight);
            }
            int scrollBarPos = headerHeight + scrollOffset * (canvasHeight - headerHeight - footerHeight) / (height);
            // Once the end of the content is in view, the thumb is pinned to the bottom of the
            // track.
            if (height - (scrollOffset) <= (canvasHeight - footerHeight-2)) {
                scrollBarPos = headerHeight + 2 + ((canvasHeight - headerHeight - footerHeight) - scrollBarHeight);
            }
            g.setColor(128, 128, 128);
            g.fillRect(canvasWidth - scrollBarWidth, headerHeight, scrollBarWidth, (canvasHeight - headerHeight - footerHeight));
            g.setColor(0, 0, 0);
            g.fillRect(canvasWidth - scrollBarWidth + 1, scrollBarPos, scrollBarWidth - 2, scrollBarHeight);
        }
        //draw status if any
        if (statusText.length() > 1) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int tempWidth = this.getWidth() - 16 - 16;
            String lines[] = OptionStore.wrapText(statusText, g.getFont(), tempWidth);
            // The box is one line taller than the wrapped text and is centred vertically.
            int boxHeight = g.getFont().getHeight() * (lines.length + 1);
            int boxTop = (canvasHeight - boxHeight) / 2;
            g.setColor(0, 0, 0);
            g.drawRect(15, boxTop - 3, tempWidth + 2, boxHeight);
            g.setColor(204, 204, 204);
            g.fillRect(16, boxTop - 2, tempWidth, boxHeight - 2);
            g.setColor(0, 0, 0);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], this.getWidth() / 2, boxTop + 3 + i * (g.getFont().getHeight()), Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    //on changed - request the exit menu and reopen the menu if the list is shown
    public void onChanged() {
        // The next showMainMenu loads menu 0 instead of the default menu. If the list is showing,
        // the menu is reopened at once.
        exitRequested = true;
        if (listVisible) {
            signalResult(0);
        }
    }

    //load offers from Server and set them in a vector
    public void loadGameOptions() {
        // Clears the screen and sets the action to -1 before the worker exists, so the worker's
        // first pass only hides the list.
        signalResult(-1);
        //start the thread before doing anything
        startWorker();
        setStatus("Loading...");
        //load offers the normal way
        switch (loadMode) {
            //load the default options
            case 1:
                try {
                    //activate the default options
                    options.activateMenuOptions(defaultOptionsData);
                    //set the canvas to the main menu after the data is parsed
                    signalResult(0);
                } catch (Exception e) {
                    //show some error
                    System.out.println("ERROR:" + e.getMessage());
                    // Action 5 is not handled by run(), so the worker only hides the list.
                    signalResult(5);
                }
                break;
                //////////////////////////////////////PUSH BILLING
            case 2:

                //check for new push when resuming
                Billing.checkPush(AppUi.midlet);

                try {
                    //if the ttl is still active load the local options and go to the main menu
                    if (options.isTtlActive()) {
                        String localOptions = options.getStoredOptions();
                        // Stored options of 5 characters or fewer count as absent, and the
                        // built-in options are used.
                        if (localOptions.length() > 5) {
                            options.activateMenuOptions(localOptions);
                        } else {
                            options.activateMenuOptions(defaultOptionsData);
                        }
                        repaint();
                        //if the screen is still active - set to main menu or else do nothing
                        signalResult(0);
                        return;
                    } else {
                        //show disclaimer
                        showAlert("To use all features of this game, please allow an internet connection. Enjoy!");
                        //get online
                        setStatus("Getting Game options online..");
                        //fetch online
                        if (!options.fetchLicenseStatus()) {
                            //get the stored options
                            String storedOptions = options.getStoredOptions();
                            if (storedOptions.length() > 0) {
                                //activate the stored options
                                options.activateMenuOptions(storedOptions);
                            } else {
                                //create demo offers and enable the main menu
                                options.activateMenuOptions(defaultOptionsData);
                            }
                            clearStatus();
                            signalResult(0);
                            break;
                        } else {
                            clearStatus();
                            //if the screen is active set to the child screen or do nothing
                            signalResult(0);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    //show the error
                    System.out.println("ERROR:" + ex.getMessage());
                }
                break;
            //////////////////////////////////////VODACOM BILLING
            case 3:
                try {
                    if (options.isTtlActive()) {
                        String localOptions = options.getStoredOptions();
                        // This mode needs more than 20 characters of stored options before using
                        // them.
                        if (localOptions.length() > 20) {
                            options.activateMenuOptions(localOptions);
                        } else {
                            options.activateMenuOptions(defaultOptionsData);
                        }
                        repaint();
                        //if the screen is still active - set to main menu or else do nothing
                        signalResult(0);
                        return;
                    } else {
                        //show disclaimer
                        showAlert("To use all features of this game, please allow an internet connection via Vodacom Live. Enjoy!");
                        //get online
                        setStatus("Getting Game options online..");
                        //fetch online
                        if (options.fetchLicenseStatus()) {
                            // A successful fetch also needs a known msisdn. The menu opens in both
                            // cases; only the alert differs.
                            if (BillingMenu.msisdn.length() > 0) {
                                clearStatus();
                                signalResult(0);
                                return;
                            } else {
                                showAlert("We are unable to determine your status. PLEASE USE Vodacom Live to connect and try again.");
                                signalResult(0);
                                return;
                            }
                        } else {
                            showAlert("Online Connection Failed. Please try again.");
                            // A failed fetch in this mode ends the app through action 3.
                            signalResult(3);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    //show the error
                    System.out.println("ERROR:" + ex.getMessage());
                }
                break;
        }
    }

    private void showMainMenu() {
        //clear status just in case
        clearStatus();
        //clear the body text
        bodyText = "";
        //set the current display
        MidletRegistry.getDisplay(gameMidlet).setCurrent(this);
        //show the pending alert message if any
        if (BillingMenu.alertMessage.length() > 0) {
            // A pending alert takes priority. Action 0 is stored in pendingArg1 and the menu is
            // not loaded now, and exitRequested is kept for the next call.
            showPromptWithAction(BillingMenu.alertMessage, 0);
            //clear the alert message
            BillingMenu.alertMessage = "";
            return;
        }
        if (exitRequested) {
            //load the exit menu
            this.loadMenu(0);
        } else {
            //load the default menu
            this.loadMenu(-1);
        }
        // exitRequested lasts for one menu load only.
        exitRequested = false;
        //make the list visible
        listVisible = true;
        repaint();
        //add the select command
        addCommand(selectCommand);
        //add the exit command
        addCommand(exitCommand);
    }

    //load menu
    private synchronized void loadMenu(int menuId) {
        //remove old canvas
        if (listItems.size() > 0) {
            // The old vector is emptied and replaced by the one from getMenuItems.
            listItems.removeAllElements();
            listItems = null;
        }
        //reset focused item to 0
        this.focusIndex = 0;
        selectedIndex = 0;
        //load the main menu according to the menu id passed
        listItems = options.getMenuItems(menuId);
        // Forces the next paint to recompute positions for the new items.
        layoutDirty = false;
        //set focused item to the first item in the menu that is not a subtitle
        for (int i = 0; i < listItems.size(); i++) {
            // Type 0 items are subtitles and never take focus. If every item is a subtitle, focus
            // stays 0 and scrollOffset is not reset.
            if (((ListItem) listItems.elementAt(i)).type > 0) {
                focusIndex = i;
                this.selectedIndex = i;
                scrollOffset = 0;
                //jump from the loop to prevent multiple reading of numerous items
                break;
            }
        }
    }

    //show prompt and execute a command when confirmed
    private void showPrompt(String body, int actionId, int menuId) {
        //clear status
        clearStatus();
        //make the list invisible
        listVisible = false;
        //set body text
        if (body.length() > 0) {
            this.bodyText = body;
            //1.add commands
            addCommand(okCommand);
            addCommand(cancelCommand);
            //2.set the action to perform
            pendingArg1 = actionId;
            pendingArg2 = menuId;
            //3.repaint
            repaint();
        } else {
            pendingAction = actionId;
            pending = true;
            wakeWorker();
        }
    }

    //show prompt and execute a command when confirmed
    private void showPromptWithAction(String body, int actionId) {
        //clear status
        clearStatus();
        //make the list invisible
        listVisible = false;
        //set body text
        if (body.length() > 0) {
            // An empty body does nothing here, and the list stays hidden.
            this.bodyText = body;
            //1.add commands
            addCommand(okCommand);
            //2.set the action to perform
            pendingArg1 = actionId;
            //3.repaint
            repaint();
        }
    }

    //show alert
    private void showAlert(String alert) {
        //clear status
        clearStatus();
        //make the list invisible
        listVisible = false;
        //set body text
        if (alert.length() > 0) {
            this.bodyText = alert;
            //2.set the commands
            addCommand(okCommand);
            //3.repaint
            repaint();
            //call command waiter
            alerter.waitForCommand(this);
            //remove the ok command
            try {
                //reset the listener
                setCommandListener(commandListener);
                removeCommand(okCommand);

            } catch (Exception ex) {
            }
        }
    }

    //set status
    private void setStatus(String statusString) {
        this.statusText = statusString;
        repaint();
    }

    //clear status
    private void clearStatus() {
        // Does not repaint; callers rely on a later repaint.
        statusText = "";
    }

    //check and perform an action based on an item index
    private void activateItem(int selectedIndex) {
        try {
            //determine store position of list item
            String key = ((ListItem) listItems.elementAt(this.focusIndex)).subtitle;
            //STG
            if (key.startsWith("STG")) {
                signalResult(2);
                return;
            } else if (key.startsWith("MNU")) {
                //if menu then get the command targetId and pass the canvas to render a new collection
                this.loadMenu(Integer.parseInt(((ListItem) listItems.elementAt(selectedIndex)).description));
            } else if (key.startsWith("ODP")) {
                //download more offers
                setStatus("Downloading More. Please wait.");
                // On success this falls through to signalResult(0) and reopens the menu.
                if (!options.fetchOffers()) {
                    //show fail message and return
                    showPromptWithAction("Unable to download more content. Please try again", 0);
                    return;
                }
            } else if (key.startsWith("LNK")) {
                //open specified link
                openLink(((ListItem) listItems.elementAt(selectedIndex)).description);
                return;
            } else if (key.startsWith("EXI")) {
                //exit app
                signalResult(3);
                return;
            } else if (key.startsWith("B")) {
                //purchase
                ListItem newLicense = ((ListItem) listItems.elementAt(selectedIndex));
                setStatus("Activating Option. Please Wait.");
                //BSM:SMS DIRECT
                if (newLicense.subtitle.startsWith("BSM")) {
                    setStatus("Getting License through SMS. Please Wait");
                    // A result of 0 means failure; any other value goes back to the menu.
                    if (options.purchaseSmsDirect(String.valueOf(newLicense.value)) == 0) {
                        showPromptWithAction("Purchase failed. Please try again", 0);
                        return;
                    } else {
                        clearStatus();
                    }
                }//BON:ONLINE ACTION
                else if (newLicense.subtitle.startsWith("BON")) {
                    setStatus("Activating Option. Please Wait");
                    options.doActionOnline(newLicense.description);
                    clearStatus();
                }//BOD:ONLINE ACTION
                else if (newLicense.subtitle.startsWith("BOD")) {
                    //do online action
                    setStatus("Activating Option. Please Wait");
                    // Only a result of 1 counts as success here.
                    if (options.purchaseTtl(String.valueOf(newLicense.value)) == 1) {
                        clearStatus();
                        showPromptWithAction("Activated Successfully. Enjoy!", 0);
                        return;
                    } else {
                        clearStatus();
                        showPromptWithAction("Unable to Activate. Please try Later", 0);
                        return;
                    }
                }//BLM:SMS:Low Cost
                else if (newLicense.subtitle.startsWith("BLM")) {
                    setStatus("Activating Option. Please Wait");
                    // The result is not checked; the branch always returns to the menu.
                    options.purchaseSms(String.valueOf(newLicense.value));
                }//BPS:ONLINE PIN GENERATION
                else if (newLicense.subtitle.startsWith("BPS")) {
                    //get pin using the credit set in the option
                    if (options.purchaseWithPin(String.valueOf(newLicense.value)) == 0) {
                        showPromptWithAction("Activation failed. Please try again", 0);
                        return;
                    } else {
                        clearStatus();
                    }
                }//BPW:WEB: Online PIN GENERATION
                else if (newLicense.subtitle.startsWith("BPW")) {
                    setStatus("Activating Option. Please Wait");
                    options.purchaseOnlinePin(newLicense.description);
                    clearStatus();
                }//BUSP:SMS SPRINT
                else if (newLicense.subtitle.startsWith("BUSP")) {
                    // initiate a purchase and send a request to get the pin from a stored url
                    setStatus("Purchasing through SMS. Please Wait");
                    if (options.purchaseSmsStored(String.valueOf(newLicense.value)) == 0) {
                        showPromptWithAction("Purchase failed. Please try again", 0);
                    } else {
                        showPromptWithAction("Please wait for a confirmation SMS after successful billing. You will be able to activate your application after that.", 0);
                    }
                    clearStatus();
                    return;
                }//BUWA:WEB ACTION
                else if (newLicense.subtitle.startsWith("BUWA")) {
                    setStatus("Activating Option. Please Wait");
                    options.purchaseOnline(String.valueOf(newLicense.value));
                    clearStatus();
                }//BUWP:WEB PURCHASE i.e FULL WEB BILLING
                else if (newLicense.subtitle.startsWith("BUWP")) {
                    //set to run bill url when finishing
                    signalResult(options.buildBillUrl(String.valueOf(newLicense.value)));
                    return;
                }
            }
            // Every branch that does not return ends by reopening the menu.
            signalResult(0);

        } catch (Exception ex) {
            System.out.println("Error:" + ex.getMessage());
            // The prompt stores action 0, so confirming it reopens the menu.
            showPromptWithAction("Unable to Process request. Please try again", 0);
            return;
        }
    }

    //started game method
    public void startGame() {
        try {
            setStatus("Starting...");
            //set the game as active in the ttl record
            options.updateTtlRecord(true);
            //start the gameMIDLET
            gameMidlet = new GameMidlet();
            // init must run before startApp because it sets GameMidlet.display.
            gameMidlet.init();
            gameMidlet.startApp();

        } catch (Exception e) {
            // GameMidlet.startApp catches its own exceptions, so this catch only sees failures
            // from updateTtlRecord, construction or init.
            showAlert("Error while starting game. Exiting.");
            exitApp();
        }
    }

    //exit app
    private void exitApp() {
        // Unlike LMMainMidlet.exit, this does not call destroyApp first.
        MidletRegistry.midlet.notifyDestroyed();
    }

    //signal game result
    public void signalResult(int action) {
        //remove commands if the main menu is alive
        if (pendingAction == 0) {
            try {
                removeCommand(selectCommand);
                removeCommand(exitCommand);
            } catch (Exception ex) {
            }
        }
        // The action is written before pending, so the worker never sees pending together with the
        // old action.
        this.pendingAction = action;
        clearStatus();
        bodyText = "";
        pending = true;
        //stop drawing the list
        listVisible = false;
        try {
            worker.notify();
        } catch (Exception ex) {
        }
    }
    //WORKER METHODS

    private void startWorker() {
        try {
            // Only one worker is ever created; later calls do nothing.
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            }
        } catch (Exception e) {
        }
    }

    private void wakeWorker() {
        try {
            worker.notify();
        } catch (Exception e) {
        }
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        // The loop runs while worker refers to this thread, so changing worker ends it.
        while (worker == currentThread) {
            if (pending) {
                //if pending(recordstore/comms) execute after each thread wake
                pending = false;
                switch (pendingAction) {
                    case 0:
                        //open the menu
                        listVisible = true;
                        showMainMenu();
                        break;
                    case 1:
                        //execute the focused item
                        listVisible = false;
                        activateItem(focusIndex);
                        break;
                    case 2:
                        //start the game
                        listVisible = false;
                        startGame();
                        break;
                    case 3:
                        //exit
                        exitApp();
                        break;
                    default:
                        listVisible = false;
                        break;
                }
            }
            //sleep briefly before checking again
            try {
                // Each pass sleeps 30 ms. Exceptions from sleep or wait are swallowed and the loop
                // continues.
                Thread.sleep(30);
                worker.wait();
            } catch (Exception e) {
            }
        }
    }

    //handle navigation keys while the list is visible
    protected synchronized void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int action = getGameAction(keyCode);
        // Keys are ignored unless the list is showing. LEFT and RIGHT act like UP and DOWN.
        if (listVisible) {
            //scroll up
            if (action == Canvas.UP) {
                scrollUp();
            } else if (action == Canvas.DOWN) {
                //scroll down
                scrollDown();
            } else if (action == Canvas.RIGHT) {
                //jump to next item
                scrollDown();
            } else if (action == Canvas.LEFT) {
                //jump to previous item
                scrollUp();
            } else if (action == Canvas.FIRE) {
                //fire selected button
                selectCurrent();
            }
        }
    }

    public final synchronized void pointerPressed(int x, int y) {
        pointerIndex = itemAt(x, y);
        //if not valid return
        if (pointerIndex == -1) {
            return;
        }
        //click button only if the index is same as current index
        if (selectedIndex != pointerIndex) {
            //set selected index and focus to pressed index
            this.selectedIndex = pointerIndex;
            syncSelection();
            repaint();
        }
    }

    public final synchronized void pointerReleased(int x, int y) {
        pointerIndex = itemAt(x, y);
        //if not valid return
        if (pointerIndex == -1) {
            return;
        }
        //click button only if the index is same as current index
        if (selectedIndex != pointerIndex) {
            //set selected index and focus to pressed index
            this.selectedIndex = pointerIndex;
            syncSelection();
            repaint();
        } else {
            //fire selected button
            selectCurrent();
        }
    }

    //PUBLIC INFORMATION RETRIEVAL METHODS
    //get the index of the item at the given point
    public int itemAt(int x, int y) {
        if (!listVisible) {
            return -1;
        }
        //compare y with header is, return if key is invalid
        if (y < headerHeight) {
            return -1;
        }

        //check for the matching button
        for (int i = 0; i < listItems.size(); i++) {
            ListItem item = ((ListItem) listItems.elementAt(i));
            //the list is drawn below the header and shifted by the scroll offset
            int itemTop = headerHeight + item.y - scrollOffset;
            if (y >= itemTop && y <= itemTop + item.height) {
                //compare x
                if (x >= item.x && x <= item.x + item.width) {
                    return i;
                }
            }
        }
        //if it is not present on screen return -1
        return -1;
    }

    public synchronized void pointerDragged(int x, int y) {
        pointerIndex = itemAt(x, y);
        //if not valid return
        if (pointerIndex == -1) {
            return;
        }
        //scroll down if pager is ahead of selected position
        if (selectedIndex != pointerIndex) {
            if (selectedIndex < pointerIndex) {
                //scroll down
                scrollDown();
            }
            if (selectedIndex > pointerIndex) {
                //scroll up
                scrollUp();
            }
        }
    }

    //scroll up to the next element in the canvas
    private void scrollUp() {
        //scroll to a selectable item above
        if (((ListItem) listItems.elementAt(selectedIndex)).y < scrollOffset) {
            scrollOffset -= scrollStep;
            repaint();
        } else if (selectedIndex > 0) {
            //scroll until an above item is selectable
            selectedIndex--;
            // If the item above is still partly hidden, the selection reverts and the list scrolls
            // instead.
            if (((ListItem) listItems.elementAt(selectedIndex)).y < scrollOffset) {
                selectedIndex++;
                scrollOffset -= scrollStep;
            }
            syncSelection();
            repaint();
        }
    }

    //scroll down to the next element n the canvas
    private void scrollDown() {
        //scroll to a selectable item below
        ListItem current = ((ListItem) listItems.elementAt(selectedIndex));
        // Compares the item's bottom, in list coordinates, with the visible height between the
        // header and the footer.
        if (current.y + current.height - scrollOffset >= canvasHeight - headerHeight - footerHeight) {
            scrollOffset += scrollStep;
            repaint();
        } else if (selectedIndex < listItems.size() - 1) {
            //scroll until an below item is selectable
            selectedIndex++;
            current = ((ListItem) listItems.elementAt(selectedIndex));
            if (current.y + current.height - scrollOffset >= canvasHeight - headerHeight - footerHeight) {
                selectedIndex--;
                scrollOffset += scrollStep;
            }
            syncSelection();
            repaint();
        }
    }

    //perform the action on the selected item
    void selectCurrent() {
        //remove commands for safety
        try {
            removeCommand(selectCommand);
        } catch (Exception e) {
        }
        try {
            removeCommand(exitCommand);
        } catch (Exception e) {
        }
        //show the confirmation prompt of the focused item
        showPrompt(((ListItem) listItems.elementAt(focusIndex)).label, 1, 0);
    }

    //synchronize selected and focused item and index
    private void syncSelection() {
        // Subtitles can be selected while scrolling but never take focus.
        if (((ListItem) listItems.elementAt(selectedIndex)).type != 0) {
            focusIndex = selectedIndex;
        }
    }
    ///////////////////UTILITIES////////////////////

    private void openLink(String url) {
        try {
            // The scheme is prepended, so description must not include it. In MIDP, true means the
            // app must exit before the request is served.
            if (MidletRegistry.midlet.platformRequest("http://" + url)) {
                showPromptWithAction("The Link will open in your mobile browser after you have exited the application", 0);
            } else {
                signalResult(0);
            }
        } catch (Exception e) {
            signalResult(0);
        }
    }

    /**
     * The pattern must be one character, since the next search starts at endIndex+1. All tokens
     * except the last are trimmed, and a string without the pattern gives a one-element array.
     */
    public static String[] splitString(String sourceString, String pattern) {
        //use a vector for the storage
        Vector tempVec = new Vector();
        //temp integers
        int startIndex = 0;
        int endIndex = 0;
        //start looping indefinitely
        while (true) {
            //get end index using start index
            endIndex = sourceString.indexOf(pattern, startIndex);
            //if endIndex ==-1 break the loop immediately
            if (endIndex == -1) {
                break;
            }
            //get subTtokens
            tempVec.addElement(sourceString.substring(startIndex, endIndex).trim());
            //replace start
            startIndex = endIndex + 1;
        }
        tempVec.addElement(sourceString.substring(startIndex));
        //convert the vector to a String array and return
        String[] subTokens = new String[tempVec.size()];
        tempVec.copyInto(subTokens);
        return subTokens;
    }
}
