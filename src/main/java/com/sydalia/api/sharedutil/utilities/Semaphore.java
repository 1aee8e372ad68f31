package com.sydalia.api.sharedutil.utilities;

/**
 * A counting latch. isReleased becomes true once every added lock has been released.
 */
public interface Semaphore
{
   //isReleased tell us if we should wait on this semaphore
   public boolean isReleased();
   
   //Add a lock to be released in the future before isReleased() returns true
   public void addLock();
   
   //Add numLocks to the lock counter
   public void addLocks(int numLocks);

   //Release one lock on this semaphore - if all locks are released isReleased() will return true
   public void releaseLock();
   
   //Release numLocks locks, on this semaphore - if all locks are released isReleased() will return true
   public void releaseLocks(int numLocks);
   
   //Release all  locks on this semaphore, isReleased() will return true after the next instance
   public void releaseAll();

   
   /**
    * 
    * @return the current number of locks in this semaphore or zero if all locks are released
    */
   public int getLockCount();

}
