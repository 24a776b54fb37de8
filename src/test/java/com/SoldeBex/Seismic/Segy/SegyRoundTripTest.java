/*
 * Writes a small SEG-Y file with Segy_Exporter and reads it back through Segy. It checks the
 * file's byte layout, the textual and binary headers, the trace headers and the samples against
 * values rebuilt from the same formulas. One header dictionary maps five named trace-header
 * entries to byte positions, and the reader is handed the same dictionary before it fills
 * ensembles with headers. Further tests check IBM float encoding against the reader's decoder, a
 * dictionary saved to a file and loaded back, and a compressed copy read through
 * CompressedSeismicFile.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A SEG-Y file written by Segy_Exporter and read back by Segy gives the same headers and samples
 */
public class SegyRoundTripTest
{
	/**
	 * TemporaryFolder gives each test a fresh folder that JUnit deletes afterwards, so the files
	 * from write() never meet across tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final String GROUP = "T";
	static final int TRACES = 5;
	/**
	 * Samples are stored as four bytes each, so one trace takes 240 + 4 * 50 = 440 bytes in the
	 * file.
	 */
	static final int SAMPLES = 50;

	/**
	 * X carries the coordinate-scalar modification and OFFSET a Multiply modification with value
	 * 2, so these two values pass through conversions on their way to and from the file.
	 */
	static Segy_Dictionary dictionary()
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry(GROUP, "FFID", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry(GROUP, "X", DataType.Int, DataType.Double, 72, Segy_Dictionary.Modification.CoordinateScalar, 1);
		dictionary.addEntry(GROUP, "UPHOLE", DataType.Short, DataType.Int, 94, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry(GROUP, "STATIC", DataType.Float, DataType.Double, 232, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry(GROUP, "OFFSET", DataType.Int, DataType.Int, 36, Segy_Dictionary.Modification.Multiply, 2);
		return dictionary;
	}

	/**
	 * The exponent s % 9 - 4 runs from -4 to 4, so magnitudes span about eight decades and the
	 * sign alternates with s; for trace 0 and s = 4 this gives sin(1.2) ≈ 0.932, kept positive
	 * because s is even.
	 */
	static float sample(int trace, int s)
	{
		double value = Math.sin(0.3 * s + trace) * Math.pow(10.0, (s % 9) - 4);
		return (float) (s % 2 == 0 ? value : -value);
	}

	/**
	 * Header values depend on the absolute trace number t, so ensembles (0, 2) and (2, 3) together
	 * equal ensemble(0, 5); for t = 3: FFID 103, UPHOLE -36, STATIC 0.25, OFFSET 50.
	 */
	static Ensemble ensemble(int firstTrace, int count)
	{
		Ensemble ensemble = new Ensemble();
		int ffid = ensemble.dictionary().addEntry(GROUP, "FFID", DataType.Int);
		int x = ensemble.dictionary().addEntry(GROUP, "X", DataType.Double);
		int uphole = ensemble.dictionary().addEntry(GROUP, "UPHOLE", DataType.Int);
		int stat = ensemble.dictionary().addEntry(GROUP, "STATIC", DataType.Double);
		int offset = ensemble.dictionary().addEntry(GROUP, "OFFSET", DataType.Int);

		for (int t = firstTrace; t < firstTrace + count; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(ffid, 100 + t);
			trace.header().putDouble(x, 512345.67 + t);
			trace.header().putInt(uphole, -12 * t);
			trace.header().putDouble(stat, 1.25 * t - 3.5);
			trace.header().putInt(offset, 50 * t - 100);
			float[] samples = new float[SAMPLES];
			for (int s = 0; s < SAMPLES; s++)
			{
				samples[s] = sample(t, s);
			}
			trace.data().insertArray(samples, SAMPLES);
		}
		return ensemble;
	}

	/**
	 * The two appends write traces 0–1 and then 2–4 in that order, which is why checkTraces
	 * compares against a single ensemble(0, TRACES).
	 */
	File write(DataType sampleType) throws Exception
	{
		File file = folder.newFile(sampleType + ".sgy");
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = file.getPath();
		exporter.sampleInterval = 2.0f;
		exporter.sampleCount = SAMPLES;
		exporter.scalar = 0.01f;
		exporter.sampleType = sampleType;
		exporter.description = "round trip";
		exporter.headerLines.add("second line");
		exporter.dictionary = dictionary();
		exporter.setUnits(true);
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble(0, 2), false);
		exporter.appendEnsemble(ensemble(2, TRACES - 2));
		return file;
	}

	/**
	 * Entry indices are looked up by name in each dictionary separately, since read and expected
	 * ensembles need not number their entries alike; a tolerance of 0 demands bit-exact samples.
	 */
	void checkTraces(Ensemble read, double relativeTolerance)
	{
		Ensemble expected = ensemble(0, TRACES);
		assertEquals(TRACES, read.traceCount());
		String[] names = { "FFID", "X", "UPHOLE", "STATIC", "OFFSET" };
		for (int t = 0; t < TRACES; t++)
		{
			for (String name : names)
			{
				int e = expected.dictionary().getEntryIndex(GROUP, name);
				int r = read.dictionary().getEntryIndex(GROUP, name);
				assertEquals(name, expected.trace(t).header().getDouble(e), read.trace(t).header().getDouble(r), 1.0e-6);
			}

			float[] samples = new float[SAMPLES];
			assertEquals(SAMPLES, read.trace(t).data().length());
			read.trace(t).data().copyToArray(samples);
			for (int s = 0; s < SAMPLES; s++)
			{
				float want = sample(t, s);
				assertEquals("trace " + t + " sample " + s, want, samples[s], relativeTolerance * Math.abs(want));
			}
			assertEquals(2.0f, read.trace(t).data().getSampleInterval(), 0.0f);
		}
	}

	void roundTrip(DataType sampleType, int formatCode, double relativeTolerance) throws Exception
	{
		File file = write(sampleType);

		Segy segy = new Segy();
		segy.setFileName(file.getPath(), true);
		assertTrue(segy.isFileOK());
		assertEquals(TRACES, segy.traceCount());
		assertEquals(SAMPLES, segy.samplesPerTrace());
		assertEquals(2.0f, segy.sampleInterval(), 0.0f);
		// 3600 bytes of file header, then 5 traces of 440 bytes, give 5800 bytes in all.
		assertEquals(240 + 4 * SAMPLES, segy.bytesPerTrace());
		assertEquals(3600L + TRACES * (240L + 4 * SAMPLES), segy.fileByteCount());
		assertEquals(formatCode, segy.binaryHeader().formatCode);
		// This is the value expected after setUnits(true) in write.
		assertEquals(2, segy.binaryHeader().measurementSystem);
		assertSame(ByteOrder.BIG_ENDIAN, segy.binaryHeader().byteOrder);
		// The textual header is EBCDIC: 40 cards of 80 characters make 3200, with the description
		// on card 1 and headerLines on card 2.
		String text = new String(segy.ebcdicBytes(), Charset.forName("IBM037"));
		assertEquals(3200, text.length());
		assertTrue(text.startsWith("C 1 round trip"));
		assertTrue(text.substring(80).startsWith("C 2 second line"));

		// the first-commit reader of SEG-Y segments sees the file's traces
		SegyReadSegment segment = new SegyReadSegment();
		segment.setSegy(segy);
		segment.setHeader(8, DataType.Int);
		assertTrue(segment.hasMoreEnsembles());
		assertSame(segy, segment.segy());

		// headers and samples, read together
		segy.setSegyDictionary(dictionary());
		Ensemble read = new Ensemble();
		// The request asks for 8 traces, but checkTraces expects 5, so reading stops at the end of
		// the file.
		segy.populateEnsemble(read, 0, TRACES + 3, true, true);
		checkTraces(read, relativeTolerance);

		// headers first, then the samples through the trace index header, as a project does
		Ensemble headers = new Ensemble();
		// The last flag is false, so no samples are read, and the data length stays 0 until
		// populateEnsembleWithData.
		segy.populateEnsemble(headers, new long[] { 0, 1, 2, 3, 4 }, TRACES, true, false);
		assertEquals(0, headers.trace(0).data().length());
		// Each trace is tagged with file number 7, matching the number passed to
		// populateEnsembleWithData.
		int fileNumber = headers.dictionary().addEntry(ISeismicFile.HEADER_GROUP, ISeismicFile.FILE_NUMBER, DataType.Int);
		for (int t = 0; t < TRACES; t++)
		{
			headers.trace(t).header().putInt(fileNumber, 7);
		}
		segy.populateEnsembleWithData(headers, 7);
		checkTraces(headers, relativeTolerance);
	}

	@Test
	public void ibmFloats() throws Exception
	{
		// An IBM hex float can lose up to 3 of its 24 mantissa bits, a relative error below about
		// 4.8e-7, so 1e-6 covers it.
		roundTrip(DataType.FloatIBM, 1, 1.0e-6);
	}

	@Test
	public void ieeeFloats() throws Exception
	{
		// The IEEE format is stored bit for bit, so any difference fails.
		roundTrip(DataType.Float, 5, 0.0);
	}

	@Test
	public void ibmEncodingMatchesTheDecoder()
	{
		// 0.0 gets a tolerance of 0 and must decode exactly; 1e-20 and 3.4e38 probe the ends of
		// the range.
		float[] values = { 1.0f, -1.0f, 0.15625f, 118.625f, -118.625f, 1.0e-20f, 3.4e38f, 0.0f };
		for (float value : values)
		{
			int bits = Segy_Exporter.encodeIBM(value);
			// The int is split most significant byte first, the big-endian order the decoder
			// reads.
			byte[] bytes = { (byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits };
			assertEquals(value, com.SoldeBex.Tools.Tools_ByteArray.extractFloatUsingIBM(bytes, 0), 1.0e-6 * Math.abs(value));
		}
		// the textbook example: -118.625 is C276A000
		assertEquals(0xC276A000, Segy_Exporter.encodeIBM(-118.625f));
	}

	@Test
	public void dictionaryFileAndCompressedCopy() throws Exception
	{
		File dictionaryFile = new File(folder.getRoot(), Segy_Dictionary.DEFAULT_FILE_NAME);
		dictionary().setFileName(dictionaryFile.getPath());
		Segy_Dictionary loaded = new Segy_Dictionary();
		loaded.setOpenFileName(dictionaryFile.getPath());
		assertTrue(loaded.isFileNameValid());
		assertEquals(5, loaded.entries().size());
		// The lowercase "offset" finds the OFFSET entry, so name lookup here ignores case.
		assertEquals(Segy_Dictionary.Modification.Multiply, loaded.getEntry(GROUP, "offset").modification);
		assertEquals(2, loaded.getEntry(GROUP, "OFFSET").value);

		Segy segy = new Segy();
		segy.setFileName(write(DataType.Float).getPath());
		File compressed = new File(folder.getRoot(), "compressed.bin");
		segy.outputCompressedVersion(compressed.getPath(), 10);

		CompressedSeismicFile cfile = new CompressedSeismicFile();
		cfile.setFileName(compressed.getPath());
		assertEquals(SAMPLES, cfile.samplesPerTrace());
		assertEquals(2.0f, cfile.sampleInterval(), 0.0f);

		Ensemble ensemble = new Ensemble();
		segy.populateEnsemble(ensemble, 0, TRACES, true, false);
		cfile.populateEnsembleWithData(ensemble, CompressedSeismicFile.DEFAULT_FILE_NUMBER);
		for (int t = 0; t < TRACES; t++)
		{
			float[] samples = new float[SAMPLES];
			ensemble.trace(t).data().copyToArray(samples);
			// Each block of 10 samples may differ by 0.51 × peak / 125; a block whose peak
			// magnitude is 250 allows an error of 1.02.
			for (int block = 0; block < SAMPLES / 10; block++)
			{
				float maximum = 0.0f;
				for (int s = block * 10; s < block * 10 + 10; s++)
				{
					maximum = Math.max(maximum, Math.abs(sample(t, s)));
				}
				for (int s = block * 10; s < block * 10 + 10; s++)
				{
					assertEquals(sample(t, s), samples[s], maximum / 125.0f * 0.51f);
				}
			}
		}
	}
}
