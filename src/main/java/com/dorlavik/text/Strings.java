package com.dorlavik.text;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utilites for String/CharSequence-related operations
 */
public
class Strings {
  /**
   * Cannot be instantiated
   */
  protected Strings() { }

  /**
   * Test if <code>text</code> starts with <code>prefix</code> ignoring case.
   */
  public static boolean StartsWithIgnoreCase(final String text,
                                             final String prefix) {
    // The equal-length branch gives the same result as the substring branch without creating a
    // substring.
    return text != null && prefix != null && prefix.length() <= text.length() &&
      (text.length() == prefix.length() ? text.equalsIgnoreCase(prefix) :
       text.substring(0, prefix.length()).equalsIgnoreCase(prefix));
  }

  /**
   * Test if <code>text</code> ends with <code>suffix</code> ignoring case.
   */
  public static boolean EndsWithIgnoreCase(final String text,
                                           final String suffix) {
    return text != null && suffix != null && suffix.length() <= text.length() &&
      (text.length() == suffix.length() ? text.equalsIgnoreCase(suffix) :
       text.substring(text.length() - suffix.length()).equalsIgnoreCase(suffix));
  }

  /**
   * Splits <code>text</code> into words delimited by <code>separators</code>.
   * Leading separators are ignored.
   *
   * @return List of <code>String</code>s.
   */
  public static List Split(final String text, String separators) {
    assert text != null;
    // A null separator set defaults to the usual whitespace characters.
    if (separators == null)
      separators = " \t\n\r\f";

    final List result = new ArrayList();
    // Separators are not returned as tokens, so runs of separators and trailing separators produce
    // no empty words.
    final StringTokenizer tokenizer = new StringTokenizer(text, separators, false);
    while (tokenizer.hasMoreTokens())
      result.add(tokenizer.nextToken());
    return result;
  }

  /**
   * Constructs the list's <code>String</code> representation by concatenating
   * the string representation of list's elements delimited by
   * <code>separator</code>.
   */
  public static String Join(final List strings, String separator) {
    assert strings != null;
    if (separator == null)
      separator = " ";

    final StringBuffer res = new StringBuffer();

    // Every element gets a leading separator, and the first one is cut off below: ["a", "b"] with
    // ", " builds ", a, b" and returns "a, b". An empty list gives "".
    for (final Iterator i = strings.iterator(); i.hasNext();)
      res.append(separator).append(i.next().toString());

    final String s = res.toString();
    return s.length() == 0 ? s : s.substring(separator.length());
  }

  /**
   * Eliminates leading and trailing whitespace and replaces internal runs
   * of whitespace with a single space.
   */
  public static String NormalizeWhitespace(final String text) {
    // Split drops the whitespace runs and Join puts back single spaces: "  a \t b " gives "a b".
    return Join(Split(text, null), null);
  }

  /**
   * Extract from <code>text</code> everything to the <em>last</em> occurence of
   * <code>delimiter</code> or the entire <code>text</code> if <code>delimiter</code>
   * was not found.
   */
  public static String ExtractToLast(final String text, final String delimiter) {
    assert text != null && delimiter != null;
    final int p = text.lastIndexOf(delimiter);
    // With "." as delimiter, "a.b.c" gives "a.b".
    return p == -1 ? text : text.substring(0, p);
  }

  /**
   * Extract from <code>text</code> everything past the <em>last</em> occurence
   * of <code>delimiter</code> or the entire <code>text</code> if <code>delimiter</code>
   * was not found.
   */
  public static String ExtractFromLast(final String text, final String delimiter) {
    assert text != null && delimiter != null;
    // A missing delimiter returns the whole text. The whole delimiter is skipped past the match:
    // "a.b.c" gives "c".
    final int p = text.lastIndexOf(delimiter);
    return p == -1 ? text : text.substring(p + delimiter.length());
  }

  /**
   * Extract from <code>text</code> everything to the last occurence of
   * <code>right</code>, then everything past the last occurence of <code>left</code>
   * or the entire <code>text</code> if <code>left</code> or <code>right</code>
   * was not found.
   */
  public static String MiddleRight(final String text, final String left,
                                   final String right) {
    assert text != null && left != null && right != null;
    // The right delimiter is cut first, then the left: "x[a]y" with "[" and "]" gives "a".
    return ExtractFromLast(ExtractToLast(text, right), left);
  }

  /**
   * Capitalizes a string changing the first character to upper case and
   * converting the remaining characters to lower case.
   *
   * @return <code>String</code> with a capitalized first character
   */
  public static String Capitalize(final String text) {
    assert text != null;
    if (text.length() == 0)
      return "";
    // Lower-cases the whole text before the first character is raised, so "hELLO" gives "Hello".
    final char[] chars = text.toLowerCase().toCharArray();
    chars[0] = Character.toUpperCase(chars[0]);
    return new String(chars);
  }

  /**
   * Test if the subsequence <code>[start, end)</code> of char sequence
   * <code>seq</code> contains at least one character which is missing
   * in the set <code>chars</code>.<p>
   * You may specify <code>start</code> and <code>end</code> as <code>-1</code>
   * to test the entire sequence.
   */
  public static boolean RangeMoreDiverseThan(final CharSequence seq,
                                             int start, int end, final String chars) {
    assert seq != null && chars != null;

    // Only the pair (-1, -1) selects the whole sequence. A single -1 fails the range check below.
    if (start == -1 && end == -1) {
      start = 0;
      end = seq.length();
    }
    else if (start < 0 || end < 0 || start > end)
      throw new IllegalArgumentException("Invalid range: [" + start + ", " + end + ")");

    // An empty range has no character outside the set, so it returns false.
    for (int i = start; i < end; i++)
      if (chars.indexOf(seq.charAt(i)) == -1)
        return true;

    return false;
  }

  /**
   * Removes the trailing <code>separator</code> (or the first of several
   * sequenced <code>separator</code>s) if any.
   */
  public static String RemoveTrailingSeparator(final String text,
                                               final char separator) {
    assert text != null;

    final int last = text.length() - 1;
    // Only one separator is removed: "a//" gives "a/". Empty text is returned unchanged.
    return last >= 0 && text.charAt(last) == separator ? text.substring(0, last) : text;
  }

  /**
   * Calls <code>RemoveTrailingSeparator(text, File.separatorChar)</code>.
   */
  public static String RemoveFileSeparator(final String text) {
    return RemoveTrailingSeparator(text, File.separatorChar);
  }

  /**
   * Construct file path from <code>left</code> and <code>right</code> using
   * the platform-dependent path separator.
   */
  public static String BuildPath(final String left, final String right) {
    return new File(left, right).getPath();
  }

  /**
   * Translate the <code>URI</code>-compliant notation of special symbols
   * to their original form:
   * <ul>
   * <li><code>%XX</code> - byte notation to <code>byte(xx)</code>
   * </ul>
   * @return unescaped <code>String</code> representation of the <code>URI</code>
   */
  public static String unquoteUri(URI uri) {
    final StringBuffer sb = new StringBuffer();
    final Tokenizer.IPredicate isHexDigit = new Tokenizer.Digit(16);
    Tokenizer tokenizer = new Tokenizer(uri.toString());
    while (tokenizer.hasNext()) {
      char c = tokenizer.nextChar();
      // A '%' not followed by a hex digit is kept literally.
      if (c == '%') {
        if (tokenizer.Test(isHexDigit)) {
          int n = Character.digit(tokenizer.nextChar(), 16);
          assert tokenizer.Test(isHexDigit);
          // Two hex digits form one char of value 0 to 255: "%41" gives (4 << 4) + 1 = 65.
          n = (n << 4) + Character.digit(tokenizer.nextChar(), 16);
          sb.append((char)n);
        } else
          sb.append('%');
      } else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Create an instance of an object which class name is <code>className</code>
   * and constructor has the signature <code>(String)</code>.
   */
  public static Object CreateInstance(final String className, final String data)
    throws Exception {
    final Class[] argumentTypes;
    final Object[] arguments;

    // A null data argument selects the no-argument constructor.
    if (data != null) {
      argumentTypes = new Class[] { String.class };
      arguments = new Object[] { data };
    }
    else {
      argumentTypes = new Class[]{ };
      arguments     = new Object[]{ };
    }

    final Class clazz;
    // A name without a dot is looked up in java.lang, so "Integer" resolves to java.lang.Integer.
    // A null name means String.
    if (className != null)
      clazz = Class.forName((className.indexOf('.') == -1 ? "java.lang." : "") + className);
    else
      clazz = String.class;

    // Only public constructors are found. Lookup and constructor exceptions propagate to the
    // caller.
    return clazz.getConstructor(argumentTypes).newInstance(arguments);
  }

}
