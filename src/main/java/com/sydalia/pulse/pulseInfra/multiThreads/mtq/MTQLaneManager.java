/*
 * Runs one lane. Producers call handle() to put items on an unbounded channel. A thread started by
 * the constructor takes them off and gathers them into a Bulk until it holds bulkSize items or
 * bulkTimeout ms have passed since the bulk was created. The full bulk is then attached to a task
 * from the factory, together with this manager, and that task is run on a fixed-size pool. The
 * CLEAR and SHUTDOWN strings travel on the same channel and are recognised by reference. A
 * synchronized counter tracks items inside the lane, and listeners hear about each stage.
 */
package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.List;

public class MTQLaneManager {

  // shared keywords
  static final String CLEAR = "CLEAR";
  /**
   * Sentinels are compared with ==, not equals.
   */
  static final String SHUTDOWN = "SHUTDOWN";

  // members
  public static LogServices m_rlogger = LogWizard.getLogger(
          "com.sydalia.alerts.infra.mtq", "PU", "PUPNT", true);

  /**
   * Incremented by handle and reduced as items are cleared; getCapacity reports it.
   */
  private int m_elementsCounter = 0;
  public int m_bulkSize;
  public long m_bulkTimeout;
  /**
   * Holds data items and the CLEAR and SHUTDOWN sentinels, all read only by the bulks creator
   * thread.
   */
  public LinkedQueue m_elementsChannel;
  public PooledExecutor m_executor;
  public MTQTaskFactory m_factory;
  public boolean m_urgent;
  /**
   * Stored as given and iterated on each event.
   */
  private List<MTQListener> m_listeners;

  public MTQLaneManager(int bulkSize,
          long bulkTimeout,
          int threadPoolLimit,
          MTQTaskFactory factory,
          List<MTQListener> listeners) {
    this(bulkSize, bulkTimeout, threadPoolLimit, factory, listeners, false);
  }

  public MTQLaneManager(int bulkSize,
          long bulkTimeout,
          int threadPoolLimit,
          MTQTaskFactory factory,
          List<MTQListener> listeners,
          boolean urgent) {

    if (m_rlogger.finerActive()) {
      String text = urgent ? "3511100: Urgent Lane constructor started..."
              : "3511101: Regular Lane constructor started...";
      m_rlogger.finer(text);
    }
    // Every field is set before the creator thread starts, so the thread sees these values.
    m_bulkSize = bulkSize;
    m_bulkTimeout = bulkTimeout;
    m_factory = factory;
    m_listeners = listeners;
    m_urgent = urgent;

    // elements channel
    m_elementsChannel = new LinkedQueue();
    if (m_rlogger.finerActive()) {
      String text = urgent ? "3511102: Urgent Lane elements channel created"
              : "3511103: Regular Lane elements channel created";
      m_rlogger.finer(text);
    }

    // pooled executor
    m_executor = new PooledExecutor(new LinkedQueue());
    if (m_rlogger.finerActive()) {
      String text = urgent ? "3511104: Urgent Lane pooled executor created"
              : "3511105: Regular Lane pooled executor created";
      m_rlogger.finer(text);
    }
    // In this library a negative keep-alive means idle threads wait forever; with min equal to max
    // the pool stays at exactly threadPoolLimit threads.
    m_executor.setKeepAliveTime(-1);
    m_executor.setMaximumPoolSize(threadPoolLimit);
    m_executor.setMinimumPoolSize(threadPoolLimit);

    // create the bulks creator thread
    BulksCreatorThread bulksCreator = new BulksCreatorThread();
    bulksCreator.start();
    m_rlogger.finer((urgent ? "Urgent" : "Regular") +
            " Lane bulks creator thread started");

  }

  public void handle(Object item) {
    try {
      // Clears any pending interrupt status, because put throws InterruptedException when the
      // caller is interrupted.
      Thread.interrupted();
      m_elementsChannel.put(item);
    } catch (InterruptedException e) {
    }
    increaseCounter();
  }

  public void clear() {
    // clear the channel's elements
    int counter = 0;
    boolean shutdownTaken = false;
    try {
      // poll(0) returns null at once when the channel is empty, so this empties only what is
      // queued now.
      Object taken = m_elementsChannel.poll(0);
      while (taken != null) {
        // A SHUTDOWN found here is put back after CLEAR so that the shutdown is not lost; CLEAR
        // sentinels are not counted as items.
        if (taken == SHUTDOWN) {
          shutdownTaken = true;
        } else if (taken != CLEAR) {
          counter++;
        }
        taken = m_elementsChannel.poll(0);
      }
    } catch (InterruptedException e) {
      m_rlogger.log(LogServices.WARNING, "3511108", e);
    }
    decreaseCounter(counter);
    // send the bulk creator thread a command to clear all the bulks
    try {
      // The partial bulk and the queued tasks are not in this channel, so the creator thread must
      // clear them itself when it reaches CLEAR.
      m_elementsChannel.put(CLEAR);
      if (shutdownTaken) {
        m_elementsChannel.put(SHUTDOWN);
      }
    } catch (InterruptedException e) {
      m_rlogger.log(LogServices.WARNING, "3511109", e);
    }
    if (m_rlogger.finerActive()) {
      String text = m_urgent ? "3511110: Urgent Lane clear performed"
              : "3511111 Regular Lane clear performed";
      m_rlogger.finer(text);
    }
  }

  public void shutdown() {
    m_executor.shutdownNow();
    try {
      // SHUTDOWN queues behind items already in the channel, so the creator thread handles those
      // first.
      m_elementsChannel.put(SHUTDOWN);
    } catch (InterruptedException e) {
      m_rlogger.log(LogServices.WARNING, "3511109", e);
    }
    if (m_rlogger.finerActive()) {
      String text = m_urgent ? "3511112: Urgent Lane SHUTDOWN performed" :
              "3511113: Regular Lane SHUTDOWN performed";
      m_rlogger.finer(text);
    }
  }

  private synchronized void increaseCounter() {
    m_elementsCounter++;

  }

  /**
   * One-item form; it has no caller within this class.
   */
  synchronized void decreaseCounter() {
    m_elementsCounter--;
  }

  synchronized void decreaseCounter(int howMuch) {
    m_elementsCounter = m_elementsCounter - howMuch;
  }

  /**
   * Despite the name, returns the number of items in the lane, not free space.
   */
  public synchronized int getCapacity() {
    return m_elementsCounter;
  }

  // Bulk Creator Thread
  class BulksCreatorThread
          extends Thread {

    /**
     * The bulk being filled, or null when none is open; startTime is when it was created, or reset
     * after a failed launch.
     */
    Bulk bulk;
    long startTime;

    public void run() {
      boolean shutdownPerformed = false;
      try {
        while (!shutdownPerformed) {
          Object element;
          // With no open bulk the thread waits indefinitely; otherwise it waits only for the
          // bulk's remaining time, and a null from poll means that time ran out.
          if (bulk == null) {
            element = m_elementsChannel.take();
          } else {
            // wait for the next element until the bulk timeout expires
            element =
                    m_elementsChannel.poll(getTimeout());
          }
          if (element == SHUTDOWN) {
            shutdownPerformed = true;
          } else if (element == CLEAR) {
            // Calls the thread's own clear(), which hides the lane's clear() here.
            clear();
          } else if (element == null) {
            // launch the current bulk
            launch();
          } else {
            pushToBack(element);
          }
        }
      } catch (Throwable e) {
        m_rlogger.log(LogServices.WARNING, "3511114",
                (new Object[]{m_urgent ? "Urgent" : "Regular"}), e);
      }
    }

    /**
     * Discards the open bulk and the tasks still waiting in the executor queue, but not tasks
     * already running, subtracting their sizes from the counter and notifying bulkCleared.
     */
    private void clear() {
      // clear the current bulk
      if (bulk != null) {
        decreaseCounter(bulk.size());
        notifyBulkClearance(bulk);
        bulk = null;
      }
      // clear the pooled executor (clear all elements currently in queue)
      List<MTQTask> drained = m_executor.drain();
      for (MTQTask mtqTask : drained) {
        Bulk oneBulk = mtqTask.getBulk();
        notifyBulkClearance(oneBulk);
        decreaseCounter(oneBulk.size());
      }
    }

    private void launch() {
      if (bulk == null) {
        m_rlogger.log(LogServices.SEVERE, "3511115",
                (new Object[]{m_urgent ? "Urgent" : "Regular"}));
        return;
      }
      // Create order for the queue to be executed
      MTQTask newTask = null;
      try {
        try {
          newTask = m_factory.getMTQTask();
        } catch (Exception e) {
          m_rlogger.log(LogServices.WARNING, "3511116", e);
        }
        // On a failed task fetch the bulk is kept and its timer restarts, so a retry waits a full
        // timeout. Meanwhile a full bulk can grow past m_bulkSize, because pushToBack launches
        // only on an exact size match.
        if (newTask == null) {
          m_rlogger.log(LogServices.WARNING, "3511117");
          startTime = System.currentTimeMillis();
          return;
        }
        notifyTask(bulk, newTask);
        newTask.setBulk(bulk);
        newTask.setLaneManager(MTQLaneManager.this);
        m_executor.execute(newTask);
        if (m_rlogger.finerActive()) {
          String text = m_urgent ?
                          "3511118: Urgent Lane. " :
                          "3511119: Regular Lane. ";
          m_rlogger.finer(
                  text + "New Runnable with bulk " + bulk.toString() +
                          " is about to execute");
        }
      } catch (InterruptedException e) {
        m_rlogger.log(LogServices.WARNING, "3511120",
                (new Object[]{m_urgent ? "Urgent" : "Regular"}), e);
      }
      // Cleared after submission or interruption, so the next element opens a new bulk.
      bulk = null;
    }

    private void pushToBack(Object element) {
      if (bulk == null) {
          m_rlogger.finer((m_urgent ? "Urgent" : "Regular") + " Lane: New bulk created.");
        bulk = new Bulk(m_bulkSize, m_urgent);
        notifyCreation(bulk);
        // The timeout runs from bulk creation, not from the latest item.
        startTime = System.currentTimeMillis();
      }
      bulk.add(element);
      m_rlogger.finer((m_urgent ? "Urgent" : "Regular") + " Lane: New item inserted into bulk.");
      notifyNewItem(bulk, element);
      if (bulk.size() == m_bulkSize) {
        // launch the current bulk
        launch();
      }
    }

    private long getTimeout() {
      // With a timeout of 500 and a bulk created 200 ms ago this gives 300; after 600 ms it gives
      // 0, and poll returns at once.
      long timeout = m_bulkTimeout - (System.currentTimeMillis() - startTime);
      if (timeout < 0) {
        return 0;
      }
      return timeout;
    }
  } // Bulk Creator Thread

  //
  // notify listeners methods
  //

  public void notifyCreation(Bulk bulk) {
    // Listeners run on the calling thread, which is the creator thread for creation, items, tasks
    // and clearance.
    for (MTQListener listener : m_listeners) {
      listener.bulkCreated(bulk, m_urgent);
    }
  }

  public void notifyNewItem(Bulk bulk, Object item) {
    for (MTQListener listener : m_listeners) {
      listener.itemAdded(bulk, item, m_urgent);
    }
  }

  public void notifyTask(Bulk bulk, MTQTask task) {
    for (MTQListener listener : m_listeners) {
      listener.taskCreated(bulk, task, m_urgent);
    }
  }

  public void notifyExecution(Bulk bulk, MTQTask task, Thread thread) {
    for (MTQListener listener : m_listeners) {
      listener.taskExecuting(bulk, task, thread, m_urgent);
    }
  }

  /**
   * Package-visible, with no caller in this class.
   */
  void notifyFinish(Bulk bulk, MTQTask task, Thread thread) {
    for (MTQListener listener : m_listeners) {
      listener.taskFinished(bulk, task, thread, m_urgent);
    }
  }

  public void notifyBulkClearance(Bulk bulk) {
    for (MTQListener listener : m_listeners) {
      listener.bulkCleared(bulk, m_urgent);
    }
  }
}
