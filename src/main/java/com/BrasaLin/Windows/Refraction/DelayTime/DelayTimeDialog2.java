package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PecosHost;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DelayTimeDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {
    // true if a child dialog
    protected boolean embedded = false;

    // refraction session
    protected RefractionSession refraction;

    // delay time session
    protected DelayTimeRecord session;

    // delay time model
    protected DelayTimeCalculator model;

    // panel we are presenting
    protected DelayTimePanel panel;

    // status label
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    
    // ok button
    protected JButton okButton = new JButton(texts[13]);
    
    // cancel button
    protected JButton cancelButton = new JButton(texts[16]);
    
    // save as button
    protected JButton saveAsButton = new JButton(texts[12]);
    
    // open button
    protected JButton openButton = new JButton(texts[8]);
    
    // import button
    protected JButton importButton = new JButton(texts[15]);
    
    // copy image button
    protected JButton copyImageButton = new JButton(texts[6]);
    
    // replace button
    protected JButton replaceButton = new JButton(texts[3]);
    
    // add button
    protected JButton addButton = new JButton(texts[4]);

    // export button
    protected JButton exportButton = new JButton(texts[9]);

    // save flag
    public boolean saved = false;

    // decoded texts
    private static final String[] texts;

    static {
        // decode the text table
        String[] decoded = new String[19];
        int index = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char chunkLength = '\u0015';
        int position = -1;
        if (blobLength == 0) java.util.Arrays.fill(decoded, ""); else
        outer:
        while (true) {
            int salt = 90;
            position++;
            String chunk = blob.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 111;
                            break;
                        case 2:
                            mask = 93;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 14;
                            break;
                        case 5:
                            mask = 90;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (salt ^ mask));
                }
                decoded[index++] = new String(chars).intern();
                position += chunkLength;
                if (position < blobLength) {
                    chunkLength = blob.charAt(position);
                    if (stage != 0) {
                        continue outer;
                    }
                } else if (stage == 0) {
                    break outer;
                } else {
                    // switch to the second block
                    blob = "";
                    blobLength = ""
                            .length();
                    chunkLength = '$';
                    position = -1;
                }
                salt = 86;
                position++;
                chunk = blob.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        texts = decoded;
    }

    /**
     * Constructor
     * 
     * @param listKind Kind of list shown in the panel
     * @param embedded True if a child dialog
     */
    public DelayTimeDialog2(DelayTimePanel.ListKind listKind, boolean embedded) {
        super();

        // trap errors
        try {
            // save parameters
            this.embedded = embedded;

            // find refraction
            refraction = RefractionSession.getInstance();

            // get the delay time record
            session = refraction.getDelayTimeRecord();

            // setup the model
            String path = session.getPath();
            model = new DelayTimeCalculator();
            model.open(path);
            model.addListener(this);

            // initialize scope
            getContentPane().setLayout(new BorderLayout());
            
            // get panel
            panel = new DelayTimePanel(model, listKind);

            // enlarge the status font
            Tools_FontChanger.changeSizeOfFont(statusLabel, 2);
            
            // create button bar
            LinearLayoutWidget toolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            toolbar.addComponent(okButton, 0);
            toolbar.addComponent(cancelButton, 0);
            toolbar.addComponent(statusLabel, 10);
            toolbar.addComponent(saveAsButton, 0);
            toolbar.addComponent(openButton, 0);
            toolbar.addComponent(importButton, 0);
            toolbar.addComponent(replaceButton, 0);
            toolbar.addComponent(copyImageButton, 0);
            toolbar.addComponent(addButton, 0);
            toolbar.addComponent(exportButton, 0);
            
            // listen for action
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            saveAsButton.addActionListener(this);
            openButton.addActionListener(this);
            importButton.addActionListener(this);
            copyImageButton.addActionListener(this);
            replaceButton.addActionListener(this);
            addButton.addActionListener(this);
            exportButton.addActionListener(this);

            // add control panels
            getContentPane().add(panel, texts[1]);
            getContentPane().add(toolbar, texts[10]);

            // set validity
            refreshStatus();

            // allow only this to be active
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            
            // intialize scope
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(1150, 850);
            setTitle(texts[2]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }

        // handle errors
        catch (Exception ex) {
            // report error
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Set visual status of entries validation and enable correct buttons and status labels
     * 
     * @return true if all current entries are valid
     */
    protected boolean refreshStatus() {
        // trap errors
        try {
            // assume ng
            okButton.setEnabled(false);

            // get number of items
            int count = model.getCount();

            // if no items
            if (count < 1) {
                // post error message
                statusLabel.setForeground(Color.RED);
                statusLabel.setText(texts[18]);
                
                // no validation
                return false;
            }

            // for all rows
            for (int row = 0; row < count; row++) {
                // if the row is invalid
                if (!model.isRowValid(row)) {
                    // post error message
                    statusLabel.setForeground(Color.RED);
                    statusLabel.setText(texts[0] + Integer.toString(count) + texts[5] + Integer.toString(row));
                    
                    // no validation
                    return false;
                }
            }
            
            // validate in detail
            if (!model.validate()) {
                // pass on error
                statusLabel.setForeground(Color.RED);
                statusLabel.setText(model.errorMessage);
                
                // no validation
                return false;
            }

            // set indicator to good
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText(texts[17]);
            
            // set ok button
            okButton.setEnabled(true);

            // validated
            return true;
        }

        // handle error
        catch (Exception ex) {
            // report it
            ExceptionMonitor.add(ex);
            
            // not validated
            return false;
        }
    }

    /**
     * Recieve generic update methods
     * 
     * @param sender Object that caused notification
     * @param arg    New value
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object arg) {
        // trap errors
        try {
            // for owned objects
            if (sender == model) {
                // set validity
                refreshStatus();
            }
        } catch (Exception ex) {
            // report it
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Implement the lostOwnership method of ClipboardOwner
     * 
     * @param clip Clipboard
     * @param tr   Transferable
     * 
     */
    @Override
    public void lostOwnership(Clipboard clip, Transferable tr) {
    }

    /**
     * Copy a screenshot of the dialog to the clipboard
     */
    protected void copyScreenshot() {
        // trap errors
        try {
            // get rectangle of dialog
            Rectangle rect = this.getBounds();
            
            // create screen shot image
            Robot robot = new Robot();
            BufferedImage image = robot.createScreenCapture(rect);
            
            // create transferable object
            ImageTransferable transferable = new ImageTransferable(image);
            
            // get clipboard
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            
            // put the image on the clipboard
            clipboard.setContents(transferable, this);
        }
        
        // handle error
        catch (Exception ex) {
            // report it
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * ImageTransferable class is needed internally for the clipboard to understand what the data in the clip is
     */
    private class ImageTransferable implements Transferable {
        Image image;

        public ImageTransferable(Image image) {
            // save the image
            this.image = image;
        }

        /**
         * Implement the Transferable interface to provide the data
         * 
         * @param flavor DataFlavor
         *               
         * @return image
         * 
         * @throws UnsupportedFlavorException When flavor not supported
         */
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // if an image is requested and available
            if (flavor.equals(DataFlavor.imageFlavor) && image != null) {
                // return the image
                return image;
            } else {
                // punt
                throw new UnsupportedFlavorException(flavor);
            }
        }

        /**
         * Implement the Transferable interface to provide the flavor
         * 
         * @return Supported flavors
         */
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            // only image flavor is supported
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;

            return flavors;
        }

        /**
         * Implement the Transferable interface to provide support for a flavor
         * 
         * @param flavor DataFlavor
         */
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // true if the flavor requested is supported, otherwise false
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                // supported flavor found
                if (flavor.equals(flavors[i])) {
                    return true;
                }
            }

            return false;
        }
    }
    
    /**
     * Act upon parent controls
     *
     * @param event Event that occured
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // trap errors
        try {
            // assume case is not saved
            saved = false;
            
            // if copy image
            if (event.getSource() == copyImageButton) {
                // do a screen capture
                copyScreenshot();
                
                // finished
                return;
            }
            
            // if add
            if (event.getSource() == addButton) {
                // get source file
                String path = Tools_Chooser.getFileName();

                // if cancel
                if (path == null) {
                    // abort
                    return;
                }
                
                // add the file
                model.add(path);

                // reset panel
                this.panel.reset();
                
                // refresh status
                refreshStatus();
                
                // finished
                return;
            }

            // if export
            if (event.getSource() == exportButton) {
                // get target file
                String path = Tools_Chooser.getFileName();

                // if cancel
                if (path == null) {
                    // abort
                    return;
                }
                
                // export to the file
                model.export(path);

                // finished
                return;
            }

            // if replace
            if (event.getSource() == replaceButton) {
                // get source file
                String path = Tools_Chooser.getFileName();

                // if cancel
                if (path == null) {
                    // abort
                    return;
                }
                
                // replace everything
                model.replace(path);

                // reset panel
                this.panel.reset();
                
                // refresh status
                refreshStatus();
                
                // finished
                return;
            }             
            
            // if import
            if (event.getSource() == importButton) {
                // get source file
                String path = Tools_Chooser.getFileName();

                // if cancel
                if (path == null) {
                    // abort
                    return;
                }
                
                // import the file
                model.importFile(path);
                
                // reset panel
                this.panel.reset();
                
                // refresh status
                refreshStatus();
                
                // finished
                return;
            }
            
            // if open
            if (event.getSource() == openButton) {
                // get source file
                String path = Tools_Chooser.getFileName();

                // if cancel
                if (path == null) {
                    // abort
                    return;
                }
                
                // open it
                model.open(path);
                
                // reset panel
                this.panel.reset();
                
                // refresh status
                refreshStatus();
                
                // finished
                return;
            }     
            
            // if saving as
            if (event.getSource() == saveAsButton) {
                // get target
                String path = Tools_Chooser.getSaveFileName(null);

                // if OK
                if (path != null) {
                    // make sure suffix is proper
                    path = Tools_Strings.confirmSuffix(path, texts[11]);
                    
                    // do the save
                    model.saveAs(path);
                }
                
                // finished
                return;
            }

            // if ok
            if (event.getSource() == okButton) {
                // commit pending edits in the panel
                panel.commitEdits();

                // put in session
                session.applyTo(model);

                // for child only
                if (embedded) {
                    // nothing more to do
                    
                } else {
                    // ask for confirmation
                    int answer = JOptionPane.showConfirmDialog(null, texts[7], "", JOptionPane.YES_NO_OPTION);

                    // if OK
                    if (answer == JOptionPane.YES_OPTION) {
                        // save data
                        session.save();
                    } else {
                        // discard changes
                        session.discard();

                        // clear it
                        session.clear();
                    }

                    // close session
                    session.close();
                    
                     // ask for confirmation
                    int choice = JOptionPane.showConfirmDialog(null, texts[14], "", JOptionPane.YES_NO_OPTION);
                        
                    // show editor
                    if (choice == JOptionPane.YES_OPTION) {
                        // show the columns editor
                        new ColumnsEditorDialog();
                    } 
                
                    // notify listeners that columns have changed
                    Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
                }

                // indicate save
                saved = true;

                // done with window
                this.dispose();

                // display refreshed data
                RefractionSession.getInstance().refresh();

                // dispose of the panel
                panel.disposePanel();

                // for main window only
                if (!embedded) {
                    // update picks
                    PecosHost.getInstance().checkPicks();
                }
                
                return;
            }

            // if cancellation
            if (event.getSource() == cancelButton) {
                // done with window
                this.dispose();

                // display refreshed data
                RefractionSession.getInstance().refresh();

                // dispose of the panel
                panel.disposePanel();
                
                return;
            }
        } catch (Exception ex) {
            // report it
            ExceptionMonitor.add(ex);
        }
    }
}
