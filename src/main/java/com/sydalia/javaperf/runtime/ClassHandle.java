/*
 * Keeps the runtime record for one class name: its tier, a link to an earlier handle, a table of
 * method name and signature pairs, and a hash table of soft references to the class instance
 * handles made from it. Both tables are read from array snapshots without a lock, and writers
 * recheck under a lock before adding or growing the arrays. Method indices are dense and handed
 * out in insertion order, so callers can keep them. When the last active instance reference is
 * released, the handle queues its own release with HandleManager. Serialization swaps in the
 * nested SerialData, which readResolve turns back into a live handle through HandleManager.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Primes;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.Utilities;

import java.beans.Beans;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Equality and hashCode depend only on the class name, so two handles for the same name are
 * interchangeable as keys even when their tables differ.
 */
public class ClassHandle implements Serializable
{
    private static final long serialVersionUID = 1L;

    // Public --------------------------------------------------------

    /**
     * Sets this class handle's tier.
     */
    public void setTier(Tier tier)
    {
        // Overwrites the tier unconditionally, unlike readObject, which only fills it in when it
        // is still null.
        this.tier = tier;
    }

    /**
     * Walks the previous-handle chain past every handle whose released flag is set and returns the
     * first one that is not released, or null if none remains. For a chain A -> B(released) -> C,
     * the result is C.
     */
    public ClassHandle getPreviousClassHandle()
    {
        ClassHandle classHandle = previousClassHandle;
        while (classHandle != null && classHandle.released)
            classHandle = classHandle.previousClassHandle;
        // The result is written back into the field, so later calls start past the released
        // handles already skipped, and a fully released chain collapses to null.
        return previousClassHandle = classHandle;
    }

    public void setPreviousClassHandle(ClassHandle previousClassHandle)
    {
        this.previousClassHandle = previousClassHandle;
    }

    /**
     * Gets this class handle's name.
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * Gets the containing package handle.
     */
    public PackageHandle getContainingPackageHandle()
    {
        return packageHandle;
    }

    /**
     * Gets this class handle's tier.
     */
    public Tier getTier()
    {
        return tier;
    }

    /**
     * Gets the number of methods in this class.
     */
    public int getMethodCount()
    {
        return methodCount;
    }

    /**
     * Gets the index of the given method and signature, returning
     * <code>-1</code> if the method is not found.
     */
    public int getMethod(String methodName, String signature)
    {
        // Uses add = false, so this lookup never changes the method table and returns -1 for an
        // unknown pair.
        return getMethod(methodName, signature, false);
    }

    /**
     * Gets the index of the given method and signature, adding to the
     * collection, if <code>add</code> is <code>true</code> and the
     * method is not found. Otherwise this method returns
     * <code>-1</code> if the method is not found.
     */
    public int getMethod(String methodName, String signature,
        boolean add)
    {
        // The key is the XOR of the two string hashes; the rehash loop below recomputes it the
        // same way, so the two formulas must stay identical or moved entries would land in the
        // wrong buckets.
        int hashCode = Utilities.hashCode(methodName)
            ^ Utilities.hashCode(signature);
        // This first probe takes no lock; getMethod0 reports -1 both for a true miss and for
        // arrays caught mid-resize, and only the add path goes on to the locked retry.
        int method = getMethod0(hashCode, methodName, signature);
        if (method < 0 && add) {
            // Synchronize on this to add the method.
            synchronized (this) {
                // Another thread may have added the same pair between the unlocked probe and
                // acquiring the monitor, so the lookup is repeated before anything is appended.
                method = getMethod0(hashCode, methodName, signature);
                if (method >= 0)
                    return method;
                // addMethod0 returns -1 when no array exists yet or every slot is used, which is
                // the only case that falls through to the resize below.
                method = addMethod0(hashCode, methodName, signature);
                if (method >= 0)
                    return method;

                // Allocate space to resize
                int bucketCount = methodHashTable != null
                    ? methodHashTable.length
                    : 0;
                // The new bucket count is the prime that Primes.getCeilingPrime returns for
                // bucketCount + 3, so even the first allocation, from zero buckets, requests a
                // size based on 3.
                int nbucketCount =
                    Primes.getCeilingPrime(bucketCount + 3);
                // Two object slots per bucket gives room for exactly one method per bucket, so the
                // table may fill completely; getMethod0 depends on this exact two-to-one size
                // ratio to detect mismatched arrays.
                Object[] nmethodObjects =
                    new Object[nbucketCount * METHOD_OBJECTS_LENGTH];
                // A zero entry marks an empty bucket, which is why stored entries are method index
                // plus one.
                short[] nmethodHashTable = new short[nbucketCount];

                // Rehash each method
                for (int methodObjectOffset = 0, method0 = 0;
                    method0 < methodCount; method0++)
                {
                    // Each pair is copied to the same offset in the new array, so every method
                    // index already returned stays valid after the resize; only the bucket
                    // positions change.
                    String methodName0 =
                        (String)methodObjects[METHOD_OBJECT_METHOD_NAME +
                            methodObjectOffset];
                    String signature0 =
                        (String)methodObjects[METHOD_OBJECT_SIGNATURE +
                            methodObjectOffset];
                    int hashCode0 = Utilities.hashCode(methodName0)
                        ^ Utilities.hashCode(signature0);

                    // Java's remainder keeps the sign of a negative hash, so it is shifted into
                    // range: a hash of -7 with 5 buckets gives -2, then 3.
                    int bucket = hashCode0 % nbucketCount;
                    if (bucket < 0)
                        bucket += nbucketCount;
                    // Linear probing from the home bucket; the new table has more buckets than
                    // methods, so an empty bucket is found before the loop bound ends it.
                    for (int bucketDepth = 0;
                        bucketDepth < nbucketCount;
                        bucket = ((bucket + 1) % nbucketCount),
                            bucketDepth++)
                    {
                        if (nmethodHashTable[bucket] == 0)
                            break;
                    }

                    nmethodObjects[METHOD_OBJECT_METHOD_NAME +
                        methodObjectOffset] = methodName0;
                    nmethodObjects[METHOD_OBJECT_SIGNATURE +
                        methodObjectOffset] = signature0;
                    // Stored as a short; readers mask with 0xffff, so the value is treated as
                    // unsigned when decoded.
                    nmethodHashTable[bucket] = (short)(method0 + 1);
                    methodObjectOffset += METHOD_OBJECTS_LENGTH;
                }

                // Set instance variables to the resized version;
                methodObjects = nmethodObjects;
                // The two arrays are published one after the other, so an unlocked reader may
                // briefly pair the new methodObjects with the old table; getMethod0's length check
                // rejects that pairing and reports not found instead of reading wrong slots.
                methodHashTable = nmethodHashTable;

                // Now add method
                return addMethod0(hashCode,
                    methodName, signature);
            }
        }
        else
            return method;
    }

    /**
     * Probes from the home bucket until it finds a matching pair, reaches an empty bucket, or has
     * visited every bucket, returning the method index or -1. Names and signatures match by
     * reference or by equals, so a null name only matches a stored null.
     */
    private int getMethod0(int hashCode,
        String methodName, String signature)
    {
        // Local copies keep the whole probe on one consistent pair of arrays even if a resize
        // replaces the fields during the call.
        short[] methodHashTable = this.methodHashTable;
        Object[] methodObjects = this.methodObjects;
        int bucketCount = methodHashTable != null
            ? methodHashTable.length
            : 0;

        // This also covers the state before any method is added: a null methodObjects, or a null
        // table with a non-empty methodObjects, fails here, so a bucket count of zero never
        // reaches the remainder below.
        if (methodObjects == null ||
            (bucketCount * METHOD_OBJECTS_LENGTH) !=
                methodObjects.length)
        {
            // Method object arrays or hash table size not in sync.
            // This can happen if this method is called without
            // synchronization and another thread has begun to modify
            // the method arrays.
            return -1;
        }

        int bucket = hashCode % bucketCount;
        if (bucket < 0)
            bucket += bucketCount;

        for (int bucketDepth = 0; bucketDepth < bucketCount;
            bucketDepth++)
        {
            // Masking reads the entry as unsigned; an empty entry decodes to -1 and ends the
            // probe, since additions never leave gaps in a chain.
            int method = (methodHashTable[bucket] & 0xffff) - 1;
            if (method < 0)
                return -1;

            int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
            String methodNameOfCandidate = (String)methodObjects[
                methodObjectOffset + METHOD_OBJECT_METHOD_NAME];
            String signatureOfCandidate = (String)methodObjects[
                methodObjectOffset + METHOD_OBJECT_SIGNATURE];

            if (
                (methodName == methodNameOfCandidate ||
                    methodName != null &&
                    methodName.equals(methodNameOfCandidate)) &&
                (signature == signatureOfCandidate ||
                    signature != null &&
                    signature.equals(signatureOfCandidate)))
            {
                return method;
            }

            // Wraps to bucket 0 after the last one; the depth bound stops the loop after one full
            // pass over a table with no empty bucket.
            bucket = ((bucket + 1) % bucketCount);
        }

        return -1;
    }

    /**
     * Appends the pair at index methodCount and links it into the hash table, returning the new
     * index or -1 when there is no room. It is only called inside the synchronized block of
     * getMethod, which serializes all appends.
     */
    private int addMethod0(int hashCode,
        String methodName, String signature)
    {
        int method = methodCount;
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        // Room means methodCount * 2 is below the array length: with 3 buckets and 6 object slots,
        // a fourth method has offset 6 and is refused, which makes the caller resize.
        if (methodObjects == null ||
            methodObjectOffset >= methodObjects.length)
        {
            // Method object arrays been set to null or too short. This
            // can happen if this method is called without
            // synchronization and another thread has begun to modify
            // the method arrays.
            return -1;
        }

        // The pair is written before the table entry and the count are updated.
        methodObjects[methodObjectOffset + METHOD_OBJECT_METHOD_NAME] =
            methodName;
        methodObjects[methodObjectOffset + METHOD_OBJECT_SIGNATURE] =
            signature;

        int bucketCount = methodHashTable != null
            ? methodHashTable.length
            : 0;
        // The bucket count is non-zero here, because the resize publishes methodObjects and the
        // table together and the room check above already needed methodObjects.
        int bucket = hashCode % bucketCount;
        if (bucket < 0)
            bucket += bucketCount;
        int bucketDepth;
        // Methods fill fewer buckets than exist, as the room check just proved, so this probe
        // always ends at an empty bucket.
        for (bucketDepth = 0; bucketDepth < bucketCount;
            bucket = ((bucket + 1) % bucketCount), bucketDepth++)
        {
            if (methodHashTable[bucket] == 0)
                break;
        }
        methodHashTable[bucket] = (short)(method + 1);
        // Incremented last, so dumpOn and the room check only count an entry once both of its
        // arrays hold it.
        methodCount++;

        return method;
    }

    /**
     * Gets a method's name.
     */
    public String getMethodName(int method)
    {
        // Reads the name at index * 2 without checking methodCount: an index past methodCount but
        // within capacity yields null, and one past the array length throws
        // ArrayIndexOutOfBoundsException.
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        String methodName = (String)methodObjects[
            methodObjectOffset + METHOD_OBJECT_METHOD_NAME];
        return methodName;
    }

    /**
     * Gets a method's signature.
     */
    public String getSignature(int method)
    {
        // Same layout as getMethodName, at the odd slot of the pair.
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        String signature = (String)methodObjects[
            methodObjectOffset + METHOD_OBJECT_SIGNATURE];
        return signature;
    }

    /**
     * Gets this class handle's class instance handles.
     */
    public List getClassInstanceHandles()
    {
        // Before any instance handle is added the shared empty list is returned. The list holds
        // ClassInstanceHandleReference entries, including null and cleared slots, not the handles
        // themselves.
        if (classInstanceHandleReferences == null)
            return Collections.EMPTY_LIST;
        if (classInstanceHandleReferenceList == null) {
            // Arrays.asList views the array in place, so slots filled or cleared later show
            // through; the cached view is dropped whenever the array is replaced by a larger one.
            classInstanceHandleReferenceList = Collections.unmodifiableList(
                Arrays.asList(classInstanceHandleReferences));
        }
        return classInstanceHandleReferenceList;
    }

    /**
     * Gets the class instance handle for the given bytecode.
     */
    public ClassInstanceHandle getClassInstanceHandle(
        URL bytecodeURL, InputStream in, ClassLoaderHandle classLoaderHandle)
    {
        return getClassInstanceHandle(bytecodeURL, in, classLoaderHandle, null);
    }

    /**
     * Gets the class instance handle for the given bytecode, storing
     * the read bytecode in the first element of the holder, if given.
     */
    public ClassInstanceHandle getClassInstanceHandle(
        URL bytecodeURL, InputStream in, ClassLoaderHandle classLoaderHandle,
        ByteCode[] byteCodeHolder)
    {
        // A null URL returns null even when a stream is supplied.
        if (bytecodeURL == null)
            return null;
        try {
            ByteCode byteCode;
            // When a stream is given it is parsed and the URL is only used as the null guard;
            // otherwise the bytecode is read from the URL.
            if (in != null)
                byteCode = new ByteCode(in);
            else
                byteCode = new ByteCode(bytecodeURL);
            // The parsed bytecode is stored before the handle lookup, so the caller receives it
            // even if the lookup then fails.
            if (byteCodeHolder != null && byteCodeHolder.length > 0)
                byteCodeHolder[0] = byteCode;
            ClassInstanceHandle classInstanceHandle = getClassInstanceHandle(
                byteCode, classLoaderHandle);
            return classInstanceHandle;
        }
        catch (Throwable unexpected) {
            // Any Throwable from parsing or lookup is only logged at DEBUG, and the caller sees a
            // plain null.
            trace.log(TraceLevel.DEBUG,
                this, "unexpected", unexpected);
            return null;
        }
    }

    /**
     * Gets the class instance handle for the given bytecode, creating
     * it if needed.
     */
    public ClassInstanceHandle getClassInstanceHandle(
        ByteCode byteCode, ClassLoaderHandle classLoaderHandle)
    {
        // Finds or creates the instance handle for this bytecode in four steps: an unlocked probe,
        // a locked recheck, construction outside the lock, and a locked double check followed by
        // insertion or growth. Slots match by hash code alone, so the key is byteCode.hashCode().
        if (byteCode == null)
            return null;

        int hashCode = byteCode.hashCode();

        // A snapshot of the array and its length, so this probe does not see a concurrent growth
        // halfway.
        ClassInstanceHandleReference[] classInstanceHandleReferences = this.classInstanceHandleReferences;
        int length = classInstanceHandleReferences != null
            ? classInstanceHandleReferences.length
            : 0;
        int index;

        // Try to get without synchronization
        index = getClassInstanceHandle0(hashCode,
            classInstanceHandleReferences, length);
        if (index >= 0) {
            ClassInstanceHandle classInstanceHandle =
                getClassInstanceHandle(classInstanceHandleReferences[index]);
            // A slot whose soft reference was cleared counts as a miss, and the slow path below
            // may reuse that slot.
            if (classInstanceHandle != null) {
                // Only the unlocked hit and the newly created handle are touched; the locked hits
                // below return without touching.
                classInstanceHandle.touch();
                return classInstanceHandle;
            }
        }

        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            // Try to get without allocating
            classInstanceHandleReferences = this.classInstanceHandleReferences;
            length = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0;
            index = getClassInstanceHandle0(hashCode,
                classInstanceHandleReferences, length);
            if (index >= 0) {
                ClassInstanceHandle classInstanceHandle =
                    getClassInstanceHandle(classInstanceHandleReferences[index]);
                // The ClassInstanceHandle constructor below then runs without holding the lock.
                if (classInstanceHandle != null)
                    return classInstanceHandle;
            }
        }

        // Create the handle outside the lock.
        ClassInstanceHandle classInstanceHandle =
            new ClassInstanceHandle(byteCode, classLoaderHandle, this);

        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            // Double check.
            classInstanceHandleReferences = this.classInstanceHandleReferences;
            length = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0;
            index = getClassInstanceHandle0(hashCode,
                classInstanceHandleReferences, length);
            if (index >= 0) {
                // Another thread added a live handle for the same hash while this one was being
                // built; that handle is returned and the one built here is dropped.
                ClassInstanceHandle rclassInstanceHandle = getClassInstanceHandle(classInstanceHandleReferences[index]);
                if (rclassInstanceHandle != null) {
                    return rclassInstanceHandle;
                }
            }

            // Try again to add.
            ClassInstanceHandleReference classInstanceHandleReference =
                new ClassInstanceHandleReference(classInstanceHandle);
            // Insertion can reuse a slot whose reference was cleared. That overwrites it and
            // lowers activeClassInstanceHandleReferenceCount for it.
            index = addClassInstanceHandle0(classInstanceHandleReference,
                classInstanceHandleReferences, length);
            // Each successful insertion adds one to the active count; if it reused a cleared slot,
            // addClassInstanceHandle0 already took one off, so reuse leaves the count unchanged: 2
            // with a cleared slot becomes 1, then 2.
            if (index >= 0) {
                activeClassInstanceHandleReferenceCount++;
                classInstanceHandle.touch();
                return classInstanceHandle;
            }

            // Allocate space and rehash.
            int nlength;
            // An empty table starts with one slot; after that the size is the prime
            // Primes.getCeilingPrime gives for length + 1.
            if (length < 1)
                nlength = 1;
            else
                nlength = Primes.getCeilingPrime(length + 1);
            ClassInstanceHandleReference[] nclassInstanceHandleReferences =
                new ClassInstanceHandleReference[nlength];
            // Null slots are skipped because addClassInstanceHandle0 refuses a null reference;
            // cleared references are copied too, and a later copy that lands on one overwrites it
            // and lowers the active count like any insertion.
            for (int i = 0; i < length; i++) {
                addClassInstanceHandle0(
                    classInstanceHandleReferences[i],
                    nclassInstanceHandleReferences, nlength);
            }
            // The larger array is published before the new reference goes in, so an unlocked
            // reader at this moment only misses the new entry.
            classInstanceHandleReferences =
                this.classInstanceHandleReferences =
                    nclassInstanceHandleReferences;
            length = nlength;

            addClassInstanceHandle0(classInstanceHandleReference,
                classInstanceHandleReferences, length);
            activeClassInstanceHandleReferenceCount++;
            // The cached list viewed the old array, so it is dropped and rebuilt on the next
            // getClassInstanceHandles call.
            classInstanceHandleReferenceList = null;
            classInstanceHandle.touch();
            return classInstanceHandle;
        }
    }

    /**
     * Gets a class instance handle from a metrics class, loading the
     * handle data through the metrics class's class loader if needed.
     */
    public ClassInstanceHandle getClassInstanceHandle(
        Class metricsClass, int hashCode)
    {
        // Finds the handle by hash code; on a miss, the named bean is instantiated through the
        // metrics class's loader while a QueuedRegistrar is installed, then the lookup runs again
        // and may still return null.
        if (metricsClass == null)
            return null;
        ClassInstanceHandle classInstanceHandle =
            getClassInstanceHandle(hashCode);
        if (classInstanceHandle != null)
            return classInstanceHandle;

        MetricsClassHandle.Registrar registrar;
        MetricsClassHandle.QueuedRegistrar queuedRegistrar =
            new MetricsClassHandle.QueuedRegistrar();
        // setRegistrar returns the registrar it replaces, which is kept to restore it afterwards.
        registrar = MetricsClassHandle.setRegistrar(queuedRegistrar);
        try {
            trace.log(TraceLevel.INFO,
                this, "loading_handles", metricsClass);
            Beans.instantiate(
                metricsClass.getClassLoader(),
                "com.sydalia.javaperf.runtime.HandleManagerData");
        }
        catch (Throwable unexpected) {
            // Because every Throwable is caught here, the restore and commit below always run,
            // even when instantiation fails.
            trace.log(TraceLevel.ERROR,
                this, "unexpected", unexpected);
        }
        // The previous registrar is put back before the queued registrations are committed.
        MetricsClassHandle.setRegistrar(registrar);
        queuedRegistrar.commit();

        return getClassInstanceHandle(hashCode);
    }

    /**
     * Loads a class instance handle from its serial data.
     */
    public ClassInstanceHandle loadClassInstanceHandle(
        ClassInstanceHandle.SerialData serialData)
    {
        // Finds the handle for this serial data and merges the data into it with readObject, or
        // constructs a new handle from the data. Unlike the bytecode path, construction happens
        // inside the lock and no handle is touched.
        if (serialData == null)
            return null;

        int hashCode = serialData.hashCode();

        ClassInstanceHandleReference[] classInstanceHandleReferences = this.classInstanceHandleReferences;
        int length = classInstanceHandleReferences != null
            ? classInstanceHandleReferences.length
            : 0;
        int index;

        // Try to get without synchronization
        index = getClassInstanceHandle0(hashCode,
            classInstanceHandleReferences, length);
        if (index >= 0) {
            ClassInstanceHandle classInstanceHandle =
                getClassInstanceHandle(classInstanceHandleReferences[index]);
            if (classInstanceHandle != null) {
                // Existing live handles are updated in place, even on this unlocked path.
                classInstanceHandle.readObject(serialData);
                return classInstanceHandle;
            }
        }

        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            // Try to get without allocating
            classInstanceHandleReferences = this.classInstanceHandleReferences;
            length = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0;
            index = getClassInstanceHandle0(hashCode,
                classInstanceHandleReferences, length);
            if (index >= 0) {
                ClassInstanceHandle classInstanceHandle =
                    getClassInstanceHandle(classInstanceHandleReferences[index]);
                if (classInstanceHandle != null) {
                    classInstanceHandle.readObject(serialData);
                    return classInstanceHandle;
                }
            }

            // Loading class instance handle.
            ClassInstanceHandle classInstanceHandle =
                new ClassInstanceHandle(serialData, this);

            // The reference caches the new handle's hash code, which is the key every later probe
            // uses.
            ClassInstanceHandleReference classInstanceHandleReference =
                new ClassInstanceHandleReference(classInstanceHandle);

            // Try again to add.
            index = addClassInstanceHandle0(classInstanceHandleReference,
                classInstanceHandleReferences, length);
            // As on the bytecode path, the count rises by one, after any decrement for a reused
            // cleared slot.
            if (index >= 0) {
                activeClassInstanceHandleReferenceCount++;
                return classInstanceHandle;
            }

            // Allocate space and rehash.
            int nlength;
            // Same growth rule as the bytecode path: one slot first, then a size from
            // Primes.getCeilingPrime for length + 1.
            if (length < 1)
                nlength = 1;
            else
                nlength = Primes.getCeilingPrime(length + 1);
            ClassInstanceHandleReference[] nclassInstanceHandleReferences =
                new ClassInstanceHandleReference[nlength];
            for (int i = 0; i < length; i++) {
                addClassInstanceHandle0(
                    classInstanceHandleReferences[i],
                    nclassInstanceHandleReferences, nlength);
            }
            // Published before the new reference is added, as on the bytecode path.
            classInstanceHandleReferences =
                this.classInstanceHandleReferences =
                    nclassInstanceHandleReferences;
            length = nlength;

            addClassInstanceHandle0(classInstanceHandleReference,
                classInstanceHandleReferences, length);
            activeClassInstanceHandleReferenceCount++;
            // The cached list viewed the replaced array, so it is cleared.
            classInstanceHandleReferenceList = null;
            return classInstanceHandle;
        }
    }

    /**
     * Gets the class instance handle reference with the given hash
     * code, <code>null</code> if not found.
     */
    public ClassInstanceHandleReference getClassInstanceHandleReference(int hashCode)
    {
        // An unlocked lookup; the returned reference may already be cleared, so callers must check
        // get() themselves.
        ClassInstanceHandleReference[] classInstanceHandleReferences =
            this.classInstanceHandleReferences;
        int length = classInstanceHandleReferences != null
            ? classInstanceHandleReferences.length
            : 0;

        int index = getClassInstanceHandle0(hashCode,
            classInstanceHandleReferences, length);
        if (index < 0)
            return null;

        return classInstanceHandleReferences[index];
    }

    /**
     * Gets the class instance handle with the given hash code,
     * <code>null</code> if not found.
     */
    public ClassInstanceHandle getClassInstanceHandle(int hashCode)
    {
        // Returns null both when no slot has this hash code and when the slot's soft reference has
        // been cleared.
        ClassInstanceHandleReference[] classInstanceHandleReferences =
            this.classInstanceHandleReferences;
        int length = classInstanceHandleReferences != null
            ? classInstanceHandleReferences.length
            : 0;

        int index = getClassInstanceHandle0(hashCode,
            classInstanceHandleReferences, length);
        if (index < 0)
            return null;

        return getClassInstanceHandle(classInstanceHandleReferences[index]);
    }

    /**
     * Gets the index of a class instance handle with the given hash
     * code, <code>-1</code> if not found.
     */
    private int getClassInstanceHandle0(int hashCode,
        ClassInstanceHandleReference[] classInstanceHandleReferences, int length)
    {
        // An empty table misses at once, which also keeps the remainder below from dividing by
        // zero.
        if (length == 0)
            return -1;

        // Negative hash codes are shifted into range: hash 10 in 7 slots starts at 3, hash -10
        // starts at 4.
        int bucket = hashCode % length;
        if (bucket < 0)
            bucket += length;

        // Unlike the method table, the probe does not stop at a null slot, because releases null
        // out slots in the middle of a chain; a miss therefore scans every slot, for 7 slots
        // visiting 3, 4, 5, 6, 0, 1, 2.
        for (int bucketDepth = 0; bucketDepth < length; bucketDepth++) {
            ClassInstanceHandleReference classInstanceHandleReference =
                classInstanceHandleReferences[bucket];

            if (classInstanceHandleReference != null) {
                // Only the cached hash code is compared, so a cleared reference still matches and
                // its index is returned.
                if (classInstanceHandleReference.hashCode() == hashCode) {
                    return bucket;
                }
            }

            bucket = ((bucket + 1) % length);
        }

        return -1;
    }

    /**
     * Adds a class instance handle reference, returning its index or
     * <code>-1</code> if there is no free slot.
     */
    private int addClassInstanceHandle0(
        ClassInstanceHandleReference classInstanceHandleReference,
        ClassInstanceHandleReference[] classInstanceHandleReferences, int length)
    {
        // A null reference is refused, which lets the growth loops pass null slots straight in.
        if (length == 0 || classInstanceHandleReference == null)
            return -1;

        // Insertion starts at the same home bucket getClassInstanceHandle0 computes, so the new
        // entry lies on its probe path.
        int hashCode = classInstanceHandleReference.hashCode();
        int bucket = hashCode % length;
        if (bucket < 0)
            bucket += length;

        // The first null or cleared slot in probe order is taken; -1 means every slot holds a live
        // reference and the table must grow.
        for (int bucketDepth = 0; bucketDepth < length; bucketDepth++) {
            // Add if there is no reference or the reference has been
            // cleared
            if (classInstanceHandleReferences[bucket] == null ||
                classInstanceHandleReferences[bucket].get() == null)
            {
                // An overwritten cleared reference is no longer found by its release, so it
                // leaves the active count here.
                if (classInstanceHandleReferences[bucket] != null)
                    activeClassInstanceHandleReferenceCount--;
                classInstanceHandleReferences[bucket] = classInstanceHandleReference;
                return bucket;
            }

            bucket = ((bucket + 1) % length);
        }

        return -1;
    }

    /**
     * Pins to prevent the garbage collector from clearing this
     * reference.
     */
    void pinClassInstanceHandle(ClassInstanceHandle classInstanceHandle)
    {
        // The lookup goes by the handle's hash code, so a handle that is not in the table is
        // ignored.
        if (classInstanceHandle == null)
            return;

        ClassInstanceHandleReference classInstanceHandleReference =
            getClassInstanceHandleReference(classInstanceHandle.hashCode());
        if (classInstanceHandleReference == null)
            return;
        classInstanceHandleReference.pin();
    }

    /**
     * Allows to the garbage collector to clear this reference.
     */
    void unpinClassInstanceHandle(ClassInstanceHandle classInstanceHandle)
    {
        if (classInstanceHandle == null)
            return;

        // Same lookup as pinning; a handle missing from the table is ignored.
        ClassInstanceHandleReference classInstanceHandleReference =
            getClassInstanceHandleReference(classInstanceHandle.hashCode());
        if (classInstanceHandleReference == null)
            return;
        classInstanceHandleReference.unpin();
    }

    /**
     * Releases the given class instance handle reference.
     */
    void releaseClassInstanceHandle(ClassInstanceHandleReference classInstanceHandleReference)
    {
        // Runs when a reference's release hook fires. The slot is removed only if it still holds
        // this exact reference object, so a newer reference that reused the slot with the same
        // hash survives. Removal unregisters a still-live handle from its class loader handle,
        // nulls the slot, and lowers the active count.
        if (classInstanceHandleReference == null)
            return;

        int hashCode = classInstanceHandleReference.hashCode();
        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            int length = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0;
            int index = getClassInstanceHandle0(
                hashCode, classInstanceHandleReferences, length);
            // A miss or a different reference object means the slot was already removed or reused,
            // and nothing changes.
            if (index < 0 ||
                classInstanceHandleReferences[index] != classInstanceHandleReference)
                // Class instance already been removed?
                return;

            ClassInstanceHandle classInstanceHandle =
                getClassInstanceHandle(classInstanceHandleReference);

            // The referent may already be cleared, in which case there is nothing to unregister
            // from the class loader handle.
            if (classInstanceHandle != null) {
                ClassLoaderHandle classLoaderHandle =
                    classInstanceHandle.getClassLoaderHandle();
                if (classLoaderHandle != null)
                    classLoaderHandle.removeClassInstanceHandle(
                        classInstanceHandle);
            }
            classInstanceHandleReferences[index] = null;
            activeClassInstanceHandleReferenceCount--;
            releasedClassInstanceHandle(this, hashCode);
            // At zero the release is only queued; the queued task rechecks the count under the
            // same lock, since a new instance handle may be added before it runs.
            if (activeClassInstanceHandleReferenceCount == 0) {
                // Release ourselves.
                HandleManager.getInstance().releaseLater(new ManagedReference() {
                    public void release() {
                        synchronized (classInstanceHandleReferenceLock) {
                            // A handle added in the meantime raised the count again, so this class
                            // handle stays live.
                            if (activeClassInstanceHandleReferenceCount != 0)
                                return;
                            HandleManager.getInstance().releaseClassHandle(ClassHandle.this);
                            // Setting released makes getPreviousClassHandle skip this handle when
                            // it walks a chain.
                            ClassHandle.this.released = true;
                            releasedClassHandle(ClassHandle.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Releases the given class instance handle.
     */
    void releaseClassInstanceHandle(ClassInstanceHandle classInstanceHandle)
    {
        // Like the reference variant, but the slot is found by hash code alone with no identity
        // check, so whatever reference holds the matching slot is removed, even a cleared one.
        if (classInstanceHandle == null)
            return;

        int hashCode = classInstanceHandle.hashCode();
        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            int length = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0;
            int index = getClassInstanceHandle0(
                hashCode, classInstanceHandleReferences, length);
            // Nothing is removed when no slot has this hash code.
            if (index < 0)
                // Class instance already been removed?
                return;

            ClassLoaderHandle classLoaderHandle =
                classInstanceHandle.getClassLoaderHandle();
            if (classLoaderHandle != null)
                classLoaderHandle.removeClassInstanceHandle(
                    classInstanceHandle);
            classInstanceHandleReferences[index] = null;
            activeClassInstanceHandleReferenceCount--;
            releasedClassInstanceHandle(this, hashCode);

            // Same deferred self-release as in the reference variant, rechecked under the lock
            // when the task runs.
            if (activeClassInstanceHandleReferenceCount == 0) {
                // Release ourselves.
                HandleManager.getInstance().releaseLater(new ManagedReference() {
                    public void release() {
                        synchronized (classInstanceHandleReferenceLock) {
                            if (activeClassInstanceHandleReferenceCount != 0)
                                return;
                            HandleManager.getInstance().releaseClassHandle(ClassHandle.this);
                            ClassHandle.this.released = true;
                            releasedClassHandle(ClassHandle.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Package handle is being released.
     */
    void releasePackageHandle()
    {
        // Only drops the link; later calls to getContainingPackageHandle return null.
        packageHandle = null;
    }

    static private ClassInstanceHandle getClassInstanceHandle(ClassInstanceHandleReference classInstanceHandleReference)
    {
        if (classInstanceHandleReference == null)
            return null;
        // Returns null when the reference is null or the garbage collector has cleared it.
        return (ClassInstanceHandle)classInstanceHandleReference.get();
    }

    /**
     * Purges.
     */
    void purge(ClassInstanceHandle classInstanceHandle)
    {
        // Java monitors are reentrant, so the nested lock taken inside releaseClassInstanceHandle
        // is fine while this thread holds it here.
        if (classInstanceHandle == null)
            return;

        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            releaseClassInstanceHandle(classInstanceHandle);
            // The purged message is logged only when this release left no active references.
            if (activeClassInstanceHandleReferenceCount == 0)
                trace.log(TraceLevel.DEBUG,
                    this, "purged", classInstanceHandle.getClassName());
        }
    }

    /**
     * Updates the metrics classes of all live class instance handles.
     */
    void updateAllMetricsClasses(MetricsClassContext metricsClassContext)
    {
        // Iterates the list view over the current array without the lock; null slots and cleared
        // references are skipped.
        for (Iterator iclassInstanceHandle =
            getClassInstanceHandles().iterator();
            iclassInstanceHandle.hasNext();)
        {
            Reference classInstanceHandleReference =
                (Reference)iclassInstanceHandle.next();

            if (classInstanceHandleReference == null)
                continue;

            ClassInstanceHandle classInstanceHandle =
                (ClassInstanceHandle)
                classInstanceHandleReference.get();

            if (classInstanceHandle == null)
                continue;
            try {
                // A failure in one handle is logged at DEBUG and does not stop the update of the
                // rest.
                classInstanceHandle.updateAllMetricsClasses(
                    metricsClassContext);
            }
            catch (Throwable ignored) {
                trace.log(TraceLevel.DEBUG,
                    this, "ignored", ignored,
                    classInstanceHandle.getClassName());
            }
        }
    }

    /**
     * Prepares all methods to be purged in the near future.
     */
    void prepareToPurge()
    {
        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            // Under the lock, each live handle is asked to prepare to purge; empty and cleared
            // slots are skipped.
            for (int i = 0, length = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0; i < length; i++)
            {
                ClassInstanceHandleReference classInstanceHandleReference =
                    classInstanceHandleReferences[i];

                if (classInstanceHandleReference == null)
                    continue;

                ClassInstanceHandle classInstanceHandle =
                    (ClassInstanceHandle)
                    classInstanceHandleReference.get();

                if (classInstanceHandle == null)
                    continue;

                classInstanceHandle.prepareToPurge();
            }
        }
    }

    /**
     * Purges all live class instance handles.
     */
    void purge()
    {
        // Synchronize to avoid conflicting changes to the handle list.
        synchronized (classInstanceHandleReferenceLock) {
            // Under the lock, purge is called on each live handle; empty and cleared slots are
            // skipped.
            for (int i = 0, length = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0; i < length; i++)
            {
                ClassInstanceHandleReference classInstanceHandleReference =
                    classInstanceHandleReferences[i];

                if (classInstanceHandleReference == null)
                    continue;

                ClassInstanceHandle classInstanceHandle =
                    (ClassInstanceHandle)
                    classInstanceHandleReference.get();

                if (classInstanceHandle == null)
                    continue;

                classInstanceHandle.purge();
            }
        }
    }

    /**
     * Returns a string representation.
     */
    public String toString()
    {
        // Renders through dumpOn with no indentation.
        StringBufferWriter stringBufferWriter =
            new StringBufferWriter();
        dumpOn(stringBufferWriter, "");
        return stringBufferWriter.toString();
    }

    /**
     * Returns the string representation with given indentation,
     * reusing the string buffer.
     */
    public String toString(StringBuffer stringBuffer, String indent)
    {
        StringBufferWriter stringBufferWriter =
            new StringBufferWriter(stringBuffer);
        // Renders through dumpOn into the caller's buffer with the given indentation.
        dumpOn(stringBufferWriter, indent);
        return stringBufferWriter.toString();
    }

    /**
     * Dumps a string representation onto a print writer.
     */
    public void dumpOn(PrintWriter out)
    {
        dumpOn(out, "");
    }

    /**
     * Dumps a string representation onto a print writer with given
     * indentation.
     */
    public void dumpOn(PrintWriter out, String indent)
    {
        // Nested lines get two more spaces than indent, but the opening and closing lines get no
        // indent. The output looks like "class C {", "  tier = T;", "  method[0] = name(sig);",
        // "}", with the signature printed straight after the name and no newline after the brace.
        String nindent = "  " + indent;

        out.print("class ");
        out.print(className);
        out.println(" {");
        out.print(nindent);
        out.print("tier = ");
        out.print(tier);
        out.println(";");

        // The count is read once, so only methods present when the dump starts are printed.
        for (int method = 0, methodCount_ = methodCount; method < methodCount_; method++) {
            out.print(nindent);
            out.print("method[");
            out.print(method);
            out.print("] = ");
            out.print(getMethodName(method));
            out.print(getSignature(method));
            out.println(";");
        }

        out.print("}");
    }

    /**
     * Returns the live internal array, not a copy: pairs sit at index * 2 and index * 2 + 1, the
     * array may be longer than methodCount pairs, and it is replaced on each resize.
     */
    public Object[] getMethodObjects()
    {
        return methodObjects;
    }

    // Constructors --------------------------------------------------

    ClassHandle(String className, PackageHandle packageHandle, ClassHandle previousClassHandle)
    {
        // The class name must be non-null, since its hash code is computed at construction.
        this.className = className;
        this.packageHandle = packageHandle;
        this.previousClassHandle = previousClassHandle;
        // Cache.
        this.hashCode = className.hashCode();
    }

    /**
     * Fields are set before loading instance handles, because each loaded handle receives this
     * object; serialData.classInstanceHandles must be non-null for the loop.
     */
    ClassHandle(SerialData serialData, PackageHandle packageHandle, ClassHandle previousClassHandle)
    {
        this.packageHandle = packageHandle;
        this.previousClassHandle = previousClassHandle;
        this.className = serialData.className;
        this.tier = serialData.tier;

        for (int index = 0, count = serialData.classInstanceHandles.length; index < count; index++) {
            loadClassInstanceHandle(serialData.classInstanceHandles[index]);
        }

        // Cache.
        this.hashCode = className.hashCode();
    }

    /**
     * Loads serial data for handle represented in serial data.
     */
    void readObject(SerialData serialData)
    {
        // The tier from serial data is only taken when none is set, while instance handles are
        // always merged in: existing ones are updated through readObject and missing ones are
        // created.
        if (this.tier == null)
            this.tier = serialData.tier;

        for (int index = 0, count = serialData.classInstanceHandles.length; index < count; index++) {
            loadClassInstanceHandle(serialData.classInstanceHandles[index]);
        }
    }

    /**
     * Java serialization writes a SerialData in place of this handle, with replacement set so that
     * deserializing it resolves back to a handle.
     */
    private Object writeReplace() throws ObjectStreamException
    {
        return new SerialData(this, true);
    }

    // Object implementation -----------------------------------------

    public int hashCode()
    {
        // The name's hash, cached at construction, which keeps hashCode consistent with equals.
        return hashCode;
    }

    public boolean equals(Object that)
    {
        // ClassHandle extends Object, so the fallback is identity and gives false for any object
        // that is not a ClassHandle.
        if (that instanceof ClassHandle) {
            return this.equals((ClassHandle)that);
        }
        else
            return super.equals(that);
    }

    /**
     * Two handles are equal when their class names are the same reference or equal strings.
     */
    public boolean equals(ClassHandle that)
    {
        if (that == this)
            return true;
        else if (that == null)
            return false;
        else
            return
                this.className == that.className ||
                this.className != null &&
                this.className.equals(that.className);
    }

    /**
     * Carries a class handle's name, tier, and the serial data of its live instance handles. As an
     * Externalizable it needs the public no-argument constructor, and readExternal must read the
     * same fields in the same order writeExternal writes them.
     */
    static class SerialData implements Externalizable
    {
        // Public --------------------------------------------------------

        /**
         * Gets the corresponding class handle, creating it if needed.
         */
        public ClassHandle resolveClassHandle()
        {
            // HandleManager decides whether an existing handle receives this data or a new one is
            // created.
            return HandleManager.getInstance().loadClassHandle(this);
        }

        // Externalizable implementation ---------------------------------

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            // Fields come back in write order: the flag, the name as modified UTF-8, then the tier
            // and the array as objects.
            replacement = in.readBoolean();

            className = in.readUTF();
            tier = (Tier)in.readObject();
            classInstanceHandles = (ClassInstanceHandle.SerialData[])in.readObject();
        }

        // Private -------------------------------------------------------

        private Object readResolve()
            throws ObjectStreamException
        {
            // Only data written by writeReplace has the flag set and turns into a live
            // ClassHandle; other instances deserialize as plain SerialData.
            if (!replacement)
                return this;
            return resolveClassHandle();
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            // The order written here must stay identical to readExternal.
            out.writeBoolean(replacement);

            out.writeUTF(className);
            out.writeObject(tier);
            out.writeObject(classInstanceHandles);
        }

        /**
         * The class name property.
         */
        public String getClassName()
        {
            return className;
        }

        // Constructors --------------------------------------------------
        public SerialData()
        {
        }

        /**
         * Copies the name and tier, then serializes each live instance handle. The array is first
         * sized to the whole hash table and then trimmed to the number of live handles: 7 slots
         * with 3 live handles end up in a 3-element array.
         */
        SerialData(ClassHandle classHandle, boolean replacement)
        {
            this.replacement = replacement;
            this.className = classHandle.className;
            this.tier = classHandle.tier;

            // The table is read without taking the instance lock.
            ClassInstanceHandleReference[] classInstanceHandleReferences =
                classHandle.classInstanceHandleReferences;
            int count = classInstanceHandleReferences != null
                ? classInstanceHandleReferences.length
                : 0;
            classInstanceHandles =
                new ClassInstanceHandle.SerialData[count];
            int out = 0;
            for (int index = 0; index < count; index++) {
                ClassInstanceHandle classInstanceHandle =
                    getClassInstanceHandle(classInstanceHandleReferences[index]);
                // Empty and cleared slots are skipped, so live entries are packed at the front of
                // the array.
                if (classInstanceHandle != null)
                    classInstanceHandles[out++] =
                        new ClassInstanceHandle.SerialData(
                            classInstanceHandle, false);
            }
            if (out < count) {
                classInstanceHandles =
                    (ClassInstanceHandle.SerialData[])
                    Utilities.setLength(classInstanceHandles,
                        ClassInstanceHandle.SerialData.class, out);
            }
        }

        // Attributes ----------------------------------------------------
        private boolean replacement;

        /**
         * Class name property.
         */
        private String className;
        /**
         * The tier containing this class.
         */
        private Tier tier;

        /**
         * Class instance handle instances created from this class handle.
         */
        private ClassInstanceHandle.SerialData[] classInstanceHandles;

        static private final long serialVersionUID = 1L;
    }

    // Constants -----------------------------------------------------

    static private final int METHOD_OBJECT_METHOD_NAME = 0;
    static private final int METHOD_OBJECT_SIGNATURE = 1;
    /**
     * The stride between method pairs in methodObjects; offsets are method index times this value
     * plus the field constant.
     */
    static private final int METHOD_OBJECTS_LENGTH = 2;

    // Attributes ----------------------------------------------------

    /**
     * Class handle's name property.
     */
    private final String className;

    // Cached hash code of the class name.
    final int hashCode;

    /**
     * The package handle containing this class handle.
     */
    private PackageHandle packageHandle;

    /**
     * The tier containing this class.
     */
    private Tier tier;

    /**
     * The previous class handle.
     */
    private ClassHandle previousClassHandle;

    /**
     * The number of defined methods.
     */
    private int methodCount;

    /**
     * Pairs of method name and signature, indexed by method.
     */
    private Object[] methodObjects;

    /**
     * Reverse index with hash table of method entries.
     */
    private short[] methodHashTable;

    /**
     * Class instance handles created from this class handle.
     */
    private ClassInstanceHandleReference[] classInstanceHandleReferences;

    /**
     * Soft reference to one instance handle that can be pinned to keep it. It caches the handle's
     * hash code so its slot stays findable after the referent is cleared. As an inner class, it
     * reaches the owning ClassHandle for release and for dumpOn.
     */
    class ClassInstanceHandleReference extends ManagedSoftReference
    {
        private ClassInstanceHandleReference(ClassInstanceHandle classInstanceHandle)
        {
            super(classInstanceHandle);

            // Cached here because get() returns null once the referent is cleared, yet probes and
            // release still need the key.
            this.hashCode = classInstanceHandle.hashCode();
        }

        public int hashCode()
        {
            return hashCode;
        }

        public void release()
        {
            // Removes this exact reference from the owning table, which can trigger the owning
            // handle's deferred release.
            ClassHandle.this.releaseClassInstanceHandle(this);
        }

        /**
         * Pins this reference so that it will not be garbage
         * collected.
         */
        public void pin()
        {
            // Holding the handle in a field gives a strong path from this reference, which the
            // table keeps reachable. If the referent is already cleared, the field stays null and
            // the trace says unpinned.
            this.pinnedHandle = (ClassInstanceHandle)get();
            if (pinnedHandle != null)
                trace.log(TraceLevel.DEBUG, "pinned", this);
            else
                trace.log(TraceLevel.DEBUG, "unpinned", this);
        }

        /**
         * Gives up pins so that this reference will (if there are no
         * other strong references) will be garbage collected.
         */
        public void unpin()
        {
            // Dropping the strong field leaves only the soft reference, so the garbage collector
            // may clear it again.
            this.pinnedHandle = null;
            trace.log(TraceLevel.DEBUG, "unpinned", this);
        }

        public String toString()
        {
            StringBufferWriter stringBufferWriter =
                new StringBufferWriter();
            dumpOn(stringBufferWriter, "");
            return stringBufferWriter.toString();
        }

        public String toString(StringBuffer stringBuffer, String indent)
        {
            StringBufferWriter stringBufferWriter =
                new StringBufferWriter(stringBuffer);
            dumpOn(stringBufferWriter, indent);
            return stringBufferWriter.toString();
        }

        public void dumpOn(PrintWriter out)
        {
            dumpOn(out, "");
        }

        public void dumpOn(PrintWriter out, String indent)
        {
            String nindent = "  " + indent;

            // The identity hash tells reference objects apart, since their hashCode is the cached
            // handle hash.
            out.print(this.getClass().getName());
            out.print("@");
            out.print(System.identityHashCode(this));
            out.println(" {");
            out.print(nindent);
            out.print("className = ");
            // The className printed is the owning ClassHandle's field; the hashCode below is this
            // reference's own field, which shadows the owner's.
            out.print(className);
            out.println(";");
            out.print(nindent);
            out.print("hashCode = ");
            out.print(hashCode);
            out.println(";");
            out.print(indent);
            out.print("}");
        }

        /**
         * Shadows the owning ClassHandle's hashCode field inside this class.
         */
        private int hashCode;

        /**
         * Non-null only while pinned; this is the strong link that keeps the handle alive.
         */
        private ClassInstanceHandle pinnedHandle;
    }

    /**
     * Lock guarding changes to the class instance handle references.
     */
    private
        final Object classInstanceHandleReferenceLock = new Object()
        {
        };

    /**
     * Cached unmodifiable view over the reference array; null means getClassInstanceHandles builds
     * it again.
     */
    private List classInstanceHandleReferenceList;

    /**
     * The active number of references in the class instance handle
     * references. When this number is zero, all of the handles have
     * been released.
     */
    private int activeClassInstanceHandleReferenceCount;

    /**
     * Indication that this class handle has been released.
     */
    private boolean released;

    /**
     * One shared tracer for all class handles, also used by the inner reference class.
     */
    private static final Trace trace =
        Trace.getInstance(ClassHandle.class);

    static final void releasedClassInstanceHandle(
        ClassHandle classHandle, int hashCode)
    {
        // The hash code is boxed so both values travel as a single Object array argument.
        trace.log(TraceLevel.DEBUG, classHandle, "releasedClassInstanceHandle",
            new Object[]{
                classHandle.getClassName(), new Integer(hashCode)});
    }

    static final void releasedClassHandle(ClassHandle classHandle)
    {
        // Logged once this class handle has been marked released.
        trace.log(TraceLevel.DEBUG, classHandle, "releasedClassHandle",
            new Object[]{classHandle.getClassName()});
    }
}
