/*
 * Serves the prime at a zero-based index, so index 0 gives 2, from a shared table that grows on
 * demand. getPrime checks the length outside the lock and again inside, then builds a larger table
 * by copying the known primes and extending it with trial division.
 */
package com.sydalia.javaperf.util;

public class Primes {
    public static int getPrime(int prime) {
        int length;
        if (prime >= (length = primes.length)) {
            synchronized (primeLock) {
                if (prime >= (length = primes.length)) {
                    // Rounds up to a multiple of 128 above the index: index 200 gives (328>>7)<<7
                    // = 256 slots.
                    int nlength = (((prime + 128) >> 7) << 7);
                    int[] nprimes = new int[nlength];
                    fill(primes, nprimes);
                    primes = nprimes;
                }
            }
        }
        return primes[prime];
    }

    private static void fill(int[] in, int[] out) {
        int lengthOut = out != null ? out.length : 0;
        if (lengthOut == 0) {
            return;
        }
        int length = in != null ? in.length : 0;
        if (length == 0) {
            out[0] = 2;
        } else {
            System.arraycopy(in, 0, out, 0, Math.min(length, lengthOut));
        }
        int prime = length;

        outer: while (prime < lengthOut) {
            int candidate = out[prime - 1];
            while (true) {
                candidate += 2;
                for (int test = 0; test < prime; test++) {
                    int rem = (candidate % out[test]);
                    int divisor = out[test];
                    int div = candidate / divisor;
                    // A zero remainder rejects the candidate; once the quotient no longer exceeds
                    // the divisor, no smaller factor remains, so it is prime: for 19, divisor 5
                    // gives remainder 4 and quotient 3, accepting it.
                    if (rem == 0) {
                        break;
                    } else if (div <= divisor) {
                        out[prime++] = candidate;
                        continue outer;
                    }
                }
            }
        }
    }

    public static int getCeilingPrime(int n) {
        int prime = getPrime(0);
        int i = 1;
        while (prime < n) {
            prime = getPrime(i);
            i++;
        }
        return prime;
    }

    // these are not final, they will be expanded as necessary
    private static int[] primes = {
            2,
            3,
            5,
            7,
            11,
            13,
            17 };

    private static final Object primeLock = new Object() {
    };
}
