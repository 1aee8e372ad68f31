package com.sydalia.javaperf.ixp.service;

import com.sydalia.insight.shared.Base64;
import com.sydalia.insight.shared.Hashing;
import com.sydalia.javaperf.ixp.IxpStaticServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class Method {
	private String signature, className, methodName, jvmid, host;
	private HashMap callers;
	private CalleeData callee;
	private Object displayNameLock = new Object();
	private String displayName;

	private Method(String jvmid, String host, String className, String methodName, String signature) {
		this.jvmid = jvmid;
		this.host = host;
		this.setClassName(className);
		this.setMethodName(methodName);
		this.setSignature(signature);
	}

	public String getHost() {
		return this.host;
	}

	public String getJvmid() {
		return this.jvmid;
	}

	/**
	 * Returns the shared instance if one is already registered for this host and jvmid; otherwise
	 * it builds a new one and registers it. Later lookups then find that same object.
	 */
	public static Method getMethod(String host, String jvmid, String className, String methodName, String signature) {
		Method method = IxpStaticServices.getInstance().getMethodFromHash(host, jvmid, className, methodName, signature);
		if (method == null) {
			method = new Method(jvmid, host, className, methodName, signature);
			IxpStaticServices.getInstance().setMethodInHash(host, jvmid, method);
		}
		return method;
	}

	/**
	 * Looks up only and never creates, so it returns whatever the shared lookup returns for an
	 * unregistered id.
	 */
	public static Method getMethod(String host, String jvmid, String methodUniqueId) {
		return IxpStaticServices.getInstance().getMethodFromHash(host, jvmid, methodUniqueId);
	}

	/**
	 * Passes this method to the callee entry and to every caller entry so each can record its
	 * baseline. The caller loop holds the map's lock, the same lock that addCallerData takes.
	 */
	public void setBaselineValues() {
		if (this.callee != null) {
			this.callee.setBaselineValues(this);
		}
		if (this.callers != null && this.callers.size() > 0) {
			synchronized (this.callers) {
				Iterator values = this.callers.values().iterator();
				while (values.hasNext()) {
					CallerData data = (CallerData) values.next();
					data.setBaselineValues(this);
				}
			}
		}
	}

	/**
	 * The first call stores the argument as is. Later calls merge a non-null argument into the
	 * stored entry and ignore a null one.
	 */
	public void setCallee(CalleeData callee) {
		if (this.callee == null) {
			this.callee = callee;
		} else if (callee != null) {
			this.callee.updateValues(callee);
		}
	}

	public CalleeData getCallee() {
		return this.callee;
	}

	/**
	 * Returns a new list, so adding to or removing from it does not change the caller map.
	 */
	public List getCallerContexts() {
		return new ArrayList(this.getCallers().values());
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Builds the name at most once and guards it with displayNameLock. For example, class Foo,
	 * method bar and signature (I[JLjava/lang/String;)V give "Foo.bar(int, long[],
	 * java/lang/String):void".
	 */
	public String getDisplayName() {
		if (displayName == null) {
			synchronized (displayNameLock) {
				if (displayName == null) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(className).append(".").append(methodName).append("(");
					String[] params = Method.extractParametersFromInternalSignature(signature);
					Iterator iparameter = Arrays.asList(params).iterator();
					while (iparameter.hasNext()) {
						String parameter = (String) iparameter.next();
						buffer.append(parameter);
						if (iparameter.hasNext()) {
							buffer.append(", ");
						}
					}
					buffer.append(")");
					String returnType = Method.extractReturnTypeFromInternalSignature(signature);
					if (returnType != null && returnType.length() > 0) {
						buffer.append(":").append(returnType);
					}
					displayName = buffer.toString();
				}
			}
		}
		return displayName;
	}

	public String getMethodName() {
		return methodName;
	}

	public static String calculateUniqueId(String className, String methodName, String signature) {
		return calculateUniqueId(className + "." + methodName + signature);
	}

	/**
	 * Ids are "C" followed by the Base64 form of the hash of the internal name. getUniqueId gives
	 * the same value as the three-argument form for the same parts, since both join them as
	 * class.method+signature.
	 */
	public static String calculateUniqueId(String internalName) {
		return "C" + Base64.encodeLong(Hashing.hashKey(internalName));
	}

	public String getCalleeInstrumentationType() {
		String val = null;
		if (this.callee != null) {
			val = this.callee.getInstrumentationType();
		}
		return val;
	}

	public String getCallerInstrumentationType(String callerUniqueId) {
		CallerData caller = (CallerData) getCallers().get(callerUniqueId);
		String type = null;
		if (caller != null) {
			type = caller.getInstrumentationType();
		}
		return type;
	}

	public String getInternalName() {
		return getClassName() + "." + getMethodName() + getSignature();
	}

	public String getSignature() {
		return signature;
	}

	public String getUniqueId() {
		return Method.calculateUniqueId(getInternalName());
	}

	/**
	 * When a caller with the same id already exists, the new data is merged into the stored entry
	 * and that entry is put back, so each caller id keeps a single CallerData.
	 */
	public void addCallerData(CallerData caller) {
		if (caller != null) {
			synchronized (this.getCallers()) {
				if (this.getCallers().containsKey(caller.getCallerMethodId())) {
					CallerData existingCaller = (CallerData) this.getCallers().get(caller.getCallerMethodId());
					this.getCallers().remove(caller.getCallerMethodId());
					existingCaller.updateValues(caller);
					this.getCallers().put(existingCaller.getCallerMethodId(), existingCaller);
				} else {
					this.getCallers().put(caller.getCallerMethodId(), caller);
				}
			}
		}
	}

	public boolean hasCallerContexts() {
		return (this.getCallers().size() > 0) ? true : false;
	}

	/**
	 * Creates the map on first use, so callers that only read it, such as hasCallerContexts, also
	 * allocate it.
	 */
	private HashMap getCallers() {
		if (this.callers == null) {
			this.callers = new HashMap();
		}
		return this.callers;
	}

	private void setClassName(String className) {
		this.className = className;
	}

	private void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	private void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Leading '[' marks are dropped and at most one "[]" is appended. An 'L' type keeps its
	 * slash-separated name, so "Ljava/lang/String" becomes "java/lang/String". A code that matches
	 * no case, or a null param, gives "".
	 */
	private static String convertParamToExternalFormat(String param) {
		boolean isArray = false;
		String returnVal = "";
		if (param != null) {
			while (param.charAt(0) == '[') {
				param = param.substring(1);
				isArray = true;
			}

			switch (param.charAt(0)) {
			case 'B':
				returnVal = "byte";
				break;

			case 'C':
				returnVal = "char";
				break;

			case 'D':
				returnVal = "double";
				break;

			case 'F':
				returnVal = "float";
				break;

			case 'I':
				returnVal = "int";
				break;

			case 'J':
				returnVal = "long";
				break;

			case 'L':
				returnVal = param.substring(1, param.length());
				break;

			case 'S':
				returnVal = "short";
				break;

			case 'V':
				returnVal = "void";
				break;

			case 'Z':
				returnVal = "boolean";
				break;
			}

			if (isArray) {
				returnVal += "[]";
			}
		}

		return returnVal;
	}

	/**
	 * Cuts the text between the parentheses, then reads one descriptor per pass. For
	 * "I[JLjava/lang/String;" it reads "I", then "[J", then "Ljava/lang/String" up to the ';',
	 * giving int, long[] and java/lang/String.
	 */
	private static String[] extractParametersFromInternalSignature(String sig) {
		if (sig == null)
			return null;

		if (sig.startsWith("("))
			sig = sig.substring(1, sig.length());

		int indexOfParen = sig.indexOf(")");
		if (indexOfParen >= 0)
			sig = sig.substring(0, indexOfParen);

		// Parameters are read one type descriptor at a time, so "()V" leaves an empty string and
		// yields an empty array.
		List parameterTypes = new ArrayList();
		int pos = 0;
		while (pos < sig.length()) {
			int start = pos;
			while (pos < sig.length() && sig.charAt(pos) == '[') {
				pos++;
			}
			if (pos < sig.length() && sig.charAt(pos) == 'L') {
				// A class type with no closing ';' is taken to run to the end of the parameter
				// text.
				int semi = sig.indexOf(';', pos);
				if (semi < 0) {
					semi = sig.length();
				}
				parameterTypes.add(convertParamToExternalFormat(sig.substring(start, semi)));
				pos = semi + 1;
			} else {
				pos++;
				parameterTypes.add(convertParamToExternalFormat(sig.substring(start, Math.min(pos, sig.length()))));
			}
		}

		return (String[]) parameterTypes.toArray(new String[parameterTypes.size()]);
	}

	/**
	 * Takes everything after ')' and drops a trailing ';'. "()V" gives "void", and a signature
	 * with no ')' gives null, which the conversion turns into "".
	 */
	private static String extractReturnTypeFromInternalSignature(String sig) {
		String returnType = null;
		if (sig != null) {
			int indexOfParen = sig.indexOf(")");
			if (indexOfParen >= 0) {
				returnType = sig.substring(indexOfParen + 1);
				if (returnType.endsWith(";")) {
					returnType = returnType.substring(0, returnType.length() - 1);
				}
			}
		}
		return Method.convertParamToExternalFormat(returnType);
	}
}
