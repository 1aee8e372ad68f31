/*
 * Static numeric helpers with no shared state: a standard normal density with z-score variants,
 * sum, sum of squares, mean, population standard deviation, an approximate normal CDF and its
 * inverse. The last helper converts a list of Double into a primitive array. Each method reads
 * only its arguments, so calls may come in any order.
 */
package com.sydalia.fs.reports.db.forecast;

import java.util.ArrayList;

public class Utils {	

    public static double nor(double x) {
        if (Double.isInfinite(x)) {
            return 0;
        } else {
            return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
        }
    }
    public static double nor(double x, double mu) {
        return nor(x, mu, 1);
    }
    /**
     * An empty array yields NaN from 0/0 rather than an exception.
     */
    public static double mean(double[] a) {
        return sum(a) / a.length;
    }
    public static double sum(double[] a) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i];
        }
        return sum;
    }

    public static double sumsq(double[] a) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * a[i];
        }
        return sum;
    }
    /**
     * Returns the standard density at the z-score (x − mu)/sd, e.g. x = 12, mu = 10, sd = 2 gives
     * about 0.242.
     */
    public static double nor(double x, double mu, double sd) {
        return nor((x - mu) / sd);
    }

    public static double average(double[] y) {
        double result = 0;
        for (int i = 0; i < y.length; i++) {

            result += y[i];

        }
        return result / y.length;
    }

    /**
     * Divides by n, giving the population standard deviation; {1, 3} gives sqrt(2/2) = 1.
     */
    public static double sd(final double[] y) {
        double result = 0;
        double aver = average(y);
        for (int i = 0; i < y.length; i++) {

            result += (y[i] - aver) * (y[i] - aver);

        }
        result = Math.sqrt(result / y.length);
        return result;
    }

    /**
     * Returns the cumulative probability of values up to x, given the
     * normal distribution described by mean and standard_dev.
     *
     * @param x the value in the distribution
     * @param mean the mean of the distribution
     * @param standard_dev the standard deviation of the distribution
     * @return the probability of a value not greater than x in the distribution
     *
     */
    public static double normdist(double x, double mean, double standard_dev) {

        // x equal to mean returns exactly 0.5. Otherwise the tail approximation is applied to |z|
        // and mirrored for negative z, so z = −1 gives about 0.159 and z = 1 about 0.841.
        x = (x - mean) / standard_dev;

        double res;

        if (x == 0) {
            res = 0.5;
        } else {
            double oor2pi = 1 / Math.sqrt(2 * Math.PI);
            double t = 1 / (1 + 0.2316419 * Math.abs(x));
            t *= oor2pi * Math.exp(-0.5 * x * x)
                    * (0.31938153
                    + t * (-0.356563782
                    + t * (1.781477937
                    + t * (-1.821255978
                    + t * 1.330274429))));

            if (x >= 0) {
                res = 1 - t;
            } else {
                res = t;
            }
        }

        return res;
    }
    public static double qnorm(double p, double mu, double sigma) {

        double SPLIT = 0.42;

        double[] A = {2.50662823884,
            -18.61500062529,
            41.39119773534,
            -25.44106049637
        };

        double[] B = {0,
            -8.47351093090,
            23.08336743743,
            -21.06224101826,
            3.13082909833
        };

        double[]  C = {-2.78718931138,
           -2.29796479134,
            4.85014127135,
            2.32121276858};

            double[]  D = {0,
           3.54388924762,
            1.63706781897};

        // The central branch covers |p − 0.5| ≤ 0.42, e.g. p = 0.9 has Q = 0.4. p = 0.95 has Q =
        // 0.45 and falls into the tail branch.
        double Q = p - 0.5;
        double PPND = 0.0;

        if (Math.abs(Q) <= SPLIT) {
            // Calculate the central value of p
            double R = Q * Q;
            PPND = Q * (((A[3] * R + A[2]) * R + A[1]) * R + A[0])
                    / ((((B[4] * R + B[3]) * R + B[2]) * R + B[1]) * R + 1.0);
        } else {
            double R = p;
            if (Q > 0) {
                R = 1 - p;
            }
            if (R > 0) {
                // Calculate the tails
                R = Math.sqrt(-Math.log(R));
                PPND = ((((C[3] * R + C[2]) * R + C[1]) * R + C[0])
                        / ((D[2] * R + D[1]) * R + 1.0));
                if (Q < 0) {
                    PPND = -PPND;
                }
            } else {
                PPND = 0;
            }
        }
        return mu + sigma * PPND;
    }
    
    /**
     * Copies each element by unboxing, so a null element throws NullPointerException; an empty
     * list gives an empty array.
     */
    public static double[] convertArray(ArrayList<Double> d) {
    	double[] res = new double[d.size()];
    	for(int i=0;i<res.length;i++) {
    		res[i]=d.get(i).doubleValue();
    	}
    	return res;
    }
}
