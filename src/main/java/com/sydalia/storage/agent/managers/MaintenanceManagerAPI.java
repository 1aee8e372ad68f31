package com.sydalia.storage.agent.managers;

/**
 * This is the MaintenanceManager API. It expose General Storage Agent maintenance engine methods.
 * 
 */
public interface MaintenanceManagerAPI extends ManagerAPI {

}
