package com.sydalia.storage.agent.tasks.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData.DirectorType;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DIRTYPE_T;

public class PerformanceStatisticsDataTest {

    private static DirectorType role(SYMAPI_DIRTYPE_T type) {
        return PerformanceStatisticsData.getDirectorFromEMCType(type.getLong());
    }

    @Test
    public void directorsAreGroupedByTheRoleOfTheirEmcType() {
        for (SYMAPI_DIRTYPE_T front : new SYMAPI_DIRTYPE_T[] { SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_SCSI,
                SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_FIBRECHANNEL, SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_FICON,
                SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_ESCON, SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_BCS,
                SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_CHANNEL, SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_GIGE }) {
            assertEquals(front.toString(), DirectorType.FRONT_END, role(front));
        }
        assertEquals(DirectorType.BACK_END, role(SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_DISK));
        assertEquals(DirectorType.RA_DIR, role(SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_R1));
        assertEquals(DirectorType.RA_DIR, role(SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_R2));
        assertEquals(DirectorType.RA_DIR, role(SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_RDF_B));

        // a code the API reports without a constant, looked up as the configuration adaptor does
        SYMAPI_DIRTYPE_T unknown = new SYMAPI_DIRTYPE_T().getEnum(42L);
        assertEquals(42L, unknown.getLong());
        assertEquals(DirectorType.UNKNOWN, role(unknown));
        assertSame(SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_DISK,
                new SYMAPI_DIRTYPE_T().getEnum(SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_DISK.getLong()));
    }

    @Test
    public void theTopNRankingPutsTheBusiestDevicesFirst() {
        List<PerformanceStatisticsData> devices = new ArrayList<PerformanceStatisticsData>();
        long[] requests = { 10, 3000000000L, 0, 250 };
        for (long r : requests) {
            PerformanceStatisticsData d = new PerformanceStatisticsData();
            d.setName("dev" + r);
            d.setRwreqs(r);
            devices.add(d);
        }
        Collections.sort(devices, new PerformanceStatisticsDataCopmarator());
        assertEquals("dev3000000000", devices.get(0).getName());
        assertEquals("dev250", devices.get(1).getName());
        assertEquals("dev10", devices.get(2).getName());
        assertEquals("dev0", devices.get(3).getName());
    }
}
