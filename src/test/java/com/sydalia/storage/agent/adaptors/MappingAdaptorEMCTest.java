package com.sydalia.storage.agent.adaptors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_EXTENT_FLAGS_T;

/**
 * The storage type a mapped extent's device is recorded with, from the extent flags SYMAPI reports.
 */
public class MappingAdaptorEMCTest {

    @Test
    public void theExtentFlagsGiveTheArrayKindClariionFirst() {
        long symm = SYMAPI_EXTENT_FLAGS_T.SYMAPI_EXTFLAG_SYMMETRIX_DEV.getLong();
        long clar = SYMAPI_EXTENT_FLAGS_T.SYMAPI_EXTFLAG_CLARIION_DEV.getLong();

        assertEquals(OSAdaptor.StorageVendorsType.EMCSYMM.getCode(), MappingAdaptorEMC.getStorageTypeFromExtentFlags(symm));
        assertEquals(OSAdaptor.StorageVendorsType.EMCCLAR.getCode(), MappingAdaptorEMC.getStorageTypeFromExtentFlags(clar));
        assertEquals("a device flagged as both counts as CLARiiON", OSAdaptor.StorageVendorsType.EMCCLAR.getCode(),
                MappingAdaptorEMC.getStorageTypeFromExtentFlags(symm | clar));
        assertEquals("other flag bits do not hide the kind", OSAdaptor.StorageVendorsType.EMCSYMM.getCode(),
                MappingAdaptorEMC.getStorageTypeFromExtentFlags(symm | 0x100));
        assertEquals(OSAdaptor.StorageVendorsType.NA.getCode(), MappingAdaptorEMC.getStorageTypeFromExtentFlags(0L));
    }
}
