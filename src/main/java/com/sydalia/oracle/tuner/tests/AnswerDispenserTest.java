/*
 * Prints sample answers to standard output: one insert-new answer and one explain answer, each
 * rendered by an XML printer, then another explain answer rendered by a log printer so the two
 * formats can be compared. Before that, an ExplainException with a message and a numeric code is
 * constructed and then discarded.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.db.tuner.util.answerTypes.ExplainNonExplainedAnswer;
import com.sydalia.db.tuner.util.answerTypes.InsertNewAnswer;
import com.sydalia.db.tuner.util.printers.PrinterLog;
import com.sydalia.db.tuner.util.printers.PrinterXml;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

/**
 * This class is used in order the test the answers ley files
 */
public final class AnswerDispenserTest 
{
	
	public static void main(String[] args) throws Exception
	{
		
		new ExplainException("Exception Message", 9876);
		
		// answer's Examples
		//------------------
		
		System.out.println("Answers Examples:");
		System.out.println("-----------------");
		System.out.println();
		
		System.out.println("InsertNew Answer Example:");
		// The statement text contains an embedded newline, so the XML output shows how a
		// multi-line statement is carried inside the answer.
		System.out.println("XML:"); System.out.println(new InsertNewAnswer("new-statement-request", "select 1\nfrom dual", 3, "User", "HV").getAnswer(new PrinterXml()));
		
		System.out.println(); System.out.println();
		System.out.println("Explain Answer Example:");
		System.out.println("XML:"); System.out.println(new ExplainNonExplainedAnswer().getAnswer(new PrinterXml()));
		
		System.out.println(); System.out.println("Log:"); System.out.println(new ExplainNonExplainedAnswer().getAnswer(new PrinterLog()));
		
		System.out.println();
		
	}

}
