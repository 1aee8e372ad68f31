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
          jar = getJarFile(new java.io.File(java.net.URLDecoder.decode(
              file.substring(prefixIndex, index).replace("+", "%2B"), "UTF-8")));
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
   * Looks the resource up on the loader's own URLs.
   */
  private Resource getResourceFromURLClassLoader(String resourceName, java.net.URLClassLoader classLoader) {
    java.net.URL url = classLoader.findResource(resourceName);
    if (url == null) {
      return null;
    }
    return new URLResource(url);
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
