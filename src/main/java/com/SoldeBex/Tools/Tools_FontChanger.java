package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.swing.JSlider;
import javax.swing.UIManager;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static helpers that change the font size of components.
 */
public class Tools_FontChanger
{

	/**
	 * Changes the font size of one component by <code>sizeChange</code> points
	 * (negative values make it smaller).
	 */
	public static void changeSizeOfFont(Component component, int sizeChange)
	{
		changeSizeOfFont(component, sizeChange, null, false);
	}

	/**
	 * Changes the font size of a component by <code>sizeChange</code> points
	 * (negative values make it smaller). The labels of a slider's label table
	 * are changed with the slider.
	 *
	 * @param baseFont
	 * font whose family and style are given to the components, or
	 * <code>null</code> to keep each component's own font.
	 * @param recursive
	 * <code>true</code> to change all components inside the component too.
	 */
	public static void changeSizeOfFont(Component component, int sizeChange, Font baseFont, boolean recursive)
	{
		try
		{
			if (component == null)
				return;

			// children first, so none of them picks up the parent's new font
			// before its own size has been changed.
			if (recursive && component instanceof Container)
			{
				for (Component child : ((Container)component).getComponents())
					changeSizeOfFont(child, sizeChange, baseFont, true);
			}

			if (component instanceof JSlider)
			{
				Dictionary<?, ?> labels = ((JSlider)component).getLabelTable();
				if (labels != null)
				{
					Enumeration<?> elements = labels.elements();
					while (elements.hasMoreElements())
					{
						Object label = elements.nextElement();
						if (label instanceof Component)
							resize((Component)label, sizeChange, baseFont);
					}
				}
			}

			resize(component, sizeChange, baseFont);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static void resize(Component component, int sizeChange, Font baseFont)
	{
		Font font = component.getFont();
		if (font == null)
			font = UIManager.getFont("Label.font");
		if (font == null)
			return;

		Font source = (baseFont != null) ? baseFont.deriveFont(font.getSize2D()) : font;
		float size = Math.max(1.0f, font.getSize2D() + sizeChange);
		component.setFont(source.deriveFont(size));
	}
}
