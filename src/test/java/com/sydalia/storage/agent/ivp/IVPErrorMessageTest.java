package com.sydalia.storage.agent.ivp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The warning log text of an error message fills its %Pn% tags with the parameters.
 */
public class IVPErrorMessageTest {

	@Test
	public void aMissingParameterIsLoggedAsNull() {
		IVPErrorMessage message = new IVPErrorMessage("disk", null, "disk check", "7900001", "disk %P1% of %P2% is full",
				new Object[] { null, "host1" });

		assertEquals("disk null of host1 is full", message.getWarningMessageLogFormat());
	}
}
