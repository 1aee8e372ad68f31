/*
 * Implements the I3CommonTime hooks by passing each time and offset request straight to the
 * matching static I3Time method, and shares one eagerly created instance through getInstance.
 */
package com.sydalia.javaperf.util.ext;

import com.sydalia.javaperf.util.I3CommonTime;
import com.sydalia.shared.util.time.I3Time;

public class I3CommonTimeImpl extends I3CommonTime {

	public static I3CommonTimeImpl getInstance() {
		return instance;
	}

	/**
	 * Package-private, so code outside this package gets the shared instance from getInstance.
	 */
	I3CommonTimeImpl() {
	}

	@Override
	protected long getTime0(long serverGMT) {
		return I3Time.getTime(serverGMT);
	}

	@Override
	protected long getTime0() {
		return I3Time.getTime();
	}

	@Override
	protected int getOffsetSeconds0() {
		return I3Time.getOffsetSeconds();
	}

	@Override
	protected long getOffsetMilliseconds0() {
		return I3Time.getOffsetMilliseconds();
	}

	private static final I3CommonTimeImpl instance = new I3CommonTimeImpl();

}
