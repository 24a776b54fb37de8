package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits where imported traces go in Echos: the line of the survey with the label, description
 * and title it is filed under, and the row and column axes of the traces. Every edit is written
 * to the settings and announced as a property change of this panel.
 */
public class SettingsPanel extends LinearLayoutWidget implements ActionListener, DocumentListener
{
	/** name of the property change sent after each edit **/
	public static final String VALUES_PROPERTY = "values";

	/** the settings edited **/
	protected EchoSettings settings;
	/** the row axis edited, or null before {@link #loadValues} **/
	protected SegyImportSettings.HeaderField rowSettings;
	/** the column axis edited, or null before {@link #loadValues} **/
	protected SegyImportSettings.HeaderField columnSettings;

	protected JComboBox<String> lineCombo = new JComboBox<>();
	protected JTextField labelField = new JTextField();
	protected JTextField descriptionField = new JTextField();
	protected JTextField titleField = new JTextField();
	protected JTextField rowNameField = new JTextField();
	protected JTextField rowCountField = new JTextField();
	protected JTextField rowSpacingField = new JTextField();
	protected JTextField columnNameField = new JTextField();
	protected JTextField columnCountField = new JTextField();
	protected JTextField columnSpacingField = new JTextField();

	/** true while the controls are being filled from the settings, when edits are not written back **/
	protected boolean loading = false;

	/**
	 * @param settings The settings to edit
	 * @param editable Whether the names and axes may be edited, or only shown
	 * @param title Title of the panel's border
	 */
	public SettingsPanel(EchoSettings settings, boolean editable, String title)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);

		try
		{
			this.settings = settings;

			addComponent(lineCombo, 0);
			lineCombo.addActionListener(this);

			JTextField[] fields = { labelField, descriptionField, titleField,
					rowNameField, rowCountField, rowSpacingField,
					columnNameField, columnCountField, columnSpacingField };
			for (JTextField field : fields)
			{
				field.setEditable(editable);
				field.getDocument().addDocumentListener(this);
			}
			addComponent(labelField, 0);
			addComponent(descriptionField, 0);
			addComponent(titleField, 0);

			LinearLayoutWidget rowLine = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			rowLine.addComponent(rowNameField, 10);
			rowLine.addComponent(rowCountField, 4);
			rowLine.addComponent(rowSpacingField, 4);

			LinearLayoutWidget columnLine = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			columnLine.addComponent(columnNameField, 10);
			columnLine.addComponent(columnCountField, 4);
			columnLine.addComponent(columnSpacingField, 4);

			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the controls from the settings and the given axes, which later edits go to.
	 * @param rows The row axis of the traces
	 * @param columns The column axis of the traces
	 */
	public void loadValues(SegyImportSettings.HeaderField rows, SegyImportSettings.HeaderField columns)
	{
		loading = true;
		try
		{
			rowSettings = rows;
			columnSettings = columns;

			// The lines of the survey, when it is open.
			lineCombo.removeAllItems();
			if (settings.survey != null && settings.survey.isOpen())
			{
				int lineCount = settings.survey.getLineCount();
				for (int i = 0; i < lineCount; i++)
				{
					lineCombo.addItem(settings.survey.getLine(i).getName());
				}
			}
			if (settings.index >= 0 && settings.index < lineCombo.getItemCount())
				lineCombo.setSelectedIndex(settings.index);
			else
				lineCombo.setSelectedIndex(-1);

			labelField.setText(settings.label);
			descriptionField.setText(settings.description);
			titleField.setText(settings.title);

			if (rows != null)
			{
				rowNameField.setText(rows.name);
				rowCountField.setText(Integer.toString(rows.count));
				rowSpacingField.setText(Integer.toString(rows.spacing));
			}
			if (columns != null)
			{
				columnNameField.setText(columns.name);
				columnCountField.setText(Integer.toString(columns.count));
				columnSpacingField.setText(Integer.toString(columns.spacing));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		loading = false;
	}

	/**
	 * Writes the controls' values to the settings and the axes, then announces the change.
	 */
	protected void saveValues()
	{
		try
		{
			if (loading) return;

			if (lineCombo.getItemCount() > 0)
				settings.index = lineCombo.getSelectedIndex();
			settings.label = labelField.getText().trim();
			settings.description = descriptionField.getText().trim();
			settings.title = titleField.getText().trim();

			if (rowSettings != null)
			{
				rowSettings.name = rowNameField.getText().trim();
				rowSettings.count = Tools_Widget.extractInteger(rowCountField, 1, 1, 1_000_000_000);
				rowSettings.spacing = Tools_Widget.extractInteger(rowSpacingField, 1, 1, 1_000_000_000);
			}
			if (columnSettings != null)
			{
				columnSettings.name = columnNameField.getText().trim();
				columnSettings.count = Tools_Widget.extractInteger(columnCountField, 1, 1, 1_000_000_000);
				columnSettings.spacing = Tools_Widget.extractInteger(columnSpacingField, 1, 1, 1_000_000_000);
			}

			firePropertyChange(VALUES_PROPERTY, null, settings);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		saveValues();
	}

	/** {@inheritDoc} */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		saveValues();
	}

	/** {@inheritDoc} */
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		saveValues();
	}

	/** {@inheritDoc} */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		saveValues();
	}
}
