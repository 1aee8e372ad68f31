package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.jar.JarFile;

/**
* A facility to acquire access to a classLoader resource.
*/
public class DefaultResourceLoader extends ResourceLoader {
  /**
   * Closing the entry stream also closes the owning jar, so callers need not keep the JarFile.
   */
  private class JarFileInputStream extends java.io.FilterInputStream {
    private JarFile jar;
    JarFileInputStream(JarFile jar, java.io.InputStream in) {
      super(in);
      this.jar = jar;
    }
    public void close() throws java.io.IOException {
      try {
        super.close();
      } finally {
        try {
          jar.close();
        } finally {
          // Cleared even if close fails, so a second close throws a NullPointerException instead
          // of closing twice.
          jar = null;
        }
      }
    }
  }
  private class ResourceAdapter implements Resource {
    private final sun.misc.Resource resource;
    ResourceAdapter(sun.misc.Resource resource) {
      this.resource = resource;
    }
    public java.net.URL getURL() {
      return resource.getURL();
    }
    public java.io.InputStream getInputStream() throws java.io.IOException {
      return resource.getInputStream();
    }
  }
  private class URLResource implements Resource {
    private final java.net.URL url;
    URLResource(java.net.URL url) {
      this.url = url;
    }
    public java.net.URL getURL() {
      return url;
    }
    public java.io.InputStream getInputStream() throws java.io.IOException {
      String file = url.toString();
      // Handles both jar: and wsjar: URLs; the path runs from after "jar:file:" (9 characters) up
      // to "!/", e.g. "jar:file:/a.jar!/x/y" opens "/a.jar" and entry "x/y".
      if (file.startsWith("jar:file:") || file.startsWith("wsjar:file:")) {
        int prefixIndex = file.indexOf("jar:file:") + 9;
        int index = file.indexOf("!/");
        if (index < 0) {
          // A jar URL without the "!/" separator yields no stream instead of an exception.
          return null;
        }
        JarFile jar = null; 
        try {
          // Each step below logs its failure at DEBUG and returns null rather than throwing, so
          // callers must check for null.
          jar = getJarFile(new java.io.File(file.substring(prefixIndex, index)));
        } catch (Throwable ignored) {
          Trace.getInstance(getClass()).log(TraceLevel.DEBUG, this, "ignored", ignored);
        }
        if (jar == null) {
          return null;
        }
        java.util.zip.ZipEntry entry = null;
        try {
          entry = jar.getEntry(file.substring(index + 2));
        } catch (Throwable ignored) {
          Trace.getInstance(getClass()).log(TraceLevel.DEBUG, this, "ignored", ignored);
        }
        if (entry == null) {
          return null;
        }
        java.io.InputStream in = null;
        try {
          in = jar.getInputStream(entry);
        } catch (Throwable ignored) {
          Trace.getInstance(getClass()).log(TraceLevel.DEBUG, this, "ignored", ignored);
        }
        if (in == null) {
          return null;
        }
        // The jar stays open on success; it is closed with the returned stream.
        return getJarFileInputStream(jar, in);
      }
      return url.openStream();
    }
    public String toString() {
      return "URLResource(" + url + ")";
    }
  }
  /**
  * Obtain a reference to a classLoader (system/application) resource.
  * @param resourceName the name of the resource to be retrieved.
  * @param classLoader the classloader instance used to load the resource
  * @return the resource if found; otherwise, <code>null</code>
  */
  public Resource getResource(String resourceName, ClassLoader classLoader) {
    // A null class loader yields no resource.
    if (classLoader == null) {
      return null;
    }
    if (classLoader instanceof java.net.URLClassLoader) {
      return getResourceFromURLClassLoader(resourceName, (java.net.URLClassLoader)classLoader);
    } 
    return getURLResource(resourceName, classLoader);
  }

  /**
   * Looks the resource up through the loader's internal class path; if that cannot be reached,
   * falls back to getResource on the loader.
   */
  private Resource getResourceFromURLClassLoader(String resourceName, java.net.URLClassLoader classLoader) {
    sun.misc.URLClassPath urlClassPath = fetchURLClassPath(classLoader);
    if (urlClassPath == null) {
      Trace.getInstance(getClass()).log(TraceLevel.DIAGNOSTIC, this, "data", new Object[] {
        "resourceName", resourceName,
        "classLoader", classLoader,
        "urlClassPath", urlClassPath,
      });
      return getURLResource(resourceName, classLoader);
    }
    // The false argument asks the class path not to perform a permission check on the lookup.
    sun.misc.Resource resource = urlClassPath.getResource(resourceName, false);
    if (resource == null) {
      return null;
    } 
    return new ResourceAdapter(resource);
  }

  /**
   * Reads the private "ucp" field by reflection and restores its accessibility in finally; any
   * failure is logged and yields null.
   */
  sun.misc.URLClassPath fetchURLClassPath(java.net.URLClassLoader urlClassLoader) {
    sun.misc.URLClassPath urlClassPath = null;
    try {
      if (urlClassLoader != null) {
        // Its result is discarded; only the call is made before the field is read.
        urlClassLoader.getURLs();
        java.lang.reflect.Field ucp = null;
        boolean setAccessible = false;
        boolean accessible = false;
        try {
          ucp = java.net.URLClassLoader.class.getDeclaredField("ucp");
          accessible = ucp.isAccessible();
          ucp.setAccessible(true);
          setAccessible = true;
          urlClassPath = (sun.misc.URLClassPath)ucp.get(urlClassLoader);
        } finally {
          try {
            if (setAccessible) {
              ucp.setAccessible(accessible);
            }
          } catch (Throwable throwable) {
            Trace.getInstance(getClass()).log(TraceLevel.ERROR, this, "error in setting the ucp to " + accessible, throwable);
          }
        }
      }
    } catch (Throwable throwable) {
      Trace.getInstance(getClass()).log(TraceLevel.DEBUG, this, "error in fetchURLClassPath", throwable);
    }
    return urlClassPath;
  }

  private Resource getURLResource(String resourceName, ClassLoader classLoader) {
    Resource resource = null;
    java.net.URL url = classLoader.getResource(resourceName);
    if (url != null) {
      resource = new URLResource(url);
    }
    Trace.getInstance(getClass()).log(TraceLevel.DIAGNOSTIC, this, "data", new Object[] {
      "resourceName", resourceName,
      "classLoader", classLoader,
      "url", url,
    });
    return resource;
  }

  /**
  * Obtain a reference to a URL resource.
  * @param url the url to be retrieved
  * @return the resource corresponding to the URL
  */
  public Resource getResource(java.net.URL url) {
    return new URLResource(url);
  }

  /**
  * Obtain a handle to a jar file.
  */
  protected JarFile getJarFile(java.io.File file) throws java.io.IOException {
    return new JarFile(file);
  }
  protected java.io.InputStream getJarFileInputStream(JarFile jar, java.io.InputStream in) throws java.io.IOException {
    return new JarFileInputStream(jar, in);
  }
}
