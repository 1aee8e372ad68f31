/*
 * Prints a result block: "+ SUCCESS" and the current status on stdout, or "+ FAIL" and the status
 * on stderr. Then one "+ LOG 4480 :path" line is printed per non-null log path, and a "+ SUPPORT:"
 * line when a support path is given.
 */
package com.sydalia.javaperf.admin;

public class I3Output {
	public static final String LOG_TRACE = "4480";
	public static void log(boolean success, String currentStatus,String[] logs,String support){
		String status = null;

		if(success) {status="+ SUCCESS";}
		if(!success) {status="+ FAIL";}

		if(success) {System.out.println(status);System.out.println(currentStatus);}
		else {System.err.println(status);System.err.println(currentStatus);}

		if(logs != null){outputLogs(success,logs);}
		if(support != null){System.out.println("+ SUPPORT:"+support);}
	}

	public static void outputLogs(boolean success, String[] logs){
					for(int x=0;x<logs.length;x++){
						if (logs[x] != null){
						System.out.print("+ LOG");
						System.out.println(" " + LOG_TRACE + " :"+logs[x]);
						}
					}
	}

}
