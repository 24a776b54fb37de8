package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.LinkedTableBuilder;
import com.BrasaLin.Geometry.ReceiverMatcher;
import com.BrasaLin.Windows.ASCII.AsciiFileLayout;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Geometry matching panel.
 *
 * The panel loads the geometry tables, matches source and receiver records,
 * lists unmatched traces, and writes the matched SEGY traces with updated
 * trace header fields and scalars.
 */
public class GeometryImportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {
    // Project model providing layouts and persisted parameters.
    protected GeometryIndex project;

    // Input file lists, one tab each on the left.
    protected FileListWidget shotFileList;
    protected FileListWidget receiverFileList;
    protected FileListWidget binFileList;
    protected FileListWidget navFileList;
    // Result tables: the three loaded tables, both match results and the unmatched-trace table.
    protected TableWidget sourceTablePanel;
    protected TableWidget receiverTablePanel;
    protected TableWidget auxTablePanel;
    protected TableWidget sourceMatchPanel;
    protected TableWidget receiverMatchPanel;
    protected TableWidget outputPanel;

    // Left holds the input lists, right the actions and results.
    protected LinearLayoutWidget leftLayout;
    protected LinearLayoutWidget rightLayout;

    // Output path receives the matched SEGY write; progress/status summarize the last run.
    protected JTextField outputPathField = new JTextField("");
    protected JButton browseButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton runButton = new JButton(STRINGS[15]);
    protected JLabel topStatusLabel = new JLabel(STRINGS[45]);
    protected JLabel statusLabel = new JLabel(STRINGS[14]);
    public String note = "";

    // Tables loaded from the input files.
    protected Table_Abstract sourceTable;
    protected Table_Abstract receiverTable;
    protected Table_Abstract auxTable;
    // Matchers built from the loaded tables.
    protected LinkedTableBuilder sourceMatcher;
    protected ReceiverMatcher receiverMatcher;
    // File path to file index, filled while loading each table.
    protected HashMap_Integers<String> sourceIndex = new HashMap_Integers<String>();
    protected HashMap_Integers<String> receiverIndex = new HashMap_Integers<String>();
    protected HashMap_Integers<String> auxIndex = new HashMap_Integers<String>();

    // Scale factors and header scalars; the shift positions are the scalar offsets within the trace header.
    protected double sourceScale = 1;
    protected short sourceOffset = 0;
    protected int sourceShiftPos = 70;
    protected double receiverScale = 1;
    protected short receiverOffset = 0;
    protected int receiverShiftPos = 68;
    // Layouts used to write source and receiver fields into the trace headers.
    protected AsciiFileLayout sourceLayout = null;
    protected AsciiFileLayout receiverLayout = null;
    // Traces that found no match during the last run.
    protected Table_Abstract outputTable;
    // Current-trace diagnostic context is appended to unmatched rows.
    protected String currentFile = "";
    protected int currentTrace = 0;
    protected int fileNameColumn = 0;
    protected int traceNumberColumn = 0;
    protected int sourceColumn = 0;
    protected int receiverColumn = 0;

    protected int unmatchedCount = 0;
    protected int unmatchedSourceCount = 0;
    protected int unmatchedReceiverCount = 0;

    private static final String[] STRINGS;

    // Decodes the packed text table used by this panel.
    static {
        String[] decoded = new String[48];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        decode: while (true) {
            int key = 33;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String text = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break decode;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0013';
                                position = -1;
                                break;
                        }
                        key = 63;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 52;
                            break;
                        case 1:
                            mask = 115;
                            break;
                        case 2:
                            mask = 82;
                            break;
                        case 3:
                            mask = 67;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 46;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }


    public GeometryImportPanel(GeometryIndex project) {
        super(HORIZONTAL_SPLIT);

        try {
            this.project = project;

            // Split the page into an input form on the left and processing/results stack on the right.
            leftLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            rightLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            buildLeftPanel();
            buildRightPanel();

            setLeftComponent(leftLayout);
            setRightComponent(rightLayout);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }


    protected void buildRightPanel() {
        try {
            // Bottom action panel owns output selection and the primary matching command.
            LinearLayoutWidget bottomPanel = rightLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[47], 0);
            bottomPanel.createLabel(STRINGS[39], 2, 0);
            LinearLayoutWidget controls = bottomPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            controls.addComponent(new JLabel(STRINGS[17]), 0);
            controls.addComponent(outputPathField, 10);
            browseButton = controls.createButton(STRINGS[10], this, 0);
            String savePath = project.getParameters().string_get(STRINGS[42], "");
            outputPathField.setText(savePath);

            // Run button with the progress bar, followed by the two status labels.
            GridLayoutWidget progressPanel = bottomPanel.createGridLayoutWidget(0, 0);
            progressPanel.addSimple(0, runButton, progressBar);
            progressPanel.addSimple(1, new JLabel(" "), topStatusLabel);
            progressPanel.addSimple(2, new JLabel(" "), statusLabel);
            runButton.addActionListener(this);

            // Result tabs: the three loaded tables, both match results, then the unmatched-trace table.
            JTabbedPane tabsView = new JTabbedPane();

            sourceTablePanel = new TableWidget();
            receiverTablePanel = new TableWidget();
            auxTablePanel = new TableWidget();
            sourceMatchPanel = new TableWidget();
            receiverMatchPanel = new TableWidget();
            outputPanel = new TableWidget();

            tabsView.addTab(STRINGS[0], sourceTablePanel);
            tabsView.addTab(STRINGS[40], receiverTablePanel);
            tabsView.addTab(STRINGS[23], auxTablePanel);
            tabsView.addTab(STRINGS[6], sourceMatchPanel);
            tabsView.addTab(STRINGS[26], receiverMatchPanel);
            tabsView.addTab(STRINGS[4], outputPanel);

            rightLayout.addComponent(tabsView, 11);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }


    protected void buildLeftPanel() {
        try {
            // One tab per input file list.
            JTabbedPane tabsView = new JTabbedPane();

            shotFileList = new FileListWidget(STRINGS[11]);
            shotFileList.getListener().addListener(this);
            shotFileList.multiSelect = true;
            shotFileList.pathEditable = false;
            ArrayList<String> files = project.getParameters().stringList_get(STRINGS[28]);
            shotFileList.setFiles(files, false);
            tabsView.addTab(STRINGS[13], shotFileList);

            receiverFileList = new FileListWidget(STRINGS[34]);
            receiverFileList.getListener().addListener(this);
            receiverFileList.multiSelect = false;
            receiverFileList.pathEditable = false;
            files = project.getParameters().stringList_get(STRINGS[21]);
            receiverFileList.setFiles(files, false);
            tabsView.addTab(STRINGS[0], receiverFileList);

            binFileList = new FileListWidget(STRINGS[12]);
            binFileList.getListener().addListener(this);
            binFileList.multiSelect = false;
            binFileList.pathEditable = false;
            files = project.getParameters().stringList_get(STRINGS[2]);
            binFileList.setFiles(files, false);
            tabsView.addTab(STRINGS[40], binFileList);

            navFileList = new FileListWidget(STRINGS[35]);
            navFileList.getListener().addListener(this);
            navFileList.multiSelect = false;
            navFileList.pathEditable = false;
            files = project.getParameters().stringList_get(STRINGS[22]);
            navFileList.setFiles(files, false);
            tabsView.addTab(STRINGS[3], navFileList);

            leftLayout.addComponent(tabsView, 10);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }



    public void handleGenericObjectListener(Object sender, Object type) {
        try {
            // Persist all four file lists and save the project.
            project.getParameters().stringList_put(STRINGS[28], shotFileList.getFiles());
            project.getParameters().stringList_put(STRINGS[21], receiverFileList.getFiles());
            project.getParameters().stringList_put(STRINGS[2], binFileList.getFiles());
            project.getParameters().stringList_put(STRINGS[22], navFileList.getFiles());
            project.save();
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == browseButton) {
                String file = Tools_Chooser.getSaveFileName(STRINGS[8]);

                if (file != null) {
                    outputPathField.setText(file);
                }
            }

            if (event.getSource() != runButton) return;

            runProcessing();
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }


    protected Table_Abstract loadTable(String key, String fileListKey, String prefix, HashMap_Integers<String> index) {
        try {
            // Parse the listed files into a table and record the file index and line number of every row.
            Table_Abstract table = new Table_Memory();
            table.setName(key);

            AsciiFileLayout layout = project.getLayout(key);
            layout.addColumns(table);

            int sourceIndexCol = table.column_append(STRINGS[7], DataType.Int);
            int lineCol = table.column_append(STRINGS[1], DataType.Int);

            ArrayList<String> files = project.getParameters().stringList_get(fileListKey);
            int fileIndex = 1;

            for (String file : files) {
                if (!Tools_FileSystem.exists_file(file)) continue;

                index.put(file, fileIndex);

                File file2 = new File(file);
                BufferedReader source = new BufferedReader(new FileReader(file));

                String line = null;
                int count = 1;
                line = source.readLine();

                while (line != null) {
                    // Only lines starting with the prefix are parsed; an empty prefix accepts every line.
                    if (line.startsWith(prefix) == true) {
                        layout.parseLine(table, line, 0);
                        int row = table.row_count();
                        table.putInt(row - 1, sourceIndexCol, fileIndex);
                        table.putInt(row - 1, lineCol, count);
                    }

                    line = source.readLine();
                    count++;
                }

                source.close();
                fileIndex++;
            }

            System.out.println(String.format(STRINGS[25], key, table.row_count()));

            return table;
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);

        }

        return null;
    }


    protected void applyScaleFactors() {
        try {
            // Convert scale codes from the project parameters into scale factors and header scalars.
            int sourceScaleCode = project.getParameters().int_get(STRINGS[27], 0);
            int receiverScaleCode = project.getParameters().int_get(STRINGS[5], 0);

            try {
                receiverScale = 1.0;
                receiverOffset = 0;

                if (receiverScaleCode == 1) {
                    receiverScale = 10.0;
                    receiverOffset = -10;
                }
            }
            catch (Exception ex) {
                throw ex;
            }

            try {
                if (receiverScaleCode == 2) {
                    receiverScale = 100.0;
                    receiverOffset = -100;
                }
            }
            catch (Exception ex) {
                throw ex;
            }

            try {
                if (receiverScaleCode == 3) {
                    receiverScale = 1000.0;
                    receiverOffset = -1000;
                }
            }
            catch (Exception ex) {
                throw ex;
            }

            try {
                sourceScale = 1.0;
                sourceOffset = 0;

                if (sourceScaleCode == 1) {
                    sourceScale = 10.0;
                    sourceOffset = -10;
                }
            }
            catch (Exception ex) {
                throw ex;
            }

            try {
                if (sourceScaleCode == 2) {
                    sourceScale = 100.0;
                    sourceOffset = -100;
                }
            }
            catch (Exception ex) {
                throw ex;
            }

            try {
                if (sourceScaleCode == 3) {
                    sourceScale = 1000.0;
                    sourceOffset = -1000;
                }
            }
            catch (Exception ex) {
                throw ex;
            }
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }


    protected void runProcessing() {
        try {
            // Clear prior results.
            topStatusLabel.setText(" ");
            statusLabel.setText(" ");

            sourceTablePanel.getTable().setModel(new DefaultTableModel());
            receiverTablePanel.getTable().setModel(new DefaultTableModel());
            auxTablePanel.getTable().setModel(new DefaultTableModel());
            sourceMatchPanel.getTable().setModel(new DefaultTableModel());
            receiverMatchPanel.getTable().setModel(new DefaultTableModel());
            outputPanel.getTable().setModel(new DefaultTableModel());

            String file = outputPathField.getText();
            project.getParameters().string_put(STRINGS[41], file);
            project.save();

            sourceTable = loadTable(GeometryIndex.SOURCE_TABLE, STRINGS[44], "", sourceIndex);
            receiverTable = loadTable(GeometryIndex.RECEIVER_TABLE, STRINGS[46], "", receiverIndex);
            auxTable = loadTable(GeometryIndex.AUX_TABLE, STRINGS[18], "", auxIndex);

            sourceTablePanel.getTable().setModel(new TableModelAdapter(sourceTable));
            receiverTablePanel.getTable().setModel(new TableModelAdapter(receiverTable));
            auxTablePanel.getTable().setModel(new TableModelAdapter(auxTable));

            // Match the source rows against the auxiliary table.
            sourceMatcher = new LinkedTableBuilder(sourceTable, auxTable, sourceIndex);
            sourceMatchPanel.getTable().setModel(new TableModelAdapter(sourceMatcher.getResult()));

            if (sourceMatcher.isBuilt() == false) {
                topStatusLabel.setText(STRINGS[36] + sourceMatcher.getError());
                topStatusLabel.setForeground(Color.red);
                return;
            }

            // Match the receiver rows against the auxiliary table.
            receiverMatcher = new ReceiverMatcher(receiverTable, auxTable, receiverIndex);
            receiverMatchPanel.getTable().setModel(new TableModelAdapter(receiverMatcher.getResult()));

            if (receiverMatcher.isBuilt() == false) {
                topStatusLabel.setText(STRINGS[43] + receiverMatcher.getError());
                topStatusLabel.setForeground(Color.red);
                return;
            }

            outputTable = new Table_Memory();
            outputTable.setName(STRINGS[19]);
            sourceColumn = outputTable.column_append(STRINGS[9], DataType.Int);
            receiverColumn = outputTable.column_append(STRINGS[16], DataType.Int);
            fileNameColumn = outputTable.column_append(STRINGS[30], DataType.Text);
            traceNumberColumn = outputTable.column_append(STRINGS[29], DataType.Int);

            applyScaleFactors();

            sourceLayout = project.getLayout(STRINGS[31]);
            receiverLayout = project.getLayout(STRINGS[24]);
            sourceLayout.linkTable(sourceTable);
            receiverLayout.linkTable(receiverTable);

            // Input SEGYs are read in blocks of traces; buffers use the byte order of the binary header.
            ArrayList<String> files = project.getParameters().stringList_get(STRINGS[20]);
            ArrayList<Segy> segyList = new ArrayList<Segy>();
            int totalInput = 0;

            for (String segyFileName : files) {
                Segy segy = new Segy();
                segy.setFileName(segyFileName);
                if (segy.isFileOK() == false) continue;
                segyList.add(segy);
                totalInput = (int) (totalInput + segy.traceCount());
            }

            RandomAccessFile writer = new RandomAccessFile(file, STRINGS[32]);
            if (writer == null) return;

            int samples_per_trace = 0;
            int bytes_per_trace = 0;
            ByteBuffer bb_input = ByteBuffer_Shared.buffer(0, 111);
            ByteBuffer bb_output = null;
            int traceBlockSize = 2000;
            byte[] array_input = null;
            byte[] array_output = null;
            boolean firstSegy = true;
            int read = 0;

            progressBar.setMaximum(totalInput);
            progressBar.setMinimum(0);
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 30);

            unmatchedSourceCount = 0;
            unmatchedCount = 0;
            unmatchedReceiverCount = 0;

            int matched = 0;
            int written = 0;

            for (Segy segy : segyList) {
                boolean matchingFormat = true;

                try {
                    if (firstSegy == true) {
                        byte[] ebcdic = segy.ebcdicBytes();
                        byte[] bheader = segy.headerBytes();

                        writer.write(ebcdic, 0, 3200);
                        writer.write(bheader, 0, 400);

                        samples_per_trace = segy.samplesPerTrace();
                        bytes_per_trace = segy.bytesPerTrace();

                        bb_input = ByteBuffer_Shared.buffer(0, traceBlockSize * bytes_per_trace);
                        bb_input.order(segy.binaryHeader().byteOrder);
                        array_input = bb_input.array();
                        bb_output = ByteBuffer.allocate(traceBlockSize * bytes_per_trace);
                        bb_output.order(segy.binaryHeader().byteOrder);
                        array_output = bb_output.array();
                    }
                    else if (segy.bytesPerTrace() != bytes_per_trace) {
                        matchingFormat = false;
                    }

                    if (matchingFormat == true) {
                        currentFile = segy.fileName();

                        RandomAccessFile reader = new RandomAccessFile(segy.fileName(), STRINGS[33]);
                        reader.read(bb_input.array(), 0, 3600);
                        int rr = 0;

                        while (rr < segy.traceCount()) {
                            int next = rr + traceBlockSize - 1;
                            next = Math.min(next, (int) segy.traceCount() - 1);
                            int buf = next - rr + 1;
                            read = read + buf;

                            reader.read(bb_input.array(), 0, buf * bytes_per_trace);

                            int round = 0;

                            for (int tr = 0; tr < buf; tr++) {
                                matched++;
                                // Header bytes 9-12 and 13-16 hold the source and receiver keys used for matching.
                                currentTrace = rr + tr;
                                int pos = tr * bytes_per_trace;
                                int sourceIndex = bb_input.getInt(pos + 8);
                                int receiverIndex = bb_input.getInt(pos + 12);
                                // Only traces accepted by both matchers are copied to the output.
                                boolean match = matchTrace(sourceIndex, receiverIndex, bb_input, pos);

                                if (match == true) {
                                    int wi = round * bytes_per_trace;

                                    for (int a = 0; a < bytes_per_trace; a++) {
                                        array_output[a + wi] = array_input[a + pos];
                                    }

                                    written++;
                                    round++;
                                }
                            }

                            progressBar.setValue(read);
                            progressBar.paintImmediately(0, 0, 400, 30);
                            rr = rr + traceBlockSize;

                            if (round > 0) {
                                writer.write(bb_output.array(), 0, round * bytes_per_trace);
                            }

                        }

                        reader.close();
                    }
                }
                catch (Exception ex) {
                    throw ex;
                }

                firstSegy = false;
            }

            writer.close();

            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 30);
            outputPanel.getTable().setModel(new TableModelAdapter(outputTable));

            String message = String.format(STRINGS[37], matched, written);
            String unmatchedMessage = "";
            statusLabel.setForeground(Color.blue);
            if (unmatchedCount >= 1) {
                unmatchedMessage = String.format(STRINGS[38], unmatchedSourceCount, unmatchedReceiverCount);
                statusLabel.setForeground(Color.red);
            }
            statusLabel.setText(message + unmatchedMessage);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }


    protected boolean writeRecord(AsciiFileLayout layout, Table_Abstract table, int row, ByteBuffer bb, int pos) {
        try {
            // Write one parsed geometry row into the trace header at the given buffer position.
            for (AsciiFileLayout.AsciiColumn column : layout.getColumns()) {
                try {
                    if (column.columnIndex < 0) continue;

                    if (column.dataType == DataType.Short) {
                        short value = (short) table.getInt(row, column.columnIndex);

                        // Source and receiver scale factors are applied per column, not globally to the row.
                        if (column.scaleSource == true) value = (short) (sourceScale * table.getDouble(row, column.columnIndex));
                        if (column.scaleReceiver == true) value = (short) (receiverScale * table.getDouble(row, column.columnIndex));

                        bb.putShort(pos + column.bytePosition - 1, value);
                    }

                    if (column.dataType == DataType.Float) {
                        float value = table.getFloat(row, column.columnIndex);
                        if (column.scaleSource == true) value = (float) (sourceScale * table.getDouble(row, column.columnIndex));
                        if (column.scaleReceiver == true) value = (float) (receiverScale * table.getDouble(row, column.columnIndex));

                        bb.putFloat(pos + column.bytePosition - 1, value);
                    }

                    if (column.dataType == DataType.Int) {
                        int value = table.getInt(row, column.columnIndex);
                        if (column.scaleSource == true) value = (int) (sourceScale * table.getDouble(row, column.columnIndex));
                        if (column.scaleReceiver == true) value = (int) (receiverScale * table.getDouble(row, column.columnIndex));

                        bb.putInt(pos + column.bytePosition - 1, value);
                    }
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);

            return false;
        }

        return true;
    }


    protected boolean matchTrace(int sourceIndex, int receiverIndex, ByteBuffer bb_input, int pos) {
        try {
            // Stop writing match diagnostics after the preview table reaches its safety limit.
            if (sourceMatcher.getGroups().containsKey(sourceIndex) == false) {
                unmatchedCount++;
                unmatchedSourceCount++;

                if (outputTable.row_count() < 10000) {
                    int row = outputTable.row_increment();
                    outputTable.putString(row, fileNameColumn, currentFile);
                    outputTable.putInt(row, traceNumberColumn, currentTrace + 1);
                    outputTable.putInt(row, sourceColumn, sourceIndex);
                    outputTable.putInt(row, receiverColumn, receiverIndex);
                }

                return false;
            }

            LinkedTableBuilder.GroupNode node = sourceMatcher.getGroups().get(sourceIndex);
            int receiverRow = receiverMatcher.match(node.children, receiverIndex);

            if (receiverRow < 0) {
                unmatchedCount++;
                unmatchedReceiverCount++;

                if (outputTable.row_count() < 10000) {
                    int row = outputTable.row_increment();
                    outputTable.putString(row, fileNameColumn, currentFile);
                    outputTable.putInt(row, traceNumberColumn, currentTrace + 1);
                    outputTable.putInt(row, sourceColumn, sourceIndex);
                    outputTable.putInt(row, receiverColumn, receiverIndex);
                }

                return false;
            }

            // Overwrite the geometry fields in place, then store both scalars in the trace header.
            writeRecord(sourceLayout, sourceTable, node.parent, bb_input, pos);
            writeRecord(receiverLayout, receiverTable, receiverRow, bb_input, pos);

            bb_input.putShort(pos + sourceShiftPos, sourceOffset);
            bb_input.putShort(pos + receiverShiftPos, receiverOffset);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);

            return false;
        }

        return true;
    }
}
