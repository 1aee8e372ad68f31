package com.sydalia.end2end.shared;

/**
 * This util help to get sequence number
 */
public final class Sequence {
	private static Sequence singletonInstance = null;
    private int sequenceNumer = 0;

    /**
     * @return the singleton instance
     */
    public static synchronized Sequence getInstance() {
        if(singletonInstance == null){
            singletonInstance =  new Sequence();
        }
        return singletonInstance;
    }
    /**
     * private Constructor to support singleton
     */
    private Sequence(){}

    /**
     * The counter wraps before it reaches Integer.MAX_VALUE, so values run from 1 to
     * Integer.MAX_VALUE - 1 and then start again at 1.
     */
    public synchronized int getSequence(){
        if(sequenceNumer >= Integer.MAX_VALUE -1){
            sequenceNumer = 0;
        }
        return ++sequenceNumer;
    }


}
