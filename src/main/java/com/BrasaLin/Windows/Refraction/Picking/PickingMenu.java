package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.EnsembleTraceExporter;
import com.BrasaLin.Action.Export.ExportDirectoryAction;
import com.BrasaLin.Action.Export.ExportTraceTableAction;
import com.BrasaLin.Action.Export.MuteExport;
import com.BrasaLin.Action.Export.ShotFileExport;
import com.BrasaLin.Action.Export.SyntheticDataExport;
import com.BrasaLin.Action.Import.TraceFloatImport;
import com.BrasaLin.Action.QC.QualityCheckAction;
import com.BrasaLin.Action.TraceTable.ApplyPickSettingsAction;
import com.BrasaLin.Action.TraceTable.TraceOffsetAction;
import com.BrasaLin.Data.TraceTable.DelayTimeTable;
import com.BrasaLin.Data.TraceTable.LogDecayColumn;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.RefractionSettingsWindow;
import com.BrasaLin.Windows.Refraction.RefractionWindow;
import com.BrasaLin.Windows.Segy.PathPromptDialog;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Synthetic.ParameterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PickingMenu implements ActionListener {
    protected JMenu mainMenu;
    protected JMenuItem reloadItem;

    protected JMenuItem viewItemC;
    protected JMenuItem viewItemD;
    protected JMenuItem viewItemE;
    protected JMenuItem viewItemF;

    protected JMenuItem expandItem;
    protected JMenuItem collapseItem;

    protected JMenuItem assistantItem;
    protected JMenuItem delayPickingItem;

    protected JMenuItem settingsWindowItem;
    protected JMenuItem refractionWindowItem;

    protected JMenuItem gridItem;
    protected JMenuItem qcSettingsItem;
    protected JMenuItem qualityCheckItem;
    protected JMenuItem importSequenceItem;
    protected JMenuItem traceOffsetItem;
    protected JMenuItem shotFileItem;
    protected JMenuItem muteItem;
    protected JMenuItem traceDirItem;
    protected JMenuItem exportDirItem;
    protected JMenuItem syntheticItem;

    protected JMenuItem segyItem;

    protected JMenuItem exportTraceItem;
    protected JMenuItem importFloatItem;

    protected JMenu headerMenu;
    protected JMenuItem coordsItem;
    protected JMenuItem coordsReversedItem;
    protected JMenuItem coordsNoneItem;
    protected JMenuItem ffidItem;
    protected JMenuItem ffidReversedItem;
    protected JMenuItem ffidPointItem;
    protected JMenuItem ffidPointReversedItem;
    protected JMenuItem combinedLineItem;
    protected JMenuItem combinedLineReversedItem;
    protected JMenuItem linePointItem;
    protected JMenuItem linePointReversedItem;

    protected JMenu offsetMenu;
    protected JMenuItem addColumnItem;
    protected JMenuItem gatherItem;
    protected JMenuItem blendItem;
    protected JMenuItem exportColumnItem;
    protected JMenuItem traceExportItem;
    protected JMenuItem pickExportItem;

    protected JMenuItem doubleAmplitudesItem;

    // Log Decay /////////////////////////////////////////////////////////////
    protected JMenuItem logDecayItem;
    protected JMenuItem delayTimeItem;

    // Children ///////////////////////////////////////////////////////////////
    protected ColumnNameDialog columnNameDialog;
    protected ColumnExportDialog columnExportDialog;
    protected TraceTableExportDialog traceExportDialog;
    protected TraceTableExportDialog pickExportDialog;

    protected ParameterDialog syntheticDialog;

    protected PathPromptDialog segyDialog;
    protected ImportSequenceDialog importDialog;

    InputDialog delayInputDialog;
    InputDialog delayTimeInputDialog;

    protected QcSettingsDialog qcSettingsDialog;

    private static final String[] STRINGS;

    // Decodes the encrypted string table
    static {
        String[] decoded = new String[129];
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0004';
        int pos = -1;
        if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
        outer: while (true) {
            int key = 85;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int n = 0;
                while (true) {
                    if (charCount <= n) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[index++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0012';
                                pos = -1;
                                break;
                        }
                        key = 78;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 58;
                            break;
                        case 1:
                            mask = 84;
                            break;
                        case 2:
                            mask = 99;
                            break;
                        case 3:
                            mask = 2;
                            break;
                        case 4:
                            mask = 16;
                            break;
                        case 5:
                            mask = 50;
                            break;
                        default:
                            mask = 71;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                    n++;
                }
            }
        }
        STRINGS = decoded;
    }

    // Construction ///////////////////////////////////////////////////////////
    public PickingMenu(JMenuBar menuBar) {
        mainMenu = new JMenu(text(22));
        headerMenu = new JMenu(text(56));
        offsetMenu = new JMenu(text(102));
        columnNameDialog = new ColumnNameDialog();
        columnExportDialog = new ColumnExportDialog();
        traceExportDialog = new TraceTableExportDialog(false);
        pickExportDialog = new TraceTableExportDialog(true);

        try {
            RefractionSession session = RefractionSession.getInstance();
            ParameterTree pt = session.getParameters();
            boolean expertMode = pt.string_get(text(105), text(79)).equalsIgnoreCase(text(38));
            boolean extendedMode = session.isExtendedMode();

            menuBar.add(mainMenu);
            reloadItem = addItem(mainMenu, text(91));

            mainMenu.addSeparator();

            viewItemC = addItem(mainMenu, text(103));
            viewItemD = addItem(mainMenu, text(109));

            if (extendedMode) {
                viewItemE = addItem(mainMenu, text(26));
                viewItemF = addItem(mainMenu, text(42));
            }

            mainMenu.addSeparator();
            expandItem = addItem(mainMenu, text(92));
            collapseItem = addItem(mainMenu, text(74));

            mainMenu.addSeparator();
            gridItem = addItem(mainMenu, text(20));

            mainMenu.addSeparator();
            settingsWindowItem = addItem(mainMenu, text(47));
            refractionWindowItem = addItem(mainMenu, text(12));

            mainMenu.addSeparator();

            delayPickingItem = addItem(mainMenu, text(97));
            // picking assistant and import sequence; their labels were not kept in the table
            assistantItem = addItem(mainMenu, null);
            importSequenceItem = addItem(mainMenu, null);

            mainMenu.addSeparator();
            mainMenu.add(headerMenu);
            coordsItem = addItem(headerMenu, text(57));
            coordsReversedItem = addItem(headerMenu, text(30));
            coordsNoneItem = addItem(headerMenu, text(123));

            headerMenu.addSeparator();
            ffidItem = addItem(headerMenu, text(75));
            ffidReversedItem = addItem(headerMenu, text(11));

            headerMenu.addSeparator();
            ffidPointItem = addItem(headerMenu, text(83));
            ffidPointReversedItem = addItem(headerMenu, text(50));

            headerMenu.addSeparator();
            combinedLineItem = addItem(headerMenu, text(10));
            combinedLineReversedItem = addItem(headerMenu, null);
            headerMenu.addSeparator();
            linePointItem = addItem(headerMenu, text(25));
            linePointReversedItem = addItem(headerMenu, text(101));

            mainMenu.add(offsetMenu);
            addColumnItem = addItem(offsetMenu, text(72));
            gatherItem = addItem(offsetMenu, text(35));
            blendItem = addItem(offsetMenu, text(68));
            exportColumnItem = addItem(offsetMenu, text(24));
            traceExportItem = addItem(offsetMenu, text(120));
            pickExportItem = addItem(offsetMenu, text(106));
            offsetMenu.addSeparator();

            logDecayItem = addItem(offsetMenu, text(16));
            delayTimeItem = addItem(offsetMenu, text(62));
            doubleAmplitudesItem = addItem(offsetMenu, null);

            mainMenu.addSeparator();
            traceOffsetItem = addItem(mainMenu, text(52));
            qcSettingsItem = addItem(mainMenu, text(107));
            qualityCheckItem = addItem(mainMenu, text(40));

            shotFileItem = addItem(mainMenu, text(66));
            muteItem = addItem(mainMenu, text(5));
            traceDirItem = addItem(mainMenu, text(69));
            exportDirItem = addItem(mainMenu, text(54));

            syntheticItem = addItem(mainMenu, text(116));

            mainMenu.addSeparator();
            segyItem = addItem(mainMenu, text(31));

            if (expertMode) {
                mainMenu.addSeparator();

                exportTraceItem = addItem(mainMenu, text(122));
                importFloatItem = addItem(mainMenu, text(14));
            }
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    protected JMenuItem addItem(JMenu menu, String name) {
        try {
            JMenuItem item = new JMenuItem(name);
            menu.add(item);
            item.addActionListener(this);
            return item;
        }catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    // Doubles every non-negative value of the pick column and saves the section
    protected void doubleAmplitudes() {
        RefractionSession[] list = ModuleRegistry.getSessions();

        try {
            RefractionSession s2 = RefractionSession.getInstance();
            ITraceTable trc = s2.getData().traceTable();
            if (trc.column_exists(text(76))==false) {
                return;
            }
            int col = trc.column_indexOfColumn(text(80));
            for(long row=0;row<trc.row_count();row++) {
                float val2 = trc.getFloat(row, col);

                if (list==null) {
                    return;
                }
                if (val2>=0) {
                    trc.putFloat(row, col, val2*2.0f);
                }

                if (row%200000==0) {
                    System.out.println(text(7)+row);
                }
            }
            trc.saveCurrentSection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // Log Decay

    protected void applyLogDecay() {
        try {
            int answer = JOptionPane.showConfirmDialog(null, text(36), text(90), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (answer!=JOptionPane.OK_OPTION) {
                return;
            }
            if (delayInputDialog==null) {
                delayInputDialog = new InputDialog(null, text(115), text(119), text(37), text(67));
            }
            delayInputDialog.show();
            if (delayInputDialog.confirmed==false) {
                return;
            }
            double dSlope = delayInputDialog.getDouble(0, 3000, 500, 10000);
            double dx = delayInputDialog.getDouble(1, 500, 100, 2000);
            double maxMin = delayInputDialog.getDouble(2, dSlope+100, dSlope+50, 30000);
            double exponent = (maxMin - dSlope)/dx;

            LogDecayColumn column = new LogDecayColumn();
            column.exponent = exponent;
            column.decayConstant = dSlope;
            ITraceTable trc = RefractionSession.getInstance().getData().traceTable();
            column.scan(trc, null);

            JOptionPane.showMessageDialog(null, text(15), text(81), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyDelayTimes() {
        try {
            int answer = JOptionPane.showConfirmDialog(null, text(65), text(78), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (answer!=JOptionPane.OK_OPTION) {
                return;
            }
            if (delayTimeInputDialog==null) {
                delayTimeInputDialog = new InputDialog(null, text(99), text(4), text(34), text(111), text(94), text(100));
            }
            InputDialog dialog = delayTimeInputDialog;
            dialog.setText2(0, text(21));
            dialog.setText2(1, text(48));
            dialog.setText2(2, text(85));
            dialog.setText2(3, "");
            dialog.setText2(4, text(29));
            delayTimeInputDialog.show();
            if (delayTimeInputDialog.confirmed==false) {
                return;
            }
            double delay = 3000;
            double dDelay = 100;
            delay = delayTimeInputDialog.getDouble(0, delay, 500, 10000);
            dDelay = delayTimeInputDialog.getDouble(1, dDelay, -100, 100000);
            double maxMin = delayTimeInputDialog.getDouble(2, delay+100, delay+50, 30000);
            double f = delayTimeInputDialog.getDouble(3, dDelay-400, dDelay-5000, dDelay-50);
            double t4 = delayTimeInputDialog.getDouble(4, maxMin+100, maxMin+50, 30000);

            DelayTimeTable table = new DelayTimeTable();
            table.times[0] = delay;
            table.times[1] = maxMin;
            table.times[2] = t4;

            table.distances[1] = dDelay;
            table.distances[2] = f;
            ITraceTable trc = RefractionSession.getInstance().getData().traceTable();
            table.scan(trc, null);

            JOptionPane.showMessageDialog(null, text(81), text(81), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            ParameterTree pt = session.getParameters();
            boolean expertMode = pt.string_get(text(112), text(98)).equalsIgnoreCase(text(17));
            IComponentManager cm = SharedApplicationData.singleton().getComponentManager();

            if (e.getSource()==gridItem) {
                InputDialog dialog = new InputDialog(null, text(64),
                        text(110), text(8), text(82));
                dialog.setText2(0, text(60));
                dialog.setText2(1, text(113));
                dialog.setText2(2, text(55));
                dialog.showWithPrompt(text(23));
                if (!dialog.confirmed) {
                    return;
                }
                double start = dialog.getDouble(0, 5000, 500, 20000);
                double step = dialog.getDouble(1, 1000, 100, 10000);
                double end = dialog.getDouble(2, 30000, 2000, 100000);
                session.setPickRange(start, end, step);
                session.execute(new ApplyPickSettingsAction());
            } else
            if (e.getSource()==delayTimeItem) {
                applyDelayTimes();
            } else
            if (e.getSource()==logDecayItem) {
                applyLogDecay();
            } else
            if (e.getSource()==reloadItem) {
                session.reload();

            } else
            if (e.getSource()==ffidPointItem) {
                GeometryMatcher matcher = new GeometryMatcher(false, GeometryMatcher.MatchBy.FFIDPointNumber, true);
                matcher.run();
            } else
            if (e.getSource()==ffidItem) {
                GeometryMatcher matcher = new GeometryMatcher(false, GeometryMatcher.MatchBy.FFID, true);
                matcher.run();
            } else
            if (e.getSource()==coordsItem) {
                GeometryMatcher matcher = new GeometryMatcher(false, GeometryMatcher.MatchBy.Coords, true);
                matcher.run();
            } else
            if (e.getSource()==combinedLineItem) {
                GeometryMatcher matcher = new GeometryMatcher(false, GeometryMatcher.MatchBy.CombinedLinePoint, true);
                matcher.run();
            } else

            if (e.getSource()==linePointItem) {
                GeometryMatcher matcher = new GeometryMatcher(false, GeometryMatcher.MatchBy.LinePoint, true);
                matcher.run();
            } else

            try {
                if (e.getSource()==importFloatItem) {
                    if (session.shotTable().column_exists(text(13))==false) {
                        JOptionPane.showMessageDialog(null, text(89), text(51), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    ITraceTable trc = session.getData().traceTable();
                    if (trc.column_exists(text(87))==false) {
                        JOptionPane.showMessageDialog(null, text(59), text(70), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    String filePath = Tools_Chooser.getFileName();
                    if (filePath==null) {
                        return;
                    }
                    InputDialog dialog = new InputDialog(null, text(117), text(6));
                    dialog.setText2(0, "");
                    dialog.showWithPrompt(text(84));
                    if (dialog.confirmed==false) {
                        return;
                    }
                    TraceFloatImport tfi = new TraceFloatImport();
                    tfi.filePath = filePath;
                    tfi.offset = dialog.getDouble(0, 0, -10000, 10000);
                    session.execute(tfi);
                } else
                if (e.getSource()==exportTraceItem) {
                    if (session.shotTable().column_exists(text(0))==false) {
                        JOptionPane.showMessageDialog(null, text(46), text(27), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    String filePath = Tools_Chooser.getSaveFileName(text(44));
                    if (filePath==null) {
                        return;
                    }
                    EnsembleTraceExporter te = new EnsembleTraceExporter();
                    te.outputPath = filePath;
                    te.columnName = text(80);
                    session.execute(te);
                } else
                if (e.getSource()==coordsNoneItem) {
                    GeometryMatcher matcher = new GeometryMatcher(true, GeometryMatcher.MatchBy.Coords, false);
                    matcher.run();
                } else
                if (e.getSource()==coordsReversedItem) {
                    GeometryMatcher matcher = new GeometryMatcher(true, GeometryMatcher.MatchBy.Coords, true);
                    matcher.run();
                } else
                if (e.getSource()==ffidPointReversedItem) {
                    if (session.shotTable().column_exists(text(73))==false) {
                        JOptionPane.showMessageDialog(null, text(18), text(63), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    GeometryMatcher matcher = new GeometryMatcher(true, GeometryMatcher.MatchBy.FFIDPointNumber, true);
                    matcher.run();
                } else
                if (e.getSource()==ffidReversedItem) {
                    if (session.shotTable().column_exists(text(2))==false) {
                        JOptionPane.showMessageDialog(null, text(86), text(63), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    ITraceTable trc = session.getData().traceTable();
                    if (trc.column_exists(text(104))==false) {
                        JOptionPane.showMessageDialog(null, text(19), text(63), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    GeometryMatcher matcher = new GeometryMatcher(true, GeometryMatcher.MatchBy.FFID, true);
                    matcher.run();
                } else
                if (e.getSource()==combinedLineReversedItem) {
                    GeometryMatcher matcher = new GeometryMatcher(true, GeometryMatcher.MatchBy.CombinedLinePoint, true);
                    matcher.run();
                } else
                if (e.getSource()==linePointReversedItem) {
                    GeometryMatcher matcher = new GeometryMatcher(true, GeometryMatcher.MatchBy.LinePoint, true);
                    matcher.run();
                } else
                if (e.getSource()==doubleAmplitudesItem) {
                    doubleAmplitudes();
                } else
                if (e.getSource()==importSequenceItem) {
                    if (importDialog==null) {
                        importDialog = new ImportSequenceDialog();
                    }
                    importDialog.showDialog();
                    if (importDialog.accepted) {
                        importDialog.addImportStep();
                    }

                } else
                if (e.getSource()==refractionWindowItem) {
                    RefractionWindow w = new RefractionWindow();
                } else
                if (e.getSource()==settingsWindowItem) {
                    RefractionSettingsWindow settingsWindow = new RefractionSettingsWindow(false);
                } else
                if (e.getSource()==delayPickingItem) {
                    cm.showComponent(DelayTimePicking.class.getName(), text(39), text(39), true);
                } else
                if (e.getSource()==assistantItem) {
                    cm.showComponent(AssistantComponent.class.getName(), text(3), text(1), false);
                } else
                if (e.getSource()==viewItemF) {
                    PickingViewComponent.selectedView = text(126);
                    cm.showComponent(PickingViewComponent.class.getName(), text(95), text(32), false);
                } else
                if (e.getSource()==viewItemE) {
                    PickingViewComponent.selectedView = text(61);
                    cm.showComponent(PickingViewComponent.class.getName(), text(118), text(114), false);
                } else
                if (e.getSource()==viewItemD) {
                    PickingViewComponent.selectedView = text(121);
                    cm.showComponent(PickingViewComponent.class.getName(), text(93), text(96), false);
                } else
                if (e.getSource()==viewItemC) {
                    PickingViewComponent.selectedView = text(71);
                    cm.showComponent(PickingViewComponent.class.getName(), text(45), text(58), false);
                } else
                if (e.getSource()==expandItem) {
                    cm.showComponent(ExpandComponent.class.getName(), text(33), text(88), false);
                } else
                if (e.getSource()==collapseItem) {
                    cm.showComponent(CollapseComponent.class.getName(), text(127), text(41), false);
                } else
                if (e.getSource()==addColumnItem) {
                    ITraceTable trc = session.getData().traceTable();
                    if (trc.needToExpandTableMemory(DataType.Float)) {
                        JOptionPane.showMessageDialog(null, text(124), text(53), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    columnNameDialog.showDialog();
                    if (columnNameDialog.accepted) {
                        Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                    }

                } else
                if (e.getSource()==pickExportItem) {
                    pickExportDialog.showDialog();
                    if (pickExportDialog.completed) {
                        Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                    }

                } else
                if (e.getSource()==traceExportItem) {
                    traceExportDialog.showDialog();
                    if (traceExportDialog.completed) {
                        Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                    }

                } else
                if (e.getSource()==gatherItem) {
                    RefractionPickDialog.getInstance().showDialog(null);
                    if (RefractionPickDialog.getInstance().completed) {
                        Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                    }

                } else
                if (e.getSource()==blendItem) {
                    ColumnBlendDialog.getInstance().showDialog(null);
                    if (ColumnBlendDialog.getInstance().busy) {
                        Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                    }

                } else
                if (e.getSource()==exportColumnItem) {
                    if (expertMode==false) {
                        JOptionPane.showMessageDialog(null, text(108), text(49), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    columnExportDialog.showDialog();

                } else
                if (e.getSource()==traceOffsetItem) {
                    session.execute(new TraceOffsetAction());

                } else
                if (e.getSource()==qualityCheckItem) {
                    session.execute(new QualityCheckAction());

                } else
                if (e.getSource()==qcSettingsItem) {
                    if (qcSettingsDialog==null) {
                        qcSettingsDialog = new QcSettingsDialog();
                    }
                    qcSettingsDialog.open();
                    if (qcSettingsDialog.confirmed) {
                        qcSettingsDialog.submitSettings();
                    }

                } else
                if (e.getSource()==exportDirItem) {
                    String dirPath = Tools_Chooser.getDirectory(text(125));
                    if (dirPath==null) {
                        return;
                    }
                    ExportDirectoryAction eda = new ExportDirectoryAction();
                    eda.outputDir = dirPath;
                    session.execute(eda);
                }

                if (e.getSource()==traceDirItem) {
                    String dirPath = Tools_Chooser.getDirectory(text(9));
                    if (dirPath==null) {
                        return;
                    }
                    ExportTraceTableAction eta = new ExportTraceTableAction();
                    if (session.getArea()!=null && session.getArea().hasShape()) {
                        int choice = JOptionPane.showConfirmDialog(null, text(28), "", JOptionPane.YES_NO_OPTION);
                        eta.useFilter = (choice==JOptionPane.YES_OPTION);
                        eta.selection = session.getArea();
                    }

                    eta.outputDir = dirPath;
                    session.execute(eta);
                }

                if (e.getSource()==syntheticItem) {
                    if (syntheticDialog==null) {
                        syntheticDialog = new ParameterDialog();
                    }
                    syntheticDialog.showDialog();
                    if (syntheticDialog.accepted==false) {
                        return;
                    }
                    SyntheticDataExport sde = new SyntheticDataExport();
                    sde.outputDir = syntheticDialog.getDirectory();
                    sde.velocityModel = syntheticDialog.getParameters();
                    session.execute(sde);

                } else
                if (e.getSource()==segyItem) {
                    if (segyDialog==null) {
                        segyDialog = new PathPromptDialog();
                    }
                    segyDialog.show();
                    if (segyDialog.confirmed==false) {
                        return;
                    }

                }

                if (e.getSource()==muteItem) {
                    String filePath = Tools_Chooser.getSaveFileName(text(128));
                    if (filePath==null) {
                        return;
                    }
                    MuteExport me = new MuteExport();
                    if (session.getArea()!=null && session.getArea().hasShape()) {
                        int choice = JOptionPane.showConfirmDialog(null, text(77), "", JOptionPane.YES_NO_OPTION);
                        me.useFilter = (choice==JOptionPane.YES_OPTION);
                        me.muteFilter = session.getArea();
                    }
                    me.outputPath = filePath;
                    session.execute(me);
                }

                if (e.getSource()==shotFileItem) {
                    String filePath = Tools_Chooser.getSaveFileName(text(43));
                    if (filePath==null) {
                        return;
                    }
                    ShotFileExport sfe = new ShotFileExport();
                    if (session.getArea()!=null && session.getArea().hasShape()) {
                        int choice = JOptionPane.showConfirmDialog(null, text(77), "", JOptionPane.YES_NO_OPTION);
                        sfe.stopRequested = (choice==JOptionPane.YES_OPTION);
                        sfe.regionFilter = session.getArea();
                    }
                    sfe.outputPath = filePath;
                    session.execute(sfe);
                }
            } catch (Exception err) {
                ExceptionMonitor.add(err);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static String text(int index) {
        return STRINGS[index];
    }
}
