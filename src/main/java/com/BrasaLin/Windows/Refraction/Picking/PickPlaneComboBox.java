/*
 * Shows the descriptions of the first three or four PickPlaneEnum values in a combo box and
 * broadcasts selection changes to registered listeners. Because items are added in enum order from
 * index 0, the selected index doubles as the enum ordinal. selectPlane changes the selection from
 * code, and the updating flag keeps that change from reaching listeners unless the caller asks for
 * it.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PickPlaneComboBox extends JComboBox<String> implements ItemListener {

    protected GenericObjectListener changeBroadcaster = new GenericObjectListener();
    protected boolean updating = false;

    public GenericObjectListener getChangeBroadcaster() {
        return changeBroadcaster;
    }

    public PickPlaneEnum getSelectedPlane() {

        // Indexes values() directly, relying on populateItems adding items in ordinal order.
        return PickPlaneEnum.values()[this.getSelectedIndex()];
    }

    public PickPlaneComboBox( GenericObjectListener.Listener listener,
                              boolean contains3DOptions ) {

        super();


        try {
            // The count is how many leading enum values to list; the 3D variant shows one more.
            if ( contains3DOptions )
                populateItems( listener , 4);
            else
                populateItems( listener , 3);
        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    public PickPlaneComboBox( GenericObjectListener.Listener listener ) {

        super();

        try {

            populateItems( listener , 3 );
        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    protected void populateItems( GenericObjectListener.Listener listener,
                                  int lastEntryToAdd ) {

        try {

            // A null listener is allowed and simply registers nothing.
            if ( listener != null )
                changeBroadcaster.addListener(listener);

            PickPlaneEnum[] pps = PickPlaneEnum.values();

            int i,n = lastEntryToAdd;
            for ( i=0; i<n; i++ ) {

                this.addItem(pps[i].Description);
            }

            // The first item is selected before this becomes its own ItemListener, so building the
            // list does not broadcast.
            this.setSelectedIndex(0);
            this.setEditable(false);
            this.addItemListener(this);
        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    public void selectPlane( PickPlaneEnum plane,
                             boolean invokeListener ) {

        try {

            // updating makes itemStateChanged ignore the events that setSelectedIndex fires.
            this.updating = true;
            this.setSelectedIndex( plane.ordinal() );
            this.updating = false;

            if ( invokeListener )
                changeBroadcaster.broadcast( this , null);
        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }

        // Clears the flag again in case an exception skipped the reset inside the try.
        this.updating = false; // just incase
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {

        try {

            if ( updating )
                return;

            // JComboBox fires one event for the deselected item and one for the selected item, so
            // a single user change can broadcast twice.
            changeBroadcaster.broadcast( PickPlaneComboBox.this , null );
        }
        catch ( Exception ex ) {

            ExceptionMonitor.add(ex);
        }
    }
}
