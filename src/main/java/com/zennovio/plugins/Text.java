package com.zennovio.plugins;

import tornetro.APlugin;
import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.DirectoryObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* <p>Class providing methods for manipulate using text files (as DirectoryObject instances or as Strings)
* and operate with Strings by Java regular expressions.</p>
*
*/
public class Text implements APlugin {
    /**
     * Shared driver for replaceFirst and replaceAll. It builds the pattern flags and dispatches on
     * the input type, and each subclass supplies only the Matcher call. No DOTALL option is
     * offered here, so '.' stops at line terminators unless the pattern itself sets (?s).
     */
    private static abstract class Replacer {
        protected Replacer() {
        }

        protected abstract String replace(Matcher m, String replacment);

        /**
         * Returns a String for CharSequence input and a DirectoryObject for DirectoryObject input.
         * Any other type, including null, throws IllegalArgumentException. A malformed findWhat
         * throws PatternSyntaxException from Pattern.compile before the input type is checked.
         */
        Object replace(
            ASysEnv env,
            Object input, String findWhat, String replaceWith,
            boolean matchCase,
            boolean multiline)
        {
            int flags = 0;
            if (!matchCase)
                flags |= Pattern.CASE_INSENSITIVE;
            if (multiline)
                flags |= Pattern.MULTILINE;
            Pattern p = Pattern.compile(findWhat, flags);
            // For a CharSequence the result is a new String, and the input itself is not modified.
            if (input instanceof CharSequence) {
                return replace(p.matcher((CharSequence)input), replaceWith);
            } else
            if (input instanceof DirectoryObject) {
                // The env-less overloads pass null, so the system environment is used in that
                // case. A CharSequence input never needs an environment.
                if (env == null)
                    env = ASystem.getEnv();
                DirectoryObject inputDir = (DirectoryObject)input;
                // The result is a clone of the input object. The text is read from the input's
                // file, and the replaced text is written to the clone's file.
                DirectoryObject result = (DirectoryObject)env.cloneObject(inputDir);
                String inputStr = AFiles.loadFileAsStringNoExceptions(inputDir.getFile());
                // A null from the loader is treated as empty text instead of raising an error, and
                // the result file is still written.
                if (inputStr == null)
                    inputStr = "";
                String resultStr = replace(p.matcher(inputStr), replaceWith);
                // Save errors are not reported to the caller, and the clone is returned
                // regardless.
                AFiles.saveFileFromStringNoExceptions(result.getFile(), resultStr);
                return result;
            } else {
                throw new IllegalArgumentException("input class must be String or DirectoryObject");
            }
        }

        /**
         * Replaces only the leftmost match. In the replacement string '$' refers to a captured
         * group and '\' escapes, as in Matcher.replaceFirst, so literal dollars or backslashes
         * must be escaped, for example with Matcher.quoteReplacement.
         */
        public static Replacer FIRST = new Replacer() {
            protected String replace(Matcher m, String replacment) {
                return m.replaceFirst(replacment);
            }
        };

        /**
         * Replaces every non-overlapping match, scanning left to right. For "aaa" with findWhat
         * "a" and replaceWith "b" the result is "bbb". The same '$' and '\' rules apply to the
         * replacement.
         */
        public static Replacer ALL = new Replacer() {
            protected String replace(Matcher m, String replacment) {
                return m.replaceAll(replacment);
            }
        };
    }

    /**
    * Finds in the specified <tt>input</tt> the first successive substring
    * which matches to <tt>findWhat</tt> regular expression,
    * substitutes it by the <tt>replaceWith</tt> string and
    * returns the list in the same format as the input.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * @param input       String or DirectoryObject.
    * @param findWhat    Java regular expression, describing a substring to search:
    * @param replaceWith the string, by which the substring should be replaced.
    * @param matchCase   if <tt>false</tt>, the search is case-insensitive,
    *                    otherwise it is case-sensitive.
    * @param multiline   if <tt>true</tt>, the markers for the start and the end of the line
    *                    (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                    the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @return            modified CharSequence (String) or DirectoryObject.
    */
    public static Object replaceFirst(
        Object input,
        String findWhat, String replaceWith,
        boolean matchCase,
        boolean multiline)
    {
        // Passes a null environment, which is resolved only when the input is a DirectoryObject.
        return Replacer.FIRST.replace(null, input, findWhat, replaceWith, matchCase, multiline);
    }

    /**
    * Finds in the specified <tt>input</tt> the first successive substring
    * which matches to <tt>findWhat</tt> regular expression,
    * substitutes it by the <tt>replaceWith</tt> string and
    * returns the list in the same format as the input.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * @param env         work environment;
    * @param input       String or DirectoryObject.
    * @param findWhat    Java regular expression, describing a substring to search:
    * @param replaceWith the string, by which the substring should be replaced.
    * @param matchCase   if <tt>false</tt>, the search is case-insensitive,
    *                    otherwise it is case-sensitive.
    * @param multiline   if <tt>true</tt>, the markers for the start and the end of the line
    *                    (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                    the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @return            modified CharSequence (String) or DirectoryObject.
    */
    public static Object replaceFirst(
        ASysEnv env,
        Object input,
        String findWhat,
        String replaceWith,
        boolean matchCase,
        boolean multiline)
    {
        return Replacer.FIRST.replace(env, input, findWhat, replaceWith, matchCase, multiline);
    }

    /**
    * Finds in the specified <tt>input</tt> all successive substrings
    * which match to <tt>findWhat</tt> regular expression,
    * substitutes them by the <tt>replaceWith</tt> string and
    * returns the list in the same format as the input.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * @param input       String or DirectoryObject.
    * @param findWhat    Java regular expression, describing a substring to search:
    * @param replaceWith the string, by which the substring should be replaced.
    * @param matchCase   if <tt>false</tt>, the search is case-insensitive,
    *                    otherwise it is case-sensitive.
    * @param multiline   if <tt>true</tt>, the markers for the start and the end of the line
    *                    (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                    the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @return            modified CharSequence (String) or DirectoryObject.
    */
    public static Object replaceAll(
        Object input,
        String findWhat, String replaceWith,
        boolean matchCase,
        boolean multiline)
    {
        return Replacer.ALL.replace(null, input, findWhat, replaceWith, matchCase, multiline);
    }

    /**
    * Finds in the specified <tt>input</tt> all successive substrings
    * which match to <tt>findWhat</tt> regular expression,
    * substitutes them by the <tt>replaceWith</tt> string and
    * returns the list in the same format as the input.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * @param env         work environment;
    * @param input       String or DirectoryObject.
    * @param findWhat    Java regular expression, describing a substring to search:
    * @param replaceWith the string, by which the substring should be replaced.
    * @param matchCase   if <tt>false</tt>, the search is case-insensitive,
    *                    otherwise it is case-sensitive.
    * @param multiline   if <tt>true</tt>, the markers for the start and the end of the line
    *                    (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                    the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @return            modified CharSequence (String) or DirectoryObject.
    */
    public static Object replaceAll(
        ASysEnv env,
        Object input,
        String findWhat,
        String replaceWith,
        boolean matchCase,
        boolean multiline)
    {
        return Replacer.ALL.replace(env, input, findWhat, replaceWith, matchCase, multiline);
    }

    /**
    * Finds in the specified <tt>input</tt> the first successive substring
    * which matches to <tt>findWhat</tt> regular expression, and returns its specified group.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * @param input      String or DirectoryObject.
    * @param findWhat   Java regular expression, describing a substring to search:
    * @param groupIndex index of group in <tt>findWhat</tt> regular expression;
    *                   0 means the whole <tt>findWhat</tt> expression.
    * @param matchCase  if <tt>false</tt>, the search is case-insensitive,
    *                   otherwise it is case-sensitive.
    * @param multiline  if <tt>true</tt>, the markers for the start and the end of the line
    *                   (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                   the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @param dotall     if <tt>true</tt>, the expression '.' in <tt>findWhat</tt> regular expression
    *                   will also match line terminators (like a '\n').
    * @return found group of regular expression, or <tt>""</tt> string if the search fails.
    */
    public static String find(
        Object input,
        String findWhat,
        int groupIndex,
        boolean matchCase,
        boolean multiline,
        boolean dotall)
    {
        return find(null, input, findWhat, groupIndex, matchCase, multiline, dotall);
    }

    /**
    * Finds in the specified <tt>input</tt> the first successive substring
    * which matches to <tt>findWhat</tt> regular expression, and returns its specified group.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * @param env        work environment;
    * @param input      String or DirectoryObject.
    * @param findWhat   Java regular expression, describing a substring to search:
    * @param groupIndex index of group in <tt>findWhat</tt> regular expression;
    *                   0 means the whole <tt>findWhat</tt> expression.
    * @param matchCase  if <tt>false</tt>, the search is case-insensitive,
    *                   otherwise it is case-sensitive.
    * @param multiline  if <tt>true</tt>, the markers for the start and the end of the line
    *                   (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                   the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @param dotall     if <tt>true</tt>, the expression '.' in <tt>findWhat</tt> regular expression
    *                   will also match line terminators (like a '\n').
    * @return found group of regular expression, or <tt>""</tt> string if the search fails.
    */
    public static String find(
        ASysEnv env,
        Object input,
        String findWhat,
        int groupIndex,
        boolean matchCase,
        boolean multiline,
        boolean dotall)
    {
        // Unlike the replace methods, this one also honors dotall, so '.' can span lines when it
        // is set.
        int flags = 0;
        if (!matchCase)
            flags |= Pattern.CASE_INSENSITIVE;
        if (multiline)
            flags |= Pattern.MULTILINE;
        if (dotall)
            flags |= Pattern.DOTALL;
        Pattern p = Pattern.compile(findWhat, flags);
        // Only the first match is used; later matches are ignored.
        if (input instanceof CharSequence) {
            Matcher m = p.matcher((CharSequence)input);
            if (!m.find())
                return "";
            // Matcher.group throws IndexOutOfBoundsException if groupIndex is negative or larger
            // than the pattern's group count. It returns null, not "", when that group did not
            // take part in the match, for example group 2 of "(a)|(b)" against "a".
            return m.group(groupIndex);
        } else
        if (input instanceof DirectoryObject) {
            if (env == null)
                env = ASystem.getEnv();
            DirectoryObject inputDir = (DirectoryObject)input;
            String inputStr = AFiles.loadFileAsStringNoExceptions(inputDir.getFile());
            // An unreadable file is searched as empty text, so most patterns fail and "" is
            // returned.
            if (inputStr == null)
                inputStr = "";
            Matcher m = p.matcher(inputStr);
            if (!m.find())
                return "";
            return m.group(groupIndex);
        } else {
            throw new IllegalArgumentException("input class must be String or DirectoryObject");
        }
    }

    /**
    * Finds in the specified <tt>input</tt> the first successive substring
    * which matches to <tt>findWhat</tt> regular expression, and returns the number of groups
    * in this expression.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * <p>For example:<br>
    *      (1) if <i>findWhat</i> argument is "qwe", the search succeeds and this method returns 0;<br>
    *      (2) if <i>findWhat</i> argument is "(?i)qwe" (insensitive flag), the search succeeds and this method
    *      returns 0;<br>
    *      (3) if <i>findWhat</i> argument is "(qwe)asd", the search succeeds and this method returns 1;<br>
    *      (4) if <i>findWhat</i> argument is "(q(w)e)asd", the search succeeds and this method returns 2;<br>
    *      (5) if <i>findWhat</i> argument is "q(w)(e)", the search succeeds and this method returns 2;<br>
    *      (6) if <i>findWhat</i> argument is "(qwe)|(asd)", the search succeeds and this method returns 2;<br>
    *      (7) if <i>findWhat</i> argument is "(qwe){33}", the search succeeds and this method returns 1;<br>
    *      (8) if <i>findWhat</i> argument is "((qwe)|(asd))+", the search succeeds and this method returns 3.
    * </p>
    *
    * @param input     String or DirectoryObject.
    * @param findWhat  Java regular expression, describing a substring to search:
    * @param matchCase if <tt>false</tt>, the search is case-insensitive,
    *                  otherwise it is case-sensitive.
    * @param multiline if <tt>true</tt>, the markers for the start and the end of the line
    *                  (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                  the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @return          the number of groups in <tt>findWhat</tt> expression.
    */
    public static int groupCount(
        Object input,
        String findWhat,
        boolean matchCase,
        boolean multiline)
    {
        return groupCount(null, input, findWhat, matchCase, multiline);
    }

    /**
    * Finds in the specified <tt>input</tt> the first successive substring
    * which matches to <tt>findWhat</tt> regular expression, and returns the number of groups
    * in this expression.
    * The class of input can be either CharSequence (for example, String),
    * or DirectoryObject describing the file, which content should be parsed.
    *
    * <p>For example:<br>
    *      (1) if <i>findWhat</i> argument is "qwe", the search succeeds and this method returns 0;<br>
    *      (2) if <i>findWhat</i> argument is "(?i)qwe" (insensitive flag), the search succeeds and this method
    *      returns 0;<br>
    *      (3) if <i>findWhat</i> argument is "(qwe)asd", the search succeeds and this method returns 1;<br>
    *      (4) if <i>findWhat</i> argument is "(q(w)e)asd", the search succeeds and this method returns 2;<br>
    *      (5) if <i>findWhat</i> argument is "q(w)(e)", the search succeeds and this method returns 2;<br>
    *      (6) if <i>findWhat</i> argument is "(qwe)|(asd)", the search succeeds and this method returns 2;<br>
    *      (7) if <i>findWhat</i> argument is "(qwe){33}", the search succeeds and this method returns 1;<br>
    *      (8) if <i>findWhat</i> argument is "((qwe)|(asd))+", the search succeeds and this method returns 3.
    * </p>
    *
    * @param env       work environment;
    * @param input     String or DirectoryObject.
    * @param findWhat  Java regular expression, describing a substring to search:
    * @param matchCase if <tt>false</tt>, the search is case-insensitive,
    *                  otherwise it is case-sensitive.
    * @param multiline if <tt>true</tt>, the markers for the start and the end of the line
    *                  (usually '^' and '$') in <tt>findWhat</tt> regular expression will match the beginning and
    *                  the end of <i>each line</i>, not only the beginning and the end of the whole string.
    * @return          the number of groups in <tt>findWhat</tt> expression.
    */
    public static int groupCount(
        ASysEnv env,
        Object input,
        String findWhat,
        boolean matchCase,
        boolean multiline)
    {
        // The flags cannot change the result, since the group count depends only on the pattern's
        // capturing parentheses.
        int flags = 0;
        if (!matchCase)
            flags |= Pattern.CASE_INSENSITIVE;
        if (multiline)
            flags |= Pattern.MULTILINE;
        Pattern p = Pattern.compile(findWhat, flags);
        if (input instanceof CharSequence) {
            Matcher m = p.matcher((CharSequence)input);
            // The outcome of find is ignored. groupCount is the number of capturing groups in the
            // pattern and is the same whether or not a match was found, for example 2 for
            // "q(w)(e)" against any input. Inline flag groups such as (?i) are not counted.
            m.find();
            return m.groupCount();
        } else
        if (input instanceof DirectoryObject) {
            if (env == null)
                env = ASystem.getEnv();
            DirectoryObject inputDir = (DirectoryObject)input;
            String inputStr = AFiles.loadFileAsStringNoExceptions(inputDir.getFile());
            if (inputStr == null)
                inputStr = "";
            Matcher m = p.matcher(inputStr);
            // As in the CharSequence branch, an unreadable or non-matching file still yields the
            // pattern's group count.
            m.find();
            return m.groupCount();
        } else {
            throw new IllegalArgumentException("input class must be String or DirectoryObject");
        }
    }
}
