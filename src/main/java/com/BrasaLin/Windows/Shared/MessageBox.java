package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal message window that offers a choice between several answers. Each answer
 * is a button, shown beside a heading and a text that explain it. The constructor
 * returns once the window is closed; {@link #answer} then holds the title of the
 * button pressed, or an empty string when the window was closed without one.
 */
public class MessageBox
	extends JDialog
	implements ActionListener
{
	/**
	 * The answers a MessageBox offers, in the order they are added.
	 */
	public static class Builder
	{
		protected ArrayList<String>	headings	= new ArrayList<String>();
		protected ArrayList<String>	messages	= new ArrayList<String>();
		protected ArrayList<String>	titles		= new ArrayList<String>();

		/**
		 * Adds an answer.
		 *
		 * @param heading
		 * heading shown in bold beside the button, or an empty string.
		 * @param message
		 * text shown under the heading, or <code>null</code>.
		 * @param buttonTitle
		 * title of the button; it is the answer when the button is pressed.
		 */
		public void add(String heading, String message, String buttonTitle)
		{
			try
			{
				headings.add((heading == null) ? "" : heading);
				messages.add(message);
				titles.add((buttonTitle == null) ? "" : buttonTitle);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/** title of the button pressed; empty when the window was closed without an answer **/
	public String				answer	= "";

	protected ArrayList<JButton>	buttons	= new ArrayList<JButton>();
	protected ArrayList<String>		titles	= new ArrayList<String>();

	/**
	 * Builds the window, shows it and waits until it is closed.
	 *
	 * @param header
	 * text shown above the answers, or <code>null</code>.
	 * @param parent
	 * component the window is centred on, or <code>null</code> for the screen.
	 * @param title
	 * title of the window.
	 * @param builder
	 * the answers offered.
	 */
	public MessageBox(String header, Component parent, String title, Builder builder)
	{
		super(ownerOf(parent), title, ModalityType.APPLICATION_MODAL);

		try
		{
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 6, null);

			if (header != null)
			{
				HtmlTextBuilder headerText = new HtmlTextBuilder();
				headerText.append(header);
				layout.addComponent(new JLabel(headerText.build()), 0);
			}

			GridLayoutWidget grid = layout.createGridLayoutWidget(6, null, 10);
			int count = (builder == null) ? 0 : builder.titles.size();
			for (int i = 0; i < count; i++)
			{
				JButton button = new JButton(builder.titles.get(i));
				button.addActionListener(this);
				buttons.add(button);
				titles.add(builder.titles.get(i));

				HtmlTextBuilder text = new HtmlTextBuilder();
				if (builder.headings.get(i).length() > 0)
					text.appendPair(builder.headings.get(i), "");
				if (builder.messages.get(i) != null)
					text.append(builder.messages.get(i));

				grid.addComponent(button, i, 0, 0.0, 0.0);
				grid.addComponent(new JLabel(text.build()), i, 1, 0.0, 1.0);
			}

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(layout, BorderLayout.CENTER);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(parent);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the window holding the component, or <code>null</code>.
	 */
	protected static Window ownerOf(Component parent)
	{
		if (parent == null)
			return null;
		if (parent instanceof Window)
			return (Window) parent;
		return SwingUtilities.getWindowAncestor(parent);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			int index = buttons.indexOf(event.getSource());
			if (index < 0)
				return;

			answer = titles.get(index);
			dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
