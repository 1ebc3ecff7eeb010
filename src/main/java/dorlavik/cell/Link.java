/*
 * Represents a cell reference as text and parses it lazily into one of three shapes: a single
 * reference, a range split on the first ':' (either end may be missing), or a comma-separated set
 * of Links. It also converts between the text form and zero-based row and column numbers held in
 * Link2D. Equality and hashing use only the text. Every parsed field is transient, so a
 * deserialized Link parses again on first use.
 */
package dorlavik.cell;

import tornetro.lib.ATools;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link implements Serializable {
  private final String value;
  private transient String rangeLo;
  private transient String rangeHi;
  private transient Link[] set;
  /**
   * Volatile so that the unsynchronized checks in the getters see the other flags, which parse
   * writes before setting this one.
   */
  private transient volatile boolean isParsed;
  private transient boolean isSingle;
  private transient boolean isRange;
  private transient boolean isRangeOpenLeft;
  private transient boolean isRangeOpenRight;
  private transient boolean isSet;
  private static final Pattern setPattern = Pattern.compile(",");
  private static final Pattern rangePattern = Pattern.compile(":");
  private transient boolean isParsed2D;
  private transient Link2D link2D;

  /**
   * Builds the text from zero-based indices: row 0, col 0 gives "A1". For col 27 the loop adds
   * 'B', then col becomes 0 and adds 'A', giving "AB1".
   */
  public Link(int row, int col) {
    isParsed = true;
    isSingle = true;
    this.link2D = new Link2D(row, col);
    this.isParsed2D = true;
    String valueTmp = Integer.toString(row + 1, 10);
    // column letters: A..Z, AA..AZ, ...
    while (col >= 0) {
      valueTmp = (char) ((char) (col % 26) + 'A') + valueTmp;
      col = col / 26 - 1;
    }
    this.value = valueTmp;
  }

  public Link(String value) {
    this.value = value;
  }

  /**
   * Commas are checked first, so "A1:B2,C3" becomes a set whose first element is a range. Only the
   * first ':' splits a range: ":B2" is open left with only rangeHi, and "A1:" is open right with
   * only rangeLo. Text with neither separator is single.
   */
  private synchronized void parse() {
    if (isParsed) {
      return;
    }
    String[] set;
    if ((set = setPattern.split(this.value)).length > 1) {
      isSet = true;
      this.set = new Link[set.length];
      for (int i = 0; i < set.length; i++) {
        this.set[i] = new Link(set[i]);
      }
      isParsed = true;
      return;
    }
    Matcher range = rangePattern.matcher(this.value);
    if (range.find()) {
      isRange = true;
      int start = range.start();
      if (start == 0) {
        isRangeOpenLeft = true;
        rangeHi = this.value.substring(1);
        isParsed = true;
        return;
      }
      int end = range.end();
      if (end == this.value.length()) {
        isRangeOpenRight = true;
        rangeLo = this.value.substring(0, end - 1);
        isParsed = true;
        return;
      }
      rangeLo = this.value.substring(0, start);
      rangeHi = this.value.substring(start + 1);
      isParsed = true;
      return;
    }
    isSingle = true;
    isParsed = true;
  }

  public boolean isSingle() {
    if (isParsed) {
      return isSingle;
    } else {
      parse();
      return isSingle;
    }
  }

  public boolean isRange() {
    if (isParsed) {
      return isRange;
    } else {
      parse();
      return isRange;
    }
  }

  public boolean isRangeOpenLeft() {
    if (isParsed) {
      return isRangeOpenLeft;
    } else {
      parse();
      return isRangeOpenLeft;
    }
  }

  public boolean isRangeOpenRight() {
    if (isParsed) {
      return isRangeOpenRight;
    } else {
      parse();
      return isRangeOpenRight;
    }
  }

  public boolean isSet() {
    if (isParsed) {
      return isSet;
    } else {
      parse();
      return isSet;
    }
  }

  /**
   * With assertions disabled, a link that is not single returns null instead of failing.
   */
  public String single() {
    assert isSingle() : this.value;
    if (isParsed) {
      return isSingle ? this.value : null;
    } else {
      parse();
      return isSingle ? this.value : null;
    }
  }

  public String rangeLo() {
    if (isParsed) {
      return rangeLo;
    } else {
      parse();
      return rangeLo;
    }
  }

  public String rangeHi() {
    if (isParsed) {
      return rangeHi;
    } else {
      parse();
      return rangeHi;
    }
  }

  /**
   * These three methods wrap whatever part is present; a missing part gives a Link whose text is
   * null.
   */
  public Link singleLink() {
    return new Link(single());
  }

  public Link rangeLoLink() {
    return new Link(rangeLo());
  }

  public Link rangeHiLink() {
    return new Link(rangeHi());
  }

  public Link[] set() {
    if (isParsed) {
      return set;
    } else {
      parse();
      return set;
    }
  }


  public boolean equals(Object obj) {
    if (obj instanceof Link) {
      return this.value.equals(((Link) obj).value);
    }
    return false;
  }

  public int hashCode() {
    return this.value == null ? 0 : this.value.hashCode();
  }

  public String toString() {
    return this.value;
  }

  public static class Link2D {
    public final int row;
    public final int col;

    public Link2D(int row, int col) {
      this.row = row;
      this.col = col;
    }

    public String toString() {
      return "[" + row + ',' + col + ']';
    }
  }

  /**
   * isParsed2D is set before any check, so a null or empty text or a thrown NumberFormatException
   * leaves link2D null, and later get2D calls return null instead of parsing again.
   */
  private synchronized void parse2D() {
    if (this.isParsed2D) {
      return;
    } else {
      this.isParsed2D = true;
    }
    if (this.value == null) {
      return;
    }
    String value;
    // An open-right range such as "C5:" is converted from its low end; closed ranges, sets and
    // open-left ranges are rejected.
    if (isSingle()) {
      value = this.value;
    } else if (isRangeOpenRight()) {
      value = this.value.substring(0, this.value.length() - 1);
    } else {
      throw new NumberFormatException("Invalid link format [" + this + "]");
    }
    char[] chars = new char[value.length()];
    if (chars.length <= 0) {
      return;
    }
    value.getChars(0, chars.length, chars, 0);
    int di = -1;
    // di ends as the index of the first digit; it must be at least 1 so that at least one column
    // character precedes the row number.
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      if (di == -1 && c >= '0' && c <= '9') {
        di = i;
      }
    }
    if (di < 1) {
      throw new NumberFormatException("Invalid link format [" + this + "]");
    }
    // The row is the number minus one, so "B3" gives row 2; results that are negative or exceed
    // int range are rejected.
    long row = Long.parseLong(value.substring(di)) - 1;
    long col = ATools.parseLongAbc(value.substring(0, di));
    if (row < 0 || col < 0 || row > Integer.MAX_VALUE || col > Integer.MAX_VALUE) {
      throw new NumberFormatException("Invalid link format [" + this + "]");
    }
    this.link2D = new Link2D((int) row, (int) col);
  }

  public synchronized Link2D get2D() {
    if (this.isParsed2D) {
      return this.link2D;
    } else {
      parse2D();
      return this.link2D;
    }
  }
}
