/*
 * Builds a Swing menu of refraction delay-time actions, attaches it to a given menu bar and
 * handles every item's action. The constructor creates items through two helpers that register
 * this object as their listener, so each click arrives at actionPerformed, which compares the
 * event source against the stored item fields to open dialogs or component windows, reset settings
 * or toggle verbose logging. All item texts are read from LABELS, which the static initializer
 * fills when the class loads, before any constructor runs. Exceptions during construction or event
 * handling go to ExceptionMonitor and are not thrown to the caller or to Swing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * DelayTimeMenu supports operator interface for refraction application.
 * Each menu item is implemented using the ActionListener.
 */
public class DelayTimeMenu
    implements ActionListener
{
    /* Data */
    protected JMenu             menu;
    /**
     * Item fields are kept so actionPerformed can find the clicked item by reference; a field
     * stays null if its item was never created.
     */
    protected JMenuItem         adjustItem;
    protected JMenuItem         optionsItem;
    protected JMenuItem         picksItem;
    protected JMenuItem         tracesItem;
    protected JMenu             submenu;
    protected JMenuItem         resetItem;
    protected JMenuItem         componentItem;
    protected JMenuItem         delayDialogItem;
    protected JMenuItem         browserItem;
    protected JMenuItem         aboutItem;
    protected JMenuItem         helpItem;
    protected JMenuItem         logItem;
    protected JMenuItem         panelItem;
    protected JCheckBoxMenuItem enableCheckBox;
    /**
     * Kept only as a reference; it is given the main menu during construction.
     */
    protected DelayOptionsMenu  optionsMenu;
    /**
     * Created on first use by actionPerformed and then reused, so repeated clicks show the same
     * dialog instance.
     */
    protected DelayTimeDialog3   delayDialog;            // Delay Dialog

    /**
     * Construct the menu and place it on the menu-bar.
     *
     * @param menuBar To which the menu is added.
     */
    public DelayTimeMenu(JMenuBar menuBar)
    {
        delayDialog = null;
        // LABELS is already filled here, because the static initializer runs when the class loads,
        // before the first instance is built.
        menu = new JMenu(LABELS[9]);
        submenu = new JMenu(LABELS[1]);
        // Items are added in display order; an exception stops the rest, leaving their fields
        // null, which actionPerformed tolerates because a null field never equals an event source.
        try
        {                                                                       // try
            menuBar.add(menu);                                                  // add menu
            picksItem = addMenuItem(menu, LABELS[14]);
            tracesItem = addMenuItem(menu, LABELS[8]);
            menu.addSeparator();                                                // separator
            delayDialogItem = addMenuItem(menu, LABELS[6]);
            menu.addSeparator();                                                // separator
            adjustItem = addMenuItem(menu, LABELS[22]);
            optionsItem = addMenuItem(menu, LABELS[24]);
            menu.addSeparator();                                                // separator
            // The submenu is attached before its reset item is added; Swing allows either order,
            // but this keeps the reset item under the submenu.
            menu.add(submenu);                                                  // submenu
            resetItem = addMenuItem(submenu, LABELS[0]);
            menu.addSeparator();                                                // separator
            browserItem = addMenuItem(menu, LABELS[19]);
            componentItem = addMenuItem(menu, LABELS[13]);
            menu.addSeparator();                                                // separator
            enableCheckBox = addCheckBoxItem(menu, LABELS[27]);
            // Created after the check box and before the separator, so whatever it adds to the
            // menu appears in that slot.
            optionsMenu = new DelayOptionsMenu(menu);                           // options menu
            menu.addSeparator();                                                // separator
            aboutItem = addMenuItem(menu, LABELS[10]);
            panelItem = addMenuItem(menu, LABELS[25]);
            helpItem = addMenuItem(menu, LABELS[2]);
            logItem = addMenuItem(menu, LABELS[3]);
        } // try
        catch(Exception ex)
        {                                                            // catch
            ExceptionMonitor.add(ex);                                           // monitor
        } // catch
    } // Constructor

    /**
     * Add a JCheckBoxItem to the menu.
     *
     * @param menu To which the menu item is added.
     * @param text Text for the menu item
     * @return The new menu item, or null on failure.
     */
    protected JCheckBoxMenuItem addCheckBoxItem(JMenu menu, String text)
    { // addCheckboxItem
        // Same pattern as addMenuItem, but with a check box item whose selected state Swing flips
        // on each click.
        JCheckBoxMenuItem item;                                                    // menu item

        try
        {                                                                       // try
            item = new JCheckBoxMenuItem(text);                                     // menu item
            menu.add(item);                                                         // add to menu
            // Registering this object is what routes the click to actionPerformed.
            item.addActionListener(this);                                         // add listener
            return item;                                                          // return
        } // try
        catch(Exception ex)
        {                                                           // catch 
            ExceptionMonitor.add(ex);                                            // monitor
            return null;                                                          // return
        } // catch
    } // addCheckboxItem

    /**
     * Add an item to a menu.
     *
     * @param menu To which the menu item is added.
     * @param text Text for the menu item.
     * @return The new menu item, or null on failure.
     */
    protected JMenuItem addMenuItem(JMenu menu, String text)
    { // addMenuItem
        JMenuItem item;

        try
        {
            // Creates the item, adds it to the given menu, then registers this object as its
            // listener; on any exception the caller gets null and stores it.
            item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    } // addMenuItem

    @Override
    /**
     * Handle events for all menu items.
     */
    public void actionPerformed(ActionEvent event)
    { // actionPerformed
        SharedApplicationData appData;
        IComponentManager componentManager;
        String className = null;
            // Read before the try block; it is used only by the logging toggle, where a non-null
            // result makes the method return early.
            RefractionSession[] refractionSessions = ComponentRegistry.getSessions();

        try
        {
            // The shared component manager is fetched on every event, even for branches that do
            // not use it.
            appData = SharedApplicationData.singleton();
            componentManager = appData.getComponentManager();
            // Exactly one branch runs, chosen by comparing the source against each stored item by
            // reference.
            if(event.getSource() == delayDialogItem)
            { // delayDialogItem
                // Lazy creation: the first click builds the dialog, later clicks only show it
                // again.
                if(delayDialog == null)
                    delayDialog = new DelayTimeDialog3(false);                        // create dialog
                delayDialog.showDialog();                                          // open
            } // delayDialogItem
            else if(event.getSource() == panelItem)
            {      // panelItem
                className = PanelWindow.class.getName();                          // class
                // Component windows are opened through the manager by class name, with two LABELS
                // entries and a true flag passed through.
                componentManager.showComponent(className, LABELS[11], LABELS[20], true); // show
            } // panelItem
            else if(event.getSource() == optionsItem)
            { // optionsItem
                // A new options dialog is built on every click; nothing keeps a reference to it.
                DelayValueDialog dialog = new DelayValueDialog();                        // create dialog
                dialog.open();                                               // open
            } // optionsItem
            else if(event.getSource() == adjustItem) { // adjustItem
                DelayModeDialog dialog = new DelayModeDialog();                     // create dialog
                dialog.open();                                               // open
            } // adjustItem
            else if(event.getSource() == enableCheckBox)
            { // enableItem
                        // The flag is flipped here and the check box is then set from it, so the
                        // visible tick always follows the shared flag.
                        SharedApplicationData.verboseLogging =
                                        !SharedApplicationData.verboseLogging;                                          // toggle
                        enableCheckBox.setState(SharedApplicationData.verboseLogging);               // set state
                // When logging is now on and sessions exist, the method returns keeping LABELS[26]
                // as the text; in every other case the text ends as LABELS[21].
                if(SharedApplicationData.verboseLogging) {                                        // if
                    enableCheckBox.setText(LABELS[26]);
                    if (refractionSessions != null)                                      // if
                        return;
                } // if
                enableCheckBox.setText(LABELS[21]);
            } // enableItem
            else if(event.getSource() == componentItem)
            { // componentItem
                className = ComponentWindow.class.getName();                      // class
                componentManager.showComponent(className, LABELS[7], LABELS[23], true); // show
            } // componentItem
            else if(event.getSource() == resetItem)
            { // resetItem
                // Applies the settings defaults through the settings singleton, with the arguments
                // 2 and 1 as written.
                com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.getInstance().setDefaults(2, 1);   // reset
            } // resetItem
            else if(event.getSource() == browserItem)
            { // browserItem
                className = DelayCorrection.class.getName();              // class
                componentManager.showComponent(className, LABELS[5], LABELS[16], true); // show
            } // browserItem
            else if(event.getSource() == tracesItem) {         // tracesItem
                // The trace and pick items build the same dialog class, differing only in the list
                // kind passed in; the dialog is not stored.
                new DelayTimeDialog2(DelayTimePanel.ListKind.Traces, false);            // new dialog
            } // tracesItem
            else if(event.getSource() == picksItem) {          // picksItem
                new DelayTimeDialog2(DelayTimePanel.ListKind.Picks, false);             // new dialog
            } // picksItem
            else if(event.getSource() == helpItem)
            { // helpItem
                className = HelpWindow.class.getName();                          // class
                componentManager.showComponent(className, LABELS[17], LABELS[18], true); //show
            } // helpItem
            else if(event.getSource() == aboutItem)
            { // aboutItem
                className = AboutWindow.class.getName();                          // class
                componentManager.showComponent(className, LABELS[15], LABELS[12], true); // show
            } // aboutItem
            else if(event.getSource() == logItem)
            { // logItem
                className = LogWindow.class.getName();                             // class
                componentManager.showComponent(className, LABELS[4], LABELS[28], true); // show
            } // logItem
        } // try
        catch(Exception ex)
        {                                                            // catch
            // Any failure in a branch is recorded here, so Swing never sees an exception from this
            // listener.
            ExceptionMonitor.add(ex);                                           // add
        } // catch
    } // actionPerformed
    /**
     * Indexed 0 to 28 by the constructor and actionPerformed, so the array must hold 29 entries.
     */
    private static final String[] LABELS; // See static block below
    
    // Decodes the menu labels from two encoded data strings.
    static
    {
        // Filled in order, one entry per decoded chunk, using count as the next free index.
        String[] labels = new String[29];
        int count = 0;
        String data = "";
        // The first data string's length decides whether decoding runs; position, chunk length and
        // key hold the cursor state for the current string.
        int length = "".length();
        // The character's code is used as the length of the first chunk; later lengths are read
        // from the data itself.
        char chunkLength = '*';
        int position = -1;
        int key = 39;
        boolean lastPart = false;

        // With a zero-length first string every entry gets the same fill value and the loop is
        // skipped.
        if (length == 0) java.util.Arrays.fill(labels, ""); else
        while(true)
        {
            // Pre-increment skips the length character that precedes every chunk after the first;
            // from -1 it starts the first chunk at 0.
            position++;
            char ac[] = data.substring(position, position + chunkLength).toCharArray();

            for(int index = 0; ac.length > index; index++)
            {
                char c2 = ac[index];
                // Each character is XORed with the key and with a constant picked by its index
                // modulo 7, index 6 using the default case; XOR undoes an identical earlier XOR.
                switch(index % 7)
                {
                default:
                    c2 = (char)(c2 ^ key ^ 0x6f);
                    break;

                case 0: // '\0'
                    c2 = (char)(c2 ^ key ^ 0x78);
                    break;

                case 1: // '\001'
                    c2 = (char)(c2 ^ key ^ 0x4b);
                    break;

                case 2: // '\002'
                    c2 = (char)(c2 ^ key ^ 0x14);
                    break;

                case 3: // '\003'
                    c2 = (char)(c2 ^ key ^ 0x39);
                    break;

                case 4: // '\004'
                    c2 = (char)(c2 ^ key ^ 0x30);
                    break;

                case 5: // '\005'
                    c2 = (char)(c2 ^ key ^ 0x75);
                    break;
                }
                ac[index] = c2;
            }

            // Interned so equal labels share one String instance.
            labels[count++] = (new String(ac)).intern();
            // After the chunk, position lands on the next length character; if it is still inside
            // the string, that character becomes the next chunk length.
            if((position += chunkLength) < length)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            // The second string is the last one; once it is used up the loop ends.
            if(lastPart)
                break;
            // Switches to the second data string with its own key and first chunk length,
            // restarting the cursor before its start.
            data = "";
            length = "".length();
            chunkLength = '2';
            position = -1;
            key = 35;
            lastPart = true;
        }
        // Assigned once, after all chunks are decoded, so no partly filled array is ever seen
        // through LABELS.
        LABELS = labels;
    }
	
}
