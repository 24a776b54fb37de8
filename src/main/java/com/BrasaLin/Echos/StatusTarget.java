package com.BrasaLin.Echos;

/**
 * The target of a status run ({@link StatusComputer}): matches sheet rows to table rows like an
 * {@link EchoTarget}, without writing to the table.
 */
public class StatusTarget extends EchoTarget {

	protected StatusTarget(boolean numeric) {
		super(numeric);
	}

	/** @return a target that matches keys as numbers **/
	public static StatusTarget createPrimary() {
		return new StatusTarget(true);
	}

	/** @return a target that matches keys as names **/
	public static StatusTarget createSecondary() {
		return new StatusTarget(false);
	}

	@Override
	public StatusTarget withKeyColumn(String column) {
		StatusTarget target = new StatusTarget(numeric);
		target.keyColumn = column;
		return target;
	}
}
