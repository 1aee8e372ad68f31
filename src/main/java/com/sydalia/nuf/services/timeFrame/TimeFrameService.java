/*
 * Makes time-frame operations callable from Flex clients over the two AMF channels named in the
 * annotation, as the Spring service "nufTimeFrameService". Each remoting method creates a new
 * com.sydalia.ux.timeFrame.service.TimeFrameService and forwards its arguments to it, so this
 * class holds no state between calls. The seven-argument getTimeFrame passes zero for both time
 * zone offsets.
 */
package com.sydalia.nuf.services.timeFrame;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.ux.timeFrame.service.TimeFrameServiceResponse;

import org.springframework.flex.remoting.RemotingDestination;
import org.springframework.flex.remoting.RemotingInclude;
import org.springframework.stereotype.Service;

/**
 * click For Time Frame Internal Service
 * 
 *
 */
@Service("nufTimeFrameService")
@RemotingDestination(channels = {"my-amf","my-secure-amf"})
public class TimeFrameService {

    @RemotingInclude
	public TimeFrameServiceResponse getTimeFrame(long from, long to,String identifier, String productId,String minSummaryLevel,boolean isStatistical,long offset,int fromTimeZoneOffset,int toTimeZoneOffset){
		// A new delegate is made on every call and nothing is kept, so each remoting request
		// starts from fresh delegate state.
		com.sydalia.ux.timeFrame.service.TimeFrameService tfs = new com.sydalia.ux.timeFrame.service.TimeFrameService();
		return tfs.getTimeFrame(from, to,identifier, productId, minSummaryLevel, isStatistical, offset,fromTimeZoneOffset,toTimeZoneOffset);
	}

    // For clients that send no time zone offsets; the result matches the nine-argument form called
    // with 0 and 0.
    @RemotingInclude
	public TimeFrameServiceResponse getTimeFrame(long from, long to,String identifier, String productId,String minSummaryLevel,boolean isStatistical,long offset){
		com.sydalia.ux.timeFrame.service.TimeFrameService tfs = new com.sydalia.ux.timeFrame.service.TimeFrameService();
		return tfs.getTimeFrame(from, to,identifier, productId, minSummaryLevel, isStatistical, offset,0,0);
	}

    @RemotingInclude
	public TimeFrameServiceResponse calcOrientationTimeFrame(long from, String productId,String summaryLevel,long offset){
		com.sydalia.ux.timeFrame.service.TimeFrameService tfs = new com.sydalia.ux.timeFrame.service.TimeFrameService();
		return tfs.calcOrientationTimeFrame(from, productId, summaryLevel, offset);
	}

    // The PssInternalException from init reaches the remoting caller unchanged, and isEnvId is
    // passed through for the delegate to interpret.
    @RemotingInclude
    public void initTimeFrame(String id, boolean isEnvId) throws PssInternalException {
        com.sydalia.ux.timeFrame.service.TimeFrameService tfs = new com.sydalia.ux.timeFrame.service.TimeFrameService();
        tfs.init(id, isEnvId);
    }
}
