package com.sydalia.oracle.collector.util.files;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks regions of a file per entity. Entities with a length of 0 are never locked,
 * which prevents accidental locks on region 0 that would block all other requests
 * from locking their respective entities.
 *
 */
public class FileLocker {

	/**
	 * Each entity holds its own byte range, given as a start offset and a length, for example
	 * ENTITY_CRON locks 1 byte at offset 2. Entities with length 0 are never locked.
	 */
	public static enum LOCK_ENTITIES {
		ENTITY_TRACE(1,1), 
		ENTITY_CRON	(2,1),
		E_SERVICE		(0,0) ,
		E_PCS			(0,0) , 
		E_ARCHIVE		(0,0) , 
		E_LOAD_PW		(0,0) ,
		ENTITY_STORAGE (3,1),
		ENTITY_OBJID (4,1), ENTITY_ORACLE_APPS(5,1); 

		private final int start_pos;
		private final long length;

		LOCK_ENTITIES(int start, long len) {
			this.start_pos = start;
			this.length = len;
		}

		public int start() {
			return start_pos;
		}

		public long length() {
			return length;
		}

	}

	private FileLock[] locks;
	protected String fileName;
	FileChannel channel;
	
	/**
	 * The in-process locks are static and keyed by file name and entity, so every FileLocker on
	 * the same file shares them, since OS file locks do not keep out other threads of the same
	 * JVM.
	 */
	private static Map<String, Lock> lockedFilesMap = new HashMap<String, Lock>();
	private static Object lockObject = new Object();

	/** init new file locker
	 * 
	 * @param fileName - the lock file
	 * @throws FileNotFoundException 
	 */
	public FileLocker(String fileName) throws FileNotFoundException
	{
		// There is one slot for each enum constant, indexed by ordinal.
		locks = new FileLock[LOCK_ENTITIES.values().length];
		this.fileName = fileName;

		// The channel stays open for as long as this locker is in use.
		RandomAccessFile file = new RandomAccessFile(fileName, "rw");

		channel = file.getChannel();
	}
	
	/* 
	 * This will either insert a lock object to the map, and at the same return the newly inserted object, or return
	 * the locking object in case it's already existing in the map.
	 * Synchronize over a private object just to make sure this same control won't be used by different threads.
	 */
	private Lock insertToOrGetFromMap(String key)
	{
		synchronized (lockObject) {
			Lock toLockOn = lockedFilesMap.get(key);
			
			/* if there's no lock object, create a new one, and place it in the map */
			if (toLockOn == null) {
				toLockOn = new ReentrantLock();
				lockedFilesMap.put(key, toLockOn);
			}
			
			return toLockOn;
		}		
	}

	public boolean lockFile(final LOCK_ENTITIES entity) throws IOException {
		
		/* do not do anything if enetity lenth is 0  - locking an empty file */
		if (entity.length() == 0) {
			return false;
		}
		
		/* in order to control multi threads, I need some way to know which threads runs on which file, and for each file 
		 * which threads runs on the same entity - this piece of code will do the following:
		 * 1. Create a string key which will be unique to a file.entity
		 * 2. Try to insert it, and get back the acquired object, or get back the already existing object for this entity.
		 * 3. Lock on that share resource object for that fileName and entity
		 */
		String key = fileName + "." + Integer.toString(entity.ordinal());		
		ReentrantLock toLockOn = (ReentrantLock) insertToOrGetFromMap(key);
		
		// When the current thread already holds the lock, this returns false at once and does not
		// take the lock again, so its hold count stays at one.
		if (toLockOn.isHeldByCurrentThread()) {
			return false;
		}
			
		/* block on the lock. */
		toLockOn.lock();	

		if (locks[entity.ordinal()] == null) {
			// channel.lock blocks until no other process holds the same byte range. It is an
			// exclusive lock, not a shared one.
			try {
				locks[entity.ordinal()] = channel.lock(entity.start(), entity.length(), false);
			} catch (IOException e) {
				toLockOn.unlock();
				throw e;
			} catch (RuntimeException e) {
				toLockOn.unlock();
				throw e;
			}
			return true;
		}
		else {
			return false;
		}
		
	}
	
	public boolean releaseFileLock( LOCK_ENTITIES entity) {

		/* generate the entity key. */
		String key = fileName + "." + Integer.toString(entity.ordinal());
		
		/* do no know if there's an entry in the map or not. use the insertToOrgetFromMap to get the existing or generate new entry */
		ReentrantLock toLockOn = (ReentrantLock) insertToOrGetFromMap(key);
		
		// Returns false when this locker holds no file lock for the entity, or when another thread
		// owns the in-process lock.
		if (locks[entity.ordinal()] != null) {
			/* locks are re-entrant. i only unlock it if I locked on it, opposed to a time when it was locked across threads */
			if (toLockOn.isHeldByCurrentThread()) {
				try {
					/* a second make sure we are locked */
					if (locks[entity.ordinal()].isValid()){
						locks[entity.ordinal()].release();
						locks[entity.ordinal()] = null;
					}
					// The in-process lock is freed even when the file lock was no longer valid, so
					// the entity does not stay blocked.
					toLockOn.unlock();
					return true;
				} catch (IOException e) {
					return false;
				}
			}
			
		}
		
		return false;
	}
	

}
