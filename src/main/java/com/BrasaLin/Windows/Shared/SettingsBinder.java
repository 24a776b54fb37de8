package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderSelector;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Ties widgets to keys of a parameter tree. {@link #load(ParameterTree)} puts the
 * values of the tree into the widgets (the default of a widget where the tree has
 * no value for its key) and remembers the tree; {@link #store()} writes the widgets'
 * values back into that tree.
 */
public class SettingsBinder
{
	/**
	 * One key of the tree and the widget(s) that show its value.
	 */
	protected abstract static class Binding
	{
		protected String	key;

		protected Binding(String key)
		{
			this.key = key;
		}

		/** puts the tree's value (or the default) into the widget **/
		protected abstract void load(ParameterTree tree) throws Exception;

		/** writes the widget's value into the tree **/
		protected abstract void store(ParameterTree tree) throws Exception;
	}

	protected static class TextFieldBinding
		extends Binding
	{
		protected JTextField	field;
		protected String		defaultValue;

		protected TextFieldBinding(String key, JTextField field, String defaultValue)
		{
			super(key);
			this.field = field;
			this.defaultValue = defaultValue;
		}

		@Override
		protected void load(ParameterTree tree) throws Exception
		{
			field.setText(tree.string_get(key, defaultValue));
		}

		@Override
		protected void store(ParameterTree tree) throws Exception
		{
			tree.string_put(key, field.getText());
		}
	}

	protected static class CheckBoxBinding
		extends Binding
	{
		protected JCheckBox	box;
		protected boolean	defaultValue;

		protected CheckBoxBinding(String key, JCheckBox box, boolean defaultValue)
		{
			super(key);
			this.box = box;
			this.defaultValue = defaultValue;
		}

		@Override
		protected void load(ParameterTree tree) throws Exception
		{
			box.setSelected(tree.bool_get(key, defaultValue));
		}

		@Override
		protected void store(ParameterTree tree) throws Exception
		{
			tree.bool_put(key, box.isSelected());
		}
	}

	protected static class ComboBoxBinding
		extends Binding
	{
		protected JComboBox<?>	combo;
		protected int			defaultIndex;

		protected ComboBoxBinding(String key, JComboBox<?> combo, int defaultIndex)
		{
			super(key);
			this.combo = combo;
			this.defaultIndex = defaultIndex;
		}

		@Override
		protected void load(ParameterTree tree) throws Exception
		{
			int index = tree.int_get(key, defaultIndex);
			if ((index >= 0) && (index < combo.getItemCount()))
				combo.setSelectedIndex(index);
		}

		@Override
		protected void store(ParameterTree tree) throws Exception
		{
			tree.int_put(key, combo.getSelectedIndex());
		}
	}

	/**
	 * The radio buttons bound to one key; the value is the index of the selected one.
	 */
	protected static class RadioGroupBinding
		extends Binding
	{
		protected ArrayList<JRadioButton>	buttons			= new ArrayList<JRadioButton>();
		protected int						defaultIndex	= 0;

		protected RadioGroupBinding(String key)
		{
			super(key);
		}

		protected void addButton(JRadioButton button)
		{
			if (button.isSelected())
				defaultIndex = buttons.size();
			buttons.add(button);
		}

		@Override
		protected void load(ParameterTree tree) throws Exception
		{
			int index = tree.int_get(key, defaultIndex);
			if ((index >= 0) && (index < buttons.size()))
				buttons.get(index).setSelected(true);
		}

		@Override
		protected void store(ParameterTree tree) throws Exception
		{
			for (int i = 0; i < buttons.size(); i++)
			{
				if (buttons.get(i).isSelected())
				{
					tree.int_put(key, i);
					return;
				}
			}
		}
	}

	/**
	 * A value kept in the tree without a widget: it is read on load and written back on store.
	 */
	protected static class ValueBinding
		extends Binding
	{
		protected int	value;

		protected ValueBinding(String key, int defaultValue)
		{
			super(key);
			this.value = defaultValue;
		}

		@Override
		protected void load(ParameterTree tree) throws Exception
		{
			value = tree.int_get(key, value);
		}

		@Override
		protected void store(ParameterTree tree) throws Exception
		{
			tree.int_put(key, value);
		}
	}

	/**
	 * A header selector; the value is the list (field, type) of the selected header.
	 */
	protected static class HeaderSelectorBinding
		extends Binding
	{
		protected EnsembleHeaderSelector	selector;
		protected String					defaultField;
		protected String					defaultType;

		protected HeaderSelectorBinding(String key, EnsembleHeaderSelector selector, String defaultField, String defaultType)
		{
			super(key);
			this.selector = selector;
			this.defaultField = defaultField;
			this.defaultType = defaultType;
		}

		@Override
		protected void load(ParameterTree tree) throws Exception
		{
			String field = defaultField;
			String type = defaultType;

			ArrayList<String> values = tree.stringList_exists(key) ? tree.stringList_get(key) : null;
			if ((values != null) && (values.size() >= 2))
			{
				field = values.get(0);
				type = values.get(1);
			}
			selector.selectHeader(field, type);
		}

		@Override
		protected void store(ParameterTree tree) throws Exception
		{
			tree.stringList_put(key, Arrays.asList(selector.getHeaderCategory(), selector.getHeaderName()));
		}
	}

	protected ArrayList<Binding>	bindings	= new ArrayList<Binding>();
	protected ParameterTree			parameters	= null;

	/**
	 * Binds a text field.
	 *
	 * @param defaultValue
	 * text shown when the tree has no value for the key.
	 */
	public void bind(String key, JTextField field, String defaultValue)
	{
		try
		{
			if (field != null)
				bindings.add(new TextFieldBinding(key, field, defaultValue));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Binds a check box.
	 *
	 * @param defaultValue
	 * state shown when the tree has no value for the key.
	 */
	public void bind(String key, JCheckBox box, boolean defaultValue)
	{
		try
		{
			if (box != null)
				bindings.add(new CheckBoxBinding(key, box, defaultValue));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Binds a combo box; the value kept is the index of the selected item.
	 *
	 * @param defaultIndex
	 * index selected when the tree has no value for the key.
	 */
	public void bind(String key, JComboBox<?> combo, int defaultIndex)
	{
		try
		{
			if (combo != null)
				bindings.add(new ComboBoxBinding(key, combo, defaultIndex));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Binds a radio button to a key. The buttons bound to one key form a group
	 * whose value is the index (in the order they were bound) of the selected one;
	 * by default the button selected when it was bound.
	 */
	public void bind(String key, JRadioButton button)
	{
		try
		{
			if (button == null)
				return;

			for (Binding binding : bindings)
			{
				if ((binding instanceof RadioGroupBinding) && binding.key.equals(key))
				{
					((RadioGroupBinding) binding).addButton(button);
					return;
				}
			}

			RadioGroupBinding group = new RadioGroupBinding(key);
			group.addButton(button);
			bindings.add(group);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Keeps an integer value of the tree that no widget shows.
	 */
	public void bind(String key, int defaultValue)
	{
		try
		{
			bindings.add(new ValueBinding(key, defaultValue));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Binds a header selector; the value kept is the selected header field and type.
	 */
	public void bind(String key, EnsembleHeaderSelector selector, String defaultField, String defaultType)
	{
		try
		{
			if (selector != null)
				bindings.add(new HeaderSelectorBinding(key, selector, defaultField, defaultType));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Puts the values of the tree into the bound widgets and remembers the tree for {@link #store()}.
	 */
	public void load(ParameterTree tree)
	{
		try
		{
			parameters = tree;
			if (tree == null)
				return;

			for (Binding binding : bindings)
			{
				try
				{
					binding.load(tree);
				}
				catch (Exception e)
				{
					ExceptionMonitor.add(e);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the values of the bound widgets into the tree given to the last {@link #load(ParameterTree)}.
	 */
	public void store()
	{
		try
		{
			if (parameters == null)
				return;

			for (Binding binding : bindings)
			{
				try
				{
					binding.store(parameters);
				}
				catch (Exception e)
				{
					ExceptionMonitor.add(e);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the tree given to the last {@link #load(ParameterTree)}, or <code>null</code>.
	 */
	public ParameterTree getParameters()
	{
		return parameters;
	}
}
