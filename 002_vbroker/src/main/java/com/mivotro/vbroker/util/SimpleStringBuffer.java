/*
 * A growable char array with a count of used characters, appended to in place; reset shortens it
 * without freeing the array.
 */
package com.mivotro.vbroker.util;

/**
 * An unsynchronized, resettable character buffer.
 */
public final class SimpleStringBuffer {
  private char[] _value;
  private int _count;

  public SimpleStringBuffer() {
    this(64);
  }

  public SimpleStringBuffer(int capacity) {
    // A capacity of zero or less gives 16.
    _value = new char[capacity > 0 ? capacity : 16];
  }

  public SimpleStringBuffer(String s) {
    this(s.length() + 16);
    append(s);
  }

  public void ensureCapacity(int capacity) {
    if (capacity > _value.length) {
      // Growth at least doubles plus two: at 64, needing 65 gives 130.
      int n = Math.max(capacity, _value.length * 2 + 2);
      char[] v = new char[n];
      System.arraycopy(_value, 0, v, 0, _count);
      _value = v;
    }
  }

  public SimpleStringBuffer append(String s) {
    // A null string is appended as the four characters "null".
    if (s == null)
      s = "null";
    int len = s.length();
    ensureCapacity(_count + len);
    s.getChars(0, len, _value, _count);
    _count += len;
    return this;
  }

  public SimpleStringBuffer append(char c) {
    ensureCapacity(_count + 1);
    _value[_count++] = c;
    return this;
  }

  /**
   * Appends c count times.
   */
  public SimpleStringBuffer append(char c, int count) {
    if (count <= 0)
      return this;
    ensureCapacity(_count + count);
    for (int i = 0; i < count; i++)
      _value[_count++] = c;
    return this;
  }

  public int length() {
    return _count;
  }

  public void reset() {
    _count = 0;
  }

  /**
   * Truncates to newLength characters.
   */
  public void reset(int newLength) {
    // Only shortens: with a length of 10, reset(12) or reset(-1) leaves 10.
    if (newLength >= 0 && newLength < _count)
      _count = newLength;
  }

  /**
   * The backing array; valid up to length(). Not to be changed by the caller.
   */
  public char[] toReadOnlyArray() {
    // After growth this array is replaced, so an array taken earlier stops seeing appends.
    return _value;
  }

  public String toString() {
    return new String(_value, 0, _count);
  }
}
