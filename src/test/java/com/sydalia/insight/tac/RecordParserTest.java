package com.sydalia.insight.tac;

import static org.junit.Assert.*;

import org.junit.Test;

public class RecordParserTest {

	@Test
	public void nullIdNearTheEndOfTheRecordReadsAsZero() throws Exception {
		RecordParser parser = new RecordParser("NULL,1.5,2", ',', '^');
		assertEquals(0, parser.getBase64());
		assertEquals(1.5, parser.getDouble(), 0.0);
	}
}
