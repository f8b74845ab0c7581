/*
 * Holds shared empty arrays, an encoding name and small string helpers: separator normalisation,
 * trimming one hyphen from all-hyphen names, and rendering a stack trace as text.
 */
package com.mivotro.vbroker.compiler.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class Utils {
  public final static Object[] NO_OBJECTS = new Object[] {};
  public final static Class[] NO_CLASSES = new Class[] {};
  public final static String[] NO_sTRINGS = new String[] {};
  public static final String ISOLatin1Encoding = "8859_1";

  public static final String canonicalize(String p){
    // Both slash kinds become the platform separator, so "a/b\c" turns into "a/b/c" on Unix.
    return p.replace('\\', File.separatorChar).replace('/', File.separatorChar);
  }
  /**
   * Only a non-empty all-hyphen string changes, losing its last hyphen: "---" gives "--" and "-"
   * gives ""; "-a" and "" come back unchanged.
   */
  public static final String mapHyphenNames(String s) {
    int i=0;
    int last = s.length()-1;
    for (; i <= last && s.charAt(i) == '-'; i++) {
      if (i == last) return s.substring(0,last);
    }
    return s;
  }

  public static String getStackTrace(Throwable throwable)
  {
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(ostream);
    throwable.printStackTrace(writer);
    // Closing flushes the writer into the buffer before it is decoded as 8859_1; the method
    // returns null if that charset is unsupported.
    writer.close();
    try {
      return ostream.toString(ISOLatin1Encoding);
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }
}
