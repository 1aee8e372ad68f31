package com.sydalia.fs.repgen;

/**
 * Carries two flags beside the message: whether the failed session action may be tried again, and
 * whether the session should be reported back to its factory as corrupted. Both default to false.
 */
public class RepGenException extends Exception {
  
    private boolean m_retriable = false;
    private boolean m_corrupted = false;

    /**
     * Constructs an RepGenException with no detail message.
     */
    public RepGenException() {
        super();
    }

    /**
     * Constructs an RepGenException with the specified detail message.
     *
     * @param s the detail message. The detail message is saved for 
     *          later retrieval by the Throwable.getMessage() method.
     */
    public RepGenException(String s) {
       super(s);
    }

    /**
     * Constructs an RepGenException with the specified detail message.
     *
     * @param s the detail message. The detail message is saved for 
     *          later retrieval by the Throwable.getMessage() method.
     * @param retriable indicate if Session action should try again or not. 
     */
    public RepGenException(String s, boolean retriable) {
        super(s);
        m_retriable = retriable;
    }
    

    /**
     * Constructs an RepGenException with the specified detail message.
     *
     * @param s the detail message. The detail message is saved for 
     *          later retrieval by the Throwable.getMessage() method.
     * @param retriable indicate if Session action should try again or not. 
     * @param corrupted indicate if current Session is Corrupted should be report back to Factory or not. 
     */
    public RepGenException(String s, boolean retriable, boolean corrupted) {
        super(s);
        m_retriable = retriable;
        m_corrupted = corrupted;

    }

    /**
     * True only when built with retriable set; the message-only constructors always leave it
     * false.
     */
    public boolean isRetriable() {
        return (m_retriable);
    }

    /**
     * True only when built with the three-argument constructor and corrupted set.
     */
    public boolean reportCorrupted() {
        return (m_corrupted);
    }

}
