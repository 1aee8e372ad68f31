/*
 * Command-line entry point: it takes a component code, a resource path and an optional instance
 * name, runs the IVP flow through IVPRunner, and prints the resulting report.
 */
package com.sydalia.ifweb.ivp;

public class Main {
    public static void main(String args[]) {
        // With fewer than two arguments it prints usage and exits with status 0; any arguments
        // after the third are ignored.
        if (args.length < 2) {
            usage();
            System.exit(0);
        }
        IVPRunner ivpRunner = null;
    	if (args.length == 2) {
    	    ivpRunner = new IVPRunner(args[0], args[1]);
    	} else {
    		ivpRunner = new IVPRunner(args[0], args[1], args[2]);
    	}

        System.out.println(ivpRunner.getResult());
        System.out.flush();
        System.exit(0);
    }
    
    public static void usage() {
    	System.out.println("Usage: com.sydalia.ifweb.ivp.Main.main <compoent code> <resource path> [instance name]");
    }
}
