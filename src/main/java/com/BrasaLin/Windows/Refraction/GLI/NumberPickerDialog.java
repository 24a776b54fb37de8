/*
 * Modal dialog that lets the user pick a level from 1 to 10 for the shared RefractionSession. The
 * constructor fills a combo box, preselects the session's current level, lays the combo out above
 * OK and Cancel buttons, and registers this object as the buttons' action listener. showDialog
 * clears the accepted flag and shows the window; because the dialog is application-modal,
 * setVisible blocks until it is closed. On OK, actionPerformed reloads the session's GLI model
 * when the chosen level differs, then stores the level and marks the dialog accepted; Cancel only
 * disposes it. Captions come from a static table built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class NumberPickerDialog extends JDialog implements ActionListener,
GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{
	/**
	 * Set to true only by the OK branch and cleared by each showDialog call, so after the modal
	 * showDialog returns it tells whether OK closed the dialog.
	 */
	protected boolean accepted;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JComboBox levelCombo;

	public NumberPickerDialog()
	{
		super();

		accepted = false;
		okButton = new JButton(strings[4]);
		cancelButton = new JButton(strings[3]);
		levelCombo = new JComboBox();

		try
		{
			// get the content pane
			getContentPane().setLayout(new BorderLayout());

			// levels 1 to 10, the current one preselected
			for (int i=1; i<=10; i++)
			{
				String p = Integer.toString(i);
				levelCombo.addItem(p);
			}
			int level = (RefractionSession.getInstance()).getLevelIndex();
			// getLevelIndex is treated as 1-based: level 3 selects index 2, the item "3". A level
			// of 0 gives index -1, which clears the selection, while a level above 10 makes
			// JComboBox throw IllegalArgumentException, which the catch logs, leaving the layout,
			// listeners and size unset.
			levelCombo.setSelectedIndex(level-1);

			// Initialize the components
			LinearLayoutWidget vertPropPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget groupLabel = vertPropPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[5], 0);
			groupLabel.add(levelCombo);

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);

			// Add handlers
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonPanel.addStretch(10);

			// Add to contents pane
			getContentPane().add(vertPropPanel, strings[1]);
			// The two table entries are BorderLayout constraints; BorderLayout throws
			// IllegalArgumentException for any string that is not one of its position names.
			getContentPane().add(buttonPanel, strings[0]);

			// window listener for close box
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing with the window's close box only hides the dialog and leaves accepted false;
			// OK and Cancel dispose it instead.
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

			setSize(350, 150);
			setTitle(strings[2]);
			setLocationRelativeTo(null); // center
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//================================================================================
	//
	//	Public Interface
	//
	//================================================================================

	public void showDialog()
	{
		try
		{
			accepted = false;
			setVisible(true);
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//================================================================================
	//
	//	ActionListener Interface
	//
	//================================================================================

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==okButton)
			{
				// Maps the combo index back to a level, e.g. index 4 gives level 5; with no
				// selection the index is -1 and the level becomes 0.
				int newLevel = levelCombo.getSelectedIndex() + 1;
				int previousLevel = (RefractionSession.getInstance()).getLevelIndex();
				// The GLI model is reloaded only when the level actually changes, and this happens
				// before the new level is stored in the session.
				if (previousLevel != newLevel)
				{
					(RefractionSession.getInstance()).getGliModel().reload();
				}
				(RefractionSession.getInstance()).setLevel(newLevel);
				accepted = true;
				dispose();
			}

			// OK and Cancel are separate buttons, so at most one of the two branches runs for a
			// given event.
			if(e.getSource()==cancelButton)
			{
				dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//================================================================================
	//
	//	GenericObjectListener Interface
	//
	//================================================================================

	public void handleGenericObjectListener(Object object, Object argument)
	{
		try
		{
			if(object==this.levelCombo)
			{
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//================================================================================
	//
	//	IParameterWidgetListener Interface
	//
	//================================================================================

	public void handleParameterWidgetChanged(Object sender)
	{
	}

	//================================================================================
	//
	//	ItemListener Interface
	//
	//================================================================================

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	//================================================================================
	//
	//	Strings
	//
	//================================================================================

	private static final String[] strings;

	/**
	 * Builds the six-entry string table. When the source has no characters every slot is filled
	 * with an empty string and the loop is skipped; otherwise the source is cut into chunks whose
	 * lengths are read from the character that follows each chunk, and a second source is then
	 * processed the same way with its own first length and key.
	 */
	static
	{
		String[]	decoded = new String[6];
		int 		count = 0;
		String		source = "";
		int 		sourceLength = source.length();
		char 		chunkLength = 5;
		int 		pos = -1;
		int 		key = 4;
		boolean		lastPart = false;

		if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			pos++;
			// The chunk starts one past the previous length character, which is why pos is
			// incremented first and starts at -1.
			decoded[count++] = decode(source.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < sourceLength)
			{
				// The character right after a chunk holds the length of the next chunk.
				chunkLength = source.charAt(pos);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			// continue with the second encoded part
			source = "";
			sourceLength = source.length();
			chunkLength = 2;
			pos = -1;
			key = 40;
			// lastPart makes the loop stop once the second source is used up instead of restarting
			// it again.
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Decodes a chunk by XOR-ing each character with the key combined with one of seven masks
	 * chosen by the character's position modulo 7; the interned result is shared with equal
	 * strings.
	 */
	private static String decode(String chunk, int key)
	{
		char[] 	chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 61;
					break;
				default:
					mask = 17;
					break;
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
