package com.sydalia.insight.stc.preCorrelation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NSAFileHeaderTest {

    @Test
    public void headerWithSeveralCompleteNodeGroupsKeepsActiveNodes() throws Exception {
        NSAFileHeader header = new NSAFileHeader("===>Complete Roots: 1-5,Active Roots: N/A,Filtered Roots: N/A,"
                + "Filtered Nodes: N/A,Complete Nodes: [*6*7_10,20][*1_30],Active Nodes: [*6_50]");
        assertEquals(Arrays.asList(6L, 7L, 1L), header.completeNodeEnvironmentPos);
        assertEquals(Arrays.asList(6L), header.activeNodeEnvironmentPos);
        assertEquals(Arrays.asList(6L, 50L), header.activeNodePos);
    }
}
