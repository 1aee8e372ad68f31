package com.sydalia.insight.globalParams;

/**
 * Typed access to the Focal Point registry parameters held by GlobalParams. Each getter takes the
 * key (without the "focalpoint." root, see EnvVars) and the value to use when the parameter is
 * missing, cannot be converted to the wanted type, or the parameters cannot be loaded at all
 * (see EnvDefaults for the usual defaults).
 */
public final class Env {

	/**
	 * Not instantiable; the class only groups static getters.
	 */
	private Env() {
	}

	/**
	 * @param name registry key
	 * @param defaultValue value used when the parameter is not available
	 * @return the registry value, or the default
	 */
	public static String get(String name, String defaultValue) {
		String value = getValue(name);

		return (value == null) ? defaultValue : value;
	}

	/**
	 * @param name registry key
	 * @param defaultValue value used when the parameter is not available or not a number
	 * @return the registry value, or the default
	 */
	public static int get(String name, int defaultValue) {
		String value = getValue(name);

		try {
			return (value == null) ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @param name registry key
	 * @param defaultValue value used when the parameter is not available or not a number
	 * @return the registry value, or the default
	 */
	public static long get(String name, long defaultValue) {
		String value = getValue(name);

		try {
			return (value == null) ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @param name registry key
	 * @param defaultValue value used when the parameter is not available or not a number
	 * @return the registry value, or the default
	 */
	public static float get(String name, float defaultValue) {
		String value = getValue(name);

		try {
			return (value == null) ? defaultValue : Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @param name registry key
	 * @param defaultValue value used when the parameter is not available or not a number
	 * @return the registry value, or the default
	 */
	public static double get(String name, double defaultValue) {
		String value = getValue(name);

		try {
			return (value == null) ? defaultValue : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @param name registry key
	 * @param defaultValue value used when the parameter is not available or is neither "true"
	 * nor "false" (in any case)
	 * @return the registry value, or the default
	 */
	public static boolean get(String name, boolean defaultValue) {
		String value = getValue(name);

		if (value != null) {
			value = value.trim();
			if (value.equalsIgnoreCase("true")) {
				return true;
			}
			if (value.equalsIgnoreCase("false")) {
				return false;
			}
		}

		return defaultValue;
	}

	/**
	 * @return the registry value of the parameter, or null when it is missing or the parameters
	 * cannot be loaded.
	 */
	private static String getValue(String name) {
		try {
			return GlobalParams.getInstance().getParamWithDefault(name, null);
		} catch (Exception e) {
			return null;
		}
	}
}
