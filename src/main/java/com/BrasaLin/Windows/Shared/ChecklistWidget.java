/*
 * Builds a vertical panel of three check boxes whose labels come from the class's static string
 * table, and exposes each box's selection through a getter. updateState reads the enabled flag of
 * the RefractionSession singleton, turns all three boxes on or off together, and sets the status
 * label to one of two table entries. The constructor calls updateState once after adding the
 * boxes, and callers can call it again whenever that flag changes. Failures in either step go to
 * ExceptionMonitor.add instead of propagating.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class ChecklistWidget extends LinearLayoutWidget
{
	protected JLabel		statusLabel;
	protected JCheckBox		firstCheckBox;
	protected JCheckBox		secondCheckBox;
	protected JCheckBox		thirdCheckBox;
	
    // ---- Obfuscated strings ----
    private static final String[] strings;
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u001b';
        int position = -1;
        int seed = 15;
        boolean secondPart = false;
        if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 41;
                        break;
                    case 4:
                        key = 100;
                        break;
                    case 5:
                        key = 124;
                        break;
                    default:
                        key = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded block
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '\u0014';
            position = -1;
            seed = 68;
            secondPart = true;
        }
        strings = decoded;
    }

	public ChecklistWidget()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, strings[5]);
		
		statusLabel = new JLabel(strings[4]);

		firstCheckBox = new JCheckBox(strings[0]);
		secondCheckBox = new JCheckBox(strings[1]);
		thirdCheckBox = new JCheckBox(strings[2]);

		try
		{
			addComponent(firstCheckBox, 0);
			addComponent(secondCheckBox, 0);
			addComponent(thirdCheckBox, 0);

			// Runs only after the boxes are added, so their enabled state and the label text match
			// the session from the start.
			updateState();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isThirdSelected()
	{
		return thirdCheckBox.isSelected();
	}

	public boolean isSecondSelected()
	{
		return secondCheckBox.isSelected();
	}

	public boolean isFirstSelected()
	{
		return firstCheckBox.isSelected();
	}

	public void updateState()
	{
		try
		{
			// One shared flag drives all three boxes, so they are never enabled or disabled
			// individually.
			boolean enabled = RefractionSession.getInstance().isEnabled();

			firstCheckBox.setEnabled(enabled);
			secondCheckBox.setEnabled(enabled);
			thirdCheckBox.setEnabled(enabled);
			
			if (enabled)
			{
				statusLabel.setText(strings[6]);
			}
			else
			{
				statusLabel.setText(strings[3]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
