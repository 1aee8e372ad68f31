/*
 * Contract for starting and stopping per-array sampling, on top of the inherited manager lifecycle
 * and task lifecycle notifications.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.MTSListener;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;

import java.util.List;

public interface ArraysManagerAPI extends ManagerAPI, MTSListener
{
    public void updateArrays(List<Array> arraysList);
    public void stopSamplingArray(ArrayId arrayId);

}
