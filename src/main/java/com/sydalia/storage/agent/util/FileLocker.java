package com.sydalia.storage.agent.util;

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
 * Serializes access to regions of a shared file per entity, both across threads in this process
 * (ReentrantLock per file and entity) and across processes (FileChannel region locks).
 */
public class FileLocker {
	
	private static Map<String,Lock> lockedFilesMap = new HashMap<String,Lock>();
	private static Object lockObject = new Object();

	/**
	 * start and length give the byte region locked for each entity; a length of 0 means the entity
	 * needs no lock. Some regions overlap, such as ENTITY_STORAGE_FILE (0..3) and ENTITY_TRACE
	 * (1..2).
	 */
	public static enum LOCK_ENTITIES {

		// NOTE: the ordinal is used as lock key and array index, so never
		// change the order; new entities should be pushed to the end of this
		// enum definition !!!
		ENTITY_TRACE(1, 1), ENTITY_CRON(2, 1), E_SERVICE(0, 0), E_PCS(0, 0), E_ARCHIVE(
				0, 0), E_LOAD_PW(0, 0), ENTITY_STORAGE(3, 1), ENTITY_OBJID(4,
				1), ENTITY_ORACLE_APPS(5, 1), ENTITY_STORAGE_FILE(0, 3); 

		private final int start_pos;
		private final long length;

		LOCK_ENTITIES(int start, long len) {
			this.start_pos = start;
			this.length = len;
		}

		public int start() {
			return this.start_pos;
		}

		public long length() {
			return this.length;
		}
	}

	protected String fileName;
	/**
	 * One slot per enum constant, indexed by ordinal, holding the region lock this instance owns.
	 */
	private FileLock[] locks = new FileLock[LOCK_ENTITIES.values().length];
	FileChannel channel;

	public FileLocker(String fileName) throws FileNotFoundException {
		super();
		
		this.fileName = fileName;
		// Obtain a channel (for lock) on the file
		RandomAccessFile file = new RandomAccessFile(fileName, "rw");
		channel = file.getChannel();
	}
	
	
	/**
	 * Thread locks are shared by every FileLocker on the same file name, so two instances on one
	 * file still exclude each other within the process.
	 */
	private Lock insertToOrGetFromMap(String key){
		
		synchronized (lockObject) {
			Lock toLockOn = lockedFilesMap.get(key);
			if (toLockOn == null) {
				toLockOn = new ReentrantLock();
				lockedFilesMap.put(key, toLockOn);
			}
			return toLockOn;
		}
	}

	/**
	 * Locks the file region of the given entity for exclusive use
	 * 
	 * @param entity
	 *            the entity to be locked (the file should be locked
	 *            independently for each )
	 * 
	 * @return true if locked, false if no lock is required or the region is
	 *         already locked
	 * 
	 * @throws IOException
	 */
	public boolean lockFile(LOCK_ENTITIES entity) throws IOException {

		// there is no lock required
		if (entity.length() == 0)
			return false;

		// Synch threads of this process on the same file region
		String key = fileName+"." + Integer.toString(entity.ordinal());
		// A thread already holding this lock returns false at once without locking again, so
		// nested calls do not add hold counts; only the outer call should release.
		ReentrantLock toLockOn = (ReentrantLock) insertToOrGetFromMap(key);
		if (toLockOn.isHeldByCurrentThread()) return false;
		else toLockOn.lock();
		
		// lock the region only if not already locked
		if (locks[entity.ordinal()] == null) {
			// Blocks until no other process holds an overlapping region lock.
			try {
				locks[entity.ordinal()] = channel.lock(entity.start(),
						entity.length(), false);
			} catch (IOException e) {
				toLockOn.unlock();
				throw e;
			} catch (RuntimeException e) {
				toLockOn.unlock();
				throw e;
			}
				return true;
		}

		return false;
	}

	/**
	 * Releases the exclusive lock on the file
	 */
	public boolean releaseFileLock(LOCK_ENTITIES entity) {

		//Get the lock object by the key (file name + enum ORD)
		String key = fileName+"." + Integer.toString(entity.ordinal());
		ReentrantLock toLockOn = (ReentrantLock) insertToOrGetFromMap(key);

		// there is no lock to release
		if (!(locks[entity.ordinal()] == null || !toLockOn.isHeldByCurrentThread())) {
			try {
				// An invalid region lock stays in its slot, yet the thread lock is still released.
				if (locks[entity.ordinal()].isValid()) {
					locks[entity.ordinal()].release();
					locks[entity.ordinal()] = null;
				}
				toLockOn.unlock();
				return true;

			} catch (IOException e) {
				return false;
			}
		}

		return false;
	}
}
