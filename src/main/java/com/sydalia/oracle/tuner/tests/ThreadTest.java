/*
 * Runs a fixed number of SingleThreadTest runnables on separate threads, each set up with the same
 * statement limit and check flag. It waits for all of them, sums their statement, failure and
 * difference counts, and prints the totals, elapsed time and memory.
 */
package com.sydalia.oracle.tuner.tests;

import java.util.HashMap;
import java.util.Iterator;

/** this class is an Multi Thread Test. */

public class ThreadTest {

    public static void main(String[] args) {
        int     numberOfThreads = 30;
        int     numberOfStatementToParse = 10000;
        boolean keepMode = false;

        SingleThreadTest singleTest = null;
        HashMap hash = new HashMap();

        long startTime = System.currentTimeMillis();
        for(int i =0; i<numberOfThreads; i++) {
            singleTest = new SingleThreadTest(i, numberOfStatementToParse);
            singleTest.setKeepObjects(keepMode);
            singleTest.setLimit(numberOfStatementToParse);
            singleTest.setCheckFlag(true);
            singleTest.setKeepObjects(keepMode);
            Thread t = new Thread(singleTest);
            t.start();
            // Each thread is mapped to its test so the counters can be read after joining.
            hash.put(t, singleTest);
        }
        int     totalStatements = 0;
        int     totalFailed     = 0;
        int     totalDifferent  = 0;
        Iterator iterator = hash.keySet().iterator();
        while(iterator.hasNext()) {
            Thread t= (Thread)iterator.next();
            try {
                // Counters are read only after join returns, when that thread has finished; if
                // this fails, the error is printed and that thread's counts are left out.
                t.join();
                SingleThreadTest currentTest = (SingleThreadTest)hash.get(t);
                totalStatements += currentTest.getStatements();
                totalFailed     += currentTest.getFailedStatements();
                totalDifferent  += currentTest.getDifferentStatements();
            }
            catch(Exception e) {
                System.out.println("Opssss ...");
                e.printStackTrace();
            }
        }
        long total = System.currentTimeMillis() - startTime;
        long average = 0;
        if(totalStatements > 0) {
            // Integer division in milliseconds per statement, so 60000 ms over 300000 statements
            // prints 0; the guard avoids dividing by zero.
            average = total / totalStatements;
        }

        System.out.println("\n\n\nResults:");
        System.out.println("======================");
        System.out.println("number of threads: " + numberOfThreads);
        System.out.println("number of statements each thread: " + numberOfStatementToParse);
        System.out.println("checked   " + totalStatements);
        System.out.println("failed    " + totalFailed);
        System.out.println("different " + totalDifferent);
        // Success is whatever was checked but neither failed nor differed.
        System.out.println("success " + (totalStatements - totalFailed - totalDifferent));
        System.out.println();
        System.out.println("time (" + total + ") millis.");
        System.out.println("avg time(" + average + ") millis.");
        System.out.println();
        // Total memory reserved by the JVM, divided by 1000.
        System.out.println("memory (" + Runtime.getRuntime().totalMemory()/1000 + ") Kbytes.");

    }


}
