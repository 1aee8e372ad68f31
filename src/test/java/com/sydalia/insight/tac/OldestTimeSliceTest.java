package com.sydalia.insight.tac;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OldestTimeSliceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sliceStillInProgressIsSkipped() throws Exception {
		File dir = tmp.newFolder("tac");
		assertTrue(new File(dir, "JE_18_100.xok").createNewFile());
		assertTrue(new File(dir, "JE_18_100.xip").createNewFile());
		assertTrue(new File(dir, "JE_18_200.xok").createNewFile());
		ArrayList<String> starters = new ArrayList<String>();
		starters.add("JE_18_");

		assertEquals(200, new OldestTimeSlice(dir.getPath(), starters, ".tok", "xok", "xip").olderstTimeSliceFound());
	}
}
