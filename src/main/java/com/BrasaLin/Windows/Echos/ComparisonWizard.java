/*
 * Builds a multi-page wizard that gathers the settings for a status run into one shared
 * EchoSettings object, then, once the user completes it, computes shot and receiver statistics and
 * shows them in a message dialog. The constructors store the name and call init, which creates the
 * settings, the two targets and the panels and lists the pages in display order. execute shows the
 * dialog, reads tables from the TableSource using the index found for the label, looks up the line
 * text and runs StatusComputer for shots and then receivers. Exceptions go to ExceptionMonitor and
 * are not thrown to callers.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoStats;
import com.BrasaLin.Echos.EchosNativeLoader;
import com.BrasaLin.Echos.StatusComputer;
import com.BrasaLin.Echos.StatusTarget;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/*******************************************************************************
 *
 * Wizard that collects the settings for a shot and receiver status run and
 * reports the resulting counts.
 *
 ******************************************************************************/
public class ComparisonWizard
{
    /**
     * Created anew on each execute call; only its completed flag is read afterwards.
     */
    WizardDialog wizard;
    SheetPanel shotPanel;
    SheetPanel recPanel;
    GeometryPanel infoPanel;
    HeaderStep optionsPanel;
    ReceiverPanel setupPanel;
    /**
     * Filled by init in display order: the optional setup page first, then the geometry, header,
     * shot and receiver pages.
     */
    ArrayList<WizardDialog.Page> pages;
    /**
     * One object given to every panel, so values chosen on any page are what execute reads (label,
     * index, survey, description, title).
     */
    EchoSettings settings;
    TableSource tableSource;
    String name;
    /**
     * Holds 29 texts, filled once by the static initializer and indexed by init and execute for
     * page titles and report lines.
     */
    private static final String[] strings;

    // Decodes the packed text table at class load.
    static
    {
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk; each later chunk's length is read from the character just
        // after the previous chunk.
        char chunkLength = '\u0015';
        int offset = -1;
        // When the packed length is zero, every slot is filled with the same value and no chunk is
        // read.
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true)
        {
            // Key for the first segment; the second segment switches to a different key further
            // down.
            int key = 24;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            // -1 marks the first segment and takes the default branch; pass 0 marks the second
            // segment, whose end assigns the table and leaves.
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true)
                {
                    // Once every character of the chunk has been transformed, the result is
                    // interned and stored in the next slot.
                    if (charCount <= pos)
                    {
                        String value = new String(chars).intern();
                        switch (pass)
                        {
                            case 0:
                                decoded[count++] = value;
                                // Steps past the chunk; the character there gives the next length,
                                // and the offset++ before the next substring skips over it.
                                if ((offset += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                // The first segment is used up, so the source is replaced by the
                                // second segment and the offset restarts before its first length
                                // character.
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0019';
                                offset = -1;
                                break;
                        }
                        // Continues the middle loop on the next chunk with the second key; pass 0
                        // makes the end of this segment finish the whole table.
                        key = 71;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    // The mask repeats every seven characters, so position 8 uses the same mask as
                    // position 1.
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 123;
                            break;
                        case 3:
                            mask = 43;
                            break;
                        case 4:
                            mask = 82;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    // Each character is XORed with the key combined with its position mask.
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }

    /**
     * Builds the wizard for a given label without the setup page; a failure in init is logged,
     * leaving the object only partly set up.
     */
    public ComparisonWizard(String nameArg, String labelArg,
                            String descriptionArg, String titleArg, int indexArg,
                            TableSource source)
    {
        try
        {
            name = nameArg;
            init(false, labelArg, descriptionArg, titleArg, indexArg, source);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Passes an empty label and true, so the ReceiverPanel page is placed first.
     */
    public ComparisonWizard(String nameArg, String descriptionArg,
                            String titleArg, int indexArg, TableSource source)
    {
        try
        {
            name = nameArg;
            init(true, "", descriptionArg, titleArg, indexArg, source);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The inner catch rethrows to the outer one, so any failure while building the panels also
     * skips every page add after it.
     */
    void init(boolean setWellArg, String labelArg, String descriptionArg,
              String titleArg, int indexArg, TableSource source)
    {
        try
        {
            try
            {
                tableSource = source;
                settings = new EchoSettings();
                settings.label = labelArg;
                settings.description = descriptionArg;
                settings.title = titleArg;
                settings.index = indexArg;

                // Set before the panels are built, so the settings object each panel receives
                // already holds both targets.
                settings.primaryTarget = StatusTarget.createPrimary();
                settings.secondaryTarget = StatusTarget.createSecondary();

                infoPanel = new GeometryPanel(settings);
                optionsPanel = new HeaderStep(settings);
                // The shot and receiver panels get the same flags, settings and source and differ
                // only in their two texts.
                shotPanel = new SheetPanel(false, strings[9], strings[4],
                                           settings, source, false);
                recPanel = new SheetPanel(false, strings[10], strings[12],
                                          settings, source, false);
                setupPanel = new ReceiverPanel(settings, source);

                pages = new ArrayList<WizardDialog.Page>();
                if (setWellArg)
                {
                    pages.add(new WizardDialog.Page(setupPanel,
                                                    strings[25], strings[15]));
                }
            }
            catch (Exception ex)
            {
                // wrapException returns the same exception, so this reaches the outer catch; pages
                // may then be null or hold only the setup page.
                throw wrapException(ex);
            }

            pages.add(new WizardDialog.Page(infoPanel,
                                            strings[26], strings[19]));
            pages.add(new WizardDialog.Page(optionsPanel,
                                            strings[22], strings[20]));
            pages.add(new WizardDialog.Page(shotPanel,
                                            strings[5], strings[3]));
            pages.add(new WizardDialog.Page(recPanel,
                                            strings[21], strings[2]));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /***************************************************************************
     *
     * Shows the wizard and, when it is completed, computes and reports the
     * shot and receiver status.
     */

    public boolean execute()
    {
        // The failure flags and errors are assigned before use only in the completed branch.
        boolean shotFailed, recFailed;
        Exception shotError, recError;
        StringBuilder report;
        // Fetched once before the dialog opens; only whether it is null is checked later.
        String[] extraStrings = EchoSettings.getSharedStrings();

        try
        {
            // A new dialog is built from the pages with a fixed size of 800 by 700.
            wizard = new WizardDialog(pages,
                                      strings[7], 800, 700);
            wizard.showDialog();
            // completed is read right after showDialog returns; if it is false, no tables are read
            // and the result is false.
            if (wizard.completed)
            {
                Table_Abstract recTable;
                Table_Abstract shotTable;
                Table_Abstract recSubTable;
                Table_Abstract shotSubTable;
                EchoStats recStats = null;
                EchoStats shotStats = null;
                String line;

                StatusTarget shotStatusTarget = shotPanel.getStatusTarget();
                StatusTarget recStatusTarget = recPanel.getStatusTarget();

                shotFailed = false;
                recFailed = false;
                shotError = null;
                recError = null;

                shotTable = tableSource.getShotTable();
                recTable = tableSource.getRecTable();
                // The same index selects both the shot sheet and the receiver sheet for the label.
                int index = tableSource.findIndex(settings.label);
                shotSubTable = tableSource.getShotSheet(index);
                recSubTable = tableSource.getRecSheet(index);

                try
                {
                    // A missing survey throws to the outermost catch, which logs it and returns
                    // false, so no counts are computed or shown.
                    if (settings.survey == null)
                    {
                        throw new Exception(strings[8]);
                    }
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }
                line = EchosNativeLoader.findLineText(settings.index, settings.survey);

                try
                {
                    // A failure is recorded rather than thrown, so its message can be shown in a
                    // dialog below.
                    shotStats = StatusComputer.compute(shotTable, shotSubTable,
                                                       shotStatusTarget,
                                                       settings.description,
                                                       line, settings.title);
                }
                catch (Exception ex)
                {
                    shotFailed = true;
                    shotError = ex;
                    ExceptionMonitor.add(ex);
                }

                try
                {
                    // Receivers run only after shots succeed, so recFailed can be true only when
                    // shotFailed is false.
                    if (!shotFailed)
                    {
                        recStats = StatusComputer.compute(recTable, recSubTable,
                                                          recStatusTarget,
                                                          settings.description,
                                                          line, settings.title);
                    }
                }
                catch (Exception ex)
                {
                    recFailed = true;
                    recError = ex;
                    ExceptionMonitor.add(ex);
                }

                try
                {
                    // Both computations succeeded here, so shotStats and recStats are both
                    // non-null.
                    if (!(shotFailed || recFailed))
                    {
                        report = new StringBuilder();
                        report.append(strings[14]);
                        // Each line joins a text, a count and a newline; a shot total of 120 gives
                        // that text followed by 120.
                        report.append(strings[0] + Integer.toString(shotStats.total) + "\n");
                        // The wizard name sits between two texts, ahead of the shot line count.
                        report.append(strings[16] + name + strings[13] +
                                      Integer.toString(shotStats.lineCount) + "\n");
                        report.append(strings[6] + Integer.toString(shotStats.goodCount) + "\n");
                        report.append(strings[24] + Integer.toString(shotStats.badCount) + "\n");
                        report.append(strings[17] + Integer.toString(recStats.total) +
                                      "\n");
                        report.append(strings[11] + name + strings[18] +
                                      Integer.toString(recStats.lineCount) + "\n");
                        report.append(strings[27] + Integer.toString(recStats.goodCount) +
                                      "\n");
                        report.append(strings[23] + Integer.toString(recStats.badCount) +
                                      "\n");

                        JOptionPane.showMessageDialog(null, report.toString());
                        // With non-null extra strings this returns at once; otherwise both failure
                        // checks below are false and control reaches the final return true.
                        if (extraStrings != null)
                        {
                            return true;
                        }

                    }
                    // Only the shot error is shown, since the receiver run was skipped.
                    if (shotFailed)
                    {
                        report = new StringBuilder();
                        report.append(strings[28]);
                        report.append(shotError.getMessage());
                        JOptionPane.showMessageDialog(null, report.toString());
                        if (extraStrings != null)
                        {
                            return true;
                        }

                    }
                    // Reached only when shots succeeded and receivers failed.
                    if (recFailed)
                    {
                        report = new StringBuilder();
                        report.append(strings[1]);
                        report.append(recError.getMessage());
                        JOptionPane.showMessageDialog(null, report.toString());
                    }
                }
                catch (Exception ex)
                {
                    // A dialog failure goes to the outermost catch and makes the result false.
                    throw wrapException(ex);
                }
                // true means the wizard was completed, even when a computation failed and its
                // error was shown.
                return true;
            }
            else
            {
                // The user did not complete the wizard.
                return false;
            }
        }
        catch (Exception ex)
        {
            // Catches a failure to build or show the dialog, to read the tables or to get the line
            // text, and the rethrown survey and dialog errors.
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Returns its argument unchanged, so each throw wrapException(ex) rethrows the original
     * exception.
     */
    private static Exception wrapException(Exception ex) {
        return ex;
    }
}
