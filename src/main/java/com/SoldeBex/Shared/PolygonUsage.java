package com.SoldeBex.Shared;

/**
 * How a job uses the project's polygons: not at all, only the data inside them,
 * or only the data outside them. The order matches the choice lists that pick it.
 */
public enum PolygonUsage {
	NotUsed,
	Inside,
	Outside
}
