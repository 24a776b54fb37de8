/*
 * Shows a modal dialog where the user picks a geometry source and two existing files, then builds,
 * computes and saves a geometry job from them. Every change in the source selector or in either
 * path field comes back to updateButtons, which checks the three inputs in order and enables OK
 * only when all of them pass. Pressing OK runs the job through runGeometry and closes the dialog
 * only on success. The outcome goes into accepted and the chosen source into selectedName, which
 * the caller reads once showDialog returns. Labels come from a static string table that is filled
 * once when the class loads.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.Checkpoint;
import com.BrasaLin.Geometry.GeometryJob;
import com.BrasaLin.Windows.Refraction.SourceSelectWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected SourceSelectWidget geometrySelector;
    protected JButton okButton;
    protected JButton cancelButton;
    protected FilePathField firstPicker;
    protected FilePathField secondPicker;
    protected JLabel statusLabel;
    /**
     * Starts false and becomes true only when OK runs the job without error; Cancel sets it back
     * to false, and a failed run leaves it unchanged.
     */
    public boolean accepted;
    /**
     * Name of the geometry source read from the selector when OK is pressed; it is stored before
     * the job runs, so it holds a value even when the run fails.
     */
    public String selectedName;

    public GeometryDialog( Frame parentFrame )
    {
        // The true argument makes the dialog modal, so setVisible in showDialog blocks until the
        // dialog is disposed or hidden.
        super( parentFrame, strings[8], true );
        this.geometrySelector = new SourceSelectWidget( 3, SourceSelectWidget.SourceKind.Geometry );
        // Alignment 0 is SwingConstants.CENTER.
        this.statusLabel = new JLabel( strings[7], 0 );
        this.accepted = false;

        try
        {
            LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,  0, null );
            linearLayout.addComponent( this.geometrySelector, 0 );
            this.geometrySelector.sourceKind = SourceSelectWidget.SourceKind.Geometry;
            // Registering this dialog makes every selector change call
            // handleGenericObjectListener, which checks the inputs again.
            this.geometrySelector.getListener().addListener( this );
            GridLayoutWidget widget = linearLayout.
                    createGridLayoutWidget( 3, strings[3], 0 );
            // Both path fields report their edits to this dialog, so typing or browsing checks the
            // OK button again; the second argument picks the grid row.
            this.firstPicker = new GeometryDialog.FilePathField( widget, 0,
                    strings[0], this );
            this.secondPicker = new GeometryDialog.FilePathField( widget, 1,
                    strings[6], this );
            LinearLayoutWidget buttonRow = linearLayout.
                    createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,  0, null, 0 );
            // Both buttons send clicks to this dialog's actionPerformed, which tells them apart by
            // event source.
            this.okButton = buttonRow.createButton( strings[11], this, 0 );
            this.cancelButton = buttonRow.
                    createButton( strings[10], this, 0 );
            buttonRow.addComponent( this.statusLabel, 10 );
            this.getContentPane().setLayout( new BorderLayout() );
            this.getContentPane().add( linearLayout, strings[9] );
            // Value 1 is WindowConstants.HIDE_ON_CLOSE, so the close box only hides the dialog and
            // leaves accepted as it was, whereas Cancel disposes it and sets accepted to false.
            this.setDefaultCloseOperation( 1 );
            this.pack();
            // pack sets the preferred size first; the width is then increased by 200 pixels so
            // long paths have room, and the packed height is kept.
            this.setSize( this.getSize().width + 200, this.getSize().height );
            // Passing null centres the dialog on the screen.
            this.setLocationRelativeTo( null );
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }

    }

    /**
     * Checks the inputs in a fixed order (geometry selection, first file, second file) and stops
     * at the first failure, showing that failure's message in red. OK is disabled and the colour
     * set to red before any check, so an early return or an exception leaves OK off. Only when all
     * three checks pass does the label turn blue and OK become enabled.
     */
    protected void updateButtons()
    {
        try {
            this.statusLabel.setForeground( Color.red );
            this.okButton.setEnabled( false );
            if( !this.geometrySelector.isSelectionValid() ) {
                this.statusLabel.setText( strings[13] );
                return;
            }

            if( !this.firstPicker.fileExists() ) {
                this.statusLabel.setText( strings[2] );
                return;
            }

            if( !this.secondPicker.fileExists() ) {
                this.statusLabel.setText( strings[1] );
                return;
            }

            this.statusLabel.setText( strings[12] );
            this.statusLabel.setForeground( Color.blue );
            this.okButton.setEnabled( true );
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }

    }

    /**
     * Refreshes the button state before showing, so OK matches any inputs already present; because
     * the dialog is modal, setVisible returns only after the dialog closes.
     */
    public void showDialog() {
        try {
            this.updateButtons();
            this.setVisible( true );
            this.requestFocus();
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }

    }

    /**
     * Called by the selector and by both path fields whenever their content changes; sender and
     * args are ignored because every change needs the same full check.
     */
    public void handleGenericObjectListener( Object sender, Object args )
    {
        try {
            this.updateButtons();
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }

    }

    /**
     * Runs the same full input check for an item change.
     */
    public void onItemChanged( ItemEvent e )
    {
        try {
            this.updateButtons();
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }

    }

    /**
     * Builds a job for the selected source and stamps its parameters with the program version and
     * the current time. It then assigns the two paths to the FIRST and SECOND checkpoints and, in
     * this order, prepares the first section, completes the second, computes and saves. Returns
     * true only when the job ends with an empty error message. Any exception is logged and
     * reported as false, which keeps the dialog open.
     */
    protected boolean runGeometry()
    {
        try {
            this.selectedName = this.geometrySelector.getValue();
            GeometryJob geomTree = new GeometryJob( this.selectedName );
            geomTree.getParameters().string_put( strings[4], Pecos.VERSION );
            geomTree.getParameters().string_put( strings[5], (new Date()).toString() );
            geomTree.setFileName( Checkpoint.FIRST,
                    this.firstPicker.pathField.getText() );
            geomTree.setFileName( Checkpoint.SECOND,
                    this.secondPicker.pathField.getText() );
            geomTree.getSection( Checkpoint.FIRST ).prepare();
            geomTree.getSection( Checkpoint.SECOND ).complete();
            geomTree.compute();
            geomTree.save();
            return geomTree.errorMessage.isEmpty();
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            return false;
        }

    }

    /**
     * Checks the inputs again before acting. OK runs the job and disposes the dialog with accepted
     * set only when the run succeeds; after a failed run the dialog stays open. Cancel disposes it
     * with accepted false, and events from any other source are ignored.
     */
    @Override
    public void actionPerformed( ActionEvent ae )
    {
        try {
            this.updateButtons();
            if( ae.getSource() == this.okButton ) {
                if( !this.runGeometry() ) {
                    return;
                }

                this.accepted = true;
                this.dispose();
            } else {
                if( ae.getSource() != this.cancelButton ) {
                    return;
                }

                this.accepted = false;
                this.dispose();
            }
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }

    }

    /**
     * Puts a label, a path text field and a browse button in one grid row. Every change to the
     * text, whether typed or set by browsing, recolours the field and is broadcast to the
     * registered listener.
     */
    protected class FilePathField implements DocumentListener, ActionListener {
        protected GenericObjectListener listeners = new GenericObjectListener();
        public JTextField pathField = new JTextField();
        public JLabel pathLabel = new JLabel();
        public JButton browseButton;
        /**
         * Starts true and is not changed in this class; when false, updateBackground skips the
         * existence check and leaves the field white.
         */
        public boolean validPath;
        /**
         * Pale red tint shown while the path does not name an existing file.
         */
        protected Color invalidColor;
        private static final String text;

        /**
         * Adds the three widgets to the given grid row, then connects the document and button
         * events. updateBackground runs once at the end so the field starts in the colour that
         * matches its initial text.
         */
        public FilePathField( GridLayoutWidget layout, int rowIndex, String title, GenericObjectListener.Listener listener ) {
            this.browseButton = new JButton( text );
            this.validPath = true;
            this.invalidColor = new Color( 255, 200, 200 );

            try {
                this.pathLabel.setText( title );
                layout.addSimple( rowIndex, this.pathLabel, this.pathField, this.browseButton, 0, 10, 0 );
                this.pathField.getDocument().addDocumentListener( this );
                this.browseButton.addActionListener( this );
                this.listeners.addListener( listener );
                this.updateBackground();
            } catch ( Exception ex ) {
                ExceptionMonitor.add( ex );
            }

        }

        public GenericObjectListener getListeners() {
            return this.listeners;
        }

        /**
         * Checks the current text as a file path; an exception during the check is logged and
         * counts as a missing file.
         */
        public boolean fileExists() {
            try {
                return Tools_FileSystem.exists_file( this.pathField.
                        getText() );
            } catch ( Exception ex ) {
                ExceptionMonitor.add( ex );
                return false;
            }
        }

        @Override
        public void actionPerformed( ActionEvent ae ) {
            try {
                if( ae.getSource() == this.browseButton ) {
                    String path = Tools_Chooser.getFileName();

                    try {
                        if( path != null ) {
                            this.pathField.setText( path );
                        }
                    } catch ( Exception ex ) {
                        // wrapException returns the same exception, so this rethrow only passes it
                        // to the outer catch for logging.
                        throw wrapException( ex );
                    }
                }
            } catch ( Exception ex ) {
                ExceptionMonitor.add( ex );
            }

        }

        /**
         * Three outcomes: white when validPath is false, pale red when the path is not an existing
         * file, and white otherwise.
         */
        protected void updateBackground() {
            try {
                if( !this.validPath ) {
                    this.pathField.setBackground( Color.white );
                    return;
                }

                if( !this.fileExists() ) {
                    this.pathField.setBackground( this.invalidColor );
                    return;
                }

                this.pathField.setBackground( Color.white );
            } catch ( Exception ex ) {
                ExceptionMonitor.add( ex );
            }

        }

        @Override
        public void insertUpdate( DocumentEvent e ) {
            try {
                this.updateBackground();
                this.listeners.broadcast( this, null );
            } catch ( Exception ex ) {
                ExceptionMonitor.add( ex );
            }

        }

        @Override
        public void removeUpdate( DocumentEvent e ) {
            try {
                this.updateBackground();
                this.listeners.broadcast( this, null );
            } catch ( Exception ex ) {
                ExceptionMonitor.add( ex );
            }

        }

        @Override
        public void changedUpdate( DocumentEvent e ) {
            try {
                this.updateBackground();
                this.listeners.broadcast( this, null );
            } catch ( Exception ex ) {
                ExceptionMonitor.add( ex );
            }

        }

        /**
         * Returns its argument unchanged; callers throw the result so the surrounding catch logs
         * it.
         */
        private static Exception wrapException( Exception e ) {
            return e;
        }

        // Decodes the browse button caption.
        static {
            // Each character is XORed with a fixed key combined with a mask that repeats every
            // seven positions, and the interned result becomes the caption.
            char[] chars = "".toCharArray();

            for( int index = 0; index < chars.length; ++index ) {
                int mask;
                switch( index % 7 ) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 108;
                        break;
                }

                chars[index] = ( char )( chars[index] ^ ( 120 ^ mask ) );
            }

            text = new String( chars ).intern();
        }
    }

    /**
     * Labels used by the dialog, looked up by position and filled once by the static block below.
     */
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        // Fourteen slots, one for each index from 0 to 13 used above; count advances as the loop
        // stores each value.
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 9;
        int position = -1;

        // When there is no packed text, every slot is filled, so no label lookup sees null.
        if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
        outer:
        while( true ) {
            // The first chunk's length of 9 is preset: it covers characters 0 to 8, the character
            // at 9 gives the next length, and the next chunk starts at 10.
            int key = 49;
            ++position;
            String chunk = packed.substring( position, position + chunkLength );
            int stage = -1;

            while( true ) {
                char[] chars = chunk.toCharArray();

                for( int index = 0; index < chars.length; ++index ) {
                    int mask;
                    switch( index % 7 ) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 123;
                            break;
                        case 2:
                            mask = 99;
                            break;
                        case 3:
                            mask = 70;
                            break;
                        case 4:
                            mask = 82;
                            break;
                        case 5:
                            mask = 109;
                            break;
                        default:
                            mask = 21;
                            break;
                    }

                    // XOR with the key and a mask that cycles through seven values; applying the
                    // same step twice restores the input.
                    chars[index] = ( char )( chars[index] ^ ( key ^ mask ) );
                }

                String value = new String( chars ).intern();
                // Stage -1 reads the first source with key 49. When that source runs out, the
                // second is loaded with key 107 and a first length of 17, and stage 0 reads it
                // until it also runs out, which ends the whole loop.
                switch( stage ) {
                    case 0:
                        decoded[count++] = value;
                        position += chunkLength;
                        if( position < packedLength ) {
                            chunkLength = packed.charAt( position );
                            break;
                        }

                        break outer;
                    default:
                        decoded[count++] = value;
                        position += chunkLength;
                        if( position < packedLength ) {
                            chunkLength = packed.charAt( position );
                            continue outer;
                        }

                        packed = "";
                        packedLength = "".length();
                        chunkLength = 17;
                        position = -1;
                        break;
                }

                key = 107;
                ++position;
                chunk = packed.substring( position, position + chunkLength );
                stage = 0;
            }
        }

        strings = decoded;
    }
}
