/*
 * Keeps the process-wide registry of handles for classes, packages and class loaders, and runs
 * periodic maintenance over them. Class and package handles live in name-keyed maps and also in
 * singly linked lists that start at the newest handle and follow "previous" links back to older
 * ones. Lookups go through the maps, while purge, metrics updates, dumps and the sampler thread
 * walk the lists. Class loader handles sit in a weak map under both the loader object and the
 * handle's unique ID, and the system loader chain is registered before other loader lookups.
 * Static initialization creates the singleton while the reference queue is paused, then starts a
 * daemon thread that rolls accumulators on a configurable interval.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.SystemConfiguration;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class HandleManager implements Serializable {
	/**
	 * Returns the instance created in the second static initializer below.
	 */
	public static final HandleManager getInstance() {
		return instance;
	}
	
	/**
	 * Private so that only the static initializer creates the instance; building it also starts
	 * the runtime agent.
	 */
	private HandleManager() {
		RuntimeAgent.start();
	}
	
	/**
	 * Serialization writes a SerialData flagged as a replacement instead of this object's fields,
	 * so the stream carries class handle records rather than the maps and lists themselves.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return new SerialData(this, true);
	}
	
	/**
	 * Externalizable form of the manager: its body is a sequence of class handle records followed
	 * by a null marker, and reading merges those records into the running singleton.
	 */
	static class SerialData implements Externalizable {
		public SerialData() {
			// required by deserializer (Externalizable support)
		}
		
		/**
		 * The manager argument is not stored; readExternal and writeExternal both go through
		 * getInstance, so only the flag is kept.
		 */
		public SerialData(HandleManager handleManager, boolean replacement) {
			this.replacement = replacement;
		}

		/**
		 * Resolves to the singleton only when this object's replacement flag is set; otherwise
		 * this record itself is returned.
		 */
		private Object readResolve() throws ObjectStreamException {
			if (!replacement) {
				return this;
			}
			return HandleManager.getInstance();
		}
		
		/**
		 * Merges each record into the existing singleton rather than building a new manager.
		 * loadClassHandle either updates the handle already registered under that class name or
		 * creates and links a new one.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			HandleManager handleManager = HandleManager.getInstance();
			
			// class handles are written one by one and terminated by null
			ClassHandle.SerialData serialData;
			// A ClassCastException ends reading if the stream holds any object other than a
			// ClassHandle.SerialData before the null marker.
			while ((serialData = (ClassHandle.SerialData) in.readObject()) != null) {
				handleManager.loadClassHandle(serialData);
			}
		}

		/**
		 * Writes one record per entry of classHandleMap, in the map's iteration order, then the
		 * null marker that readExternal stops on.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			HandleManager handleManager = HandleManager.getInstance();
			for (Iterator classHandleIterator = handleManager.classHandleMap.values().iterator(); classHandleIterator.hasNext(); ) {
				ClassHandle classHandle = (ClassHandle) classHandleIterator.next();
				out.writeObject(new ClassHandle.SerialData(classHandle, false));
			}
			out.writeObject(null);
		}
		
		/**
		 * Set only by the two-argument constructor; the no-argument constructor used during
		 * deserialization leaves it false.
		 */
		private boolean replacement;
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Each call creates a new cursor bound to this manager.
	 */
	public ClassInstanceDataCursor getClassInstanceDataCursor() {
		return new ClassInstanceDataCursor(this);
	}
	
	public ClassHandle getClassHandle(String className) {
		return getClassHandle(className, true);
	}
	
	/**
	 * Returns the handle for a class name, or null for a null name or for an absent name when add
	 * is false. The unsynchronized get only decides whether to return null early. The re-check
	 * under the map lock then returns an existing handle or builds one, so two threads racing on
	 * the same name end up sharing one handle. A new handle is given its package handle, created
	 * on demand, and the current list head as its previous link, and then becomes the head.
	 */
	public ClassHandle getClassHandle(String className, boolean add) {
		if (className == null) {
			return null;
		}
		ClassHandle classHandle = (ClassHandle) classHandleMap.get(className);
		if (classHandle == null) {
			if (!add) {
				return null;
			}
		}
		synchronized (classHandleMap) {
			if ((classHandle = (ClassHandle) classHandleMap.get(className)) != null) {
				return classHandle;
			} else {
				// For example "a.b.C" is filed under package "a.b", while a name without a dot
				// such as "C" is filed under the root package.
				PackageHandle packageHandle = getPackageHandle(getContainingPackageName(className));
				// The old head is passed in before lastClassHandle moves, which keeps the list
				// ordered from newest to oldest.
				classHandle = new ClassHandle(className, packageHandle, lastClassHandle);
				lastClassHandle = classHandle;
				classHandleMap.put(className, classHandle);
			}
		}
		return classHandle;
	}
	
	/**
	 * Same flow as getClassHandle, seeded from a serialized record. A handle already registered
	 * under the record's class name absorbs the record through readObject; otherwise a new handle
	 * is built from it and pushed onto the list head. Returns null for a null record.
	 */
	public ClassHandle loadClassHandle(ClassHandle.SerialData serialData) {
		if (serialData == null) {
			return null;
		}
		String className = serialData.getClassName();
		ClassHandle classHandle = (ClassHandle) classHandleMap.get(className);
		if (classHandle != null) {
			classHandle.readObject(serialData);
			return classHandle;
		}
		synchronized (classHandleMap) {
			if ((classHandle = (ClassHandle) classHandleMap.get(className)) != null) {
				classHandle.readObject(serialData);
				return classHandle;
			}
			PackageHandle packageHandle = getPackageHandle(getContainingPackageName(className));
			classHandle = new ClassHandle(serialData, packageHandle, lastClassHandle);
			lastClassHandle = classHandle;
			classHandleMap.put(className, classHandle);
		}
		return classHandle;
	}
	
	/**
	 * Removes the handle from the map and returns early if it was not registered. A head handle is
	 * unlinked at once by moving the head back one step. Any other handle needs its newer
	 * neighbour to be unlinked, and that neighbour is not at hand, so its name is queued in the
	 * calling thread's list for releaseClassHandlesToBeReleased to splice out later.
	 */
	void releaseClassHandle(ClassHandle classHandle) {
		if (classHandle == null) {
			return;
		}
		synchronized (classHandleMap) {
			if (classHandleMap.remove(classHandle.getClassName()) == null) {
				return;
			}
			if (classHandle == lastClassHandle) {
				lastClassHandle = classHandle.getPreviousClassHandle();
			} else {
				List classHandlesToBeReleasedList = (List)classHandlesToBeReleased.get();
				classHandlesToBeReleasedList.add(classHandle.getClassName());
				// Stores the same list object back for this thread.
				classHandlesToBeReleased.set(classHandlesToBeReleasedList);
			}
			releasedClassHandle(this, classHandle);
		}
	}
	
	/**
	 * Captures the head and the map size under the lock. Iteration then follows the live previous
	 * links, so handles added later are not seen, and handles spliced out later are skipped.
	 */
	public Collection getClassHandles() {
		synchronized (classHandleMap) {
			return new ClassHandleCollection(lastClassHandle, classHandleMap.size());
		}
	}
	
	/**
	 * Builds the read-only wrapper on first use; it is a view over the live map, so later
	 * additions and removals show through it.
	 */
	public Map getClassHandleMap() {
		if (classHandleMapView == null) {
			classHandleMapView = Collections.unmodifiableMap(classHandleMap);
		}
		return classHandleMapView;
	}
	
	/**
	 * Everything before the last dot: "java.util.Map" gives "java.util", and "Foo" gives "", which
	 * stands for the root package.
	 */
	private String getContainingPackageName(String className) {
		int lastDotIndex = className.lastIndexOf(".");
		return (lastDotIndex >= 0) ? className.substring(0, lastDotIndex) : "";
	}
	
	public PackageHandle getRootPackageHandle() {
		return rootPackageHandle;
	}
	
	public PackageHandle getPackageHandle(String packageName) {
		return getPackageHandle(packageName, true);
	}
	
	/**
	 * "" always maps to the root handle, which is never stored in packageHandleMap. Creating a
	 * package resolves its parent first: "a.b.c" needs "a.b", which needs "a", which hangs under
	 * root. Each step re-enters the synchronized block on the same thread, which works because
	 * monitors are reentrant.
	 */
	public PackageHandle getPackageHandle(String packageName, boolean add) {
		if (packageName == null) {
			return null;
		}
		if (packageName.equals("")) {
			return rootPackageHandle;
		}
		PackageHandle packageHandle = (PackageHandle) packageHandleMap.get(packageName);
		if (packageHandle == null) {
			if (!add) {
				return null;
			}
		}
		
		synchronized (packageHandleMap) {
			if ((packageHandle = (PackageHandle) packageHandleMap.get(packageName)) != null) {
				return packageHandle;
			} else {
				PackageHandle containingPackageHandle = getPackageHandle(getContainingPackageName(packageName));
				packageHandle = new PackageHandle(packageName, containingPackageHandle, lastPackageHandle);
				lastPackageHandle = packageHandle;
				packageHandleMap.put(packageName, packageHandle);
			}
		}
		return packageHandle;
	}
	
	/**
	 * Mirrors loadClassHandle for packages: an existing handle absorbs the record, otherwise a new
	 * handle is built under its parent package and becomes the package list head.
	 */
	public PackageHandle loadPackageHandle(PackageHandle.SerialData serialData) {
		if (serialData == null) {
			return null;
		}
		String packageName = serialData.getPackageName();
		PackageHandle packageHandle = (PackageHandle) packageHandleMap.get(packageName);
		if (packageHandle != null) {
			packageHandle.readObject(serialData);
			return packageHandle;
		}
		synchronized (packageHandleMap) {
			if ((packageHandle = (PackageHandle) packageHandleMap.get(packageName)) != null) {
				packageHandle.readObject(serialData);
				return packageHandle;
			}
			PackageHandle containingPackageHandle = getPackageHandle(getContainingPackageName(packageName));
			packageHandle = new PackageHandle(serialData, containingPackageHandle, lastPackageHandle);
			lastPackageHandle = packageHandle;
			packageHandleMap.put(packageName, packageHandle);
		}
		return packageHandle;
	}
	
	public Collection getPackageHandles() {
		synchronized (packageHandleMap) {
			return new PackageHandleCollection(lastPackageHandle, packageHandleMap.size());
		}
	}
	
	/**
	 * Registers the system loader chain first if needed, so the field is filled before it is read.
	 */
	public ClassLoaderHandle getSystemClassLoaderHandle() {
		loadSystemClassLoaderHandles();
		return systemClassLoaderHandle;
	}
	
	/**
	 * A null loader is treated as the system class loader. On a miss, the parent's handle is
	 * resolved recursively first, and the child is created through that parent's
	 * createClassLoaderHandle; a loader without a parent gets a top-level handle. Each handle is
	 * stored under both the loader object and its unique ID, so lookups by a live loader and by a
	 * serialized ID find the same handle.
	 */
	public ClassLoaderHandle getClassLoaderHandle(ClassLoader classLoader) {
		if (classLoader == null) {
			classLoader = ClassLoader.getSystemClassLoader();
		}
		
		// The system chain is registered first, so walking up from an application loader finds
		// those handles instead of creating duplicates.
		loadSystemClassLoaderHandles();
		
		ClassLoaderHandle classLoaderHandle = (ClassLoaderHandle) classLoaderHandleMap.get(classLoader);
		if (classLoaderHandle != null) {
			return classLoaderHandle;
		}
		synchronized (classLoaderHandleMap) {
			if ((classLoaderHandle = (ClassLoaderHandle) classLoaderHandleMap.get(classLoader)) != null) {
				return classLoaderHandle;
			}
			ClassLoader parentClassLoader = classLoader.getParent();
			ClassLoaderHandle parentClassLoaderHandle = null;
			if (parentClassLoader != null) {
				parentClassLoaderHandle = getClassLoaderHandle(parentClassLoader);
			}
			if (parentClassLoaderHandle != null) {
				classLoaderHandle = parentClassLoaderHandle.createClassLoaderHandle(classLoader);
			} else {
				classLoaderHandle = new ClassLoaderHandle(classLoader, (ClassLoaderHandle) null);
			}
			classLoaderHandleMap.put(classLoader, classLoaderHandle);
			classLoaderHandleMap.put(classLoaderHandle.getUniqueID(), classLoaderHandle);
			trace.log(TraceLevel.DEBUG, "Added ClassLoaderHandle to HandleMap. Map size = " + classLoaderHandleMap.size());
		}
		return classLoaderHandle;
	}
	
	/**
	 * Resolves a deserialized loader handle by unique ID. When it is unknown and no parent is
	 * given, the parent ID is the text between the first ':' and the last ';'. For "A:B;C",
	 * indexOf(":") is 1 and lastIndexOf(";") is 3, giving "B". Without a ':', the cut starts at
	 * index 0. The record is applied through readObject whether the handle was found or newly
	 * made.
	 */
	public ClassLoaderHandle loadClassLoaderHandle(ClassLoaderHandle parentClassLoaderHandle, ClassLoaderHandle.SerialData serialData) {
		if (serialData == null) {
			return null;
		}
		String uniqueID = serialData.getUniqueID();
		ClassLoaderHandle classLoaderHandle = (ClassLoaderHandle) classLoaderHandleMap.get(uniqueID);
		if (classLoaderHandle == null) {
			synchronized (classLoaderHandleMap) {
				loadSystemClassLoaderHandles();
				classLoaderHandle = (ClassLoaderHandle) classLoaderHandleMap.get(uniqueID);
				if (classLoaderHandle == null) {
					if (parentClassLoaderHandle == null) {
						int postReferenceColonIndex = uniqueID.lastIndexOf(";");
						if (postReferenceColonIndex >= 0) {
							int preReferenceColonIndex = uniqueID.indexOf(":");
							String uniqueIDOfParent = uniqueID.substring(preReferenceColonIndex + 1, postReferenceColonIndex);
							parentClassLoaderHandle = getClassLoaderHandle(uniqueIDOfParent);
						}
					}
					// The new handle has no live loader, so it is registered only under its ID and
					// not under a loader key.
					classLoaderHandle = new ClassLoaderHandle((ClassLoader) null, parentClassLoaderHandle, serialData);
					if (parentClassLoaderHandle != null) {
						parentClassLoaderHandle.addClassLoaderHandle(classLoaderHandle);
					}
					classLoaderHandleMap.put(uniqueID, classLoaderHandle);
				}
			}
		}
		classLoaderHandle.readObject(serialData);
		return classLoaderHandle;
	}
	
	/**
	 * Lookup by ID only; this never creates a handle. The second get runs after the system chain
	 * is registered, and the result is null if the ID is still unknown.
	 */
	private ClassLoaderHandle getClassLoaderHandle(String uniqueID) {
		ClassLoaderHandle classLoaderHandle = (ClassLoaderHandle) classLoaderHandleMap.get(uniqueID);
		if (classLoaderHandle != null) {
			return classLoaderHandle;
		}
		synchronized (classLoaderHandleMap) {
			loadSystemClassLoaderHandles();
			classLoaderHandle = (ClassLoaderHandle) classLoaderHandleMap.get(uniqueID);
		}
		return classLoaderHandle;
	}
	
	/**
	 * Removes both map keys for the handle, then asks the system loader handle to purge it from
	 * the loader tree. getSystemClassLoaderHandle registers the system chain if it is missing, so
	 * the warning branch runs only if that still leaves the field null.
	 */
	void releaseClassLoaderHandle(ClassLoaderHandle classLoaderHandle) {
		synchronized (classLoaderHandleMap) {
			classLoaderHandleMap.remove(classLoaderHandle.getUniqueID());
			classLoaderHandleMap.remove(classLoaderHandle.getClassLoader());
		}
		
		if (getSystemClassLoaderHandle() != null) {
			trace.log(TraceLevel.VERBOSE, "getSystemClassLoaderHandle() != null; purging");
			getSystemClassLoaderHandle().purgeClassLoaderHandle(classLoaderHandle);
		} else {
			trace.log(TraceLevel.WARNING, "getSystemClassLoaderHandle() == null; cannot purge ClassLoaderHandle");
		}
		releasedClassLoaderHandle(this, classLoaderHandle);
	}
	
	/**
	 * Returns the handle already registered under the same ID. Otherwise the given handle is
	 * attached to its parent through addClassLoaderHandle, whose return value replaces it and is
	 * registered under its ID. A handle with no parent is logged as an error and registered as it
	 * is.
	 */
	ClassLoaderHandle resolveCanonicalClassLoaderHandle(ClassLoaderHandle classLoaderHandle) {
		synchronized (classLoaderHandleMap) {
			loadSystemClassLoaderHandles();
			ClassLoaderHandle canonicalClassLoaderHandle = (ClassLoaderHandle) classLoaderHandleMap.get(classLoaderHandle.getUniqueID());
			if (canonicalClassLoaderHandle != null) {
				return canonicalClassLoaderHandle;
			}
			ClassLoaderHandle parentClassLoaderHandle = classLoaderHandle.getParentClassLoaderHandle();
			if (parentClassLoaderHandle == null) {
				trace.log(TraceLevel.ERROR, classLoaderHandle, "null", "parentClassLoaderHandle");
			} else {
				classLoaderHandle = parentClassLoaderHandle.addClassLoaderHandle(classLoaderHandle);
			}
			classLoaderHandleMap.put(classLoaderHandle.getUniqueID(), classLoaderHandle);
		}
		return classLoaderHandle;
	}
	
	/**
	 * Resolves the loader handle, with a null loader treated as the system loader, and delegates
	 * to it; the result is null only if no loader handle is found.
	 */
	public ClassInstanceHandle getClassInstanceHandle(String className, ClassLoader classLoader) {
		return getClassInstanceHandle(className, classLoader, (ByteCode[])null);
	}
	
	public ClassInstanceHandle getClassInstanceHandle(String className, ClassLoader classLoader, ByteCode[] byteCodeHolder) {
		ClassInstanceHandle classInstanceHandle = null;
		ClassLoaderHandle classLoaderHandle = getClassLoaderHandle(classLoader);
		if (classLoaderHandle != null) {
			classInstanceHandle = classLoaderHandle.getClassInstanceHandle(className, byteCodeHolder);
		}
		return classInstanceHandle;
	}
	
	/**
	 * Same as the array variant, but passes a single ByteCode through to the loader handle.
	 */
	public ClassInstanceHandle getClassInstanceHandle(String className, ClassLoader classLoader, ByteCode byteCode) {
		ClassInstanceHandle classInstanceHandle = null;
		ClassLoaderHandle classLoaderHandle = getClassLoaderHandle(classLoader);
		if (classLoaderHandle != null) {
			classInstanceHandle = classLoaderHandle.getClassInstanceHandle(className, byteCode);
		}
		return classInstanceHandle;
	}
	
	/**
	 * Drops every registration and starts again from a fresh root package. Clearing
	 * systemClassLoaderHandle makes the next loader lookup rebuild the system chain.
	 */
	void clear() {
		lastClassHandle = null;
		systemClassLoaderHandle = null;
		classHandleMap.clear();
		classLoaderHandleMap.clear();
		packageHandleMap.clear();
		rootPackageHandle = new PackageHandle("", null, null);
		lastPackageHandle = rootPackageHandle;
	}
	
	/**
	 * Double-checked: the unsynchronized test skips the lock once the chain is loaded, and the
	 * test inside the lock stops two threads from both building it. Callers that already hold the
	 * lock re-enter it.
	 */
	private void loadSystemClassLoaderHandles() {
		if (systemClassLoaderHandle != null) {
			return;
		}
		synchronized (classLoaderHandleMap) {
			if (systemClassLoaderHandle != null) {
				return;
			}
			systemClassLoaderHandle = loadSystemClassLoaderHandle(ClassLoader.getSystemClassLoader());
		}
	}
	
	/**
	 * Recurses to the parentless loader at the top, gives it a top-level handle, then creates each
	 * child through its parent's createClassLoaderHandle on the way back down. Each handle is
	 * stored under its loader and its ID, and the handle for the loader passed in is returned. It
	 * runs under classLoaderHandleMap's lock.
	 */
	private ClassLoaderHandle loadSystemClassLoaderHandle(ClassLoader classLoader) {
		ClassLoader parentClassLoader = classLoader.getParent();
		ClassLoaderHandle parentClassLoaderHandle = null;
		if (parentClassLoader != null) {
			parentClassLoaderHandle = loadSystemClassLoaderHandle(parentClassLoader);
			ClassLoaderHandle classLoaderHandle = parentClassLoaderHandle.createClassLoaderHandle(classLoader);
			classLoaderHandleMap.put(classLoader, classLoaderHandle);
			classLoaderHandleMap.put(classLoaderHandle.getUniqueID(), classLoaderHandle);
			return classLoaderHandle;
		}
		classLoader.getClass().getName();
		ClassLoaderHandle classLoaderHandle = new ClassLoaderHandle(classLoader, (ClassLoaderHandle) null);
		classLoaderHandleMap.put(classLoader, classLoaderHandle);
		classLoaderHandleMap.put(classLoaderHandle.getUniqueID(), classLoaderHandle);
		return classLoaderHandle;
	}
	
	/**
	 * FutureRelease references are queued on the first release list under the array's lock. Any
	 * other reference is released at once on the caller's thread.
	 */
	public void releaseLater(ManagedReference managedReference) {
		if (managedReference instanceof InstrumentedClassInstanceHandle.FutureRelease) {
			trace.log(TraceLevel.DEBUG, "releaseLater", managedReference);
			synchronized (releaseLists) {
				releaseLists[0].add(managedReference);
			}
		} else {
			trace.log(TraceLevel.DEBUG, "release", managedReference);
			managedReference.release();
		}
	}
	
	public MetricsClassContext getMetricsClassContext() {
		return metricsClassContext;
	}
	
	/**
	 * Stores the context and then pushes it into every class handle currently on the list.
	 */
	public void setMetricsClassContext(MetricsClassContext metricsClassContext) {
		this.metricsClassContext = metricsClassContext;
		updateAllMetricsClasses(metricsClassContext);
	}

	/**
	 * Walks from newest to oldest; a failure in one handle is logged at debug level and does not
	 * stop the rest.
	 */
	public void updateAllMetricsClasses(MetricsClassContext metricsClassContext) {
		for (ClassHandle classHandle = lastClassHandle; classHandle != null; classHandle = classHandle.getPreviousClassHandle()) {
			try {
				classHandle.updateAllMetricsClasses(metricsClassContext);
			} catch (Throwable throwable) {
				trace.log(TraceLevel.DEBUG, this, "ignored", throwable, classHandle.getClassName());
			}
		}
	}
	
	/**
	 * Purges expired resources of all class handles, optionally releases
	 * uninstrumented handles, and unlinks the class handles released meanwhile.
	 */
	public void purge() {
		// Gives this thread a fresh list before taking purgeLock, discarding any names it queued
		// earlier, so the list holds only handles released during this purge.
		classHandlesToBeReleased.set(new ArrayList());
		synchronized (purgeLock) {
			long startTime = System.currentTimeMillis();

			// The head is read once so both passes walk the same chain; handles added during the
			// purge become new heads and are not visited. Every handle is prepared before any
			// handle is purged.
			ClassHandle currentClassHandle = lastClassHandle;
			for (ClassHandle klassHandle = currentClassHandle; klassHandle != null; klassHandle = klassHandle.getPreviousClassHandle()) {
				klassHandle.prepareToPurge();
			}

			for (ClassHandle klassHandle = currentClassHandle; klassHandle != null; klassHandle = klassHandle.getPreviousClassHandle()) {
				klassHandle.purge();
			}

			// Class-wide flag read from configuration at class initialization; it defaults to
			// false.
			if (purgeUninstrumentedHandles) {
				purgeUninstrumentedHandles();
			}

			// Splices out the non-head handles that releaseClassHandle queued during the passes
			// above.
			releaseClassHandlesToBeReleased();

			long endTime = System.currentTimeMillis();

			// The statistics walk every handle, so they are gathered only when debug tracing is
			// enabled.
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				count("purge", endTime - startTime);
			}
		}
	}
	
	/**
	 * For each class handle from newest to oldest, this releases instance handles that have no
	 * instrumented handle and counts the others; cleared references are skipped. The package link
	 * of every class handle is released, and a class handle left with no instrumented instances is
	 * released too. Afterwards the package map and list are reset to the root alone, and packages
	 * are recreated on demand.
	 */
	private void purgeUninstrumentedHandles() {
		ClassHandle nextClassHandle = null;
		for (ClassHandle currentClassHandle = instance.lastClassHandle; currentClassHandle != null; currentClassHandle = nextClassHandle) {
			int instrumentedClassInstanceHandleCount = 0;
			for (Iterator classInstanceHandleReferenceIterator = currentClassHandle.getClassInstanceHandles().iterator(); classInstanceHandleReferenceIterator.hasNext(); ) {
				Reference classInstanceHandleReference =(Reference) classInstanceHandleReferenceIterator.next(); 
				if (classInstanceHandleReference != null) {
					ClassInstanceHandle classInstanceHandle = (ClassInstanceHandle) classInstanceHandleReference.get();
					if (classInstanceHandle != null) {
						InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = classInstanceHandle.getInstrumentedClassInstanceHandle();
						if (instrumentedClassInstanceHandle == null) {
							currentClassHandle.releaseClassInstanceHandle(classInstanceHandle);
						} else {
							instrumentedClassInstanceHandleCount++;
						}
					}
				}
			}
			currentClassHandle.releasePackageHandle();
			// The next handle is read before releaseClassHandle runs, so the walk continues from
			// this handle's previous link even if it is unlinked.
			nextClassHandle = currentClassHandle.getPreviousClassHandle();
			if (instrumentedClassInstanceHandleCount == 0) {
				releaseClassHandle(currentClassHandle);
			}
		}
		packageHandleMap.clear();
		lastPackageHandle = rootPackageHandle;
	}

	/**
	 * Walks the list with previousClassHandle trailing one step behind on the newer side. A queued
	 * handle at the head is dropped by moving the head back. Elsewhere, its newer neighbour's
	 * previous link skips over it. For example, with C→B→A and B queued, C's link is set to A and
	 * the walk continues at A. The thread's list is then replaced with an empty one.
	 */
	private void releaseClassHandlesToBeReleased() {
		ClassHandle currentClassHandle = lastClassHandle;
		ClassHandle previousClassHandle = lastClassHandle;
		List classHandlesToBeReleasedList = (List)classHandlesToBeReleased.get();
		while (currentClassHandle != null) {
			if (classHandlesToBeReleasedList.contains(currentClassHandle.getClassName())) {
				if (currentClassHandle == lastClassHandle) {
					lastClassHandle = currentClassHandle.getPreviousClassHandle();
					currentClassHandle = lastClassHandle;
					previousClassHandle = lastClassHandle;
				} else {
					previousClassHandle.setPreviousClassHandle(currentClassHandle.getPreviousClassHandle());
					currentClassHandle = previousClassHandle.getPreviousClassHandle();
				}
			} else {
				previousClassHandle = currentClassHandle;
				currentClassHandle = currentClassHandle.getPreviousClassHandle();
			}
		}
		classHandlesToBeReleasedList = null;
		classHandlesToBeReleased.set(new ArrayList());
	}

	/**
	 * Debug statistics: lengths of the package and class lists, live instance handles,
	 * instrumented handles, distinct loader handles, and the sum of their instance map sizes.
	 * These are logged with the purge duration and the time spent counting.
	 */
	private void count(String msg, long duration) {
		long startTime = System.currentTimeMillis();
		int classHandleCount = 0;
		int classInstanceHandleCount = 0;
		int instrumentedClassInstanceHandleCount = 0;
		int entriesInClassLoaderHandleMapsCount = 0;
		int packageHandleCount = 0;

		for (PackageHandle currentPackageHandle = lastPackageHandle; currentPackageHandle != null; currentPackageHandle = currentPackageHandle.getPreviousPackageHandle()) {
			packageHandleCount++;
		}

		for (ClassHandle currentClassHandle = instance.lastClassHandle; currentClassHandle != null; currentClassHandle = currentClassHandle.getPreviousClassHandle()) {
			classHandleCount++;
			for (Iterator classInstanceHandleReferenceIterator = currentClassHandle.getClassInstanceHandles().iterator(); classInstanceHandleReferenceIterator.hasNext(); ) {
				Reference classInstanceHandleReference = (Reference) classInstanceHandleReferenceIterator.next();
				if (classInstanceHandleReference != null) {
					ClassInstanceHandle classInstanceHandle = (ClassInstanceHandle) classInstanceHandleReference.get();
					if (classInstanceHandle != null) {
						classInstanceHandleCount++;
						InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = classInstanceHandle.getInstrumentedClassInstanceHandle();
						if (instrumentedClassInstanceHandle != null) {
							instrumentedClassInstanceHandleCount++;
						}
					}
				}
			}
		}

		Set classLoaderHandlesSet;
		synchronized (classLoaderHandleMap) {
			// The values are copied under the lock and then counted outside it. The set removes
			// the doubles that come from storing each handle under both its loader and its ID.
			classLoaderHandlesSet = new HashSet(classLoaderHandleMap.values());
		}
		for (Iterator classLoaderHandlesItr = classLoaderHandlesSet.iterator(); classLoaderHandlesItr.hasNext();) {
			ClassLoaderHandle classLoaderHandle = (ClassLoaderHandle)classLoaderHandlesItr.next();
			if (classLoaderHandle != null) {
				entriesInClassLoaderHandleMapsCount += classLoaderHandle.getClassInstanceHandleMapSize();
			}
		}

		long endTime = System.currentTimeMillis();

		trace.log(TraceLevel.DEBUG, msg, new Object[] { "packageHandle link list", new Integer(packageHandleCount), "classHandle link list", new Integer(classHandleCount), "classInstanceHandles count", new Integer(classInstanceHandleCount), "instrumentedClassInstanceHandles count",
				new Integer(instrumentedClassInstanceHandleCount), "HandleManager.classHandleMap", new Integer(classHandleMap.size()), "classLoaderHandles count", new Integer(classLoaderHandlesSet.size()), "classLoaderHandles maps", new Integer(entriesInClassLoaderHandleMapsCount), "time",
				new Long(duration), "count time", new Long(endTime - startTime) });
	}

	//
	// Dump support
	// 
	public String toString() {
		StringBufferWriter out = new StringBufferWriter();
		dumpOn(out, "");
		return out.toString();
	}
	
	public String toString(StringBuffer stringBuffer, String indent) {
		StringBufferWriter out = new StringBufferWriter(stringBuffer);
		dumpOn(out, indent);
		return out.toString();
	}
	
	public void dumpOn(PrintWriter out) {
		dumpOn(out, "");
	}
	
	/**
	 * Prints class handles from newest to oldest, then the system loader tree. Each goes on its
	 * own line at the deeper indent and ends with ';'. The closing brace is not followed by a
	 * newline.
	 */
	public void dumpOn(PrintWriter out, String indent) {
		String deeperIndent = "  " + indent;
		out.print(getClass().getName());
		out.print("@");
		out.print(System.identityHashCode(this));
		out.println(" {");
		for (ClassHandle classHandle = lastClassHandle; classHandle != null; classHandle = classHandle.getPreviousClassHandle()) {
			out.print(deeperIndent);
			classHandle.dumpOn(out, deeperIndent);
			out.println(";");
		}
		if (systemClassLoaderHandle != null) {
			out.print(deeperIndent);
			systemClassLoaderHandle.dumpOn(out, deeperIndent);
			out.println(";");
		}
		out.print(indent);
		out.print("}");
	}

	//
	// Helper classes
	//
	
	private static final class ClassHandleCollection extends AbstractCollection {
		/**
		 * Size is fixed when the collection is created; iteration follows previous links from the
		 * given head.
		 */
		ClassHandleCollection(ClassHandle head, int size) {
			this.head = head;
			this.size = size;
		}
		
		public int size() {
			return size;
		}
		
		public Iterator iterator() {
			return new ClassHandleIterator(head);
		}
		
		private final ClassHandle head;
		private final int size;
	}
	
	private static final class ClassHandleIterator implements Iterator {
		ClassHandleIterator(ClassHandle classHandle) {
			current = classHandle;
		}
		
		public boolean hasNext() {
			return current != null;
		}
		
		/**
		 * Returns null instead of throwing NoSuchElementException once the chain is exhausted.
		 */
		public Object next() {
			Object result = current;
			if (current != null) {
				current = current.getPreviousClassHandle();
			}
			return result; 
		}
		
		/**
		 * Iteration is read-only; handles are unlinked only through the manager.
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		private ClassHandle current;
	}
	
	private static final class PackageHandleCollection extends AbstractCollection {
		/**
		 * Same shape as ClassHandleCollection: a fixed size and a walk along previous links.
		 */
		PackageHandleCollection(PackageHandle head, int size) {
			this.head = head;
			this.size = size;
		}
		
		public int size() {
			return size;
		}
		
		public Iterator iterator() {
			return new PackageHandleIterator(head);
		}
		
		private final PackageHandle head;
		private final int size;
	}
	
	private static final class PackageHandleIterator implements Iterator {
		PackageHandleIterator(PackageHandle packageHandle) {
			current = packageHandle;
		}
		
		public boolean hasNext() {
			return current != null;
		}
		
		/**
		 * Returns null instead of throwing once the chain is exhausted.
		 */
		public Object next() {
			Object result = current;
			if (current != null) {
				current = current.getPreviousPackageHandle();
			}
			return result; 
		}
		
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		private PackageHandle current;
	}

	/**
	 * Maps class name to ClassHandle; it also serves as the lock guarding the class list head.
	 */
	private final Map classHandleMap = new HashMap();
	private Map classHandleMapView;
	/* per-thread list of class names whose handles still have to be unlinked from the class handle list */
	public ThreadLocal classHandlesToBeReleased = new ThreadLocal(){
	    protected synchronized Object initialValue() {
	        return new ArrayList();
	    }
	};
	/**
	 * Head of the class list, the newest handle; null when no class handles exist.
	 */
	private ClassHandle lastClassHandle;
	/**
	 * Maps package name to PackageHandle; root is not stored here. It also serves as the lock for
	 * the package list head.
	 */
	private Map packageHandleMap = new HashMap();
	private PackageHandle rootPackageHandle = new PackageHandle("", null, null);
	/**
	 * Head of the package list; the root is its oldest node, so the list is never empty.
	 */
	private PackageHandle lastPackageHandle = rootPackageHandle;
	/**
	 * Keys are loader objects and ID strings. Weak keys let an entry vanish once its key is no
	 * longer strongly reachable elsewhere.
	 */
	private Map classLoaderHandleMap = new WeakHashMap();
	private ClassLoaderHandle systemClassLoaderHandle;
	private MetricsClassContext metricsClassContext;
	/**
	 * Serializes purge calls, so only one purge walks and splices the lists at a time.
	 */
	private final Object purgeLock= new Object() {};
	/**
	 * releaseLater queues FutureRelease references on the first list; the array object is the
	 * lock.
	 */
	private List [] releaseLists = { new LinkedList(), new LinkedList() };
	private static HandleManager instance;
	private static final long serialVersionUID = 1L;
	private static final Trace trace = Trace.getInstance(HandleManager.class);
	
	// periodically rolls the accumulators of all instrumented class instance handles
	private static final class RollAccumulatorsThread extends Thread implements ConfigurationListener {
		/**
		 * Daemon, so this thread does not keep the JVM alive; it runs at maximum priority.
		 */
		RollAccumulatorsThread() {
			setName("Precise-Survey-Sampler");
			setDaemon(true);
			setPriority(Thread.MAX_PRIORITY);
			trace = Trace.getInstance(RollAccumulatorsThread.class);
		}
		
		/**
		 * Reads the interval once, then listens for changes. Each wake-up lines up with a multiple
		 * of the interval on the wall clock: with 60000 and the current time 12345 ms past such a
		 * multiple, it sleeps 47655 ms. Throwables from sleep are ignored, and failures while
		 * rolling are logged. The finally block unregisters the listener if an exception leaves
		 * the loop.
		 */
		public void run() {
			configurationChanged(null);
			SystemConfiguration.getInstance().addConfigurationListener(this);
			try {
				while (true) {
					long currentTimeMillis = System.currentTimeMillis();
					long sleepMillis = majorRollInterval - (currentTimeMillis % majorRollInterval);
					if (sleepMillis <= 0) {
						sleepMillis = majorRollInterval;
					}
					try {
						Thread.sleep(sleepMillis);
					} catch (Throwable throwable) {
						// ignore
					}
					try {
						rollAccumulators();
					} catch (Throwable throwable) {
						trace.log(TraceLevel.DEBUG, this, "ignored", throwable);
					}
				}
			} finally {
				SystemConfiguration.getInstance().removeConfigurationListener(this);
			}
		}
		
		/**
		 * Walks the class list from the head, skipping cleared references and handles without an
		 * instrumented part, and rolls only instrumented handles. The classHandle field holds the
		 * walk position.
		 */
		private void rollAccumulators() {
			long startTime = System.currentTimeMillis();
			int classHandleCount = 0;
			int classInstanceHandleCount = 0;
			int instrumentedClassInstanceHandleCount = 0;
			
			classHandle = instance.lastClassHandle;
			while (classHandle != null) {
				classHandleCount++;

				for (Iterator classInstanceHandleReferenceIterator = classHandle.getClassInstanceHandles().iterator(); classInstanceHandleReferenceIterator.hasNext(); ) {
					Reference classInstanceHandleReference = (Reference) classInstanceHandleReferenceIterator.next(); 
					ClassInstanceHandle classInstanceHandle = (ClassInstanceHandle) classInstanceHandleReference.get();
					if (classInstanceHandle == null) {
						continue;
					}
					classInstanceHandleCount++;
					InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = classInstanceHandle.getInstrumentedClassInstanceHandle();
					if (instrumentedClassInstanceHandle == null) {
						continue;
					}
					instrumentedClassInstanceHandleCount++;
					
					instrumentedClassInstanceHandle.rollAccumulators();
				}
				classHandle = classHandle.getPreviousClassHandle();
			}

			long endTime = System.currentTimeMillis();

			if(trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "rolled_accumulators", new Object[] {
					"duration", new Long(endTime - startTime),
					"class_handle_count", new Integer(classHandleCount),
					"class_instance_handle_count", new Integer(classInstanceHandleCount),
					"instrumented_class_instance_handle_count", new Integer(instrumentedClassInstanceHandleCount)
				});
			}
		}
		
		/**
		 * The argument is not read; the value comes from the system configuration and defaults to
		 * 60000 ms. If reading fails, the previous value stays and the error is logged.
		 */
		public void configurationChanged(Configuration configuration) {
			try {
				SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
				majorRollInterval = systemConfiguration.getLong("indepth.j2ee.runtime.survey.majorRollInterval", 60000);
			} catch (Throwable throwable) {
				trace.log(TraceLevel.ERROR, "unexpected", throwable);
			}
			trace.log(TraceLevel.DEBUG, "configuration_changed", new Object[] { "majorRollInterval", new Long(majorRollInterval) });
		}
		
		private final Trace trace;
		/**
		 * Milliseconds between rolls; it also sets the boundary that wake-ups align to.
		 */
		private long majorRollInterval = 60000;
		private ClassHandle classHandle;
	}
	
	/**
	 * Debug hook called by releaseClassHandle after a handle is unlinked.
	 */
	static final void releasedClassHandle(HandleManager handleManager, ClassHandle classHandle) {
		trace.log(TraceLevel.DEBUG, handleManager, "releasedClassHandle", classHandle);
	}
	
	/**
	 * Debug hook called at the end of releaseClassLoaderHandle.
	 */
	static final void releasedClassLoaderHandle(HandleManager handleManager, ClassLoaderHandle classLoaderHandle) {
		trace.log(TraceLevel.DEBUG, "releasedClassLoaderHandle");
	}

	static final void releasedClassInstanceDataCursor(HandleManager handleManager, ClassInstanceDataCursor classInstanceDataCursor) {
		trace.log(TraceLevel.DEBUG, handleManager, "releasedClassInstanceDataCursor", classInstanceDataCursor);
	}

	/**
	 * The default stays false; the static block below overwrites the working flag.
	 */
	private static boolean DEFAULT_purgeUninstrumentedHandles = false;
	private static boolean purgeUninstrumentedHandles = DEFAULT_purgeUninstrumentedHandles;
	
	static {
		// Read once at class initialization; later configuration changes do not affect it.
		purgeUninstrumentedHandles = SystemConfiguration.getInstance().getBoolean("indepth.j2ee.runtime.purgeUninstrumentedHandles", DEFAULT_purgeUninstrumentedHandles);
		trace.log(TraceLevel.INFO, instance, "purgeUninstrumentedHandles", String.valueOf(purgeUninstrumentedHandles));
	}

	// Static initialization:
	// 1) Stops the ManagedReferenceQueue
	// 2) Instantiates HandleManager singleton
	// 3) Registers MetricsClassHandle
	// 4) Restarts the ManagedReferenceQueue
	// 5) Starts the RollAccumulatorsThread
	static {
		// stop the queue while the singleton is being created
		ManagedReferenceQueue proxy = ManagedReferenceQueue.getInstance();
		// Processing is paused while the constructor runs and the registration below completes.
		proxy.stop();

		// create HandleManager
		instance = new HandleManager();

		// register the Metrics*Handle subclass with the handle manager
		MetricsClassHandle.registerHandleManager();

		// resume queue processing
		proxy.start();
		
		// start the RollAccumulatorsThread
		RollAccumulatorsThread rollHandlerThread = new RollAccumulatorsThread();
		// Started only after instance is assigned, because rollAccumulators reads
		// instance.lastClassHandle.
		rollHandlerThread.start();
	}
}
