package com.mivotro.vbroker.util;

/**
 * Character classes of the IDL preprocessor, indexed by (byte &amp; 0xFF):
 * 0 white space other than line separators, 1 identifier start (ASCII letters and '_'),
 * 2 decimal digit, 3 copied through unchanged, 5 handled specially (, ( ) " ' . \ #),
 * 4 anything else (line separators and '/' are tested for on their own; the rest is a bad
 * character, warned about and copied).
 */
public interface LexicalTables {
  public static final byte[] IDLCharClass = Init.table();

  static final class Init {
    static byte[] table() {
      byte[] t = new byte[256];
      for (int i = 0; i < 256; i++)
        t[i] = 4;
      t[' '] = t['\t'] = t['\f'] = t[0x0b] = 0;
      for (int c = 'a'; c <= 'z'; c++)
        t[c] = 1;
      for (int c = 'A'; c <= 'Z'; c++)
        t[c] = 1;
      t['_'] = 1;
      for (int c = '0'; c <= '9'; c++)
        t[c] = 2;
      String copied = ";{}[]<>=+-*%^&|~!?:";
      for (int i = 0; i < copied.length(); i++)
        t[copied.charAt(i)] = 3;
      String special = ",()\"'.\\#";
      for (int i = 0; i < special.length(); i++)
        t[special.charAt(i)] = 5;
      return t;
    }
  }
}
