package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Ensemble.Ensemble;

/** The delay-time solve: a station has delay times only on the refractors that its picks lie on. */
public class DelayTimeDataTest
{
	@Test
	public void stationWithoutPicksOnARefractorHasNoDelayThere()
	{
		// refractor 1 up to 500 m at 1000 m/s, refractor 2 beyond at 4000 m/s; shot 2 has picks on refractor 1 only
		DelayTimeCalculator refractors = new DelayTimeCalculator();
		refractors.addRow(0, 500, 1000);
		refractors.addRow(500, 5000, 4000);
		DelayTimeData data = new DelayTimeData();
		data.picks().list.add(new DelayTimeData.Pick(1, 1, 100, 130));
		data.picks().list.add(new DelayTimeData.Pick(1, 2, 1000, 280));
		data.picks().list.add(new DelayTimeData.Pick(2, 1, 300, 330));
		data.solve(refractors);

		// the stations as the delay-time windows apply them: 1, then 2
		Ensemble stations = data.stationEnsemble();
		int shot = stations.dictionary().getEntryIndex(DelayTimeData.HEADER_GROUP, DelayTimeData.SHOT_DELAY + 2);
		assertEquals(15f, stations.trace(0).header().getFloat(shot), 1e-4f);
		assertEquals(RefractionSession.NO_VALUE, stations.trace(1).header().getFloat(shot), 0f);
	}
}
