package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * The grouping widget of the picking view (PickingViewComponent) groups the ensemble by the
 * integer header the user selects.
 */
public class PickingViewTest
{
	@Test
	public void selectingAnotherIntegerHeaderRegroupsTheEnsemble() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int a = ensemble.dictionary().addEntry("G", "a", DataType.Int);
		int b = ensemble.dictionary().addEntry("G", "b", DataType.Int);
		for (int i = 0; i < 3; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(a, (i < 2) ? 1 : 2);
			trace.header().putInt(b, i);
		}
		PickGroupingWidget widget = new PickGroupingWidget();
		widget.integerSelector.selectHeader("G", "a");
		widget.setEnsemble(ensemble);
		assertEquals(2, widget.getGroupManager().groups.size());

		// the user selects header b in the selector, which tells its listeners
		widget.integerSelector.selectHeader("G", "b");
		widget.integerSelector.getListener().broadcast(widget.integerSelector, null);
		assertEquals(3, widget.getGroupManager().groups.size());
	}
}
