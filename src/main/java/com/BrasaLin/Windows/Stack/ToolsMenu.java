package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleWindow;
import com.BrasaLin.Windows.LWRS.VelocityAnalysisPane;
import com.BrasaLin.Windows.Synthetic.SyntheticPanel;
import com.BrasaLin.Windows.Volume.VolumeWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ToolsMenu implements ActionListener {


    private static final String[] strings;

    /**
     * Decode internal strings.
     */
    static {
        String[] decoded = new String[21];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char partLength = '\r';
        int position = -1;
        int salt = 52;
        boolean lastBlock = false;
        if (length == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // each character is XORed with the block salt and a position-dependent mask
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 49;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < length) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            length = ""
                    .length();
            partLength = '\u000e';
            position = -1;
            salt = 112;
            lastBlock = true;
        }
        strings = decoded;
    }

    protected JMenu menu;

    protected JMenuItem openItem;

    protected JMenuItem settingsItem;

    protected JMenuItem volumeItem;

    protected JMenuItem syntheticItem;

    protected JMenuItem lwrsItem;

    protected JMenuItem volumeWindowItem;

    protected JMenuItem ensembleItem;
    protected JMenuItem exportItem;


    protected JMenuItem refreshItem;

    public ToolsMenu(JMenuBar menuBar) {
        menu = new JMenu(strings[1]);
        try {
            menuBar.add(menu);
            openItem = createItem(menu, strings[7]);
            settingsItem = createItem(menu, strings[14]);
            menu.addSeparator();
            ensembleItem = createItem(menu, strings[4]);
            // volume stack, velocity analysis, synthetic model and XtGeo export; their labels were not kept in the table
            volumeWindowItem = createItem(menu, null);
            lwrsItem = createItem(menu, null);
            syntheticItem = createItem(menu, null);
            exportItem = createItem(menu, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JMenuItem createItem(JMenu menu, String text) {
        try {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected void fail() throws Exception {
        try {
            throw new Exception(strings[2]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    protected void exportShots() {
        String[] columnIndices = RecentFiles.getFileNames();
        try {
            String filename = Tools_Chooser.getFileName();

            Table_Abstract table = RefractionSession.getInstance().shotTable();
            int shotColumn = table.column_indexOfColumn(strings[3]);
            int shot_number = table.getInt(0, shotColumn);
            Ensemble ensemble = new Ensemble();
            boolean multiThreaded = true;
            RefractionSession.getInstance().ensemble_Shot(ensemble, shot_number, multiThreaded);
            EnsembleTrace trace = ensemble.trace(0);
            int sampleNs = trace.data().length();
            int shotCount = Math.min(100, table.row_count());
            int firstChannel = -9999;
            int lastChannel = -9999;
            XtGeoWriter writer = new XtGeoWriter(filename, sampleNs);
            writer.setHeader(strings[10], strings[13], shotCount);
            for (int shotRow = 0; shotRow < shotCount; shotRow++) {
                shot_number = table.getInt(shotRow, shotColumn);
                try {
                    ensemble.clearTraces(false);
                    RefractionSession.getInstance().ensemble_Shot(ensemble, shot_number, multiThreaded);
                    writer.writeEnsemble(ensemble, shot_number, firstChannel, lastChannel);
                    System.out.println(String.format(strings[17], shotRow, table.row_count()));
                    if (columnIndices != null) {
                        return;
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }
            }
            writer.close();


        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refresh() {
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            final IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
            if (refreshItem == event.getSource()) {
                refresh();
            } else if (exportItem == event.getSource()) {
                exportShots();
            } else if (event.getSource() == volumeWindowItem) {
                mgr.showComponent(VolumeWindow.class.getName(), strings[8], strings[12], true);
            } else if (event.getSource() == lwrsItem) {
                mgr.showComponent(VelocityAnalysisPane.class.getName(), strings[6], strings[9], true);
            } else if (event.getSource() == ensembleItem) {
                mgr.showComponent(EnsembleWindow.class.getName(),strings[20] , strings[18], true);
            } else if (event.getSource() == settingsItem) {
                mgr.showComponent(SettingsWindow.class.getName(), strings[15], strings[5], true);
            } else if (event.getSource() == openItem) {
                mgr.showComponent(StackAnalysisPanel.class.getName(), strings[11],strings[19], true);
            } else if(event.getSource() == syntheticItem) {
                mgr.showComponent(SyntheticPanel.class.getName(), strings[0], strings[16], true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static Exception wrap(Exception e) {
        return e;
    }
}
