/*
 * Holds one table entry: a value, a modification number, a property map and an optional Proc,
 * which carries a name, an argument map and a result string. Link addresses an entry by zero-based
 * row and column and prints it as letters plus a number. Error wraps an ASysException so it can be
 * stored as a value and shown as text.
 */
package dorlavik.system;

import tornetro.ASysException;

import java.util.HashMap;
import java.util.Map;

public class Node
{
    public static class Link
    {
        public final int row;
        public final int col;

        public Link(int row, int col)
        {
            this.row = row;
            this.col = col;
        }

        public String toString()
        {
            // The row is printed one-based, and the letters for col are prepended from right to
            // left in bijective base 26. For example, row 4 and col 27 give "B", then sum becomes
            // 0 and gives "A", so the result is "AB5"; col 0 alone gives "A".
            String result = Integer.toString(row + 1, 10);
            int sum = col;
            for( ; sum >= 0 ; sum = sum / 26 - 1)
                result = new StringBuffer().append((char)('A' + (char)(sum % 26))).append(result).toString();
            return result;
        }

        public boolean equals(Object other)
        {
            if(other == this)
                return true;
            else if(other instanceof Link)
            {
                Link otherLink = (Link)other;
                return (row == otherLink.row) && (col == otherLink.col);
            } 
            else
                return false;
        }

        public int hashCode()
        {
            return (row << 16) | col;
        }
    }

    public static class Error
    {
        public final ASysException value;

        public Error(ASysException value)
        {
            this.value = value;
        }

        public String toString()
        {
            // The " #code" part is added only when the exception code is not -1.
            return new StringBuffer().append("Error:\n")
                .append(value.getExceptionName())
                .append((value.getExceptionCode() != -1) ?
                new StringBuffer().append(" #").append(value.getExceptionCode()).toString() : "")
                .append("\n")
                .append(value.getExceptionXml()).toString();
        }
    }

    class Proc 
    {
        final String name;
        final Map args = new HashMap();
        String result;

        Proc(String name)
        {
            this.name = name;
        }
    }

    public Object value;
    public long modification;
    public final Map properties = new HashMap();
    public Proc proc;
}
