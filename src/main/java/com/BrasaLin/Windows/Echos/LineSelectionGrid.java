package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the lines of a survey for the user to select. A change of the selection is told to the
 * property change listeners, as the property {@link #SELECTED_LINES}.
 */
public class LineSelectionGrid extends JPanel {

	/** the property told when the selection changes **/
	public static final String SELECTED_LINES = "selectedLines";

	protected XtParadigmSurvey survey;
	protected DefaultListModel<String> lineNames = new DefaultListModel<String>();
	protected JList<String> lineList = new JList<String>(lineNames);

	public LineSelectionGrid() {
		super(new BorderLayout());
		try {
			lineList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			lineList.addListSelectionListener(event -> {
				if (!event.getValueIsAdjusting()) {
					firePropertyChange(SELECTED_LINES, null, getSelectedLines());
				}
			});
			add(new JScrollPane(lineList), BorderLayout.CENTER);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the lines of a survey; null clears the list. **/
	public void setSurvey(XtParadigmSurvey survey) {
		try {
			this.survey = survey;
			lineNames.clear();
			if (survey == null) {
				return;
			}
			for (int i = 0; i < survey.getLineCount(); i++) {
				lineNames.addElement(survey.getLine(i).getName());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** @return the indices of the selected lines in the survey, or null when no survey is shown **/
	public int[] getSelectedLines() {
		if (survey == null) {
			return null;
		}
		return lineList.getSelectedIndices();
	}

	protected XtLineInfo line(int index) {
		return survey.getLine(index);
	}

	public String getLineName(int index) {
		return line(index).getName();
	}

	public long getTraceCount(int index) {
		return line(index).getTraceCount();
	}

	public int getTraceLength(int index) {
		return line(index).getTraceLength();
	}
}
