package com.dorlavik.text;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Parses a character sequence from a reader <code>Reader</code> or a string
 * with lexical analysis.
 */
public final
class Tokenizer
  implements Iterator {
  private final Reader reader;
  /**
   * item is the current character, read one ahead. hasNext turns false at end of input or on a
   * read error.
   */
  private boolean hasNext = true;
  private char item;

  /**
   * Creates a new tokenizer to parse <code>reader</code>.
   */
  public Tokenizer(final Reader reader, final boolean skipSpace) {
    assert reader != null;
    this.reader = reader;
    // Loads the first character into item. The value next() returns here is only the initial
    // default char and is dropped.
    next(); // to call read() and init state
    if (skipSpace)
      SkipSpace();
  }

  public Tokenizer(final String text, final boolean skipSpace) {
    this(new StringReader(text), skipSpace);
  }

  public Tokenizer(final Reader r) {
    this(r, true);
  }

  public Tokenizer(final String s) {
    this(s, true);
  }

  public boolean hasNext() {
    return hasNext;
  }

  public Object next() {
    if (!hasNext)
      throw new NoSuchElementException();

    final Character prevItem = new Character(item);
    try {
      final int i = reader.read();
      hasNext = -1 != i;
      item = (char)i;
    }
    catch (IOException e) {
      // A read error is treated as end of input and not reported.
      hasNext = false;
    }

    // Returns the character that was current before advancing.
    return prevItem;
  }

  /**
   * Advance to the next element and return the value of the current element.
   */
  public char nextChar() {
    return ((Character)next()).charValue();
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * Test the current item for equality, throw a <code>LexicalException</code>
   * with message "<code>ch</code> expected" if they are not equal, otherwise
   * advance to the next element and skip trailing whitespace if
   * <code>skipSpace</code>.
   */
  public final void Match(final char ch, final boolean skipSpace)
    throws LexicalException {
    // Throws before consuming anything, so the tokenizer stays at the mismatched character.
    if (item != ch)
      throw new LexicalException("'" + ch + "' expected");
    else {
      next();
      if (skipSpace)
        SkipSpace();
    }
  }

  /**
   * {@link #Match(char, boolean)} with <code>skipSpace = true</code>
   */
  public final void Match(final char ch) throws LexicalException {
    Match(ch, true);
  }

  /**
   * Return <code>true</code> if <code>ch</code> is equal to the current
   * element, <code>false</code> otherwise
   */
  public final boolean Test(final char ch) {
    // The hasNext check keeps a leftover item from matching after input ends.
    return hasNext && ch == item;
  }

  /**
   * Return <code>true</code> if the current element belongs to set
   * <code>predicate</code>, <code>false</code> otherwise
   */
  public final boolean Test(final IPredicate predicate) {
    assert predicate != null;
    return hasNext && predicate.HasElement(item);
  }

  /**
   * If the current element is equal to <code>ch</code>, advance to the next
   * element and return <code>true</code>, otherwise return <code>false</code>
   */
  public final boolean IsPast(final char ch) {
    if (Test(ch)) {
      next();
      return true;
    }
    else
      return false;
  }

  /**
   * Skip whitespace
   */
  public final void SkipSpace() {
    while (Test(IS_SPACE))
      next();
  }

  /**
   * Extract all characters up to the occurence of <code>delimiter</code>
   *
   * @return <code>String</code> of all the extracted characters
   */
  public final String ExtractTo(final char delimiter) {
    final StringBuffer res = new StringBuffer();

    // Stops before the delimiter without consuming it: on "ab;c" with ';' it returns "ab" and
    // leaves ';' current. At end of input it returns what it has, with no error.
    final IPredicate neq = new Invertor(new Equality(delimiter));
    while (Test(neq))
      res.append(nextChar());

    return res.toString();
  }

  /**
   * Extract characters while their values belong to set <code>predicate</code>
   *
   * @return <code>String</code> of all the extracted characters
   */
  public final String ExtractWhile(final IPredicate predicate, final boolean skipSpace) {
    assert predicate != null;
    final StringBuffer res = new StringBuffer();

    while (Test(predicate)) res.append(nextChar());
    // Trailing space is skipped after extraction and never becomes part of the result.
    if (skipSpace)
      SkipSpace();

    return res.toString();
  }

  /**
   * Extract characters while their values belong to set <code>predicate</code>
   * not skipping space
   *
   * @return <code>String</code> of all the extracted characters
   */
  public final String ExtractWhile(final IPredicate predicate) {
    return ExtractWhile(predicate, false);
  }

  /**
   * Extract a lexical identifier, i.e. a sequence of "alphanumeric" characters
   * belonging to set <code>predicate</code> beginning with an "alphabetic"
   * character
   *
   * @return Extracted alphanumeric identifier
   */
  public final String ExtractName(final IPredicate predicate)
    throws LexicalException {
    assert predicate != null;
    // The first character must be a letter whatever the predicate says; the predicate applies to
    // the whole run from there.
    if (!Test(IS_ALPHABETIC))
      throw new LexicalException("Name expected");

    return ExtractWhile(predicate, true);
  }

  /**
   * Extract a lexical identifier, i.e. a sequence of "alphanumeric" characters
   * ({@link #ExtractName(com.dorlavik.text.Tokenizer.IPredicate)} with
   * <code>predicate = IS_ALPHANUMERIC</code>)
   *
   * @return Extracted alphanumeric identifier
   */
  public final String ExtractName() throws LexicalException {
    return ExtractName(IS_ALPHANUMERIC);
  }

  /**
   * Extract a valid radix integer number
   *
   * @return <code>String</code> with extracted number characters
   */
  public final String ExtractNumber(final int radix) throws LexicalException {
    // The Digit constructor rejects a radix outside 2 to 36 before any character is tested. No
    // sign is accepted: with radix 16, "1aF" is extracted whole.
    final IPredicate predicate = new Digit(radix);
    if (!Test(predicate))
      throw new LexicalException("Radix " + radix + " digit expected");

    return ExtractWhile(predicate, true);
  }

  public static interface IPredicate {
    public boolean HasElement(final char ch);
  }

  public static final IPredicate IS_SPACE = new IPredicate() {
    public boolean HasElement(final char ch) {
      // Character.isWhitespace excludes no-break spaces, so they are not skipped.
      return Character.isWhitespace(ch);
    }
  };

  public static final IPredicate IS_NOT_SPACE = new Invertor(IS_SPACE);

  public static final IPredicate IS_NUMERIC = new IPredicate() {
    public boolean HasElement(final char ch) {
      return Character.isDigit(ch);
    }
  };

  public static final IPredicate IS_ALPHABETIC = new IPredicate() {
    public boolean HasElement(final char ch) {
      return Character.isLetter(ch);
    }
  };

  public static final IPredicate IS_ALPHANUMERIC = new IPredicate() {
    public boolean HasElement(final char ch) {
      return Character.isLetterOrDigit(ch);
    }
  };

  public static final class Digit
    implements IPredicate {
    private final int radix;

    public Digit(final int radix) {
      // 2 to 36 is the radix range Character.digit supports.
      if (radix < 2 || radix > 36)
        throw new IllegalArgumentException("Invalid radix: " + radix);
      this.radix = radix;
    }

    public boolean HasElement(final char ch) {
      // Character.digit accepts both letter cases, so 'f' and 'F' are both digits in radix 16.
      return Character.digit(ch, radix) != -1;
    }
  };

  public static final class Equality
    implements IPredicate {
    private final char ch;

    public Equality(final char ch) {
      this.ch = ch;
    }

    public boolean HasElement(final char element) {
      return ch == element;
    }
  };

  public static final class Invertor
    implements IPredicate {
    private final IPredicate predicate;

    public Invertor(final IPredicate predicate) {
      assert predicate != null;
      this.predicate = predicate;
    }

    public boolean HasElement(final char element) {
      return !predicate.HasElement(element);
    }
  }

  public static class LexicalException
    extends Exception {
    public LexicalException(final String message) {
      super(message);
    }
  }

}
