package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;

/**
 * The session slots that the delay-time windows share.
 */
public class ComponentRegistry {

	protected static RefractionSession[] sessions = new RefractionSession[1];

	public static RefractionSession[] getSessions() {
		return sessions;
	}

	public static void setSessionSlots(RefractionSession[] slots) {
		sessions = slots;
	}
}
