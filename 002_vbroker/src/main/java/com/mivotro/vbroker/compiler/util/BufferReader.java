/*
 * Declares how callers resolve a filename to a File or an input stream, and get a class loader,
 * without fixing where data lives.
 */
package com.mivotro.vbroker.compiler.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public interface BufferReader {

  public File getFile(String filename);

  public InputStream getInputStream(String filename) throws FileNotFoundException;

  public InputStream getInputStream(File file) throws FileNotFoundException;

  public ClassLoader getClassLoader();
}  // End interface BufferReader.
