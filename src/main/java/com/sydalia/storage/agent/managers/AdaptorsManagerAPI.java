/*
 * Adaptor lookup contract, by Type or by name, on top of the ManagerAPI lifecycle. AdaptorsManager
 * matches types by exact class and returns null for every name.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.storage.agent.adaptors.AdaptorAPI;
import com.sydalia.storage.agent.adaptors.requests.AdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.AdaptorResponse;

import java.lang.reflect.Type;

/**
 * AdaptorsManager Facade - API definition.
 */
public interface AdaptorsManagerAPI<T extends AdaptorRequest, S extends AdaptorResponse> extends ManagerAPI {
    AdaptorAPI<T, S> getAdaptor(Type type);
    AdaptorAPI<T, S> getAdaptor(String name);
}
