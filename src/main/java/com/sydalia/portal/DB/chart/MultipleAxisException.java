package com.sydalia.portal.DB.chart;

/**
 * <p>MultipleAxisException class.</p>
 */
public class MultipleAxisException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
     * <p>Constructor for MultipleAxisException.</p>
     *
     * @param msg a {@link String} object.
     */
    public MultipleAxisException(String msg) {
        // Message is usually a resource text, e.g. for too few columns.
        super(msg);
    }

}
