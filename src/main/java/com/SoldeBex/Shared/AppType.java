package com.SoldeBex.Shared;

/**
 * Which application runs on the shared code: the refraction statics program
 * (the usual one) or the velocity analysis program.
 */
public class AppType {

	/** the applications built on this code **/
	protected enum Type {
		Refraction,
		Velocity
	}

	protected static Type type = Type.Refraction;

	public static boolean isRefraction() {
		return type == Type.Refraction;
	}

	public static boolean isVelocity() {
		return type == Type.Velocity;
	}
}
