package com.sydalia.storage.agent.adaptors.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;

import org.junit.Test;

import com.sydalia.shared.util.logger.wrapper.LogServices;

/**
 * Binary records hold strings in fixed-width fields.
 */
public class WriterRequestTest {

	private final WriterRequest request = new WriterRequest() {
		public long writeBytes(BufferedOutputStream out, LogServices logger) { return 0; }
		public long writeString(BufferedWriter out) { return 0; }
		public String getString() { return ""; }
		public String getFile() { return ""; }
	};

	@Test
	public void aValueWithMoreBytesThanTheFieldKeepsItsTailInTheField() {
		byte[] field = request.write("D\u00fcsseldorf", 10, null);

		assertEquals(10, field.length);
		assertTrue(new String(field).endsWith("sseldorf"));
	}
}
