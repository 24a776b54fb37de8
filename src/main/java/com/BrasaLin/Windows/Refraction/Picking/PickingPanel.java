/*
 * Groups the traces of the session's trace table into bins by half-offset, lists the bins in a
 * table and loads the traces of the selected bin into an ensemble for listeners. Pressing the
 * compute button runs scan, which has ProjectionScanner make three passes over the trace table:
 * find the largest half-offset, count rows per bin, then store each row's index in its bin. After
 * the table refreshes, the first row is selected and refreshTraces calls selectTraces, which fills
 * the ensemble from that bin's indices, sorts it and broadcasts. The updating flag makes
 * valueChanged ignore selection changes that the code itself makes, so each of these loads the
 * traces only once.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class PickingPanel extends LinearLayoutWidget implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {
    protected BinTableModel tableModel = new BinTableModel();
    protected JTextField countField = new JTextField(labels[9]);
    protected JCheckBox optionCheckBox = new JCheckBox(labels[5]);
    protected JButton computeButton = new JButton(labels[6]);
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton nextButton = new JButton(labels[8]);
    protected JButton previousButton = new JButton(labels[3]);
    /**
     * Starts true so that selection events before the first scan are ignored; it is cleared only
     * after a scan or a programmatic row change.
     */
    protected boolean updating = true;
    
    // When set, a selection change is only broadcast and no traces are loaded.
    protected boolean quiet = false;
    protected TableWidget table = new TableWidget();
    protected Ensemble ensemble = new Ensemble();
    protected GenericObjectListener broadcaster = new GenericObjectListener(); 
    private static final String[] labels;

    static {
        String[] strings = new String[13];
        int count = decodeStrings(strings, 0, "", 3, 58, new int[] { 2, 26, 21, 43, 52, 16, 65 });
        decodeStrings(strings, count, "", 18, 46, new int[] { 2, 26, 21, 43, 52, 16, 65 });
        labels = strings;
    }

    // Decodes a string table made of segments, each one after the first preceded by its length.
    private static int decodeStrings(String[] out, int start, String encoded, int firstLength, int key, int[] masks) {
        int next = start;
        int length = encoded.length();
        int segmentLength = firstLength;
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(out, next, out.length, ""); return out.length; }
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ masks[k % 7]));
            }
            out[next++] = new String(chars).intern();
            position += segmentLength;
            if (position >= length) {
                return next;
            }
            segmentLength = encoded.charAt(position);
        }
    }
    
    public Ensemble getEnsemble() { return ensemble; }
    
    public GenericObjectListener getBroadcaster() { return broadcaster; }
    
    @Override
    public void valueChanged(ListSelectionEvent event) {
        
        try {
            // Without this, scan, selectNext and selectPrevious would load the traces twice, once
            // here and once by their own refresh.
            if (updating == true) return; // Ignore selection changes made while the list is being updated.
            // Only events from the table's own selection model are handled; any other source is
            // ignored.
            if (event.getSource() != table.getTable().getSelectionModel()) return;
            if (updating == false) {
                if (quiet) {
                    broadcaster.broadcast(this, null);
                } else {
                    refreshTraces();
                }
            }
        } catch (Exception e) { 
            ExceptionMonitor.add(e); 
        }
    }
    
    /**
     * Does nothing in quiet mode, so programmatic refreshes then load no traces.
     */
    public void refreshTraces() {  
        
        try {
            if (quiet) return;
            selectTraces(ensemble, true); // Broadcast updated TraceVectors
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Clears targetEnsemble first, so with no selection or a stale row index the ensemble is left
     * empty and nothing is broadcast. Otherwise the ensemble is filled from the bin's stored row
     * indices, sorted on four columns in the order given and, if asked, announced to listeners.
     */
    public void selectTraces(Ensemble targetEnsemble, boolean broadcast) {
        
        try {
            int selectedRow = table.getTable().getSelectedRow();
            // The bin list is the row source, so a selected row maps directly to a bin index.
            int rowCount = tableModel.scanner.bins.size();
            
            targetEnsemble.clearTraces(false);
            
            if (selectedRow < 0 || selectedRow >= rowCount) {
                return;
            }

            Bin bin = (tableModel.scanner.bins.get(selectedRow));

            RefractionSession rs = RefractionSession.getInstance();

            // Only the first bin.count entries of bin.indices are passed, which are the ones
            // filled during the third scan pass.
            rs.ensemble_Indices(targetEnsemble, bin.indices, bin.count, true);
            
            String[] columnNames = new String[] { labels[4],  labels[10], labels[1],  labels[12] };   

            targetEnsemble.sortInt(0, columnNames[0], columnNames[1], columnNames[2], columnNames[3]);
            
            if (broadcast) {
                broadcaster.broadcast(this, null); // Broadcast updated TraceVectors
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * withNavigation adds previous and next buttons; quiet is stored before any listener is added
     * so that selection events honour it from the start.
     */
    public PickingPanel(boolean withNavigation, boolean quiet) {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);

        try {
    
            this.quiet = quiet;
            
            int c = 0;  
            GridLayoutWidget glw = this.createGridLayoutWidget(0, labels[11], 0);
    
            glw.addSimple(c++, new JLabel(labels[2]), countField); 
            glw.addSimple(c++, optionCheckBox, new JLabel(labels[0]) ); 
            glw.addSimple(c++, computeButton, progressBar );   
            
            progressBar.setMaximum(100);
    
            if (withNavigation) {
                c = 0;
    
                glw = this.createGridLayoutWidget(0, labels[7], 0);
                glw.addSimple(c++, previousButton, nextButton );  
                this.nextButton.addActionListener(this);
                this.previousButton.addActionListener(this);  
            }
    
            computeButton.addActionListener(this);
        
            // Single selection matches selectTraces, which reads only one selected row.
            table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getTable().getSelectionModel().addListSelectionListener(this);
            table.getTable().setModel(this.tableModel);
            this.addComponent(table, 10);
            // Shrinks the font of this panel and, judging by the last argument, its child widgets
            // by two steps.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    

    /**
     * Read-only view of scanner.bins with one row per bin: start, end, trace count and a type
     * column.
     */
    protected class BinTableModel extends AbstractTableModel
    {
        
        public ProjectionScanner scanner = new ProjectionScanner();

        private static final String[] tableTexts;

        static {
            String[] strings = new String[11];
            int count = decodeStrings(strings, 0, "", 7, 102, new int[] { 78, 71, 40, 11, 96, 48, 105 });
            decodeStrings(strings, count, "", 8, 107, new int[] { 78, 71, 40, 11, 96, 48, 105 });
            tableTexts = strings;
        }
      
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
 
        @Override
        public String getColumnName(int column) {
            try {
                if (column == 0) return tableTexts[4];
                if (column == 1) return tableTexts[0];
                if (column == 2) return tableTexts[3];
                if (column == 3) return tableTexts[5];
                return tableTexts[2];
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return tableTexts[2];
            }
        }
             
        @Override
        public int getRowCount() {       
            return  scanner.bins.size();
        }
        
        @Override
        public int getColumnCount() {
            return 4;
        }
        
        @Override
        public Object getValueAt(int row, int column) {
      
            try {
                if (row >= 0 && row < scanner.bins.size()) {
                    
                    // Adding 0.5 before the int cast rounds non-negative values, so a start of
                    // 99.6 shows as 100.
                    if (column == 0) return Integer.toString((int) (0.5 + scanner.bins.get(row).start));
                    if (column == 1) return Integer.toString((int) (0.5 + scanner.bins.get(row).end));
                    if (column == 2) { return Integer.toString(scanner.bins.get(row).count); }
                    if (column == 3) {
                        // The type column shows one fixed text when bins are not interleaved, and
                        // otherwise distinguishes bins of type -1 from bins of type 1.
                        if (!scanner.interleaved) return tableTexts[1];
                        if (scanner.bins.get(row).type < 0) return tableTexts[9];
                        return tableTexts[10];
                    }
                    return tableTexts[7];
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return tableTexts[8];
            }
            
            return tableTexts[6];
        }
    }
    
    // If the interleaved option is on, then every other bin (starting with the first) is an +inline bin and others
    // should be a -inline bin with the same start and end
    protected class Bin {
        public int type = 1 /* +inline */; // -1 = -inline
        public int count = 0 ;
        public long[] indices;
        public double start;
        public double end;
    }
 
    protected class ProjectionScanner extends TraceTableScanner {
        
        private static final String[] columnNames;

        static {
            String[] strings = new String[2];
            decodeStrings(strings, 0, "", 7, 2, new int[] { 9, 59, 59, 93, 122, 112, 40 });
            columnNames = strings;
        }
        
        protected double binWidth = 100;
        
        public boolean interleaved = false;
        
        public ArrayList<Bin> bins = new ArrayList<Bin>();
        
        protected int phase;  
        
        protected double[] shotProjection;
        protected double[] receiverProjection;
        protected double totalLength;
        
        /**
         * Projects each row's two position columns onto the unit vector at the given angle as
         * x·cos + y·sin; an angle of 0 gives x and an angle of π/2 gives y. Returns null if
         * reading the table fails.
         */
        protected double[] computeProjection(double radians, Table_Abstract table)  {
            
            try {
                int rows = table.row_count();
                double[] answer = new double[rows];
     
                int xColumn = table.column_indexOfColumn(columnNames[0]);
                int yColumn = table.column_indexOfColumn(columnNames[1]);
                
                double cos = Math.cos(radians);
                double sin = Math.sin(radians);            
                
                for (int row = 0; row < rows; row++) {
                    double x = table.getDouble(row, xColumn);
                    double y = table.getDouble(row, yColumn);
     
                    answer[row] = x * cos + y * sin; 
                }
                
                return answer;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return null;
            }
        }
        
        /**
         * Rebuilds bins from scratch. The scanner calls processRow once per trace-table row in
         * each of three scans, and the phase field tells it which pass it is in.
         */
        public void scanWithBins(ITraceTableScannerMonitor monitor, double width) { 
            
            try {
                bins.clear();
                
                // A width below 10 is raised to 10, so a field value of 1 still gives bins at
                // least 10 wide.
                binWidth = Math.max((double) 10, width);
                
                RefractionSession rs = RefractionSession.getInstance();
         
                ITraceTable tt = rs.getData().traceTable();
     
                double radians = ChoiceLists.getProjectionAngle();
         
                // The shot and receiver projections are indexed by shotSlot and receiverSlot in
                // processRow; interleaved mode compares them to decide each trace's bin type.
                shotProjection = this.computeProjection(radians, rs.shotTable());
                receiverProjection = this.computeProjection(radians,rs.receiverTable());
         
                phase = 0;
                totalLength = 0;
                scan(tt, monitor);
         
                phase++;
         
                // Adding one extra width makes sure the largest half-offset falls inside a bin.
                // For example, a maximum of 430 with width 100 gives totalLength 530 and 5 bins
                // covering 0–500, and 430 lands in bin 4.
                totalLength += binWidth;
                int binCount = (int) (totalLength / binWidth);
         
                for (int i = 0; i < binCount; i++) {
                    Bin bin = new Bin();
                    bin.start = i * binWidth;
                    bin.end = bin.start + binWidth;
                    bins.add(bin);
                    
                    // In interleaved mode each width gets a pair of bins with the same range, type
                    // 1 at index 2i and type -1 at index 2i+1, which is the layout that
                    // processRow's index doubling relies on.
                    if (interleaved) {
                        bin = new Bin();
                        bin.type = -1;
                        bin.start = i * binWidth;
                        bin.end = bin.start + binWidth;
                        bins.add(bin);
                    }
                }
                
                phase = 1;
                scan(tt, monitor);

                // The per-bin counts from the second pass size the index arrays. Each count is
                // then reset to 0 so that the third pass can use it as the fill position.
                for (Bin bin  : bins) {
                    if (bin.count > 0) bin.indices = new long[bin.count];  
                    bin.count = 0;
                }
            
                phase = 2;
                scan(tt, monitor);
         
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
        
        @Override
        public void finish() throws Exception {
     
        }

        @Override
        public void processRow() throws Exception {
            
            try {
                if (phase == 0) {
                    // The first pass only records the largest half-offset; no bins exist yet.
                    totalLength = Math.max(totalLength, halfOffset);
                    return;
                }
                   
                int bindex;
                // Truncating halfOffset / binWidth gives the bin index, for example 430 / 100 → 4.
                bindex = (int) (halfOffset / binWidth);
                
                Bin bin = bins.get(bindex);
                if (interleaved) {
                    // In interleaved mode, index 4 becomes 8 for the type 1 bin, or 9 if the
                    // receiver's projection is smaller than the shot's.
                    bindex *= 2;
                    double dv = this.receiverProjection[receiverSlot] - this.shotProjection[shotSlot];
                    if (dv < 0) bindex += 1;
                    bin = bins.get(bindex);                   
                }
                
                // The second pass only counts rows; the arrays allocated after it are filled in
                // the third pass.
                if (phase == 1) {
                    bin.count++; 
                    return; 
                }
                
                // The bound keeps the third pass from writing beyond the size that the second pass
                // counted.
                if (bin.count < bin.indices.length) {
                    bin.indices[bin.count] = super.rowIndex;
                    bin.count++; 
                }
           } catch (Exception e) {
               ExceptionMonitor.add(e);
           }
        }   
    }

    @Override
    public void setPercentDone(double percentDone) {
        
        try {
            progressBar.setValue((int) percentDone);
            // Paints the bar at once because the scan runs inside the button's action handler on
            // the event thread, where ordinary repaint requests would wait until the scan ends.
            progressBar.paintImmediately(0, 0, 600, 30);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message) {  
    }

    /**
     * Runs with updating set, so table refreshes and the automatic selection of row 0 fire no
     * trace load; refreshTraces then loads that first bin once.
     */
    public void scan() {
        
        try {
            updating = true;
            // The bin width comes from the count field, limited by the default and bounds shown,
            // before scanWithBins applies its own minimum of 10.
            int binWidth = Tools_Widget.extractInteger(countField, 50 /* defaultN */, 1 /* minN */, 5000 /* maxN */);
            tableModel.scanner.interleaved = optionCheckBox.isSelected();
            tableModel.scanner.scanWithBins(this, binWidth);
            progressBar.setValue(0);
            tableModel.fireTableStructureChanged(); 
            progressBar.setValue(0);
            tableModel.fireTableStructureChanged(); 
            table.getTable().setRowSelectionInterval(0,  0);
            updating = false;
            refreshTraces() ;  
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
     * With no selection (row -1) this selects row 0. On the last row it does nothing. The trace
     * load happens only when assumeRefresh is true, because updating hides the selection change
     * from valueChanged.
     */
    public void selectNext(boolean assumeRefresh) {
        
        try {
            int rowCount = tableModel.scanner.bins.size();
            if (rowCount < 1) return; 
            int row = table.getTable().getSelectedRow(); 
            if (row >= rowCount-1) return; 
            updating = true; 
            table.getTable().setRowSelectionInterval(row + 1, row + 1); 
            updating = false; 
            if (assumeRefresh) {
                refreshTraces();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void selectPrevious(boolean assumeRefresh) {
        try {
            int rowCount = tableModel.scanner.bins.size();
            if (rowCount < 1) return;
            int row = table.getTable().getSelectedRow();
            // Stops on the first row and also when nothing is selected.
            if (row < 1) return;
            updating = true;
            table.getTable().setRowSelectionInterval(row - 1, row - 1);
            updating = false;
            if (assumeRefresh) {
                refreshTraces();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        
        try {
            // Each button is matched by identity. The navigation buttons send events here only
            // when the panel was built with navigation.
            if (event.getSource() == computeButton) {
                scan();
                 
            } else if (event.getSource() == previousButton) {
                selectPrevious(true);
            } else if (event.getSource() == nextButton) {
                selectNext(true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
    }

}
