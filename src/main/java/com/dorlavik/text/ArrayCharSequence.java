/*
 * Wraps a slice of a char array as a CharSequence without copying it, so later changes to the
 * array show through charAt and subSequence.
 */
package com.dorlavik.text;

/**
 * Represents a view of a <code>char[]</code> buffer as a character sequence
 */
public final
class ArrayCharSequence
  implements CharSequence {
  final char[] chars;
  final int start, len;

  public ArrayCharSequence(final char[] chars, final int start, final int len) {
    assert chars != null && start >= 0 && len >= 0;

    this.chars = chars;
    this.start = start;
    this.len   = len;
  }

  public char charAt(final int i) {
    if (i >= len)
      throw new IndexOutOfBoundsException();
    return chars[start + i];
  }

  public int length() {
    return len;
  }

  public CharSequence subSequence(final int fromIndex, final int toIndex) {
    if (fromIndex < 0 || toIndex < 0 || fromIndex > len || toIndex > len || fromIndex > toIndex)
      throw new IndexOutOfBoundsException();
    // Sub-views share the same array, and offsets count from this view: start 5 with fromIndex 2
    // and toIndex 4 gives start 7 and len 2.
    return new ArrayCharSequence(chars, start + fromIndex, toIndex - fromIndex);
  }

  public String toString() {
    return new String(chars, start, len);
  }

}
