/*
 * Contract for category producers: build item lists from one shared DashboardCalculation.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public interface DashboardFactoryBase {  
    public LinkedList<DashboardItemBase> produce(DashboardCalculation data) throws PssInternalException;
}
