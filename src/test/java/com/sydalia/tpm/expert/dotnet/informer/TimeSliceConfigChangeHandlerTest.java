package com.sydalia.tpm.expert.dotnet.informer;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.jdom.Element;
import org.junit.Test;

public class TimeSliceConfigChangeHandlerTest {

	@Test
	public void collectorRequestNamesTheCollectorFileAndSliceSize() throws Exception {
		Method build = TimeSliceConfigChangeHandler.class.getDeclaredMethod("buildCollectorRequestRoot", String.class, String.class);
		build.setAccessible(true);
		Element request = (Element) build.invoke(new TimeSliceConfigChangeHandler(), "srv1", "600");
		assertEquals("Collector.xml", request.getChildText("file"));
		assertEquals("600", request.getChild("rowsets").getChild("rowset").getChild("row").getChildText("SLICE_SIZE"));
	}
}
