package com.BrasaLin.Seismic;

/**
 * A trace kept in a block of a SeismicTableModel.
 */
public class TraceEntry
{
}
