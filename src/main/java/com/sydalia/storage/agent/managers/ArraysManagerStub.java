/*
 * Implements ArraysManagerAPI with no effect: every lifecycle, update, stop and notification
 * method is empty, and generateIVPMessages returns a new empty list. It is a lazily created
 * singleton separate from ArraysManager's instance, and its startup declares no checked exception.
 * Code that uses it schedules no tasks and records no arrays.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;

import java.util.ArrayList;
import java.util.List;

/**
 * ArraysManagerStub class implementation
 */
public class ArraysManagerStub implements ArraysManagerAPI {

    private static ArraysManagerStub instance;

    public static synchronized ArraysManagerStub getInstance() {
        if (instance == null) {
            instance = new ArraysManagerStub();
        }
        return instance;
    }

    private ArraysManagerStub() {
    }

    public void startup() {
    }

    public void shutDown() {
    }

    public void refresh() {
    }

    public void verify() {
    }

    public ArrayList<IVPMessage> generateIVPMessages() {
        return new ArrayList<IVPMessage>();
    }

    public void updateArrays(List<Array> arraysList) {
    }

    public void stopSamplingArray(ArrayId arrayId) {
    }

    public void notifyLifeCycle(Object taskKeyObject, Task task, String lifeCycle) {
    }
}
