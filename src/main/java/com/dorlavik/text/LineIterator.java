package com.dorlavik.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the lines of text within a <code>Reader</code> (or a
 * <code>String</code>). Line terminator string is determined by
 * <code>BufferedReader.readLine()</code>.<p>
 * Applying <code>remove()</code> results in an
 * <code>UnsupportedOperationException</code>.
 */
public final
class LineIterator
  implements Iterator {
  private final BufferedReader reader;
  /**
   * Holds the line read ahead, and null once input is exhausted. The initial empty string is only
   * a placeholder that the constructor's next() discards.
   */
  private String s = "";

  /**
   * Creates a new line iterator over reader <code>r</code>.
   */
  public LineIterator(final Reader r) {
    assert r != null;
    reader = new BufferedReader(r);
    // Primes s with the first line, so hasNext() is false at once on empty input.
    next(); // reads the first line ahead
  }

  /**
   * Creates a new line iterator over the character sequence <code>s</code>.
   */
  public LineIterator(final String s) {
    this(new StringReader(s));
  }

  public boolean hasNext() {
    return s != null;
  }

  public Object next() {
    if (s == null)
      throw new NoSuchElementException();

    final String p = s;
    try {
      // The checked IOException is wrapped because Iterator.next() cannot declare it.
      s = reader.readLine();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }

    return p;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

}
