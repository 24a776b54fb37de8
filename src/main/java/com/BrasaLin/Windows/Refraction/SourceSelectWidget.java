package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Chooses the name of a project of one kind (statics projects, geometry projects): an
 * editable list of the projects found in the kind's projects folder, where a new name
 * may also be typed. Each change of the name is broadcast with the widget as sender and
 * the name as object.
 */
public class SourceSelectWidget
	extends LinearLayoutWidget
	implements ActionListener, DocumentListener, PopupMenuListener
{
	/**
	 * The kinds of projects the widget chooses from.
	 */
	public enum SourceKind
	{
		Statics,
		Geometry;

		/**
		 * @return the folder holding the projects of this kind.
		 */
		public String projectsPath()
		{
			if (this == Geometry)
			{
				return SharedApplicationData.geometryProjectPath();
			}
			return SharedApplicationData.staticsProjectPath();
		}

		/**
		 * @return the names of all kinds, in declaration order.
		 */
		public static String[] kinds()
		{
			SourceKind[] all = values();
			String[] names = new String[all.length];
			for (int i = 0; i < all.length; i++)
			{
				names[i] = all[i].name();
			}
			return names;
		}
	}

	/** kind of project listed; read again each time the list opens **/
	public SourceKind sourceKind;

	protected GenericObjectListener listener = new GenericObjectListener();
	protected JComboBox<String> nameCombo = new JComboBox<String>();

	/**
	 * @param spacing
	 * gap in pixels between the parts of the widget.
	 * @param kind
	 * kind of project listed.
	 */
	public SourceSelectWidget(int spacing, SourceKind kind)
	{
		super(LinearLayoutWidget.Direction.Horizontal, spacing, null);

		try
		{
			this.sourceKind = kind;

			this.nameCombo.setEditable(true);
			addComponent(this.nameCombo, 10);

			reloadNames();

			this.nameCombo.addActionListener(this);
			this.nameCombo.addPopupMenuListener(this);
			editorField().getDocument().addDocumentListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the listener that broadcasts each change of the name.
	 */
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/**
	 * @return the chosen or typed name, without leading and trailing spaces.
	 */
	public String getValue()
	{
		try
		{
			return editorField().getText().trim();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}

	/**
	 * @return whether the name can name a project folder: not empty, and free of path
	 * separators and of characters that file systems refuse.
	 */
	public boolean isSelectionValid()
	{
		try
		{
			String name = getValue();
			if (name.length() == 0 || name.equals(".") || name.equals(".."))
			{
				return false;
			}
			for (int i = 0; i < name.length(); i++)
			{
				char c = name.charAt(i);
				if (c < ' ' || "/\\:*?\"<>|".indexOf(c) >= 0)
				{
					return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Lists again the projects of the current kind, keeping the name in the field.
	 */
	public void reloadNames()
	{
		try
		{
			String current = (this.nameCombo.getEditor() == null) ? "" : getValue();

			ArrayList<String> names = new ArrayList<String>();
			if (this.sourceKind != null)
			{
				File[] entries = new File(this.sourceKind.projectsPath()).listFiles();
				if (entries != null)
				{
					for (File entry : entries)
					{
						if (entry.isDirectory())
						{
							names.add(entry.getName());
						}
					}
				}
			}
			Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

			this.nameCombo.setModel(new DefaultComboBoxModel<String>(names.toArray(new String[0])));
			this.nameCombo.setSelectedItem(current);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JTextComponent editorField()
	{
		return (JTextComponent) this.nameCombo.getEditor().getEditorComponent();
	}

	protected void nameChanged()
	{
		try
		{
			this.listener.broadcast(this, getValue());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		nameChanged();
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		nameChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		nameChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		nameChanged();
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent event)
	{
		reloadNames();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
	{
		nameChanged();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent event)
	{
		nameChanged();
	}
}
