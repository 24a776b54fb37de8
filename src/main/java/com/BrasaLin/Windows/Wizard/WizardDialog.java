package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A modal dialog that leads the user through a sequence of pages. The arrow
 * buttons go back and forth; a page is left forward only when it is valid,
 * and its settings are saved as it is left. The last page is finished with
 * the OK button, which sets {@link #completed}.
 */
public class WizardDialog
	extends JDialog
	implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * A page of the wizard with the title and description shown above it.
	 */
	public static class Page
	{
		protected Component		component;
		protected WizardPage	page;
		protected String		title;
		protected String		description;

		/**
		 * @param page
		 * the page: a component that implements WizardPage.
		 * @param title
		 * title shown above the page and in the list of steps.
		 * @param description
		 * text shown under the title.
		 */
		public <T extends Component & WizardPage> Page(T page, String title, String description)
		{
			this.component = page;
			this.page = page;
			this.title = (title == null) ? "" : title;
			this.description = (description == null) ? "" : description;
		}
	}

	/** true when the user finished the last page; false when the wizard was cancelled **/
	public boolean				completed	= false;

	protected ArrayList<Page>	pages		= new ArrayList<Page>();
	protected int				pageIndex	= -1;

	protected CardLayout		cardLayout	= new CardLayout();
	protected JPanel			cardPanel	= new JPanel(cardLayout);
	protected JLabel			titleLabel	= new JLabel(" ");
	protected JLabel			descriptionLabel	= new JLabel(" ");
	protected DefaultListModel<String>	stepModel	= new DefaultListModel<String>();
	protected JList<String>		stepList	= new JList<String>(stepModel);

	protected JButton			backButton	= new BasicArrowButton(SwingConstants.WEST);
	protected JButton			nextButton	= new BasicArrowButton(SwingConstants.EAST);
	protected JButton			finishButton	= new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton			cancelButton	= new JButton(UIManager.getString("OptionPane.cancelButtonText"));

	/**
	 * @param pages
	 * the pages, in the order they are shown.
	 * @param title
	 * title of the dialog window.
	 * @param width
	 * width of the window in pixels.
	 * @param height
	 * height of the window in pixels.
	 */
	public WizardDialog(ArrayList<Page> pages, String title, int width, int height)
	{
		super(SharedApplicationData.singleton().appFrame(), title, true);

		try
		{
			if (pages != null)
				this.pages.addAll(pages);

			for (int i = 0; i < this.pages.size(); i++)
			{
				Page page = this.pages.get(i);
				cardPanel.add(page.component, Integer.toString(i));
				stepModel.addElement(page.title);

				GenericObjectListener pageListener = page.page.getListener();
				if (pageListener != null)
					pageListener.addListener(this);
			}

			// list of steps on the left, following the current page
			stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			stepList.setEnabled(false);
			JScrollPane stepScroller = new JScrollPane(stepList);
			stepScroller.setPreferredSize(new Dimension(Math.max(120, width / 5), 100));

			// title and description of the current page
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 2f));
			LinearLayoutWidget header = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			header.addComponent(titleLabel, 0);
			header.addComponent(descriptionLabel, 0);
			header.addComponent(new JSeparator(), 0);

			// buttons
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(backButton, 0);
			buttons.addComponent(nextButton, 0);
			buttons.addComponent(finishButton, 0);
			buttons.addComponent(cancelButton, 0);
			backButton.addActionListener(this);
			nextButton.addActionListener(this);
			finishButton.addActionListener(this);
			cancelButton.addActionListener(this);

			JPanel center = new JPanel(new BorderLayout());
			center.add(header, BorderLayout.NORTH);
			center.add(cardPanel, BorderLayout.CENTER);
			center.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(stepScroller, BorderLayout.WEST);
			getContentPane().add(center, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);

			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent event)
				{
					cancel();
				}
			});

			setSize(width, height);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shows the wizard from its first page and waits until it is finished or cancelled.
	 * {@link #completed} then tells which.
	 */
	public void showDialog()
	{
		try
		{
			completed = false;
			if (pages.isEmpty())
				return;

			showPage(0);
			setLocationRelativeTo(getOwner());
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Brings up the page of the given index.
	 */
	protected void showPage(int index)
	{
		try
		{
			if ((index < 0) || (index >= pages.size()))
				return;

			pageIndex = index;
			Page page = pages.get(index);

			page.page.onPageShown();
			page.page.refresh();

			titleLabel.setText(page.title);
			descriptionLabel.setText(page.description);
			stepList.setSelectedIndex(index);
			cardLayout.show(cardPanel, Integer.toString(index));

			updateButtons(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Enables the buttons that fit the current page.
	 *
	 * @param pageValid
	 * whether the current page lets the wizard move on.
	 */
	protected void updateButtons(boolean pageValid)
	{
		try
		{
			boolean last = (pageIndex == pages.size() - 1);

			backButton.setEnabled(pageIndex > 0);
			nextButton.setEnabled(!last && pageValid);
			finishButton.setEnabled(last && pageValid);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Checks the current page and, when it is valid, saves its settings.
	 *
	 * @return true when the wizard can leave the page.
	 */
	protected boolean leavePage()
	{
		try
		{
			WizardPage page = pages.get(pageIndex).page;
			if (!page.isPageValid())
				return false;

			page.saveSettings();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected void cancel()
	{
		try
		{
			completed = false;
			setVisible(false);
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
		try
		{
			Object source = event.getSource();

			if (source == backButton)
			{
				showPage(pageIndex - 1);
				return;
			}

			if (source == nextButton)
			{
				if (leavePage())
					showPage(pageIndex + 1);
				return;
			}

			if (source == finishButton)
			{
				if (leavePage())
				{
					completed = true;
					setVisible(false);
					dispose();
				}
				return;
			}

			if (source == cancelButton)
				cancel();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A page told that its input changed: the buttons follow its validity.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		try
		{
			if ((pageIndex < 0) || (pageIndex >= pages.size()))
				return;

			updateButtons(pages.get(pageIndex).page.isPageValid());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
