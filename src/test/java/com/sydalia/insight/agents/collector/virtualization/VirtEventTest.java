package com.sydalia.insight.agents.collector.virtualization;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class VirtEventTest {

    private static VirtEvent migration() {
        VirtEvent e = new VirtEvent(7, "VmMigratedEvent", "vm1 moved", true, true, true, null);
        e.setVMInstId(11);
        e.setSourceMachineInstId(21);
        e.setDestMachineInstId(22);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(2026, Calendar.MARCH, 4, 10, 15, 47);
        c.set(Calendar.MILLISECOND, 250);
        e.setCreatedTime(c);
        return e;
    }

    @Test
    public void eventBecomesAStsRowInThirtySecondBuckets() {
        VirtEvent e = migration();
        String[] cols = VirtEvent.getTableColumnsSTS();
        String[] vals = e.createRecordSTS().split("\n");
        assertEquals("one value per column", cols.length, vals.length);
        assertEquals("PW_VMEV_VM_EVENT_S", VirtEvent.getTableSTS());

        assertEquals("2026-03-04 10:15:30.0", vals[0]);          // bucket start, GMT
        assertEquals("0.5", vals[1]);
        assertEquals("21", vals[2]);                              // source machine
        assertEquals("11", vals[3]);                              // VM
        assertEquals("22", vals[4]);                              // new parent
        assertEquals("VmMigratedEvent", vals[5]);
        assertEquals("vm1 moved", vals[6]);
        assertEquals("2026-03-04 10:15:47.250", vals[7]);        // exact event time
        assertEquals("1.0", vals[8]);
        assertEquals(e.getCreatedTime().getTimeInMillis() - 17250, e.getSTSTS());
    }

    @Test
    public void eventBecomesAKeyValueRecordAndCopiesKeepTheData() {
        VirtEvent copy = new VirtEvent(migration());
        String rec = new String(copy.createRecord());
        long ms = copy.getCreatedTime().getTimeInMillis();
        assertEquals("MILISEC=" + ms + "\nD=2026-03-04 10:15:47.250\nIID=7\nVID=11\nSID=21\nDID=22\n"
                + "ED=vm1 moved\nEN=VmMigratedEvent\nE=0\n", rec);
        assertEquals("EID=VmMigratedEvent ED=vm1 moved", copy.toString());
    }
}
