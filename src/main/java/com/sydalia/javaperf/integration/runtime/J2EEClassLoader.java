/*
 * Provides a single loader, parented by I3ClassLoader, that adds every entry of <j2ee
 * home>/lib/ext and checks that directory again on each configuration change, plus static helpers
 * that load extension classes through it and create their instances. The extension for a provider
 * class is found by name and must declare a static no-argument getInstance. Lookups return null
 * until the runtime configuration is initialized.
 */
package com.sydalia.javaperf.integration.runtime;

import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class J2EEClassLoader extends IntegrationClassLoader implements ConfigurationListener {

  // ---------------------------------------------------------------------------
  //  Class Methods
  // ---------------------------------------------------------------------------

    public static Object getExtensionImplementation(Class providerClass)
        throws ClassNotFoundException, NoSuchMethodException, IntegrationException {
        Class extensionImplementationClass = getExtensionImplementationClass(providerClass);

        // getExtensionImplementationClass returns null only before initialization; a missing class
        // raises ClassNotFoundException instead.
        if (extensionImplementationClass == null) {
            return null;
        }

        // getDeclaredMethod finds getInstance only if the class itself declares it, not if it is
        // inherited; a missing method throws NoSuchMethodException to the caller.
        Method getInstanceMethod = extensionImplementationClass.getDeclaredMethod("getInstance", new Class[0]);

        try {
            // If getInstance is not static, invoke rejects the Class object as receiver and that
            // error is wrapped below.
            return getInstanceMethod.invoke(extensionImplementationClass);
        } catch (InvocationTargetException cause) {
            // Unwraps the exception thrown by getInstance itself so callers see its real cause;
            // reflection errors such as access failures are wrapped directly.
            throw new IntegrationException(cause.getTargetException());
        } catch (Throwable cause) {
            throw new IntegrationException(cause);
        }
    }

    public static Object getExtensionImplementation(String extensionClassName)
        throws ClassNotFoundException, NoSuchMethodException, IntegrationException {
        J2EEClassLoader classLoader = getInstance();

        // Unlike getExtensionClass, this also returns null when no loader instance exists.
        if ((classLoader == null) || !classLoader.isInitialized()) {
            return null;
        }

        Class extensionImplementationClass = classLoader.loadClass(extensionClassName);

        if (extensionImplementationClass == null) {
            return null;
        }

        Method getInstanceMethod = extensionImplementationClass.getDeclaredMethod("getInstance", new Class[0]);

        try {
            return getInstanceMethod.invoke(extensionImplementationClass);
        } catch (InvocationTargetException cause) {
            throw new IntegrationException(cause.getTargetException());
        } catch (Throwable cause) {
            throw new IntegrationException(cause);
        }
    }

    public static Class getExtensionImplementationClass(Class providerClass)
        throws ClassNotFoundException {
        return (getExtensionClass(getExtensionImplementationClassName(providerClass)));
    }

    /**
     * Example: a.b.Foo becomes a.b.ext.FooImpl; a class in the default package, Foo, becomes
     * ext.FooImpl because indexOfDot is -1 and the package part is empty.
     */
    public static String getExtensionImplementationClassName(Class providerClass) {
        String providerClassName = providerClass.getName();
        int indexOfDot = providerClassName.lastIndexOf(".");
        String packageName = providerClassName.substring(0, indexOfDot + 1);
        String className = providerClassName.substring(indexOfDot + 1);
        String extensionClassName = packageName.concat("ext.").concat(className).concat("Impl");

        return extensionClassName;
    }

    /**
     * Returns null before initialization instead of throwing; afterwards a missing class raises
     * ClassNotFoundException from loadClass.
     */
    public static Class getExtensionClass(String extensionClassName) throws ClassNotFoundException {
        J2EEClassLoader classLoader = getInstance();

        if (!classLoader.isInitialized()) {
            return null;
        }

        return (classLoader.loadClass(extensionClassName));
    }

    public static J2EEClassLoader getInstance() {
        return instance;
    }

  // ---------------------------------------------------------------------------
  //  Constructors
  // ---------------------------------------------------------------------------

    private J2EEClassLoader() {
        // The parent is searched only after this loader's own URLs, by the loadClass order
        // inherited from IntegrationClassLoader.
        super(I3ClassLoader.getInstance());

        // Adds the current ext directory at once, then registers so later configuration changes
        // add new entries; entries already present are skipped.
        configurationChanged(null);

        (RuntimeConfiguration.getInstance()).addConfigurationListener(this);
    }

  // ---------------------------------------------------------------------------
  //  ConfigurationListener Methods
  // ---------------------------------------------------------------------------

  // com.sydalia.javaperf.util.ConfigurationListener ---------------------------

    public void configurationChanged(Configuration configuration) {
        // Ignores its argument and rereads the home from RuntimeConfiguration; it returns without
        // change while the home is unset, as it is before the configuration has been reloaded.
        RuntimeConfiguration runtimeConfiguration = RuntimeConfiguration.getInstance();
        File j2eeHome = runtimeConfiguration.getIndepthJ2EEHome();

        if (j2eeHome == null) {
            return;
        }

        // Holds the loader lock that loadClass also takes, so URLs are not added in the middle of
        // a class lookup.
        synchronized (this) {
            File javaLibPartyHome = new File(new File(j2eeHome, "lib"), "ext");

            addExtensionDir(javaLibPartyHome);
        }
    }

  // ---------------------------------------------------------------------------
  //  Private Members
  // ---------------------------------------------------------------------------

    private static final J2EEClassLoader instance = new J2EEClassLoader();
}
