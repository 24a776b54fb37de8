/*
 * Wizard page where the user picks SEG-Y files to import. Any change to the file list re-runs
 * validation, which opens each file, keeps the readable ones, totals their sizes and shows a red
 * or blue status line. A static block builds the page's message table once, and the constructor
 * and validation read their text from it. saveSettings copies the checked list into the shared
 * import settings.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyFileSelectPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
	protected SegyImportSettings settings;
	protected FileListWidget fileList;
	protected JLabel statusLabel;
	/**
	 * Sum of fileByteCount over the files kept by the last validation pass; it is reset to zero at
	 * the start of each pass.
	 */
	protected double totalBytes;

	/**
	 * Filled only by the static block below; its four slots are indexed directly elsewhere on this
	 * page.
	 */
	private static final String[] messages;

	// Decodes the message table
	static
	{
			final String[] parts = new String[4];
			int writeIndex=0;
			String encoded="";
			int encodedLength=encoded.length();
			char partLength='\u0014';
			int cursor=-1;

			// When the encoded text is empty, every slot is filled at once and no decoding runs.
			if (encodedLength == 0) { java.util.Arrays.fill(parts, ""); messages=parts; } else
			decode:
			while (true)
			{
					int key=7;
					cursor++;
					// Segments are read one after another, and each segment's length comes from
					// the char just before it; the first length is the starting value above.
					String encodedPart=encoded.substring(cursor,cursor+partLength);
					int state=-1;

					while (true)
					{
						char[] chars=encodedPart.toCharArray();

						for (int index=0; index < chars.length; index++)
						{
							int mask;

							switch (index % 7)
							{
								case 0:
									mask=90;
									break;
								case 1:
									mask=46;
									break;
								case 2:
									mask=92;
									break;
								case 3:
									mask=68;
									break;
								case 4:
									mask=66;
									break;
								case 5:
									mask=106;
									break;
								default:
									mask=125;
									break;
							}

							// Each char is XORed with the pass key combined with one of seven
							// masks, chosen by the char's position modulo 7.
							chars[index]= (char) (chars[index] ^ (key ^ mask));
						}

						String decodedPart=new String(chars).intern();
						parts[writeIndex++]=decodedPart;

						if (state == 0)
						{
							if ((cursor+=partLength) >= encodedLength)
							{
								messages=parts;
								break decode;
							}

							partLength=encoded.charAt(cursor);
						}
						else
						{
							if ((cursor+=partLength) < encodedLength)
							{
								partLength=encoded.charAt(cursor);
								continue decode;
							}

							// When the first string runs out, decoding moves to a second string
							// with its own starting length and key; state 0 marks that pass, and
							// reaching its end stores the table.
							encoded="";
							encodedLength=encoded.length();
							partLength='\u001a';
							cursor=-1;
						}

						key=88;
						cursor++;
						encodedPart=encoded.substring(cursor,cursor+partLength);
						state=0;
					}
				}
	}

	public SegyFileSelectPage(SegyImportSettings settings)
	{
		super(Direction.Vertical, 3, null);

		this.fileList=new FileListWidget(messages[0]);
		this.statusLabel=new JLabel(" ");
		this.totalBytes = 0;

		try
		{
			this.settings = settings;

			addComponent(this.fileList, 10);
			addComponent(this.statusLabel, 0);

			// Every change to the list calls back into handleGenericObjectListener, which
			// revalidates the page.
			this.fileList.getListener().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown()
	{
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			isPageValid();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	protected void collectValidFiles()
	{
		// Read once per pass; every branch below depends on whether it is zero.
		int mode = SegyImportSettings.getMode();

		try
		{
			this.totalBytes = 0;

			ArrayList<String> files = new ArrayList<String>();

			for (String filename : this.fileList.getFiles())
			{
				Segy segyFile = new Segy();

				try
				{
					segyFile.setFileName(filename);

					// For a non-zero mode the method leaves on the first file, so the list is not
					// rewritten and totalBytes stays zero.
					if (mode != 0)
					{
						return;
					}

					try
					{
						if (segyFile.isFileOK())
						{
							try
							{
								files.add(filename);
								this.totalBytes += segyFile.fileByteCount();

								if (mode == 0)
								{
									continue;
								}
							}
							catch (Exception e4)
							{
								throw e4;
							}
						}
					}
					catch (Exception e3)
					{
						throw e3;
					}

					try
					{
						// Reached only for a file that fails isFileOK; the file is left out of the
						// rebuilt list.
						JOptionPane.showMessageDialog(null, filename+messages[2]," ",JOptionPane.ERROR_MESSAGE);
					}
					catch (Exception e2)
					{
						throw e2;
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				if (mode != 0)
				{
					break;
				}
			}

			// Any exception above skips this step and leaves the list as it was.
			this.fileList.setFiles(files, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isPageValid()
	{
		try
		{
			// Drop unreadable files from the list and total the size of the rest
			collectValidFiles();

			// Counts the list after collectValidFiles, so rejected files no longer count.
			if (this.fileList.getFiles().size() < 1)
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(messages[1]);

				return false;
			}

			this.statusLabel.setForeground(Color.blue);
			this.statusLabel.setText(messages[3] );

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	@Override
	public void saveSettings()
	{
		try
		{
			// Stores whatever the list holds now; if no validation has run since the last edit,
			// unchecked files may be stored.
			this.settings.keys = this.fileList.getFiles();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh()
	{
		try
		{
			isPageValid();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
