package com.sydalia.api.pwdataload;

import java.io.File;
import java.text.ParseException;
import java.util.Iterator;
import java.util.TreeSet;

/**
  * An implementation of <code>Iterator</code> that are used to iterate on the <em>files</em>
  * in a <em>directory</em>.
  *
  * <p>The <code>Iterator.next()</code> returns a <code>File</code> object.
  */
public class FileIterator implements Iterator<File>
{
   Iterator<File> iter;

   /**
     * Creates a new <code>FileIterator</code>
     * @param path the path to search .sig files.
     * @param prefix the optional prefix to add to <em>.sig</em> file.
     * @param suffix the <em>.sig</em> file extension.
     */
   public FileIterator(String path,String prefix,String suffix) throws ParseException
   {
      // The listing is taken once, here. Files that appear in the directory later are not seen by
      // this iterator.
      TokFileList lst = new TokFileList(path,prefix,suffix);
      TreeSet<File> summaryFileTreeSet = lst.fileList();
      // The iteration order is the TreeSet's comparator order, fixed at construction.
      iter = summaryFileTreeSet.iterator();
   }

   /**
     * @return <code>true</code> if the iterator has more elements.
     */
   public boolean hasNext() { return iter.hasNext(); }

   /**
     * @return the next <code>File</code> object in the <em>directory</em>
     */
   public File next() { return iter.next(); }

   /**
     * Removes the last file returned by next()
     * @exception IllegalStateException if next() was not called before remove()
     */
   public void remove() { iter.remove(); }

}
