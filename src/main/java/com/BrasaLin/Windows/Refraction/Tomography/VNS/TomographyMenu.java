package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
    {
    protected JMenu       menu;
    protected JMenuItem	  dataItem;
    protected JMenuItem   settingsItem;
    protected JMenuItem   updateItem;
    
    public TomographyMenu(JMenuBar menubar)
        {
        String[] labels = menuLabels;
        this.menu = new JMenu(labels[5]);
        
        try
            {
            menubar.add(this.menu);
            
            this.dataItem     = createMenuItem(this.menu, labels[6]);
            this.updateItem   = createMenuItem(this.menu, labels[7]);
            this.menu.addSeparator();
            
            this.settingsItem = createMenuItem(this.menu, labels[3]);
            }
        catch(Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
        }
    
    protected JMenuItem createMenuItem(JMenu menu, String label)
        {
        try
            {
            JMenuItem item = new JMenuItem(label);
            menu.add(item);
            item.addActionListener(this);
            return item;
            }
        catch(Exception exception)
            {
            ExceptionMonitor.add(exception);
            return null;
            }
        }
    
    @Override
    public void actionPerformed(ActionEvent event)
        {
        try
            {
            SharedApplicationData application = SharedApplicationData.singleton();
            IComponentManager    manager      = application.getComponentManager();
            String[]             labels;
            
            if(event.getSource() == this.dataItem)
                {
                labels = menuLabels;
                manager.showComponent(ElevationSettings.class.getName(), labels[0], labels[0], true);
                }
            else if(event.getSource() == this.settingsItem)
                {
                labels = menuLabels;
                manager.showComponent(TomographyView.class.getName(), labels[1], labels[4], true);
                }
            else if(event.getSource() == this.updateItem)
                {
                labels = menuLabels;
                manager.showComponent(ElevationUpdater.class.getName(), labels[8], labels[2], true);
                }
            }
        catch(Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
        }
    
    private static final String[] menuLabels;
    
    //  Decodes the label strings chunk by chunk, each chunk's length read from the encoded text.
    static
        {
        String[] decoded     = new String[9];
        int[]    key         = {124, 67, 65, 87, 54, 98, 72};
        int      count       = 0;
        String   encoded     = "";
        int      length      = encoded.length();
        char     chunkLength = '\u0007';
        int      position    = -1;
        int      seed        = 33;
        boolean  secondPart  = false;
        if (length == 0) java.util.Arrays.fill(decoded, ""); else
        while(true)
            {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for(int n = 0; n < chars.length; n++)
                chars[n] = (char)(chars[n] ^ (seed ^ key[n % 7]));
            decoded[count++] = new String(chars).intern();
            if((position += chunkLength) < length)
                {
                chunkLength = encoded.charAt(position);
                continue;
                }
            if(secondPart)
                break;
            encoded     = "";
            length      = encoded.length();
            chunkLength = '/';
            position    = -1;
            seed        = 93;
            secondPart  = true;
            }
        menuLabels = decoded;
        }
    }
