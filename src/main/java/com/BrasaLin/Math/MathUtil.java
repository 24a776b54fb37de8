package com.BrasaLin.Math;

/**
 * Numeric helpers of the synthetic workers; SyntheticEnsembleWorker2 keeps one as its random
 * source and calls none of its members.
 */
public class MathUtil
{
}
