/*
 * Castor XML data-binding bean that keeps nine repeated values, each in its own ArrayList: causes,
 * class names, messages, methods, root levels and Times entries, plus hash and number values held
 * as boxed Long, and ExceptionStack children. Every add, set, remove and clear changes the live
 * list first and then reports the change through notifyPropertyChangeListeners. That call does
 * nothing until a listener has been registered. Getters either check the index themselves or copy
 * the list into a fresh array. marshal, unmarshal and validate pass the whole object to Castor's
 * Marshaller, Unmarshaller and Validator.
 */
package com.sydalia.javaperf.archive.impexp.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class Exception implements java.io.Serializable {

	/**
	 * Hash values are stored as Long objects, not primitives; every hash accessor boxes on the way
	 * in and unboxes on the way out.
	 */
	private List _hashList;
	private List _clazzList;
	private List _messageList;
	private List _causeList;
	private List _methodList;
	private List _rootLevelList;
	private List _timesList;
	private List _numberList;
	/**
	 * Holds ExceptionStack children; the bean only stores the references and never copies them.
	 */
	private List _exceptionStackList;
	/**
	 * Stays null until addPropertyChangeListener first runs, so every mutation is silent until a
	 * listener exists.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Every list starts empty and is never reassigned, so no accessor has to guard against a null
	 * list; the listener support is not created here.
	 */
	public Exception() {
		super();
		_hashList = new ArrayList();
		_clazzList = new ArrayList();
		_messageList = new ArrayList();
		_causeList = new ArrayList();
		_methodList = new ArrayList();
		_rootLevelList = new ArrayList();
		_timesList = new ArrayList();
		_numberList = new ArrayList();
		_exceptionStackList = new ArrayList();
	}

	/**
	 * Appends to the end. The event carries null as the old value and the live list as the new
	 * value, so listeners receive the list itself rather than a snapshot.
	 */
	public void addCause(String vCause) throws IndexOutOfBoundsException {
		_causeList.add(vCause);
		notifyPropertyChangeListeners("causeList", null, _causeList);
	}

	/**
	 * ArrayList accepts indexes 0..size, where size means append. With two causes, index 2 appends
	 * and index 3 throws IndexOutOfBoundsException before any event fires.
	 */
	public void addCause(int index, String vCause)
			throws IndexOutOfBoundsException {
		_causeList.add(index, vCause);
		notifyPropertyChangeListeners("causeList", null, _causeList);
	}

	/**
	 * Class names are kept as plain strings with no format check; duplicates and nulls are
	 * accepted like any other element.
	 */
	public void addClazz(String vClazz) throws IndexOutOfBoundsException {
		_clazzList.add(vClazz);
		notifyPropertyChangeListeners("clazzList", null, _clazzList);
	}

	public void addClazz(int index, String vClazz)
			throws IndexOutOfBoundsException {
		_clazzList.add(index, vClazz);
		notifyPropertyChangeListeners("clazzList", null, _clazzList);
	}

	/**
	 * Stores the given ExceptionStack reference as is, so later changes to that object show
	 * through this bean.
	 */
	public void addExceptionStack(ExceptionStack vExceptionStack)
			throws IndexOutOfBoundsException {
		_exceptionStackList.add(vExceptionStack);
		notifyPropertyChangeListeners("exceptionStackList", null,
				_exceptionStackList);
	}

	public void addExceptionStack(int index, ExceptionStack vExceptionStack)
			throws IndexOutOfBoundsException {
		_exceptionStackList.add(index, vExceptionStack);
		notifyPropertyChangeListeners("exceptionStackList", null,
				_exceptionStackList);
	}

	/**
	 * Wraps the primitive in a Long so it fits the raw list; getHash later casts it back to Long.
	 */
	public void addHash(long vHash) throws IndexOutOfBoundsException {
		_hashList.add(new Long(vHash));
		notifyPropertyChangeListeners("hashList", null, _hashList);
	}

	/**
	 * Same index rule as the other positional adds: 0..size is accepted and anything else throws
	 * before notification.
	 */
	public void addHash(int index, long vHash)
			throws IndexOutOfBoundsException {
		_hashList.add(index, new Long(vHash));
		notifyPropertyChangeListeners("hashList", null, _hashList);
	}

	public void addMessage(String vMessage) throws IndexOutOfBoundsException {
		_messageList.add(vMessage);
		notifyPropertyChangeListeners("messageList", null, _messageList);
	}

	public void addMessage(int index, String vMessage)
			throws IndexOutOfBoundsException {
		_messageList.add(index, vMessage);
		notifyPropertyChangeListeners("messageList", null, _messageList);
	}

	public void addMethod(String vMethod) throws IndexOutOfBoundsException {
		_methodList.add(vMethod);
		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	public void addMethod(int index, String vMethod)
			throws IndexOutOfBoundsException {
		_methodList.add(index, vMethod);
		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	/**
	 * Numbers follow the same boxing scheme as hashes, using a separate list.
	 */
	public void addNumber(long vNumber) throws IndexOutOfBoundsException {
		_numberList.add(new Long(vNumber));
		notifyPropertyChangeListeners("numberList", null, _numberList);
	}

	public void addNumber(int index, long vNumber)
			throws IndexOutOfBoundsException {
		_numberList.add(index, new Long(vNumber));
		notifyPropertyChangeListeners("numberList", null, _numberList);
	}

	/**
	 * Creates the PropertyChangeSupport lazily, with this bean as the event source, and then
	 * registers the listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public void addRootLevel(String vRootLevel)
			throws IndexOutOfBoundsException {
		_rootLevelList.add(vRootLevel);
		notifyPropertyChangeListeners("rootLevelList", null, _rootLevelList);
	}

	public void addRootLevel(int index, String vRootLevel)
			throws IndexOutOfBoundsException {
		_rootLevelList.add(index, vRootLevel);
		notifyPropertyChangeListeners("rootLevelList", null, _rootLevelList);
	}

	/**
	 * Appends a Times reference without copying it; the positional overload below follows the
	 * 0..size rule.
	 */
	public void addTimes(Times vTimes) throws IndexOutOfBoundsException {
		_timesList.add(vTimes);
		notifyPropertyChangeListeners("timesList", null, _timesList);
	}

	public void addTimes(int index, Times vTimes)
			throws IndexOutOfBoundsException {
		_timesList.add(index, vTimes);
		notifyPropertyChangeListeners("timesList", null, _timesList);
	}

	/**
	 * Wraps the live list's iterator in an Enumeration. If the list changes while this enumeration
	 * is in use, nextElement may throw ConcurrentModificationException.
	 */
	public Enumeration enumerateCause() {
		return Collections.enumeration(_causeList);
	}

	public Enumeration enumerateClazz() {
		return Collections.enumeration(_clazzList);
	}

	public Enumeration enumerateExceptionStack() {
		return Collections.enumeration(_exceptionStackList);
	}

	/**
	 * Enumerates the stored Long objects, not long primitives, so callers must cast each element
	 * to Long.
	 */
	public Enumeration enumerateHash() {
		return Collections.enumeration(_hashList);
	}

	public Enumeration enumerateMessage() {
		return Collections.enumeration(_messageList);
	}

	public Enumeration enumerateMethod() {
		return Collections.enumeration(_methodList);
	}

	public Enumeration enumerateNumber() {
		return Collections.enumeration(_numberList);
	}

	public Enumeration enumerateRootLevel() {
		return Collections.enumeration(_rootLevelList);
	}

	public Enumeration enumerateTimes() {
		return Collections.enumeration(_timesList);
	}

	/**
	 * The explicit range check gives a clearer message than ArrayList's own. With three causes,
	 * index 5 throws "getCause: Index value '5' not in range [0..2]"; on an empty list the range
	 * reads [0..-1].
	 */
	public String getCause(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _causeList.size()) {
			throw new IndexOutOfBoundsException(
					"getCause: Index value '"
							+ index
							+ "' not in range ["
							+ 0
							+ ".."
							+ (_causeList.size() - 1)
							+ "]");
		}
		return (String) _causeList.get(index);
	}

	/**
	 * Copies the elements into a new String array of exactly the list's size, so toArray fills
	 * that array instead of allocating another. Changing the returned array does not change the
	 * bean.
	 */
	public String[] getCause() {
		int size = _causeList.size();
		String[] mArray = new String[size];
		mArray = (String[]) _causeList.toArray(mArray);
		return mArray;
	}

	public int getCauseCount() {
		return _causeList.size();
	}

	public String getClazz(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _clazzList.size()) {
			throw new IndexOutOfBoundsException("getClazz: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_clazzList.size() - 1) + "]");
		}
		return (String) _clazzList.get(index);
	}

	public String[] getClazz() {
		int size = _clazzList.size();
		String[] mArray = new String[size];
		mArray = (String[]) _clazzList.toArray(mArray);
		return mArray;
	}

	public int getClazzCount() {
		return _clazzList.size();
	}

	/**
	 * Returns the stored reference itself, so changes made to the result also change the child
	 * held here.
	 */
	public ExceptionStack getExceptionStack(int index)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _exceptionStackList.size()) {
			throw new IndexOutOfBoundsException(
					"getExceptionStack: Index value '" + index
							+ "' not in range [" + 0 + ".."
							+ (_exceptionStackList.size() - 1) + "]");
		}
		return (ExceptionStack) _exceptionStackList.get(index);
	}

	public ExceptionStack[] getExceptionStack() {
		int size = _exceptionStackList.size();
		ExceptionStack[] mArray = new ExceptionStack[size];
		mArray = (ExceptionStack[]) _exceptionStackList.toArray(mArray);
		return mArray;
	}

	public int getExceptionStackCount() {
		return _exceptionStackList.size();
	}

	/**
	 * Checks the range first and then unboxes the Long at that position.
	 */
	public long getHash(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _hashList.size()) {
			throw new IndexOutOfBoundsException("getHash: Index value '" + index
					+ "' not in range [" + 0 + ".." + (_hashList.size() - 1)
					+ "]");
		}
		return ((Long) _hashList.get(index)).longValue();
	}

	/**
	 * Captures the size, then walks the iterator in list order while unboxing each Long into a
	 * primitive array. The result for an empty list is a zero-length array.
	 */
	public long[] getHash() {
		int size = _hashList.size();
		long[] mArray = new long[size];
		Iterator iter = _hashList.iterator();
		for (int index = 0; index < size; index++) {
			mArray[index] = ((Long) iter.next()).longValue();
		}
		return mArray;
	}

	public int getHashCount() {
		return _hashList.size();
	}

	public String getMessage(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _messageList.size()) {
			throw new IndexOutOfBoundsException("getMessage: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_messageList.size() - 1) + "]");
		}
		return (String) _messageList.get(index);
	}

	public String[] getMessage() {
		int size = _messageList.size();
		String[] mArray = new String[size];
		mArray = (String[]) _messageList.toArray(mArray);
		return mArray;
	}

	public int getMessageCount() {
		return _messageList.size();
	}

	/**
	 * Same range-checked lookup as the other indexed getters, applied to the method list.
	 */
	public String getMethod(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _methodList.size()) {
			throw new IndexOutOfBoundsException("getMethod: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_methodList.size() - 1) + "]");
		}
		return (String) _methodList.get(index);
	}

	public String[] getMethod() {
		int size = _methodList.size();
		String[] mArray = new String[size];
		mArray = (String[]) _methodList.toArray(mArray);
		return mArray;
	}

	public int getMethodCount() {
		return _methodList.size();
	}

	public long getNumber(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _numberList.size()) {
			throw new IndexOutOfBoundsException("getNumber: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_numberList.size() - 1) + "]");
		}
		return ((Long) _numberList.get(index)).longValue();
	}

	/**
	 * Same unboxing copy as getHash, applied to the number list.
	 */
	public long[] getNumber() {
		int size = _numberList.size();
		long[] mArray = new long[size];
		Iterator iter = _numberList.iterator();
		for (int index = 0; index < size; index++) {
			mArray[index] = ((Long) iter.next()).longValue();
		}
		return mArray;
	}

	public int getNumberCount() {
		return _numberList.size();
	}

	public String getRootLevel(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _rootLevelList.size()) {
			throw new IndexOutOfBoundsException("getRootLevel: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_rootLevelList.size() - 1) + "]");
		}
		return (String) _rootLevelList.get(index);
	}

	public String[] getRootLevel() {
		int size = _rootLevelList.size();
		String[] mArray = new String[size];
		mArray = (String[]) _rootLevelList.toArray(mArray);
		return mArray;
	}

	public int getRootLevelCount() {
		return _rootLevelList.size();
	}

	/**
	 * Uses the same checked lookup as the other indexed getters; the cast is safe while only Times
	 * objects enter this list through the typed add and set methods.
	 */
	public Times getTimes(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _timesList.size()) {
			throw new IndexOutOfBoundsException("getTimes: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_timesList.size() - 1) + "]");
		}
		return (Times) _timesList.get(index);
	}

	public Times[] getTimes() {
		int size = _timesList.size();
		Times[] mArray = new Times[size];
		mArray = (Times[]) _timesList.toArray(mArray);
		return mArray;
	}

	public int getTimesCount() {
		return _timesList.size();
	}

	/**
	 * Turns a ValidationException from validate into false. Any other runtime exception from the
	 * Castor validator still propagates to the caller.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live list's iterator. Calling its remove changes the list without firing any
	 * property change event, unlike the remove methods of this bean.
	 */
	public Iterator iterateCause() {
		return _causeList.iterator();
	}

	public Iterator iterateClazz() {
		return _clazzList.iterator();
	}

	public Iterator iterateExceptionStack() {
		return _exceptionStackList.iterator();
	}

	/**
	 * Iterates the boxed Long entries, so callers must unbox them themselves.
	 */
	public Iterator iterateHash() {
		return _hashList.iterator();
	}

	public Iterator iterateMessage() {
		return _messageList.iterator();
	}

	public Iterator iterateMethod() {
		return _methodList.iterator();
	}

	public Iterator iterateNumber() {
		return _numberList.iterator();
	}

	public Iterator iterateRootLevel() {
		return _rootLevelList.iterator();
	}

	public Iterator iterateTimes() {
		return _timesList.iterator();
	}

	/**
	 * Castor's static Marshaller writes this object as XML to the writer, using the descriptors it
	 * resolves for this class.
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * The same marshalling, but Castor emits SAX events to the handler instead of writing text.
	 */
	public void marshal(ContentHandler handler) throws IOException,
	MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Every mutator in this bean passes null as oldValue. PropertyChangeSupport skips an event
	 * only when the old and new values are both non-null and equal, so each call fires once
	 * listeners exist.
	 */
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Clears and notifies even when the list was already empty, so listeners see an event on every
	 * call.
	 */
	public void removeAllCause() {
		_causeList.clear();
		notifyPropertyChangeListeners("causeList", null, _causeList);
	}

	public void removeAllClazz() {
		_clazzList.clear();
		notifyPropertyChangeListeners("clazzList", null, _clazzList);
	}

	public void removeAllExceptionStack() {
		_exceptionStackList.clear();
		notifyPropertyChangeListeners("exceptionStackList", null,
				_exceptionStackList);
	}

	/**
	 * Clears all stored Long hashes; the number list is not affected.
	 */
	public void removeAllHash() {
		_hashList.clear();
		notifyPropertyChangeListeners("hashList", null, _hashList);
	}

	public void removeAllMessage() {
		_messageList.clear();
		notifyPropertyChangeListeners("messageList", null, _messageList);
	}

	public void removeAllMethod() {
		_methodList.clear();
		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	public void removeAllNumber() {
		_numberList.clear();
		notifyPropertyChangeListeners("numberList", null, _numberList);
	}

	public void removeAllRootLevel() {
		_rootLevelList.clear();
		notifyPropertyChangeListeners("rootLevelList", null, _rootLevelList);
	}

	public void removeAllTimes() {
		_timesList.clear();
		notifyPropertyChangeListeners("timesList", null, _timesList);
	}

	/**
	 * Removes only the first element equal to the argument, compared with equals. The event fires
	 * even when nothing matched, and the return value tells the caller whether a match was found.
	 */
	public boolean removeCause(String vCause) {
		boolean removed = _causeList.remove(vCause);
		notifyPropertyChangeListeners("causeList", null, _causeList);
		return removed;
	}

	/**
	 * ArrayList.remove(int) throws for an index outside 0..size-1 before any event fires, and
	 * later elements shift left. For [a, b, c], removeCauseAt(1) returns b and leaves [a, c].
	 */
	public String removeCauseAt(int index) {
		Object obj = _causeList.remove(index);
		notifyPropertyChangeListeners("causeList", null, _causeList);
		return (String) obj;
	}

	public boolean removeClazz(String vClazz) {
		boolean removed = _clazzList.remove(vClazz);
		notifyPropertyChangeListeners("clazzList", null, _clazzList);
		return removed;
	}

	public String removeClazzAt(int index) {
		Object obj = _clazzList.remove(index);
		notifyPropertyChangeListeners("clazzList", null, _clazzList);
		return (String) obj;
	}

	/**
	 * Matches with ExceptionStack's equals, or by identity if that class does not override equals;
	 * only the first match is removed.
	 */
	public boolean removeExceptionStack(ExceptionStack vExceptionStack) {
		boolean removed = _exceptionStackList.remove(vExceptionStack);
		notifyPropertyChangeListeners("exceptionStackList", null,
				_exceptionStackList);
		return removed;
	}

	public ExceptionStack removeExceptionStackAt(int index) {
		Object obj = _exceptionStackList.remove(index);
		notifyPropertyChangeListeners("exceptionStackList", null,
				_exceptionStackList);
		return (ExceptionStack) obj;
	}

	/**
	 * Boxing the argument makes the list call remove(Object), and Long.equals matches by value.
	 * The first entry equal to vHash is removed, whichever Long instance holds it.
	 */
	public boolean removeHash(long vHash) {
		boolean removed = _hashList.remove(new Long(vHash));
		notifyPropertyChangeListeners("hashList", null, _hashList);
		return removed;
	}

	/**
	 * Removes by position, fires the event, then unboxes the removed Long for the return value.
	 */
	public long removeHashAt(int index) {
		Object obj = _hashList.remove(index);
		notifyPropertyChangeListeners("hashList", null, _hashList);
		return ((Long) obj).longValue();
	}

	public boolean removeMessage(String vMessage) {
		boolean removed = _messageList.remove(vMessage);
		notifyPropertyChangeListeners("messageList", null, _messageList);
		return removed;
	}

	public String removeMessageAt(int index) {
		Object obj = _messageList.remove(index);
		notifyPropertyChangeListeners("messageList", null, _messageList);
		return (String) obj;
	}

	public boolean removeMethod(String vMethod) {
		boolean removed = _methodList.remove(vMethod);
		notifyPropertyChangeListeners("methodList", null, _methodList);
		return removed;
	}

	public String removeMethodAt(int index) {
		Object obj = _methodList.remove(index);
		notifyPropertyChangeListeners("methodList", null, _methodList);
		return (String) obj;
	}

	/**
	 * Same value-based removal as removeHash, applied to the number list.
	 */
	public boolean removeNumber(long vNumber) {
		boolean removed = _numberList.remove(new Long(vNumber));
		notifyPropertyChangeListeners("numberList", null, _numberList);
		return removed;
	}

	public long removeNumberAt(int index) {
		Object obj = _numberList.remove(index);
		notifyPropertyChangeListeners("numberList", null, _numberList);
		return ((Long) obj).longValue();
	}

	/**
	 * Returns false only while no listener has ever been added. Once the support exists it returns
	 * true, even if pcl was never registered.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	public boolean removeRootLevel(String vRootLevel) {
		boolean removed = _rootLevelList.remove(vRootLevel);
		notifyPropertyChangeListeners("rootLevelList", null, _rootLevelList);
		return removed;
	}

	public String removeRootLevelAt(int index) {
		Object obj = _rootLevelList.remove(index);
		notifyPropertyChangeListeners("rootLevelList", null, _rootLevelList);
		return (String) obj;
	}

	/**
	 * Equality here depends on Times.equals; the event fires whether or not an element was
	 * removed.
	 */
	public boolean removeTimes(Times vTimes) {
		boolean removed = _timesList.remove(vTimes);
		notifyPropertyChangeListeners("timesList", null, _timesList);
		return removed;
	}

	public Times removeTimesAt(int index) {
		Object obj = _timesList.remove(index);
		notifyPropertyChangeListeners("timesList", null, _timesList);
		return (Times) obj;
	}

	/**
	 * Unlike addCause(int, String), which allows index == size, replacement needs an existing slot
	 * in 0..size-1. With two causes, index 2 throws here.
	 */
	public void setCause(int index, String vCause)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _causeList.size()) {
			throw new IndexOutOfBoundsException(
					"setCause: Index value '"
							+ index
							+ "' not in range ["
							+ 0
							+ ".."
							+ (_causeList.size() - 1)
							+ "]");
		}
		_causeList.set(index, vCause);
		notifyPropertyChangeListeners("causeList", null, _causeList);
	}

	/**
	 * Clears first, then copies the array in order, then fires one event for the whole
	 * replacement. A null array throws NullPointerException after the clear, which leaves the list
	 * empty and fires no event.
	 */
	public void setCause(String[] vCauseArray) {
		_causeList.clear();
		for (int i = 0; i < vCauseArray.length; i++) {
			_causeList.add(vCauseArray[i]);
		}
		notifyPropertyChangeListeners("causeList", null, _causeList);
	}

	public void setClazz(int index, String vClazz)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _clazzList.size()) {
			throw new IndexOutOfBoundsException("setClazz: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_clazzList.size() - 1) + "]");
		}
		_clazzList.set(index, vClazz);
		notifyPropertyChangeListeners("clazzList", null, _clazzList);
	}

	/**
	 * Same clear-then-copy replacement as setCause; the array itself is not kept, only its
	 * elements.
	 */
	public void setClazz(String[] vClazzArray) {
		_clazzList.clear();
		for (int i = 0; i < vClazzArray.length; i++) {
			_clazzList.add(vClazzArray[i]);
		}
		notifyPropertyChangeListeners("clazzList", null, _clazzList);
	}

	public void setExceptionStack(int index, ExceptionStack vExceptionStack)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _exceptionStackList.size()) {
			throw new IndexOutOfBoundsException(
					"setExceptionStack: Index value '" + index
							+ "' not in range [" + 0 + ".."
							+ (_exceptionStackList.size() - 1) + "]");
		}
		_exceptionStackList.set(index, vExceptionStack);
		notifyPropertyChangeListeners("exceptionStackList", null,
				_exceptionStackList);
	}

	/**
	 * Copies the references from the array into the list, so later changes to the array do not
	 * affect the bean, but changes to the children do.
	 */
	public void setExceptionStack(ExceptionStack[] vExceptionStackArray) {
		_exceptionStackList.clear();
		for (int i = 0; i < vExceptionStackArray.length; i++) {
			_exceptionStackList.add(vExceptionStackArray[i]);
		}
		notifyPropertyChangeListeners("exceptionStackList", null,
				_exceptionStackList);
	}

	/**
	 * Range check first, then the new value is boxed into the slot; the previous Long is
	 * discarded.
	 */
	public void setHash(int index, long vHash) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _hashList.size()) {
			throw new IndexOutOfBoundsException("setHash: Index value '" + index
					+ "' not in range [" + 0 + ".." + (_hashList.size() - 1)
					+ "]");
		}
		_hashList.set(index, new Long(vHash));
		notifyPropertyChangeListeners("hashList", null, _hashList);
	}

	/**
	 * Boxes each primitive while copying; a zero-length array leaves the list empty and still
	 * fires the event.
	 */
	public void setHash(long[] vHashArray) {
		_hashList.clear();
		for (int i = 0; i < vHashArray.length; i++) {
			_hashList.add(new Long(vHashArray[i]));
		}
		notifyPropertyChangeListeners("hashList", null, _hashList);
	}

	public void setMessage(int index, String vMessage)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _messageList.size()) {
			throw new IndexOutOfBoundsException("setMessage: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_messageList.size() - 1) + "]");
		}
		_messageList.set(index, vMessage);
		notifyPropertyChangeListeners("messageList", null, _messageList);
	}

	public void setMessage(String[] vMessageArray) {
		_messageList.clear();
		for (int i = 0; i < vMessageArray.length; i++) {
			_messageList.add(vMessageArray[i]);
		}
		notifyPropertyChangeListeners("messageList", null, _messageList);
	}

	public void setMethod(int index, String vMethod)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _methodList.size()) {
			throw new IndexOutOfBoundsException("setMethod: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_methodList.size() - 1) + "]");
		}
		_methodList.set(index, vMethod);
		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	public void setMethod(String[] vMethodArray) {
		_methodList.clear();
		for (int i = 0; i < vMethodArray.length; i++) {
			_methodList.add(vMethodArray[i]);
		}
		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	/**
	 * Same checked replacement as setHash, applied to the number list.
	 */
	public void setNumber(int index, long vNumber)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _numberList.size()) {
			throw new IndexOutOfBoundsException("setNumber: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_numberList.size() - 1) + "]");
		}
		_numberList.set(index, new Long(vNumber));
		notifyPropertyChangeListeners("numberList", null, _numberList);
	}

	/**
	 * Replaces every number with the boxed contents of the array, in order.
	 */
	public void setNumber(long[] vNumberArray) {
		_numberList.clear();
		for (int i = 0; i < vNumberArray.length; i++) {
			_numberList.add(new Long(vNumberArray[i]));
		}
		notifyPropertyChangeListeners("numberList", null, _numberList);
	}

	public void setRootLevel(int index, String vRootLevel)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _rootLevelList.size()) {
			throw new IndexOutOfBoundsException("setRootLevel: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_rootLevelList.size() - 1) + "]");
		}
		_rootLevelList.set(index, vRootLevel);
		notifyPropertyChangeListeners("rootLevelList", null, _rootLevelList);
	}

	/**
	 * Replaces the root-level list with the array's contents and fires one event after the copy.
	 */
	public void setRootLevel(String[] vRootLevelArray) {
		_rootLevelList.clear();
		for (int i = 0; i < vRootLevelArray.length; i++) {
			_rootLevelList.add(vRootLevelArray[i]);
		}
		notifyPropertyChangeListeners("rootLevelList", null, _rootLevelList);
	}

	public void setTimes(int index, Times vTimes)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _timesList.size()) {
			throw new IndexOutOfBoundsException("setTimes: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (_timesList.size() - 1) + "]");
		}
		_timesList.set(index, vTimes);
		notifyPropertyChangeListeners("timesList", null, _timesList);
	}

	/**
	 * Replaces the Times list with the array's references, keeping their order.
	 */
	public void setTimes(Times[] vTimesArray) {
		_timesList.clear();
		for (int i = 0; i < vTimesArray.length; i++) {
			_timesList.add(vTimesArray[i]);
		}
		notifyPropertyChangeListeners("timesList", null, _timesList);
	}

	/**
	 * Castor builds a new instance from the XML read from reader. Within this file the name
	 * Exception refers to this class, not java.lang.Exception, so the cast and the class literal
	 * both target this bean.
	 */
	public static Exception unmarshal(java.io.Reader reader)
	throws MarshalException, ValidationException {
		return (Exception) Unmarshaller.unmarshal(Exception.class, reader);
	}

	/**
	 * A new Castor Validator checks this object against its class descriptors on each call and
	 * throws ValidationException on the first rule it breaks; isValid relies on this.
	 */
	public void validate() throws ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
