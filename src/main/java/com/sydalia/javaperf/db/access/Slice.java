package com.sydalia.javaperf.db.access;

import java.io.Serializable;

/**
 * A time slice of collected performance data, stored and looked up (by
 * prototype) through a DataAccessInterface.
 */
public class Slice implements Serializable {

	private static final long serialVersionUID = 1L;

	public Slice() {
		//bean
	}
}
