/*
 * Keeps a combo box of PickSettings names and the application-wide pick setting in AppContext in
 * step, in both directions. A user choice is written to AppContext through the selected index,
 * which equals the enum ordinal because items are added in values() order. When AppContext
 * broadcasts a change while pick mode is active, the box adopts the new setting and rebroadcasts
 * to its own listeners. ignoreEvents keeps these programmatic changes from being written back to
 * AppContext.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickSettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class RefractionModeComboBox extends JComboBox<String> implements ItemListener,GenericObjectListener.Listener {

    /**
     * Starts true so selection events raised during construction are ignored. It is cleared only
     * at the end of a successful constructor.
     */
    public boolean ignoreEvents = true;

    protected GenericObjectListener changeBroadcaster;
    public GenericObjectListener getChangeBroadcaster() { return changeBroadcaster; }


    public RefractionModeComboBox() {

        super();

        changeBroadcaster = new GenericObjectListener();

        try {

            this.setEditable(false);

            for ( PickSettings lm : PickSettings.values() ) {

                this.addItem(lm.name());
            }

            // Selecting by name works because the items are the enum names themselves.
            this.setSelectedItem( AppContext.getInstance().getPickSettings().name() );
            this.addItemListener(this);

            // AppContext's broadcaster keeps a reference to this box from here on.
            AppContext.getInstance().getChangeBroadcaster().addListener(this);

            ignoreEvents = false;
        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object data) {

        try {
            // Outside pick mode the box ignores AppContext changes and keeps its current
            // selection.
            if (AppContext.getInstance().pickModeActive) {

                ignoreEvents = true;
                this.setSelectedItem( AppContext.getInstance().getPickSettings().name() );

                // Rebroadcasts while ignoreEvents is still true, so a listener that changes the
                // selection is not written back to AppContext.
                changeBroadcaster.broadcast( RefractionModeComboBox.this , null );

                ignoreEvents = false;
            }
        } catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {


        try {

            if ( ignoreEvents ) return;

            PickSettings[] lm = PickSettings.values();

            // A deselect event also reaches this point and writes the currently selected setting
            // again.
            int i = this.getSelectedIndex();

            AppContext.getInstance().setPickSettings(lm[i]);
        }
        catch ( Exception ex ) {

            ExceptionMonitor.add(ex);
        }
    }
}
