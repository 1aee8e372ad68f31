package com.sydalia.javaperf.runtime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Reading the class data that InstrumentedClassInstanceHandle.writeInstrumentedClassInstanceData
 * writes (version 3).
 */
public class InstrumentedClassInstanceDataTest {

	@Test
	public void indirectCalleeWithoutSamplesKeepsItsOwnCounts() throws Exception {
		// the home whose release gives the tracing its plug-ins
		System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// the class: name, hash, modifiers, no superclass, no interface, one method, instrumented
		out.writeUTF("shop.Order");
		out.writeInt(42);
		out.writeInt(1);
		out.writeBoolean(false);
		out.writeInt(0);
		out.writeInt(1);
		out.writeUTF("pay");
		out.writeUTF("()V");
		out.writeInt(1);
		out.writeBoolean(true);
		// its instrumentation, version 3: one direct callee with one indirect callee under it
		out.writeInt(-1);
		out.writeInt(3);
		out.writeInt(100);
		out.writeInt(200);
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(1);
		out.writeObject(null);
		for (int i = 0; i < 4; i++) {
			out.writeShort(5);
		}
		out.writeUTF("shop.Bank");
		out.writeUTF("charge");
		out.writeUTF("()V");
		out.writeObject(CallType.VIRTUAL);
		out.writeByte(0);
		out.writeShort(0);
		out.writeObject(null);
		out.writeByte(0);
		out.writeByte(0);
		// no metrics class registered: no sample
		out.writeBoolean(false);
		out.writeUTF("shop.Db");
		out.writeUTF("update");
		out.writeUTF("()V");
		out.writeObject(CallType.STATIC);
		out.writeInt(0);
		out.writeLong(2);
		out.writeLong(7);
		out.writeLong(30);
		out.writeLong(90);
		out.close();

		InstrumentedClassInstanceData data = new ClassInstanceData(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
				.getInstrumentedClassInstanceData();
		assertEquals(2, data.getCalleeCount(0));
		assertEquals("shop.Db", data.getClassName(0, 1));
		assertEquals(0, data.getIndirectCaller(0, 1));
		assertEquals(7, data.getAccumulator(0, 1, CallerAccumulatorType.INVOCATION_COUNT));
		assertEquals(90, data.getAccumulator(0, 1, CallerAccumulatorType.EXECUTION_TIME));
		assertEquals(0, data.getAccumulator(0, CalleeAccumulatorType.INVOCATION_COUNT));
		assertEquals(0, data.getAccumulator(0, CalleeAccumulatorType.EXECUTION_TIME));
	}
}
