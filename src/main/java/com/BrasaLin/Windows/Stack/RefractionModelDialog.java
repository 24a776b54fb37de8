/*
 * Shows a modal dialog that collects receiver spacing, interval and an offset range. It then
 * builds one LineStack along a picked line, or an odd-sized array of parallel LineStacks, by
 * streaming the session's trace table through them in batches of 5000 traces. The constructor
 * pre-fills the fields from the RefractionSession parameter tree, lays out the widgets and blocks
 * in setVisible until the dialog is disposed. The start button runs runSingle or runArray on the
 * event thread, and each leaves its finished model in result. Labels, parameter keys and messages
 * all come from stringTable, which the static block fills once.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.LineStack;
import com.BrasaLin.Stack.StackManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * The dialog is its own ActionListener for both buttons, so actionPerformed tells them apart by
 * the event source.
 */
@SuppressWarnings({ "ucd" })
public class RefractionModelDialog extends JDialog implements java.awt.event.ActionListener
  {

    // These initializers read stringTable, which works because the static block at the end of the
    // class runs at class initialization, before any instance exists.
    protected JTextField spacingField = new JTextField(stringTable[9]);
    protected JTextField intervalField = new JTextField(stringTable[3]);
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton startButton = new JButton(stringTable[0]);
    protected JButton cancelButton;
    protected JTextField minOffsetField = new JTextField("");
    protected JTextField maxOffsetField = new JTextField(stringTable[6]);
    protected JCheckBox optionCheckBox = new JCheckBox(stringTable[20]);
    // Endpoints of the picked line, passed to LineStack unchanged in single mode and shifted
    // sideways per radial in runArray.
    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;
    protected boolean arrayMode;
    protected double arrayStep = 0.0;
    // runArray may raise this to an odd count of at least three before using it.
    protected int receiverCount;
    // Stays null unless a run reaches its end; once the blocking constructor returns, the caller
    // reads the built model here, which is the central line in array mode.
    public LineStack result = null;

    // Because the modality is APPLICATION_MODAL, setVisible(true) does not return until dispose is
    // called, so the whole run happens inside this constructor call.
    public RefractionModelDialog(double startx, double starty, double endx, double endy, boolean arraymode, double arraystep, int receivercount)
      {
        super();
        try
          {
            
            arrayMode = arraymode;
            arrayStep = arraystep;
            receiverCount = receivercount;
            startX = startx;
            startY = starty;
            endX = endx;
            endY = endy;
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget verticalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget grid = verticalLayout.createGridLayoutWidget(3, 0);

            // Stored values pre-fill the fields, with each string_get's second argument passed as
            // the default.
            ParameterTree ptree = RefractionSession.getInstance().getParameters();
            try
              {
                spacingField.setText(ptree.string_get(stringTable[7], stringTable[3]));
                intervalField.setText(ptree.string_get(stringTable[22], stringTable[3]));
                minOffsetField.setText(ptree.string_get(stringTable[17], ""));
                maxOffsetField.setText(ptree.string_get(stringTable[19], stringTable[18]));

                grid.addSimple(0, new JLabel(stringTable[23]), spacingField);
                grid.addSimple(1, new JLabel(stringTable[24]), intervalField);
                grid.addSimple(2, new JLabel(stringTable[14]), minOffsetField);
                grid.addSimple(3, new JLabel(stringTable[1]), maxOffsetField);

                // The checkbox is offered only for a single line, and only when the session
                // reports itself enabled.
                if (!arrayMode)
                  {
                    if (RefractionSession.getInstance().isEnabled())
                      {
                        verticalLayout.addComponent(optionCheckBox, 0);
                      }
                  }

                
                startButton.addActionListener(this);
                verticalLayout.addComponent(startButton, 0);
                verticalLayout.addComponent(progressBar, 0);

                LinearLayoutWidget horizontalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                horizontalLayout.addStretch(10);
                cancelButton = horizontalLayout.createButton(stringTable[15], this, 0);
                horizontalLayout.addStretch(10);

                this.getContentPane().add(verticalLayout, stringTable[2]);
                this.getContentPane().add(horizontalLayout, stringTable[12]);

                // Modality is set before setVisible, which is what makes that later call block.
                this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                pack();

                setTitle(stringTable[13]);
                this.setLocationRelativeTo(null);
                this.setVisible(true);
                requestFocus();
              }
            catch (Exception e)
              {
                ExceptionMonitor.add(e);
              }

          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }

    // Builds one LineStack for the picked line: it pauses session updating, registers a new stack
    // name, reads and stores the parameters, streams the trace table into the model, then saves
    // and publishes it.
    protected void runSingle()
      {
        // A non-null array here stops the trace loop after its first batch and skips saving; it is
        // fetched once, so later changes have no effect during the run.
        String[] alreadyCanceling = RecentFiles.getFileNames();
        boolean alreadyRunning = false;

        try
          {
            StackManager stackManager = RefractionSession.getInstance().getStackManager();
            // The earlier updating state is kept so the second try block can restore it whether
            // processing succeeds or throws.
            alreadyRunning = RefractionSession.getInstance().isUpdating();
            RefractionSession.getInstance().setUpdating(false);

            String stackName = stackManager.generateStackName();
            // A refused name ends the run before any field is read.
            if (!stackManager.addStack(stackName))
              {
                return;
              }

            double dx = endX - startX;
            double dy = endY - startY;

            // The added 1.0 keeps the length above zero when both endpoints coincide; from (0,0)
            // to (3000,4000) it is about 5000, so spacing is bounded to 12.5..125.
            double linelen = Math.sqrt(dx * dx + dy * dy + 1.0);
            double minLineSpacing = linelen / 400.0;
            double maxLineSpacing = linelen / 40.0;

            double receiverSpacing = Tools_Widget.extractDouble(spacingField, 100.0, minLineSpacing, maxLineSpacing);
            double receiverInterval = Tools_Widget.extractDouble(intervalField, 100.0, 10.0, 1000.0);
            double minOffset = Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0, 1000000.0);
            // The max offset's range starts one unit above the min offset, so the min is extracted
            // first; with a min of 200 the bounds are 201 to 1000200.
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 50000.0, minOffset + 1.0, minOffset + 1000000.0);

            RefractionSession refractionSession = RefractionSession.getInstance();
            ParameterTree ptree = refractionSession.getParameters();

            // The raw field text is stored, not the bounded values extracted above.
            ptree.string_put(stringTable[4], spacingField.getText());
            ptree.string_put(stringTable[11], intervalField.getText());
            ptree.string_put(stringTable[5], minOffsetField.getText());
            ptree.string_put(stringTable[8], maxOffsetField.getText());
            refractionSession.saveParameters();

            ITraceTable traceTable = refractionSession.getData().traceTable();

            long traceCount = traceTable.row_count();
            // Progress counts tens of traces so a long count fits an int; 1,000,000 traces gives a
            // maximum of 100000.
            progressBar.setMaximum((int) (traceCount/10));

            Ensemble ensemble = new Ensemble();
            String subDir = Tools_FileSystem.confirmSubDirectoryExists(stackManager.getStacksDirectory(), stackName);
            LineStack model = new LineStack(subDir, startX, startY, endX, endY, receiverSpacing, receiverInterval);

            model.minOffset = minOffset;
            model.maxOffset = maxOffset;
            model.mode = RefractionSession.getInstance().getMode();
            model.optionEnabled = optionCheckBox.isSelected();

            int progressbarHeight = progressBar.getSize().height;
            int progressbarWidth = progressBar.getSize().width;

            RefractionSession.getInstance().beginProcessing();

            // Breaking out of this label skips saving metadata, refreshing the stacks and setting
            // result.
            processing:
              {
                for (long firstTrace = 0; firstTrace < traceCount; )
                  {
                    progressBar.setValue((int) (firstTrace/10));

                    // make the progress bar change at least some
                    progressBar.paintImmediately(0, 0, progressbarWidth, progressbarHeight);
                    // Reads up to 5000 traces from firstTrace into the reused ensemble, which
                    // importEnsemble then adds to the model.
                    refractionSession.readEnsemble(ensemble, firstTrace, 5000, true);
                    model.importEnsemble(ensemble);

                    firstTrace += 5000;

                    if (alreadyCanceling != null)
                      {
                        break processing;
                      }

                    // Prints every 20 batches, so every 100000 traces: after the batch ending at
                    // 100000, 100000/5000 is 20 and 20 % 20 is 0.
                    if (((int) (firstTrace/5000)) % 20 == 0)
                      {
                        double progress = 100.0*firstTrace/traceCount;
                        System.out.println(stringTable[21] + progress);
                      }
                  }

                model.saveMetadata();
                stackManager.updateStacks();
                RefractionSession.getInstance().endProcessing();
                result = model;
                dispose();
              }
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }

        // Runs after both success and failure of the block above, putting back the updating flag
        // captured before the run.
        try
          {
            RefractionSession.getInstance().setUpdating(alreadyRunning);
            dispose();
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }

        // Also ends session processing when the main block threw before reaching its own
        // endProcessing call.
        try
          {
            RefractionSession.getInstance().endProcessing();
            dispose();
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }

    // Builds receiverCount parallel LineStacks, one on the picked line and the rest shifted
    // sideways by multiples of arrayStep, then scans the trace table feeding each batch to all of
    // them.
    protected void runArray()
      {
        String[] alreadyCanceling = RecentFiles.getFileNames();
        boolean alreadyRunning = false;
        try
          {
            StackManager stackManager = RefractionSession.getInstance().getStackManager();
            alreadyRunning = RefractionSession.getInstance().isUpdating();
            RefractionSession.getInstance().setUpdating(false);

            // Array stacks take consecutive numbered names from this index instead of generated
            // names.
            int stackIndex = stackManager.getNextStackIndex();

            // an odd count of at least three keeps one line centred on the picked line
            if (receiverCount < 3)
              {
                receiverCount = 3;
              }
            // Example: 4 becomes 5, so halfCount is 2 and radials run from -2 to 2.
            if (receiverCount % 2 == 0)
              {
                receiverCount++;
              }
            int halfCount = receiverCount/2;

            double dx = endX - startX;
            double dy = endY - startY;

            double linelen = Math.sqrt(dx * dx + dy * dy + 1.0);
            double minLineSpacing = linelen / 400.0;
            double maxLineSpacing = linelen / 40.0;

            double receiverSpacing = Tools_Widget.extractDouble(spacingField, 100.0, minLineSpacing, maxLineSpacing);
            double receiverInterval = Tools_Widget.extractDouble(intervalField, 100.0, 10.0, 1000.0);
            double minOffset = Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0, 1000000.0);
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 50000.0, minOffset + 1.0, minOffset + 1000000.0);


            // The offset direction is the line direction turned a quarter turn; for a line along
            // +x, stx is about 0 and sty equals arrayStep, so radial 1 sits arrayStep above the
            // picked line.
            double lineAngle = Math.atan2(dy, dx);
            double offsetAngle = lineAngle + Math.PI/2.0;
            double stx = arrayStep*Math.cos(offsetAngle);
            double sty = arrayStep*Math.sin(offsetAngle);
            ArrayList<LineStack> models = new ArrayList<LineStack>();

            for (int radial = -halfCount; radial <= halfCount; radial++)
              {
                // Radial -halfCount maps to stackIndex, so the indices run from stackIndex to
                // stackIndex+receiverCount-1.
                int modelStackIndex = stackIndex + radial + halfCount;
                String stackName = stringTable[16] + Integer.toString(modelStackIndex);
                String subDir = stackManager.getStacksDirectory() + "" + stackName;

                if (alreadyCanceling != null)
                  {
                    return;
                  }

                if (!stackManager.addStack(stackName))
                  {
                    return;
                  }

                // Both endpoints move by the same vector, keeping each line parallel to the picked
                // one and of the same length.
                double xstart = startX + radial*stx;
                double ystart = startY + radial*sty;
                double xend = endX + radial*stx;
                double yend = endY + radial*sty;


                LineStack model = new LineStack(subDir, xstart, ystart, xend, yend, receiverSpacing, receiverInterval);


                model.minOffset = minOffset;
                model.maxOffset = maxOffset;
                model.mode = RefractionSession.getInstance().getMode();
                model.optionEnabled = false;

                models.add(model);

                if (alreadyCanceling != null)
                  {
                    break;
                  }
              }

            RefractionSession refractionSession = RefractionSession.getInstance();
            ITraceTable traceTable = refractionSession.getData().traceTable();

            long traceCount = traceTable.row_count();
            // Progress counts hundreds of traces here rather than tens.
            progressBar.setMaximum((int) (traceCount/100));


            Ensemble ensemble = new Ensemble();

            int progressbarHeight = progressBar.getSize().height;
            int progressbarWidth = progressBar.getSize().width;

            for (long firstTrace = 0; firstTrace < traceCount; )
              {
                progressBar.setValue((int) (firstTrace/100));

                // make the progress bar change at least some
                progressBar.paintImmediately(0, 0, progressbarWidth, progressbarHeight);
                // Each batch is read once and imported into every model, so the table is scanned a
                // single time however many lines there are.
                refractionSession.readEnsemble(ensemble, firstTrace, 5000, true);

                if (alreadyCanceling != null)
                  {
                    break;
                  }

                for (LineStack model : models)
                  {
                    model.importEnsemble(ensemble);

                    if (alreadyCanceling != null)
                      {
                        break;
                      }
                  }
                firstTrace += 5000;

                if (((int) (firstTrace/5000)) % 20 == 0)
                  {
                    double progress = 100.0*firstTrace/traceCount;
                    System.out.println(stringTable[10] + progress);
                  }
              }

            // Breaking out of this label leaves result null and skips updateStacks.
            finishing:
              {
                for (LineStack model : models)
                  {
                    model.saveMetadata();

                    if (alreadyCanceling != null)
                      {
                        break finishing;
                      }
                  }

                stackManager.updateStacks();

                // Index halfCount holds radial 0, the picked line itself, when every model was
                // built.
                result = models.get(halfCount);
              }
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }

        // Restores the updating flag captured at the start and closes the dialog, which lets the
        // constructor's setVisible return.
        try
          {
            RefractionSession.getInstance().setUpdating(alreadyRunning);
            dispose();
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }

      }

    @Override
    public void actionPerformed(ActionEvent event)
      {
        String[] alreadyCanceling = RecentFiles.getFileNames();

        try
          {
            // The run executes on the event thread, so the dialog handles no other input until it
            // ends, which is why the run loops repaint the progress bar by hand.
            if (event.getSource() == startButton)
              {
                if (!arrayMode)
                  {
                    runSingle();
                    if (alreadyCanceling == null)
                      {
                        return;
                      }

                  }
                runArray();
                return;

              }
            else if (event.getSource() == cancelButton)
              {
                // Disposing releases the constructor from setVisible with result still null.
                dispose();
              }

          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }

    // Holds 25 strings used as labels, parameter keys, BorderLayout positions and console
    // prefixes.
    private static final String[] stringTable;

    // decodes the table of labels, parameter keys and messages
    static
      {
        // Fills strings in order through counter, one entry per decoded segment.
        String[] strings = new String[25];
        int counter = 0;
        String data = "";
        int len = data.length();
        char segmentLength = 26;
        int position = -1;
        int cipherStep = 18;
        int stage = -1;
        // When the data has no characters, every entry becomes an empty string and the decoding
        // loop never runs.
        if (len == 0) java.util.Arrays.fill(strings, ""); else {
        position++;
        String segment = data.substring(position, position + segmentLength);
        while (true)
          {
            char segmentChars[] = segment.toCharArray();
            for (int index = 0; index < segmentChars.length; index++)
              {
                final char cipher;
                switch (index % 7)
                  {
                    case 0:
                      cipher = 34;
                      break;
                    case 1:
                      cipher = 111;
                      break;
                    case 2:
                      cipher = 35;
                      break;
                    case 3:
                      cipher = 94;
                      break;
                    case 4:
                      cipher = 127;
                      break;
                    case 5:
                      cipher = 47;
                      break;
                    default:
                      cipher = 39;
                      break;
                  }
                // Each character is XORed with cipherStep combined with a key picked by its index
                // modulo 7; applying the same XOR again gives back the input.
                segmentChars[index] = (char) (segmentChars[index] ^ (cipherStep ^ cipher));
              }
            // Interning makes equal strings share one instance.
            strings[counter++] = new String(segmentChars).intern();
            position += segmentLength;
            if (position < len)
              {
                // After each segment, the character at the new position gives the next segment's
                // length, and position then steps past it before the next substring.
                segmentLength = data.charAt(position);
                cipherStep = (stage == 0) ? 101 : 18;
              }
            else if (stage == 0)
              {
                break;
              }
            else
              {
                // Once the first data source is used up, the loop switches to a second one with
                // its own starting length and step; stage 0 marks that pass, and running out of
                // data during it ends the loop.
                data = "";
                len = data.length();
                segmentLength = 25;
                position = -1;
                cipherStep = 101;
                stage = 0;
              }
            position++;
            segment = data.substring(position, position + segmentLength);
          }
        }
        stringTable = strings;
      }
  }
