package com.sydalia.storage.agent.repository.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The mapping repository gives each storage device (array id + device name) one number, which the
 * extents written for the mapped files refer to.
 */
public class StorageEntitiesContainerTest {

    private static StorageDevData device(String arrayId, String devName) {
        StorageDevData d = new StorageDevData();
        d.setArrayId(arrayId);
        d.setStorage_devname(devName);
        return d;
    }

    @Test
    public void eachDeviceIsNumberedOnceInTheOrderItIsFirstSeen() {
        StorageEntitiesContainer container = new StorageEntitiesContainer();
        StorageDevData first = device("000190101234", "0A1");
        StorageDevData second = device("000190101234", "0A2");
        StorageDevData onOtherArray = device("APM00070301234", "0A1");

        assertTrue(container.addDevData(first));
        assertTrue(container.addDevData(second));
        assertTrue(container.addDevData(onOtherArray));
        assertEquals(1, first.getDevNr());
        assertEquals(2, second.getDevNr());
        assertEquals(3, onOtherArray.getDevNr());

        StorageDevData again = device("000190101234", "0A2");
        assertTrue(container.isDevExist(again.getHashCode()));
        assertFalse("a device seen before is not added again", container.addDevData(again));
        assertEquals("it keeps its number", 2, again.getDevNr());
        assertSame("the newer record replaces the older one", again, container.getDevData(again.getHashCode()));
        assertSame(onOtherArray, container.getDevData(onOtherArray.getHashCode()));
        assertFalse(container.isDevExist(device("000190101234", "0A3").getHashCode()));
    }
}
