/*
 * Regression run over a fixed statement file. Each statement is wrapped in StatementPhysical with
 * details and difference output on and checked; it counts as different when check returns false
 * and as failed when it throws. Each check is timed, and one over 500 ms prints its original text
 * and a warning. Totals, success percentage, and total and average time are based on the stream's
 * handled amount.
 */
package com.sydalia.oracle.tuner.tests;

import java.io.PrintStream;

public class MassTestsPhysical
{
	
	public static void main(String[] args) throws Exception
	{
		boolean printDifferentDetails 	= true;
		boolean printDetails 			= true;
		boolean printToFile				= false;
		boolean parse 					= false;
		boolean check 					= true;
		int longDuretionLimit 			= 500; // milisecs
				
		System.out.println("Starting");
		
		PrintStream out;
		
		StatementsInputStream statementsFile = new StatementsInputStream("C:\\A_Parser\\tools\\Examples\\bnf_regressions_tests.txt");
		statementsFile.setLimit(100000);
		statementsFile.setSkip(0);
		String line;
        StatementPhysical statement;
		int failed = 0;
		int different = 0;
		out = System.out;
		
		long startTime = System.currentTimeMillis();
		int longDurrCount = 0;
		while ((line = statementsFile.getStatement()) != null) {
			statement = new StatementPhysical(line);
			statement.setDetails(true);
			statement.setDetailsDifferent(true);
			statement.setOutputStream(out);
			long oneParseTime = System.currentTimeMillis();
			try {
				if (!statement.check())
					different++;
			} catch (Exception e) {
				failed++;
				out.println(line);
				e.printStackTrace(out);
			}
			// Timing covers only check(), not construction of the StatementPhysical.
			long totalOneParseTime = (System.currentTimeMillis() - oneParseTime);
			if (totalOneParseTime > longDuretionLimit) {
				longDurrCount++;
				System.out.println("\nOriginal Text:\n" + statement.getOriginalText());
				System.out.println("Warning: Statement with long duration: " + totalOneParseTime + '\n');
			} 
		}
		long total = System.currentTimeMillis()-startTime;
		// Divides by the handled amount; an empty file gives zero and this throws
		// ArithmeticException.
		long average = total/statementsFile.getHandledAmount();
		
		// For example 200 handled, 3 failed and 5 different gives 192, reported as 96%.
		int success = statementsFile.getHandledAmount() - failed - different;
		System.out.println( "checked   " + statementsFile.getHandledAmount() );
		System.out.println( "failed    " + failed );
		System.out.println( "different " + different );
		System.out.println( "success "   + success );
		System.out.println( "success (%)" + (success*100)/statementsFile.getHandledAmount() );
		System.out.println();
		System.out.println( "time ("  + total + ") millis.");
		System.out.println( "avg time(" + average + ") millis.");
		System.out.println( "long duretion statements (>500 mSec)  " + longDurrCount);
		// out is System.out here, so this closes standard output for the rest of the process.
		out.close();
	}
 
}
