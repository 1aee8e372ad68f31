package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.Utilities;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/***********************************************************************************************************************
 * This class is designed to hold a reference to an active {@link ClassLoader} in VM and extract structure
 * information from the particular {@link java.lang.ClassLoader}. By extracting information about the
 * {@link java.lang.ClassLoader} before it is removed from the heap, application structure information can be retained
 * after the {@link java.lang.ClassLoader} is released.
 * 
 **********************************************************************************************************************/
public final class ClassLoaderHandle implements Serializable {
    private static final long serialVersionUID = 1;

    /*******************************************************************************************************************
     * The constructor.
     * 
     * @param classLoader the {@link ClassLoader} to base the handle on.
     * @param parentClassLoaderHandle the parent {@link ClassLoaderHandle}, which can be null.
     ******************************************************************************************************************/
    ClassLoaderHandle(ClassLoader classLoader, ClassLoaderHandle parentClassLoaderHandle) {
        // A null loader leaves no reference, and getClassLoader then returns null.
        this.classLoaderReference = classLoader != null ? new ClassLoaderReference(classLoader) : null;
        this.parentClassLoaderHandle = parentClassLoaderHandle;
        this.bootstrapClassLoader = isBootstrapClassLoader(classLoader);
        // The unique ID is computed last because generateDefaultUniqueID reads the bootstrap flag
        // and the parent handle through their getters, so both must already be assigned.
        this.uniqueID = generateUniqueID(this);
    }

    /*******************************************************************************************************************
     * The constructor used for deserialization.
     * 
     * 
     * @param classLoader the associated ClassLoader
     * @param parentClassLoaderHandle the associated parent ClassLoaderHandle
     * @param serialData the serialized form of the handle
     ******************************************************************************************************************/
    ClassLoaderHandle(ClassLoader classLoader, ClassLoaderHandle parentClassLoaderHandle, SerialData serialData) {
        this.classLoaderReference = classLoader != null ? new ClassLoaderReference(classLoader) : null;
        this.parentClassLoaderHandle = parentClassLoaderHandle;
        this.bootstrapClassLoader = serialData.bootstrapClassLoader;
        this.uniqueID = serialData.uniqueID;
        this.classLoaderHandleID = serialData.classLoaderHandleID;
    }

    /*******************************************************************************************************************
     * Used for deserialization
     * 
     * @param serialData the serialized form of the handle
     ******************************************************************************************************************/
    void readObject(SerialData serialData) {
        // rebuild classLoaderHandle list
        int classLoaderHandleCount = serialData.classLoaderHandles != null ? serialData.classLoaderHandles.length : 0;
        for (int i = 0; i < classLoaderHandleCount; i++) {
            // Each child is resolved with this handle as its parent. addClassLoaderHandle drops a
            // child whose unique ID is already present and keeps the existing one instead.
            addClassLoaderHandle(serialData.classLoaderHandles[i].resolveClassInstanceHandle(this));
        }

        // rebuild instanceHandles
        int classInstanceHandleCount = serialData.classInstanceHandles.length;
        for (int i = 0; i < classInstanceHandleCount; i++) {
            ClassInstanceHandle classInstanceHandle = serialData.classInstanceHandles[i];
            classInstanceHandle.setClassLoaderHandle(this);
            classInstanceHandleMap.put(classInstanceHandle.getClassName(), classInstanceHandle);
        }
    }

    /*******************************************************************************************************************
     * Called by JDK serialization - pack object for later reconstruction
     * 
     * @return the serial form of this object state
     * @throws ObjectStreamException thrown by the Java serialization in writeReplace().
     ******************************************************************************************************************/
    private Object writeReplace() throws ObjectStreamException {
        // Only the top-level handle is written with replacement set to true. Its nested child
        // SerialData objects are written with false, so on reading, only the outermost object
        // resolves itself back into a ClassLoaderHandle through readResolve.
        return new SerialData(this, true);
    }

    /*******************************************************************************************************************
     * Called by JDK serialization - resolve canonical ClassLoaderHandle
     * 
     * @return the canonical ClassLoaderHandle
     * @throws ObjectStreamException thrown by the Java serialization in readResolve().
     ******************************************************************************************************************/
    private Object readResolve() throws ObjectStreamException {
        HandleManager handleManager = HandleManager.getInstance();
        return handleManager.resolveCanonicalClassLoaderHandle(this);
    }

    /*******************************************************************************************************************
     * Returns the {@link ClassLoader} associated with this instance.
     * 
     * @return the {@link ClassLoader}.
     ******************************************************************************************************************/
    public ClassLoader getClassLoader() {
        // The loader is held through a soft reference, so this returns null once it has been
        // collected or was never set.
        return classLoaderReference != null ? (ClassLoader) classLoaderReference.get() : null;
    }

    /*******************************************************************************************************************
     * Returns the parent {@link ClassLoaderHandle}.
     * 
     * @return the parent {@link ClassLoaderHandle}.
     ******************************************************************************************************************/
    public ClassLoaderHandle getParentClassLoaderHandle() {
        return parentClassLoaderHandle;
    }

    /*******************************************************************************************************************
     * Returns true if the {@link ClassLoader} represents the Boot {@link ClassLoader}.
     * 
     * @return true if the {@link ClassLoader} represents the Boot {@link ClassLoader}.
     ******************************************************************************************************************/
    public boolean isBootstrapClassLoader() {
        return bootstrapClassLoader;
    }

    /*******************************************************************************************************************
     * Returns true if the given {@link ClassLoader} is the system {@link ClassLoader}, one of its ancestors, or has
     * no parent.
     * 
     * @param classLoader the {@link ClassLoader} to test.
     * @return true if the given {@link ClassLoader} is treated as a Boot {@link ClassLoader}.
     ******************************************************************************************************************/
    private static boolean isBootstrapClassLoader(ClassLoader classLoader) {
        // This walks from the system loader up through every ancestor. A loader found on that
        // chain, or one with no parent of its own, is treated as a bootstrap loader.
        for (ClassLoader valid = ClassLoader.getSystemClassLoader(); valid != null; valid = valid.getParent()) {
            if (classLoader == valid) {
                return true;
            }
        }
        return classLoader.getParent() == null;
    }

    /*******************************************************************************************************************
     * Returns a String that identifies this {@link ClassLoader}.
     * 
     * @return the unique identification.
     ******************************************************************************************************************/
    public String getUniqueID() {
        return uniqueID;
    }

    /*******************************************************************************************************************
     * Returns an existing {@link ClassLoaderHandle} associated with the given {@link ClassLoader}. If the
     * {@link ClassLoaderHandle} does not exist, a new {@link ClassLoaderHandle} is created and added to the current
     * {@link ClassLoaderHandle} found list.
     * 
     * @param classLoader the {@link ClassLoader} that will be associated with the new {@link ClassLoaderHandle} or
     *        null, in which case the system ClassLoader is assumed.
     * @return an existing {@link ClassLoaderHandle} (found by the {@link ClassLoader}) with this runtime
     *         {@link ClassLoaderHandle} or a new {@link ClassLoaderHandle}.
     ******************************************************************************************************************/
    public ClassLoaderHandle createClassLoaderHandle(ClassLoader classLoader) {
        if (classLoader == null) {
            classLoader = ClassLoader.getSystemClassLoader();
        }
        isBootstrapClassLoader(classLoader);

        synchronized (classLoaderHandleLock) {
            // locate open slot
            int classLoaderHandleCount = classLoaderHandles != null ? classLoaderHandles.length : 0;
            int nullHandle = -1;
            // The scan does two jobs in one pass. It returns the handle whose loader is identical
            // (==) to the given one, and it remembers the first null slot so that slot can be
            // reused.
            for (int i = 0; i < classLoaderHandleCount; i++) {
                ClassLoaderHandle classLoaderHandle = classLoaderHandles[i];

                // look for existing handle
                if (classLoaderHandle != null) {
                    if (classLoaderHandle.getClassLoader() == classLoader) {
                        return classLoaderHandle;
                    }
                }

                // save open slot
                if (classLoaderHandle == null && nullHandle == -1) {
                    nullHandle = i;
                }
            }

            // if the open slot wasn't found, then expand the array
            if (nullHandle == -1) {
                classLoaderHandles =
                        (ClassLoaderHandle[]) Utilities.setLength(classLoaderHandles, ClassLoaderHandle.class,
                                classLoaderHandleCount + 1);
                nullHandle = classLoaderHandleCount;
            }

            // create and add child handle to parent handle
            return classLoaderHandles[nullHandle] = new ClassLoaderHandle(classLoader, this);
        }
    }

    /*******************************************************************************************************************
     * Adds the given {@link ClassLoaderHandle} if not already in the current {@link ClassLoaderHandle} list. Returns an
     * existing {@link ClassLoaderHandle}, if one is already in the list.
     * 
     * @param classLoaderHandle the {@link ClassLoaderHandle} to check for existence.
     * @return an existing or new {@link ClassLoaderHandle}.
     ******************************************************************************************************************/
    ClassLoaderHandle addClassLoaderHandle(ClassLoaderHandle classLoaderHandle) {
        if (classLoaderHandle == null) {
            return null;
        }

        synchronized (classLoaderHandleLock) {
            // locate open slot
            int classLoaderHandleCount = classLoaderHandles != null ? classLoaderHandles.length : 0;
            int nullHandle = -1;
            for (int i = 0; i < classLoaderHandleCount; i++) {
                ClassLoaderHandle otherClassLoaderHandle = classLoaderHandles[i];

                // look for existing handle
                if (otherClassLoaderHandle != null) {
                    // Handles are matched by unique ID here, not by loader identity, because
                    // deserialized handles may hold no live loader.
                    if (Objects.equals(otherClassLoaderHandle.getUniqueID(), classLoaderHandle.getUniqueID())) {
                        return otherClassLoaderHandle;
                    }
                }

                // save open slot
                if (otherClassLoaderHandle == null && nullHandle == -1) {
                    nullHandle = i;
                }
            }

            // if the open slot wasn't found, then expand the array
            if (nullHandle == -1) {
                classLoaderHandles =
                        (ClassLoaderHandle[]) Utilities.setLength(classLoaderHandles, ClassLoaderHandle.class,
                                classLoaderHandleCount + 1);

                nullHandle = classLoaderHandleCount;
            }

            classLoaderHandles[nullHandle] = classLoaderHandle;
            return classLoaderHandle;
        }
    }

    /*******************************************************************************************************************
     * Returns an array containing all of the current {@link ClassLoaderHandle}'s for this {@link ClassLoaderHandle}.
     * The returned array is a snapshot and may not reflect later changes.
     * 
     * @return an array containing all of the child {@link ClassLoaderHandle}'s.
     ******************************************************************************************************************/
    public ClassLoaderHandle[] getClassLoaderHandles() {
        // copy the non-null entries while holding the list lock
        synchronized (classLoaderHandleLock) {
            int classLoaderHandleCount = classLoaderHandles != null ? classLoaderHandles.length : 0;
            int count = 0;
            // This builds a compacted copy. For example, [A, null, B] yields [A, B]. Later changes
            // to the internal array are not reflected in the copy.
            ClassLoaderHandle[] result = new ClassLoaderHandle[classLoaderHandleCount];
            for (int i = 0; i < classLoaderHandleCount; i++) {
                ClassLoaderHandle handle = classLoaderHandles[i];
                if (handle != null) {
                    result[count++] = handle;
                }
            }

            return (ClassLoaderHandle[]) Utilities.setLength(result, ClassLoaderHandle.class, count);
        }
    }

    /*******************************************************************************************************************
     * Returns a {@link ClassInstanceHandle} for the given full name, as returned by {@link Class#getName()}. A missing
     * handle is created from the class's bytecode.
     * 
     * @param className the full name of the class, even if it is not loaded but can be loaded by the
     *        {@link ClassLoader}.
     * @return a {@link ClassInstanceHandle} for the given class or null if it is filtered or cannot be found.
     ******************************************************************************************************************/
    public ClassInstanceHandle getClassInstanceHandle(String className) {
        return getClassInstanceHandle(className, true, null);
    }

    /*******************************************************************************************************************
     * Returns a {@link ClassInstanceHandle} for the given full name, as returned by {@link Class#getName()}. A missing
     * handle is created from the class's bytecode, which can be returned by using the byteCodeHolder holder.
     * 
     * @param className the full name of the class, even if it is not loaded but can be loaded by the
     *        {@link ClassLoader}.
     * @param byteCodeHolder an array used to return the bytecode for the given class name
     * @return a {@link ClassInstanceHandle} for the given class or null if it is filtered or cannot be found.
     ******************************************************************************************************************/
    public ClassInstanceHandle getClassInstanceHandle(String className, ByteCode[] byteCodeHolder) {
        return getClassInstanceHandle(className, true, byteCodeHolder);
    }

    /*******************************************************************************************************************
     * Returns a {@link ClassInstanceHandle} for the given full name, as returned by {@link Class#getName()}.
     * 
     * @param className the full name of the class, even if it is not loaded but can be loaded by the
     *        {@link ClassLoader}.
     * @param loadClass if true, a missing handle is created from the class's bytecode.
     * @return a {@link ClassInstanceHandle} for the given class or null if no class named can be loaded.
     ******************************************************************************************************************/
    public ClassInstanceHandle getClassInstanceHandle(String className, boolean loadClass) {
        return getClassInstanceHandle(className, loadClass, null);
    }

    /*******************************************************************************************************************
     * Returns a {@link ClassInstanceHandle} for the given full name, as returned by {@link Class#getName()}. The
     * bytecode is returned by using the byteCodeHolder holder.
     * 
     * @param cn the full name of the class, even if it is not loaded but can be loaded by the {@link ClassLoader}.
     * @param loadClass if true, a missing handle is created from the class's bytecode.
     * @param byteCodeHolder an array used to return the bytecode for the given class name.
     * @return a {@link ClassInstanceHandle} for the given class or null if no class named can be loaded.
     ******************************************************************************************************************/
    public ClassInstanceHandle getClassInstanceHandle(String cn, boolean loadClass, ByteCode[] byteCodeHolder) {
        // check to see if we have a name
        if (cn == null) {
            return null;
        }

        // filter out certain classes from getting loaded by us
        if (cn.startsWith("com.evermind.server.ApplicationContextClassLoader")
            || cn.startsWith("com.evermind.server.rmi.RMIServer") || cn.startsWith("javax.crypto")
            || cn.startsWith("com.ibm.crypto")) {
            trace.log(TraceLevel.DEBUG, this,
                "Ignoring creation of " + cn + " for getClassInstanceHandle(String,boolean,ByteCode[])", cn);
            // Filtered class names are recorded with the not-found marker, so the map remembers
            // that they were rejected.
            classInstanceHandleMap.put(cn, notFoundClassInstanceHandle);
            return null;
        }

        // attempt to find existing instance handle
        ClassInstanceHandle classInstanceHandle = (ClassInstanceHandle)classInstanceHandleMap.get(cn);
        if (classInstanceHandle == notFoundClassInstanceHandle) {
            ;
        }

        // attempt to create instance handle if it wasn't found
        if ((classInstanceHandle == null && loadClass) || (classInstanceHandle == notFoundClassInstanceHandle)) {
            ClassInstanceHandle newClassInstanceHandle = null;

            // get the actual bytecode
            ResourceLoader resourceLoader = ResourceLoader.getResourceLoader();
            if (resourceLoader == null) {
                URL url = getBytecodeURL(cn);
                if (url == null) {
                    classInstanceHandleMap.put(cn, notFoundClassInstanceHandle);
                    return null;
                }

                HandleManager handleManager = HandleManager.getInstance();
                newClassInstanceHandle =
                        handleManager.getClassHandle(cn, true).getClassInstanceHandle(url, null, this, byteCodeHolder);
                if (newClassInstanceHandle == null) {
                    classInstanceHandleMap.put(cn, notFoundClassInstanceHandle);
                    return null;
                }
            } else {
                // The class name is turned into a resource path. For example, "a.b.C" becomes
                // "a/b/C.class".
                String bytecodeName = cn.replace('.', '/') + ".class";
                Resource bytecode = getResource(bytecodeName, resourceLoader);
                if (bytecode == null) {
                    classInstanceHandleMap.put(cn, notFoundClassInstanceHandle);
                    return null;
                }

                HandleManager handleManager = HandleManager.getInstance();
                // Any Throwable raised while reading the bytecode is logged and treated as a
                // failed lookup, which then stores the not-found marker below.
                try {
                    newClassInstanceHandle =
                            handleManager.getClassHandle(cn, true).getClassInstanceHandle(bytecode.getURL(),
                                bytecode.getInputStream(), this, byteCodeHolder);
                } catch (Throwable t) {
                    trace.log(TraceLevel.DEBUG, this, "ignored", t);
                }

                if (newClassInstanceHandle == null) {
                    classInstanceHandleMap.put(cn, notFoundClassInstanceHandle);
                    return null;
                }
            }

            // get lock before modifying Map
            synchronized (classInstanceHandleMap) {
                // check for another thread generating the ClassInstanceHandle
                classInstanceHandle = (ClassInstanceHandle)classInstanceHandleMap.get(cn);
                if (classInstanceHandle != null && classInstanceHandle != notFoundClassInstanceHandle) {
                    return classInstanceHandle;
                } else if (classInstanceHandle == notFoundClassInstanceHandle) {
                    return null;
                }

                // store new ClassInstanceHandle
                classInstanceHandle = newClassInstanceHandle;
                // The owner is set before the handle becomes visible in the map.
                classInstanceHandle.setClassLoaderHandle(this);
                classInstanceHandleMap.put(cn, classInstanceHandle);
            }
        }

        return classInstanceHandle;
    }

    /*******************************************************************************************************************
     * Returns a {@link ClassInstanceHandle} for the given full name, as returned by {@link Class#getName()}. The
     * bytecode is contained in the ByteCode parameter.
     * 
     * @param cn the full name of the class, even if it is not loaded but can be loaded by the {@link ClassLoader}.
     * @param byteCode the bytecode for the given className.
     * @return a {@link ClassInstanceHandle} for the given class or null if no class named can be loaded.
     ******************************************************************************************************************/
    public ClassInstanceHandle getClassInstanceHandle(String cn, ByteCode byteCode) {
        // filter out certain classes from getting loaded by us
        if (cn.startsWith("com.evermind.server.ApplicationContextClassLoader")
            || cn.startsWith("com.evermind.server.rmi.RMIServer") || cn.startsWith("javax.crypto")
            || cn.startsWith("com.ibm.crypto")) {
            trace.log(TraceLevel.DEBUG, this, "Ignoring creation of " + cn
                + " for getClassInstanceHandle(String,ByteCode) ", cn);
            classInstanceHandleMap.put(cn, notFoundClassInstanceHandle);
            return null;
        }

        // attempt to find existing instance handle
        ClassInstanceHandle classInstanceHandle = (ClassInstanceHandle)classInstanceHandleMap.get(cn);
        if (classInstanceHandle == notFoundClassInstanceHandle) {
            ;
        }

        // attempt to create instance handle if it wasn't found
        if (classInstanceHandle == null || classInstanceHandle == notFoundClassInstanceHandle) {
            HandleManager handleManager = HandleManager.getInstance();
            ClassInstanceHandle newClassInstanceHandle =
                    handleManager.getClassHandle(cn, true).getClassInstanceHandle(byteCode, this);
            if (newClassInstanceHandle == null) {
                classInstanceHandleMap.put(cn, notFoundClassInstanceHandle);
                return null;
            }

            // get lock before modifying Map
            synchronized (classInstanceHandleMap) {
                // check for another thread generating the ClassInstanceHandle
                classInstanceHandle = (ClassInstanceHandle)classInstanceHandleMap.get(cn);
                if (classInstanceHandle != null && classInstanceHandle != notFoundClassInstanceHandle) {
                    return classInstanceHandle;
                } else if (classInstanceHandle == notFoundClassInstanceHandle) {
                    return null;
                }

                // store new ClassInstanceHandle
                classInstanceHandle = newClassInstanceHandle;
                classInstanceHandle.setClassLoaderHandle(this);
                classInstanceHandleMap.put(cn, classInstanceHandle);
            }
        }

        return classInstanceHandle;
    }

    /*******************************************************************************************************************
     * Returns the {@link Map} that maps a className to an existing {@link ClassInstanceHandle}.
     * 
     * @return the {@link Map} that maps a class name to its corresponding {@link ClassInstanceHandle}.
     ******************************************************************************************************************/
    public Map getClassInstanceHandleMap() {
        // The view is created lazily and is backed by the live map, so it shows later additions
        // and removals.
        if (unmodifiableClassInstanceHandleMap == null) {
            unmodifiableClassInstanceHandleMap = Collections.unmodifiableMap(classInstanceHandleMap);
        }
        return unmodifiableClassInstanceHandleMap;
    }

    /*******************************************************************************************************************
     * Returns the number of entries in the {@link Map} that maps a className to an existing {@link ClassInstanceHandle}.
     * 
     * @return the returns the number of entries in the {@link Map} that maps a className to an existing
     *         {@link ClassInstanceHandle}
     ******************************************************************************************************************/
    public int getClassInstanceHandleMapSize() {
        int classInstanceHandleMapSize = 0;
        synchronized (classInstanceHandleMap) {
            Iterator classInstanceHandlesItr = classInstanceHandleMap.values().iterator();
            while (classInstanceHandlesItr.hasNext()) {
                ClassInstanceHandle classInstanceHandle = (ClassInstanceHandle)classInstanceHandlesItr.next();
                // skip entries that mark classes as not found
                if (classInstanceHandle == null || classInstanceHandle == notFoundClassInstanceHandle) {
                    continue;
                }

                classInstanceHandleMapSize++;
            }
        }

        return classInstanceHandleMapSize;
    }

    /*******************************************************************************************************************
     * Removes the given {@link ClassInstanceHandle}.
     * 
     * @param classInstanceHandle the {@link ClassInstanceHandle} to remove.
     ******************************************************************************************************************/
    public void removeClassInstanceHandle(ClassInstanceHandle classInstanceHandle) {
        removeClassInstanceHandle(classInstanceHandle.getClassName());
    }

    /*******************************************************************************************************************
     * Removes the {@link ClassInstanceHandle} for the given class.
     * 
     * @param cn the name of the class associated with the {@link ClassInstanceHandle}.
     ******************************************************************************************************************/
    public void removeClassInstanceHandle(String cn) {
        synchronized (classInstanceHandleMap) {
            classInstanceHandleMap.remove(cn);
        }
    }

    /*******************************************************************************************************************
     * Returns the {@link URL} for the given full class name, looked up as a ".class" resource.
     * 
     * @param cn the full name of the class.
     * @return a {@link URL} for the given class or null if the class is not found.
     ******************************************************************************************************************/
    public URL getBytecodeURL(String cn) {
        if (cn == null) {
            return null;
        }

        String bytecodeName = cn.replace('.', '/') + ".class";
        return getResource(bytecodeName);
    }

    /*******************************************************************************************************************
     * Returns the {@link URL} for the given resource name. It tries this handle's {@link ClassLoader}, the parent
     * handles, the context {@link ClassLoader}, this class's {@link ClassLoader} and the system {@link ClassLoader}.
     * 
     * @param resourceName the name of the resource.
     * @return a {@link URL} for the given resource or null if the resource is not found.
     ******************************************************************************************************************/
    public URL getResource(String resourceName) {
        URL url = null;

        trace.log(TraceLevel.DEBUG, this, "ResourceName ", resourceName);

        // Filter out com/evermind classloaders
        if (resourceName.startsWith("com/evermind/server/ApplicationContextClassLoader")
            || resourceName.startsWith("com/evermind/server/rmi/RMIServer")) {
            trace.log(TraceLevel.DEBUG, this, "IGNORING", resourceName);
        } else {
            // The lookup order is: own loader, the parent handles (recursively), the context
            // loader, this class's loader, then the system loader. The first hit wins.
            ClassLoader cl = getClassLoader();
            url = getResource(resourceName, cl);

            if (url != null) {
                return url;
            }

            // couldn't find resource using class loader, let's use the parent class loader
            ClassLoaderHandle classLoaderHandleHandle = getParentClassLoaderHandle();
            if (classLoaderHandleHandle != null) {
                url = classLoaderHandleHandle.getResource(resourceName);
            }

            if (url != null) {
                return url;
            }

            // couldn't find resource using parent class loader, let's see if the context class loader can help.
            cl = Thread.currentThread().getContextClassLoader();
            url = getResource(resourceName, cl);

            if (url != null) {
                return url;
            }

            // couldn't find resource using context class loader, let's try the class loader of this class
            cl = getClass().getClassLoader();
            url = getResource(resourceName, cl);

            if (url != null) {
                return url;
            }

            // couldn't find resource using class loader, let's see if we can use the system classloader
            cl = ClassLoader.getSystemClassLoader();
            url = getResource(resourceName, cl);

            if (url != null) {
                return url;
            }

            trace.log(TraceLevel.DEBUG, this, "resource_not_found", resourceName);
        }

        return url;
    }

    private URL getResource(String resourceName, ClassLoader cl) {

        if (cl == null) {
            return null;
        }

        // Oracle class loaders are skipped
        if (cl.getClass().getName().startsWith("oracle.classloader")
            || cl.getClass().getName().startsWith("oracle/classloader")) {
            trace.log(TraceLevel.DEBUG, this, "Ignoring resource for current classloader: ", new Object[] {
                resourceName, cl});
            return null;
        }

        URL url = null;

        // A Throwable from the loader is logged and treated as "not found", so the caller moves on
        // to the next loader in the chain.
        try {
            url = cl.getResource(resourceName);
            if (url != null && trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
                trace.log(TraceLevel.DIAGNOSTIC, this, "get_resource", new Object[] {resourceName, url, cl});
            }
        } catch (Throwable t) {
            trace.log(TraceLevel.DEBUG, this, "ignored", t, new Object[] {resourceName, cl});
        }

        return url;
    }

    /*******************************************************************************************************************
     * Returns the {@link Resource} for the given resource name. It tries this handle's {@link ClassLoader}, the parent
     * handles, the context {@link ClassLoader}, this class's {@link ClassLoader}, the system {@link ClassLoader} and
     * finally the resource loader with the resource's {@link URL}.
     * 
     * @param resourceName the name of the resource.
     * @param resourceLoader the resource loader
     * @return a {@link Resource} for the given resource or null if the resource is not found.
     ******************************************************************************************************************/
    public Resource getResource(String resourceName, ResourceLoader resourceLoader) {
        com.sydalia.javaperf.runtime.Resource resource = null;

        trace.log(TraceLevel.DEBUG, this, "ResourceName ", resourceName);

        // Filter out com/evermind classloaders
        if (resourceName.equalsIgnoreCase("com/evermind/server/ApplicationContextClassLoader")
            || resourceName.equalsIgnoreCase("com/evermind/server/rmi/RMIServer")) {
            trace.log(TraceLevel.DEBUG, this, "IGNORING", resourceName);
        } else {
            ClassLoader cl = getClassLoader();
            resource = getResource(resourceName, cl, resourceLoader);

            if (resource != null) {
                return resource;
            }

            // couldn't find resource using class loader, let's use the parent class loader
            ClassLoaderHandle classLoaderHandleHandle = getParentClassLoaderHandle();
            if (classLoaderHandleHandle != null) {
                resource = classLoaderHandleHandle.getResource(resourceName, resourceLoader);
            }

            if (resource != null) {
                return resource;
            }

            // couldn't find resource using parent class loader, let's see if the context class loader can help.
            cl = Thread.currentThread().getContextClassLoader();
            resource = getResource(resourceName, cl, resourceLoader);

            if (resource != null) {
                return resource;
            }

            // couldn't find resource using context class loader, let's try the class loader of this class
            cl = getClass().getClassLoader();
            resource = getResource(resourceName, cl, resourceLoader);

            if (resource != null) {
                return resource;
            }

            // couldn't find resource using class loader, let's see if we can use the system classloader
            cl = ClassLoader.getSystemClassLoader();
            resource = getResource(resourceName, cl, resourceLoader);

            if (resource != null) {
                return resource;
            }

            // couldn't find resource using system class loader, let's see if we can use the resource loader
            resource = resourceLoader.getResource(getResource(resourceName));

            trace.log(TraceLevel.DEBUG, this, "resource_not_found", resourceName);
        }

        return resource;
    }

    private Resource getResource(String resourceName, ClassLoader cl, ResourceLoader resourceLoader) {
        Resource resource = null;

        try {
            resource = resourceLoader.getResource(resourceName, cl);
            if (resource != null && trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
                trace.log(TraceLevel.DIAGNOSTIC, this, "get_resource", new Object[] {resourceName, resourceLoader, cl});
            }
        } catch (Throwable t) {
            trace.log(TraceLevel.DEBUG, this, "ignored", t, new Object[] {resourceName, cl});
            t.printStackTrace();
        }

        return resource;
    }

    /*******************************************************************************************************************
     * Returns the {@link ByteCode} for the given full class name.
     * 
     * @param cn the full name of the class.
     * @return a {@link ByteCode} for the given class or null if the class is not found.
     * @throws IOException thrown if the bytecode cannot be read.
     ******************************************************************************************************************/
    public ByteCode getByteCode(String cn) throws IOException {
        ResourceLoader resourceLoader = ResourceLoader.getResourceLoader();
        if (resourceLoader == null) {
            URL url = getBytecodeURL(cn);
            if (url == null) {
                return null;
            }

            return new ByteCode(url);
        }

        String bytecodeName = cn.replace('.', '/') + ".class";
        // Only this handle's own loader is consulted here, not the parent and fallback chain used
        // by getResource.
        Resource resource = resourceLoader.getResource(bytecodeName, getClassLoader());

        if (resource == null) {
            return null;
        }

        return new ByteCode(resource.getInputStream());
    }

    /*******************************************************************************************************************
     * Returns a string describing this instance.
     * 
     * @return the string describing this runtime ClassLoaderHandle.
     ******************************************************************************************************************/
    @Override
    public String toString() {
        StringBufferWriter out = new StringBufferWriter();
        dumpOn(out, "");
        return out.toString();
    }

    /*******************************************************************************************************************
     * Returns a string describing this instance.
     * 
     * @param sb the string buffer to use to create the return string.
     * @param indent the amount to indent the generated lines.
     * @return the string describing this runtime ClassLoaderHandle.
     ******************************************************************************************************************/
    public String toString(StringBuffer sb, String indent) {
        StringBufferWriter out = new StringBufferWriter(sb);
        dumpOn(out, indent);
        return out.toString();
    }

    /*******************************************************************************************************************
     * Prints the textual description for the class loader information.
     * 
     * @param out the writer used to print the class {@link ClassLoader} information.
     ******************************************************************************************************************/
    public void dumpOn(PrintWriter out) {
        dumpOn(out, "");
    }

    /*******************************************************************************************************************
     * Prints the textual description for the class loader information with the given indentation.
     * 
     * @param out the writer used to print the class {@link ClassLoader} information.
     * @param indent the amount to indent the next nested level.
     ******************************************************************************************************************/
    public void dumpOn(PrintWriter out, String indent) {
        String nindent = "  " + indent;

        out.print(uniqueID);
        out.print("(");
        out.print(System.identityHashCode(this));
        out.println(") {");

        out.print(nindent);
        out.print("bootstrapClassLoader = ");
        out.print(bootstrapClassLoader);
        out.println(";");

        // The field is read once into a local, so the loop works on one array even if another
        // thread replaces the field.
        ClassLoaderHandle[] classLoaderHandles = this.classLoaderHandles;
        int classLoaderHandleCount = classLoaderHandles != null ? classLoaderHandles.length : 0;
        for (int i = 0; i < classLoaderHandleCount; i++) {
            ClassLoaderHandle classLoaderHandle = classLoaderHandles[i];
            if (classLoaderHandle != null) {
                out.print(nindent);
                classLoaderHandle.dumpOn(out, nindent);
                out.println(";");
            }
        }

        for (Iterator itr = classInstanceHandleMap.values().iterator(); itr.hasNext();) {
            ClassInstanceHandle classInstanceHandle = (ClassInstanceHandle)itr.next();
            out.print(nindent);
            classInstanceHandle.dumpOn(out, nindent);
            out.println(";");
        }

        out.print(indent);
        out.print("}");
    }

    /*******************************************************************************************************************
     * Purges the found {@link ClassLoaderHandle} from the list maintained by this {@link ClassLoaderHandle}. This is
     * done with a recursive search through this {@link ClassLoaderHandle}'s referenced {@link ClassLoaderHandle}'s,
     * removing any references to the target {@link ClassLoaderHandle}.
     * 
     * @param classLoaderHandle the {@link ClassLoaderHandle} to remove from this instance.
     ******************************************************************************************************************/
    void purgeClassLoaderHandle(ClassLoaderHandle classLoaderHandle) {
        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
            trace.log(TraceLevel.DIAGNOSTIC, "purgeClassLoaderHandle called");
        }

        synchronized (classLoaderHandleLock) {
            // purge this classLoaderHandle from list if necessary
            if (classLoaderHandles != null) {
                for (int i = 0; i < classLoaderHandles.length; i++) {

                    // Removing an entry shifts the later entries down by one, so the index is
                    // stepped back to examine the element that moved into this slot.
                    if (classLoaderHandles[i] == classLoaderHandle) {
                        trace.log(TraceLevel.DEBUG, "purgeClassLoaderHandle: removing ClassLoaderHandle");
                        removeClassLoaderHandle(i);
                        // since the element has been removed, the successive elements have shifted down
                        i--;
                    } else {
                        classLoaderHandles[i].purgeClassLoaderHandle(classLoaderHandle);
                    }
                }
            }
        }
    }

    /*******************************************************************************************************************
     * Removes a {@link ClassLoaderHandle} from the list maintained by this {@link ClassLoaderHandle}.
     * 
     * @param index the index to remove from this instance.
     ******************************************************************************************************************/
    private void removeClassLoaderHandle(int index) {
        synchronized (classLoaderHandleLock) {
            if (classLoaderHandles == null || classLoaderHandles.length < index) {
                return;
            }

            // This copies everything except the element at index. For example, with length 4 and
            // index 1, element 0 is copied, then the 2 elements starting at index 2 are copied to
            // index 1.
            ClassLoaderHandle[] result = new ClassLoaderHandle[classLoaderHandles.length - 1];
            if (index == 0) {
                System.arraycopy(classLoaderHandles, 1, result, 0, classLoaderHandles.length - 1);
            } else {
                // copy first part
                System.arraycopy(classLoaderHandles, 0, result, 0, index);

                // if index was not the last, then copy the rest
                if (index + 1 < classLoaderHandles.length) {
                    System.arraycopy(classLoaderHandles, index + 1, result, index, classLoaderHandles.length - 1
                        - index);
                }
            }
            classLoaderHandles = result;
        }
    }

    /*******************************************************************************************************************
     * Holds all of the {@link ClassInstanceHandle}'s maintained by this table.
     ******************************************************************************************************************/
    private final Map classInstanceHandleMap = Collections.synchronizedMap(new HashMap());

    /*******************************************************************************************************************
     * Holds the unmodifiable version of the classInstanceHandleMap.
     ******************************************************************************************************************/
    private transient Map unmodifiableClassInstanceHandleMap;

    /*******************************************************************************************************************
     * Holds the {@link ClassLoader}.
     ******************************************************************************************************************/
    private final transient ClassLoaderReference classLoaderReference;

    /*******************************************************************************************************************
     * Holds true if this {@link ClassLoader} represents the bootstrap {@link ClassLoader}.
     ******************************************************************************************************************/
    private final boolean bootstrapClassLoader;

    /*******************************************************************************************************************
     * Holds the unique identification for this instance.
     ******************************************************************************************************************/
    private final String uniqueID;

    /*******************************************************************************************************************
     * Holds the parent {@link ClassLoaderHandle}.
     ******************************************************************************************************************/
    private final ClassLoaderHandle parentClassLoaderHandle;

    /*******************************************************************************************************************
     * Holds the array of child {@link ClassLoaderHandle}'s of this {@link ClassLoaderHandle}.
     ******************************************************************************************************************/
    private ClassLoaderHandle[] classLoaderHandles;

    private int classLoaderHandleID;

    /*******************************************************************************************************************
     * Used to synchronize getting and setting the ClassLoader list.
     ******************************************************************************************************************/
    private transient Object classLoaderHandleLock = new Object() {};

    /*******************************************************************************************************************
     * Logging facility.
     ******************************************************************************************************************/
    private static final Trace trace = Trace.getInstance(ClassLoaderHandle.class);

    /*******************************************************************************************************************
     * Represents a ClassInstanceHandle for a class that was not found.
     ******************************************************************************************************************/
    private static final ClassInstanceHandle notFoundClassInstanceHandle = new ClassInstanceHandle();

    /*******************************************************************************************************************
     * Generates a unique ID for a given ClassLoaderHandle.
     * 
     * @param handle the given ClassLoaderHandle.
     ******************************************************************************************************************/
    private static String generateUniqueID(ClassLoaderHandle handle) {
        return generateDefaultUniqueID(handle);
    }

    /*******************************************************************************************************************
     * Generates a default unique ID.
     * 
     * @param handle the given ClassLoaderHandle.
     ******************************************************************************************************************/
    private static String generateDefaultUniqueID(ClassLoaderHandle handle) {
        StringBuffer sb = new StringBuffer();
        ClassLoader classLoader = handle.getClassLoader();
        ClassLoaderHandle parentHandle = handle.getParentClassLoaderHandle();

        // Bootstrap IDs are deterministic: the parent ID, then ";", then the loader class name, or
        // just the class name when there is no parent. This lets them match across runs.
        if (handle.isBootstrapClassLoader()) {
            if (parentHandle != null) {
                sb.append(parentHandle.getUniqueID());
                sb.append(";");
            }

            sb.append(classLoader.getClass().getName());
        } else {
            // Non-bootstrap IDs start with a generated unique part, followed by ":", the parent
            // ID, ";" and the loader class name. This branch reads the parent's ID, so a
            // non-bootstrap handle is expected to have a parent.
            UniqueIDGenerator.generateUniqueID(sb);
            sb.append(":");
            sb.append(parentHandle.getUniqueID());
            sb.append(";");
            sb.append(classLoader.getClass().getName());
        }

        return String.valueOf(sb);
    }

    /*******************************************************************************************************************
     * Default implementation for releasing ClassLoader
     * 
     * @param handle the given ClassLoaderHandle.
     ******************************************************************************************************************/
    static final void releasedClassLoader(ClassLoaderHandle handle) {
        trace.log(TraceLevel.DEBUG, "releasedClassLoader");
    }

    /*******************************************************************************************************************
     * Default implementation for releasing ClassLoaderHandle
     * 
     * @param handle the given ClassLoaderHandle.
     ******************************************************************************************************************/
    static final void releasedClassLoaderHandle(ClassLoaderHandle handle) {
        trace.log(TraceLevel.DEBUG, "releasedClassLoaderHandle");
    }

    /*******************************************************************************************************************
     * Holds a SoftReference to the ClassLoader.
     ******************************************************************************************************************/
    private class ClassLoaderReference extends ManagedSoftReference {
        /***************************************************************************************************************
         * The constructor.
         * 
         * @param classLoader the {@link ClassLoader} used to construct this instance.
         **************************************************************************************************************/
        public ClassLoaderReference(ClassLoader classLoader) {
            super(classLoader);
        }

        /***************************************************************************************************************
         * Called when this {@link ClassLoader} is being released from memory.
         **************************************************************************************************************/
        @Override
        public void release() {
            final HandleManager handleManager = HandleManager.getInstance();
            // Dropping the handle is deferred to the handle manager, while the loader release
            // itself is reported at once.
            handleManager.releaseLater(new ManagedReference() {
                @Override
                public void release() {
                    handleManager.releaseClassLoaderHandle(ClassLoaderHandle.this);
                    releasedClassLoaderHandle(ClassLoaderHandle.this);
                }
            });
            releasedClassLoader(ClassLoaderHandle.this);
        }
    }

    /*******************************************************************************************************************
     * Custom serialization to store open ClassLoaders
     ******************************************************************************************************************/
    static class SerialData implements Externalizable {
        private static final long serialVersionUID = 1;

        private boolean replacement;

        private boolean bootstrapClassLoader;
        private String uniqueID;

        private SerialData[] classLoaderHandles;
        private int classLoaderHandleID;

        private ClassInstanceHandle[] classInstanceHandles;

        /***************************************************************************************************************
         * Used for externalization
         **************************************************************************************************************/
        public SerialData() {
        }

        /***************************************************************************************************************
         * The constructor.
         * 
         * @param classLoaderHandle the given ClassLoaderHandle.
         * @param replacement the replacement flag.
         **************************************************************************************************************/
        public SerialData(ClassLoaderHandle classLoaderHandle, boolean replacement) {
            this.replacement = replacement;

            bootstrapClassLoader = classLoaderHandle.isBootstrapClassLoader();
            uniqueID = classLoaderHandle.getUniqueID();

            ClassLoaderHandle[] classLoaderHandles = classLoaderHandle.getClassLoaderHandles();
            int classLoaderHandleCount = classLoaderHandles.length;
            this.classLoaderHandles = new SerialData[classLoaderHandleCount];
            for (int i = 0; i < classLoaderHandleCount; i++) {
                // Children are marked as non-replacements. Their readResolve then returns the
                // SerialData itself, and the parent's readObject turns each one into a handle.
                this.classLoaderHandles[i] = new SerialData(classLoaderHandles[i], false);
            }

            classLoaderHandleID = classLoaderHandle.classLoaderHandleID;
            // All map values are written, including not-found markers.
            classInstanceHandles =
                    (ClassInstanceHandle[])classLoaderHandle.classInstanceHandleMap.values().toArray(
                        new ClassInstanceHandle[0]);
        }

        /***************************************************************************************************************
         * Reads the external data.
         * 
         * @param in the given stream of data.
         * @exception IOException thrown if an I/O error is encountered.
         * @exception ClassNotFoundException the class is not found.
         **************************************************************************************************************/
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The read order mirrors writeExternal exactly. Reordering either method breaks every
            // previously written stream.
            replacement = in.readBoolean();

            bootstrapClassLoader = in.readBoolean();
            uniqueID = in.readUTF();

            classLoaderHandles = (SerialData[])in.readObject();
            classLoaderHandleID = in.readInt();

            classInstanceHandles = (ClassInstanceHandle[])in.readObject();
        }

        /***************************************************************************************************************
         * Resolves the ClassLoaderHandle for this serialized form.
         * 
         * @param parentClassLoaderHandle the parent given ClassLoaderHandle.
         * @return the ClassLoaderHandle.
         **************************************************************************************************************/
        public ClassLoaderHandle resolveClassInstanceHandle(ClassLoaderHandle parentClassLoaderHandle) {
            return HandleManager.getInstance().loadClassLoaderHandle(parentClassLoaderHandle, this);
        }

        /***************************************************************************************************************
         * Resolves the current object.
         * 
         * @return the current object, or the resolved ClassLoaderHandle if this is a replacement.
         * @exception ObjectStreamException thrown by the Java serialization in readResolve().
         **************************************************************************************************************/
        private Object readResolve() throws ObjectStreamException {
            if (!replacement) {
                return this;
            }

            // A replacement is always the root of the written graph, so it is resolved with a null
            // parent. Its children are resolved later in readObject, with the rebuilt handle as
            // their parent.
            return resolveClassInstanceHandle(null);
        }

        /***************************************************************************************************************
         * Writes the external data.
         * 
         * @param out the given stream of data.
         * @throws IOException thrown if an I/O error is encountered.
         **************************************************************************************************************/
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // The write order here must match readExternal field for field: replacement, bootstrap
            // flag, unique ID, children, handle ID, instance handles.
            out.writeBoolean(replacement);
            out.writeBoolean(bootstrapClassLoader);
            out.writeUTF(uniqueID);

            out.writeObject(classLoaderHandles);
            out.writeInt(classLoaderHandleID);

            out.writeObject(classInstanceHandles);
        }

        /***************************************************************************************************************
         * Returns the unique ID.
         * 
         * @return the uniqueID found in serialized form.
         **************************************************************************************************************/
        public String getUniqueID() {
            return uniqueID;
        }
    }
}
