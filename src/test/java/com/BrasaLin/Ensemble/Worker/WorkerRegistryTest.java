/*
 * Checks that WorkerRegistry is one shared instance that lists categories without repeats and
 * files each worker under the category the worker reports. Interactive sequences must be offered
 * only categories holding a non-source worker, and never a source worker. A fresh instance of the
 * listed RmsWorker must scale traces to unit RMS in an interactive sequence. listed gathers the
 * workers across the categories returned for a flag and sequence type, and find picks one of them
 * by exact class.
 */
package com.BrasaLin.Ensemble.Worker;

import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The registry lists the workers by category, and a worker it hands out runs in a sequence
 */
public class WorkerRegistryTest
{
	/**
	 * These are the shared base samples; each trace gets a scaled clone, so this array stays the
	 * reference for the ratio check.
	 */
	private static final float[] SAMPLES = { 3, -1, 4, -1, 5, -9, 2, -6, 5, 3, -5, 8, 9, -7, 9, 3 };

	/** every worker the registry lists, over all its categories **/
	private static ArrayList<EnsembleWorker_Base> listed(boolean includeAll, EnsembleWorker_Sequence.SequenceType type)
	{
		WorkerRegistry registry = WorkerRegistry.getInstance();
		ArrayList<EnsembleWorker_Base> all = new ArrayList<EnsembleWorker_Base>();
		// Every returned category must hold at least one worker, and each worker must report that
		// category back.
		for (String category : registry.categories(includeAll, type))
		{
			ArrayList<EnsembleWorker_Base> workers = registry.workers(category);
			assertFalse(workers.isEmpty());
			for (EnsembleWorker_Base worker : workers)
			{
				assertEquals(category, worker.getCategory());
				all.add(worker);
			}
		}
		return all;
	}

	private static EnsembleWorker_Base find(ArrayList<EnsembleWorker_Base> workers, Class<?> workerClass)
	{
		for (EnsembleWorker_Base worker : workers)
		{
			// Matches the exact class, so a subclass is not found; returns null when the class is
			// absent.
			if (worker.getClass() == workerClass)
				return worker;
		}
		return null;
	}

	@Test
	public void listsWorkersByCategory()
	{
		WorkerRegistry registry = WorkerRegistry.getInstance();
		// getInstance must hand back the same object on each call.
		assertSame(registry, WorkerRegistry.getInstance());

		ArrayList<EnsembleWorker_Base> all = listed(true, EnsembleWorker_Sequence.SequenceType.Interactive);
		assertNotNull(find(all, RmsWorker.class));
		assertNotNull(find(all, LogAmplitudeWorker.class));

		// categories come once each, and each worker class once
		ArrayList<String> categories = registry.categories(true, EnsembleWorker_Sequence.SequenceType.Processing);
		// A HashSet drops duplicates, so equal sizes mean no category repeats.
		assertEquals(categories.size(), new HashSet<String>(categories).size());
		HashSet<Class<?>> classes = new HashSet<Class<?>>();
		for (EnsembleWorker_Base worker : all)
		{
			// add returns false for a class already seen, so one class listed twice across
			// categories fails here. Every class must also sit under the worker package.
			assertTrue(classes.add(worker.getClass()));
			assertTrue(worker.getClass().getName().startsWith("com.BrasaLin.Ensemble.Worker."));
		}

		// interactive sequences get the categories holding a worker that works on an input
		// ensemble; processing sequences (headed by a source) get every category
		ArrayList<String> interactive = registry.categories(false, EnsembleWorker_Sequence.SequenceType.Interactive);
		ArrayList<String> processing = registry.categories(false, EnsembleWorker_Sequence.SequenceType.Processing);
		// For processing sequences the includeAll flag changes nothing: the filtered list matches
		// the full one in content and order.
		assertEquals(categories, processing);
		assertTrue(processing.containsAll(interactive));
		for (String category : interactive)
			assertTrue(registry.workers(category).stream().anyMatch(w -> !w.isEnsembleSource()));
		for (String category : processing)
		{
			// A category left out for interactive sequences must hold only source workers.
			if (!interactive.contains(category))
				assertTrue(registry.workers(category).stream().allMatch(EnsembleWorker_Base::isEnsembleSource));
		}
	}

	@Test
	public void interactiveSequencesAreOfferedNoSourceWorker()
	{
		// as WorkerSequenceButton asks: the categories for the sequence, then the workers of each
		assertTrue(listed(false, EnsembleWorker_Sequence.SequenceType.Processing).stream().anyMatch(EnsembleWorker_Base::isEnsembleSource));
		// No worker listed for an interactive sequence may be an ensemble source, while the
		// processing list holds at least one.
		for (EnsembleWorker_Base worker : listed(false, EnsembleWorker_Sequence.SequenceType.Interactive))
			assertFalse(worker.getClass().getName(), worker.isEnsembleSource());
	}

	@Test
	public void handedOutWorkerRunsInSequence() throws Exception
	{
		ArrayList<EnsembleWorker_Base> all = listed(false, EnsembleWorker_Sequence.SequenceType.Interactive);
		EnsembleWorker_Base listedWorker = find(all, RmsWorker.class);
		assertNotNull(listedWorker);

		// as WorkerSequenceButton does: a new instance of the listed worker's class
		EnsembleWorker_Base worker = listedWorker.getClass().getDeclaredConstructor().newInstance();
		// The listed instance stays with the registry, and the sequence gets its own object from
		// the no-argument constructor.
		assertNotSame(listedWorker, worker);

		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(worker);
		assertEquals(1, sequence.size());

		Ensemble ensemble = new Ensemble();
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			// The traces are scaled by 10, 20 and 30. Trace 0's RMS is 10 × sqrt(516 / 16) ≈ 56.8,
			// and trace 2's is three times that.
			float[] samples = SAMPLES.clone();
			for (int s = 0; s < samples.length; s++)
				samples[s] *= (t + 1) * 10;
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(1.0f);
		}

		Ensemble result = sequence.work(ensemble);
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
		assertEquals(3, result.traceCount());

		// each trace now has unit RMS, whatever its scale before
		for (int t = 0; t < result.traceCount(); t++)
		{
			float[] values = new float[result.trace(t).data().length()];
			result.trace(t).data().copyToArray(values);
			double sum = 0.0;
			for (float v : values)
				sum += v * v;
			// Unit RMS is required within 1e-4, whatever the input scale.
			assertEquals(1.0, Math.sqrt(sum / values.length), 1e-4);
			// One factor per trace keeps the ratios, so sample 4 over sample 0 stays 5 / 3.
			assertEquals(SAMPLES[4] / SAMPLES[0], values[4] / values[0], 1e-5);
		}
	}
}
