package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 *******************************************************************************
 * @class WorkerRegistry
 * @brief lists the ensemble workers a sequence can be built from, by category
 *
 * The registry ships with the class names of the workers. On first use it makes
 * one instance of each (its public no-arg constructor), and lists the instances
 * under the category and title they give themselves. The instances only describe
 * their kind: whoever adds a worker to a sequence makes a new instance of its class.
 * A listed class that the program was built without is left out.
 *******************************************************************************
 */
public class WorkerRegistry
{
	///////////////////
	//  Properties   //
	///////////////////

	// the worker classes the registry lists, grouped by package
	protected static final String[] WORKER_CLASS_NAMES =
	{
		"com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker",
		"com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeRenormalizeWorker",
		"com.BrasaLin.Ensemble.Worker.Amplitude.EnvelopeSmoothingWorker",
		"com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker",
		"com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker",
		"com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker",
		"com.BrasaLin.Ensemble.Worker.Attribute.SpectrumAmplitudeWorker",
		"com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker",
		"com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.BandPassFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.FftNoiseFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.PeakInterpolationWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.TraceFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Geometry.GeometryWorker",
		"com.BrasaLin.Ensemble.Worker.Geometry.SourceLocationSolver",
		"com.BrasaLin.Ensemble.Worker.Import.GridImportWorker",
		"com.BrasaLin.Ensemble.Worker.ModelTimeShifts.HybridTimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.ModelTimeShifts.TimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker",
		"com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker",
		"com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker",
		"com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker2",
		"com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.PickPlotWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.PickerWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2",
		"com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3",
		"com.BrasaLin.Ensemble.Worker.Picker.RefractionPickWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.RefractionPicker",
		"com.BrasaLin.Ensemble.Worker.Picker.TraceColumnPickerWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.ValueCalculatorWorker",
		"com.BrasaLin.Ensemble.Worker.QC.NoiseFlagWorker",
		"com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Selectors.DecimationWorker",
		"com.BrasaLin.Ensemble.Worker.Selectors.GateFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Selectors.TraceHeaderFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeSelector",
		"com.BrasaLin.Ensemble.Worker.Stacks.CrossCorrelationStack",
		"com.BrasaLin.Ensemble.Worker.Stacks.EnsembleStackWorker",
		"com.BrasaLin.Ensemble.Worker.Stacks.StackingWorker",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker2",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3",
		"com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.TimeShift.SliderTimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker2",
	};

	protected static WorkerRegistry instance = null;

	// one instance of each worker class the program holds, in the order of the class names
	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();

	// the choice of the last categories() call, which workers() applies to the categories' workers
	protected boolean includeAll = true;
	protected EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;

	////////////////
	//  Methods   //
	////////////////

	// the registry, built on first use
	public static synchronized WorkerRegistry getInstance()
	{
		try
		{
			if(instance == null)
				instance = new WorkerRegistry();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
		return instance;
	}

	// Constructor: one instance of each listed worker class
	protected WorkerRegistry()
	{
		try
		{
			for(String className : WORKER_CLASS_NAMES)
			{
				EnsembleWorker_Base worker = createWorker(className);
				if(worker != null)
					workers.add(worker);
			}
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// instance of a worker class, or null when the program holds no such class
	protected EnsembleWorker_Base createWorker(String className)
	{
		try
		{
			Class<?> workerClass;
			try
			{
				workerClass = Class.forName(className, true, getClass().getClassLoader());
			}
			catch(ClassNotFoundException | LinkageError absent)	{ return null; }

			if(!EnsembleWorker_Base.class.isAssignableFrom(workerClass))
				return null;
			return (EnsembleWorker_Base) workerClass.getDeclaredConstructor().newInstance();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
		return null;
	}

	// whether a worker can take part in a sequence of a type: a worker that makes
	// ensembles itself (a source) heads batch (processing) sequences only
	protected boolean fits(EnsembleWorker_Base worker, EnsembleWorker_Sequence.SequenceType sequenceType)
	{
		try
		{
			if(worker.isEnsembleSource())
				return sequenceType == EnsembleWorker_Sequence.SequenceType.Processing;
			return true;
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
		return false;
	}

	/**
	 * Returns the categories holding workers, in the order they first come up
	 * @param includeAll True for the categories of every worker, false for those holding a worker that fits the sequence type
	 * @param sequenceType Type of the sequence the workers are for
	 */
	public ArrayList<String> categories(boolean includeAll, EnsembleWorker_Sequence.SequenceType sequenceType)
	{
		ArrayList<String> categories = new ArrayList<String>();
		try
		{
			this.includeAll = includeAll;
			this.sequenceType = sequenceType;
			for(EnsembleWorker_Base worker : workers)
			{
				String category = worker.getCategory();
				if(categories.contains(category))
					continue;
				if(includeAll || fits(worker, sequenceType))
					categories.add(category);
			}
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
		return categories;
	}

	/**
	 * Returns the workers listed under a category, in the order of the registry; like the
	 * categories, only those that fit the sequence type of the last categories() call, unless
	 * that call included all
	 * @param category A category, as {@link #categories(boolean, EnsembleWorker_Sequence.SequenceType)} returns it
	 */
	public ArrayList<EnsembleWorker_Base> workers(String category)
	{
		ArrayList<EnsembleWorker_Base> found = new ArrayList<EnsembleWorker_Base>();
		try
		{
			for(EnsembleWorker_Base worker : workers)
			{
				if(worker.getCategory().equals(category) && (includeAll || fits(worker, sequenceType)))
					found.add(worker);
			}
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
		return found;
	}
}
