package com.sydalia.pulse.pulsefocal.data;

import static org.junit.Assert.assertEquals;

import com.sydalia.pulse.pulsefocal.xml.Elements;

import org.junit.Test;

public class InserterTest {

    @Test
    public void pendingSampleWithinItsProcessTimeKeepsItsEvent() {
        Elements element = new Elements();
        element.status = "1";
        element.event_id = "7";
        element.status_update_time = "1000";
        element.actual_sample_time = "2000";
        element.estimated_process_time = "5";
        new Inserter(10, 1).activateUserMechanism(element);
        assertEquals("7", element.event_id);
        assertEquals("N", element.event_id_change);
    }
}
