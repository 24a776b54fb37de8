/*
 * Solves a linear system a·x = b with a fixed run of at most four conjugate-gradient steps:
 * solveDouble works in double precision and solveFloat in single precision. Both take the first
 * residual and the first search direction straight from b, which matches a zero starting guess.
 * Each step carries x, the residual r, the direction p and z = a·p into the next step through
 * fresh copies. solveFloat also prints a per-step trace built from the mean helpers. Any exception
 * is passed to ExceptionMonitor and turned into a null or -1 result instead of being thrown.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * implements an iterative matrix solver.
 */
public class IterativeSolver {

    /**
     * Filled once by the static block below; solveFloat uses entries 0 to 3 as labels for its
     * trace lines.
     */
    private static final String[] STRINGS;

    // decodes the class's string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int pieceLength = 3;
        int pos = -1;
        int xorKey = 63;
        boolean lastPart = false;
        if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                // Each character is XORed with the current key combined with a mask chosen by its
                // position modulo 7, and the character that follows a piece gives the length of
                // the next piece.
                chars[idx] = (char) (chars[idx] ^ (xorKey ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += pieceLength;
            if (pos < dataLength) {
                pieceLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first data string is used up, the loop moves once to a second string with
            // its own first length and key, and lastPart stops it after that string.
            data = "";
            dataLength = data.length();
            pieceLength = 9;
            pos = -1;
            xorKey = 97;
            lastPart = true;
        }
        STRINGS = decoded;
    }

	/**
	 * Works out the product a·p once per step and keeps it in z, so both the step length and the
	 * residual update reuse it.
	 */
	public static DoubleMatrix solveDouble(DoubleMatrix a, DoubleMatrix b) {
        try {
            int k = a.cols;
            int n = b.rows;
            DoubleMatrix x = new DoubleMatrix(k, 1);
            DoubleMatrix xNew = new DoubleMatrix(k, 1);
            DoubleMatrix r = new DoubleMatrix(k, 1);
            DoubleMatrix rNew = new DoubleMatrix(k, 1);
            DoubleMatrix p = new DoubleMatrix(k, 1);
            DoubleMatrix pNew = new DoubleMatrix(k, 1);
            DoubleMatrix pT = new DoubleMatrix(1, k);
            DoubleMatrix z = new DoubleMatrix(n, 1);
            DoubleMatrix zNew = new DoubleMatrix(n, 1);
            DoubleMatrix pTz = new DoubleMatrix(k, 1);
            double pTAp;
            double alpha;
            double rNormSq;
            double beta;

            // A zero guess makes the starting residual b − a·x equal to b, which is why r is
            // copied from b.
            for (int i = 0; i < k; i++) {
                x.data[i][0] = 0;
            }
            r = DoubleMatrix.copy(b);
            p = DoubleMatrix.copy(r);
            z = a.multiply(p);

            // The step count is fixed at four whatever the size of the system, so larger systems
            // usually return an approximation.
            for (int iterLoopIndex = 0; iterLoopIndex < 4; iterLoopIndex++) {
                pT = p.transpose();
                pTz = pT.multiply(z);
                pTAp = pTz.data[0][0];
                rNormSq = r.squaredNorm();
                // Only an exactly zero residual ends the loop early; this check also keeps the
                // divisor in the beta line below nonzero.
                if (rNormSq == 0) break;
                // With r and p equal to [2,4] and z equal to [4,16], pTAp is 2·4+4·16=72 and
                // rNormSq is 20, so alpha is 20/72 ≈ 0.278. A zero pTAp gives an infinite or NaN
                // alpha without raising an exception.
                alpha = rNormSq / pTAp;
                xNew = x.addScaled(p, alpha);
                double df = mean(xNew.transpose().data[0]);
                rNew = r.subtractScaled(z, alpha);
                double dr = mean(rNew.transpose().data[0]);
                // beta is the ratio of the new squared residual norm to the old one, and it sets
                // how much of the old direction the new direction keeps.
                beta = rNew.squaredNorm() / r.squaredNorm();
                pNew = rNew.addScaled(p, beta);
                zNew = a.multiply(pNew);

                // Copying the new values into x, r, p and z at the end of the step means the next
                // pass reads them consistently.
                x = DoubleMatrix.copy(xNew);
                r = DoubleMatrix.copy(rNew);
                p = DoubleMatrix.copy(pNew);
                z = DoubleMatrix.copy(zNew);
            }

            // If the loop stops on its first pass, xNew is still the matrix created before the
            // loop.
            return xNew;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }}

    /**
     * Runs the same steps as solveDouble in float and prints the step index, the mean of x, the
     * mean of the residual and their ratio on each pass.
     */
    public static FloatMatrix solveFloat(FloatMatrix a, FloatMatrix b) {
        try {
            int k = a.cols;
            int n = b.rows;
            FloatMatrix x = new FloatMatrix(k, 1);
            FloatMatrix xNew = new FloatMatrix(k, 1);
            FloatMatrix r;
            FloatMatrix rNew;
            FloatMatrix p;
            FloatMatrix pNew;
            FloatMatrix pT;
            FloatMatrix z;
            FloatMatrix zNew;
            FloatMatrix pTz;
            float pTAp;
            float alpha;
            float rNormSq;
            float beta;

            r = FloatMatrix.copy(b);
            p = FloatMatrix.copy(r);
            z = a.multiply(p);

            for (int iterLoopIndex = 0; iterLoopIndex < 4; iterLoopIndex++) {
                pT = p.transpose();
                pTz = pT.multiply(z);
                pTAp = pTz.data[0][0];
                rNormSq = r.squaredNorm();
                if (rNormSq == 0) break;
                alpha = rNormSq / pTAp;

                xNew = x.addScaled(p, alpha);
                float df = meanFloat(xNew.transpose().data[0]);
                rNew = r.subtractScaled(z, alpha);
                double dr = meanFloat(rNew.transpose().data[0]);
                System.out.println(STRINGS[3] + iterLoopIndex + "");
                // dr is a double, so dr / df is computed in double, and a zero df gives an
                // infinite or NaN value instead of an exception.
                System.out.println(STRINGS[0] + df + STRINGS[1] + dr + STRINGS[2] + dr / df);

                beta = rNew.squaredNorm() / r.squaredNorm();
                pNew = rNew.addScaled(p, beta);
                zNew = a.multiply(pNew);

                x = FloatMatrix.copy(xNew);
                r = FloatMatrix.copy(rNew);
                p = FloatMatrix.copy(pNew);
                z = FloatMatrix.copy(zNew);
            }

            return xNew;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

	/**
	 * An empty array gives 0.0/0, which is NaN. The -1 result appears only when an exception is
	 * thrown, for example when A is null, so it can't be told apart from a real mean of -1.
	 */
	public static double mean(double[] A) {
        try {
            int len = A.length;
            double sum = 0;
            for (int i = 0; i < len; i++) {
                sum = sum + A[i];
            }
            return sum / len;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return -1;
        }
    }

	/**
	 * Adds the values in float, so long arrays lose precision; it handles empty input and
	 * exceptions as mean does.
	 */
	public static float meanFloat(float[] A) {
        try {
            int len = A.length;
            float sum = 0;
            for (int i = 0; i < len; i++) {
                sum = sum + A[i];
            }
            return sum / len;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return -1;
        }
    }
}
