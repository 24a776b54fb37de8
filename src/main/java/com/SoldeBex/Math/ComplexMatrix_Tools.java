package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Random;

/**
 * Complex matrix tools: the conjugate gradient solution of a Hermitian positive definite
 * system, and a check of it on a made-up system
 * <br><br>
 * A complex matrix is held as two real matrices, its real and imaginary parts; a complex
 * vector likewise.
 */
public class ComplexMatrix_Tools
{
	/**
	 * Size of the system solved by {@link #testConjugateGradientSolution()}
	 */
	protected static final int TEST_SIZE = 24;

	/**
	 * Solves a made-up Hermitian positive definite system of known solution with
	 * {@link #solveConjugateGradient(double[][], double[][], double[], double[], int, double)}
	 * and prints the iteration count and the largest error of the solution
	 * @return Largest absolute difference between the solution found and the known one
	 */
	public static double testConjugateGradientSolution()
	{
		try
		{
			int n = TEST_SIZE;
			Random random = new Random(n);

			// A = B^H B + n I is Hermitian positive definite
			double[][] bRe = new double[n][n];
			double[][] bIm = new double[n][n];
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++)
				{
					bRe[i][j] = random.nextGaussian();
					bIm[i][j] = random.nextGaussian();
				}
			}

			double[][] aRe = new double[n][n];
			double[][] aIm = new double[n][n];
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++)
				{
					double re = 0.0;
					double im = 0.0;
					for (int k = 0; k < n; k++)
					{
						// conj(B[k][i]) * B[k][j]
						re += bRe[k][i] * bRe[k][j] + bIm[k][i] * bIm[k][j];
						im += bRe[k][i] * bIm[k][j] - bIm[k][i] * bRe[k][j];
					}
					aRe[i][j] = re + (i == j ? n : 0.0);
					aIm[i][j] = im;
				}
			}

			double[] xRe = new double[n];
			double[] xIm = new double[n];
			for (int i = 0; i < n; i++)
			{
				xRe[i] = random.nextGaussian();
				xIm[i] = random.nextGaussian();
			}

			double[] rhsRe = new double[n];
			double[] rhsIm = new double[n];
			multiply(aRe, aIm, xRe, xIm, rhsRe, rhsIm);

			double[][] solution = solveConjugateGradient(aRe, aIm, rhsRe, rhsIm, 10 * n, 1.0e-12);

			double maxError = 0.0;
			for (int i = 0; i < n; i++)
			{
				maxError = Math.max(maxError, Math.hypot(solution[0][i] - xRe[i], solution[1][i] - xIm[i]));
			}

			System.out.println(String.format("%d x %d: %d iterations, largest error %.3e", n, n, (int) solution[2][0], maxError));

			return maxError;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Double.NaN;
		}
	}

	/**
	 * Solves A x = b by conjugate gradients, A Hermitian positive definite
	 * @param aRe Real part of A (n by n)
	 * @param aIm Imaginary part of A
	 * @param bRe Real part of b (n values)
	 * @param bIm Imaginary part of b
	 * @param maxIterations Largest number of iterations
	 * @param tolerance Iterations stop when the residual norm falls below this fraction of the norm of b
	 * @return Three rows: the real part of x, its imaginary part, and the number of iterations run (first value)
	 */
	protected static double[][] solveConjugateGradient(double[][] aRe, double[][] aIm, double[] bRe, double[] bIm, int maxIterations, double tolerance)
	{
		try
		{
			int n = bRe.length;
			double[] xRe = new double[n];
			double[] xIm = new double[n];
			double[] rRe = bRe.clone();
			double[] rIm = bIm.clone();
			double[] pRe = bRe.clone();
			double[] pIm = bIm.clone();
			double[] apRe = new double[n];
			double[] apIm = new double[n];

			double bNorm = Math.sqrt(norm2(bRe, bIm));
			double rr = norm2(rRe, rIm);
			int iteration = 0;

			while (iteration < maxIterations && Math.sqrt(rr) > tolerance * bNorm)
			{
				multiply(aRe, aIm, pRe, pIm, apRe, apIm);

				// p^H A p is real for a Hermitian A
				double pAp = 0.0;
				for (int i = 0; i < n; i++)
				{
					pAp += pRe[i] * apRe[i] + pIm[i] * apIm[i];
				}
				if (pAp <= 0.0)
				{
					throw new ArithmeticException("Matrix is not positive definite");
				}

				double alpha = rr / pAp;
				for (int i = 0; i < n; i++)
				{
					xRe[i] += alpha * pRe[i];
					xIm[i] += alpha * pIm[i];
					rRe[i] -= alpha * apRe[i];
					rIm[i] -= alpha * apIm[i];
				}

				double rrNext = norm2(rRe, rIm);
				double beta = rrNext / rr;
				for (int i = 0; i < n; i++)
				{
					pRe[i] = rRe[i] + beta * pRe[i];
					pIm[i] = rIm[i] + beta * pIm[i];
				}

				rr = rrNext;
				iteration++;
			}

			return new double[][] { xRe, xIm, { iteration } };
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Complex matrix times vector: y = A x
	 */
	protected static void multiply(double[][] aRe, double[][] aIm, double[] xRe, double[] xIm, double[] yRe, double[] yIm)
	{
		for (int i = 0; i < xRe.length; i++)
		{
			double re = 0.0;
			double im = 0.0;
			for (int j = 0; j < xRe.length; j++)
			{
				re += aRe[i][j] * xRe[j] - aIm[i][j] * xIm[j];
				im += aRe[i][j] * xIm[j] + aIm[i][j] * xRe[j];
			}
			yRe[i] = re;
			yIm[i] = im;
		}
	}

	/**
	 * Squared norm of a complex vector
	 */
	protected static double norm2(double[] re, double[] im)
	{
		double sum = 0.0;

		for (int i = 0; i < re.length; i++)
		{
			sum += re[i] * re[i] + im[i] * im[i];
		}

		return sum;
	}
}
