package tornetro;

import tornetro.lib.AArrays;
import tornetro.lib.AQuickSerializator;
import tornetro.lib.AStrings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a procedure's named arguments and results. Subclasses fill argArray and resArray and
 * may record the failure met while gathering this info.
 */
public abstract class ASysProcInfo implements Serializable {
    
    protected Arg[] argArray;
    protected Res[] resArray;
    protected Throwable exceptionWhileGettingInfo;
    
    public Arg[] getArgArray() {
        return argArray;
    }
    
    /**
     * Linear search by exact, case-sensitive name. It returns the first match or -1, and throws
     * NullPointerException while argArray is still null.
     */
    public int getArgIndex(String name) {
        for (int i = 0; i < argArray.length; i++) {
            if (argArray[i].name.equals(name)) {
                return i;
            }
        }
        return -1;
    }    
    
    public Res[] getResArray() {
        return resArray;
    }
    
    public int getResIndex(String name) {
        for (int i = 0; i < resArray.length; i++) {
            if (resArray[i].name.equals(name)) {
                return i;
            }
        }
        return -1;
    } 
    
    public Throwable getExceptionWhileGettingInfo() {
        return exceptionWhileGettingInfo;
    }
    
    protected ASysProcInfo() {}
    
        
    /**
     * Factory helpers. The typed ones fix className to a type name string, for example "Int", and
     * give no category.
     */
    public static ASysProcInfo.Arg newArg(String name, String className) {
        return new Arg(name, className);
    }

    public static ASysProcInfo.Arg newArg(String name, String className, String category) {
        return new Arg(name, className, category);
    }

    public static ASysProcInfo.Arg newArg(
        String name, String className, String category, Arg.Enum[] enums)
    {
        return new Arg(name, className, category, enums);
    }
    
    public static ASysProcInfo.Arg newArgByte(String name) {
        return new Arg(name, "Byte");
    }

    public static ASysProcInfo.Arg newArgShort(String name) {
        return new Arg(name, "Short");
    }
    
    public static ASysProcInfo.Arg newArgInt(String name) {
        return new Arg(name, "Int");
    }
    
    public static ASysProcInfo.Arg newArgLong(String name) {
        return new Arg(name, "Long");
    }
    
    public static ASysProcInfo.Arg newArgFloat(String name) {
        return new Arg(name, "Float");
    }
    
    public static ASysProcInfo.Arg newArgDouble(String name) {
        return new Arg(name, "Double");
    }

    public static ASysProcInfo.Arg newArgBoolean(String name) {
        return new Arg(name, "Boolean");
    }        
    
    public static ASysProcInfo.Arg newArgString(String name) {
        return new Arg(name, "String");
    }    
    
    public static class Arg implements Serializable {
        public final String name;
        public final String className;
        public final String[] category;
        public final Enum[] enums;
        public final String defaultValue;
        public final String caption;
        public final String description;
        
        /**
         * Shorter constructors default caption to name and leave enums, defaultValue and
         * description null.
         */
        public Arg(String name, String className) {
            this.name = name;
            this.caption = name;
            this.className = className;
            // A null category becomes an empty array, so the category lookups never meet null
            // here.
            this.category = splitCategory(null);
            this.enums = null;
            this.defaultValue = null;
            this.description = null;
        }        
        
        public Arg(String name, String className, String category) {
            this.name = name;
            this.caption = name;
            this.className = className;
            this.category = splitCategory(category);
            this.enums = null;
            this.defaultValue = null;
            this.description = null;
        }        
        
        public Arg(String name, String className,
            String category, Enum[] enums)
        {        
            this.name = name;
            this.caption = name;
            this.className = className;
            this.category = splitCategory(category);
            this.enums = enums;
            this.defaultValue = null;
            this.description = null;
        }
        
        public Arg(String name, String className,
            String category, Enum[] enums, String defaultValue)
        {        
            this.name = name;
            this.caption = name;
            this.className = className;
            this.category = splitCategory(category);
            this.enums = enums;
            this.defaultValue = defaultValue;
            this.description = null;
        }
                
        public Arg(String name, String className,
            String category, Enum[] enums, String defaultValue,
            String caption, String description)
        {
            this.name = name;
            this.className = className;
            this.category = splitCategory(category);
            this.enums = enums;
            this.defaultValue = defaultValue;
            this.caption = caption;
            this.description = description;
        }
        
        /**
         * Takes the category array as given, without splitting. A null array here makes
         * categoryStartsWith and categoryContains throw.
         */
        public Arg(String name, String className,
            String[] category, Enum[] enums, String defaultValue,
            String caption, String description)
        {
            this.name = name;
            this.className = className;
            this.category = category;
            this.enums = enums;
            this.defaultValue = defaultValue;
            this.caption = caption;
            this.description = description;
        }        
        
        /**
         * Returns the first category entry that starts with the prefix, or null if there is none.
         */
        public String categoryStartsWith(String prefix) {
            for (int i = 0; i < category.length; i++) {
                if (category[i].startsWith(prefix)) {
                    return category[i];
                }
            }
            return null;
        }
        
        public boolean categoryContains(String s) {
            for (int i = 0; i < category.length; i++) {
                if (category[i].equals(s)) {
                    return true;
                }
            }
            return false;            
        }
        
        /**
         * A null input yields an empty array rather than null. Each comma-separated part is passed
         * through AStrings.leftTrim.
         */
        protected static String[] splitCategory(String category) {
            if (category == null) {
                return new String[0];
            }
            String[] result = AStrings.split(category, ",");
            for (int i = 0; i < result.length; i++) {
                result[i] = AStrings.leftTrim(result[i]);
            }
            return result;
        }
                
        /**
         * Reads fields in exactly the order write emits them. An enum count of -1 means null
         * enums, so both methods must change together.
         */
        public Arg(AQuickSerializator aqs) {
            this.name = aqs.readString();
            this.className = aqs.readString();
            this.category = aqs.readStrings();
            final int enumsLength = aqs.readInt();
            this.enums = enumsLength == -1 ? null : new Enum[enumsLength];
            for (int k = 0; k < enumsLength; k++) {
                this.enums[k] = new Enum(aqs);
            }
            this.defaultValue = aqs.readString();
            this.caption = aqs.readString();
            this.description = aqs.readString();
        }
        
        public void write(AQuickSerializator aqs) {
            aqs.writeString(this.name);
            aqs.writeString(this.className);
            aqs.writeStrings(this.category);
            if (this.enums != null) {
                aqs.writeInt(this.enums.length);
                for (int k = 0; k < this.enums.length; k++) {
                    this.enums[k].write(aqs);
                }
            } else {
                // -1 marks null enums, which stays distinct from an empty array written as count
                // 0.
                aqs.writeInt(-1);
            }
            aqs.writeString(this.defaultValue);
            aqs.writeString(this.caption);
            aqs.writeString(this.description);
        }
        
        public static class Enum implements Serializable {
            public final String value;
            public final String text;
            
            public Enum(String value, String text) {
                this.value = value;
                this.text = text;
            }
            
            public Enum(AQuickSerializator aqs) {
                this.value = aqs.readString();
                this.text = aqs.readString();
            }
            
            public void write(AQuickSerializator aqs) {
                aqs.writeString(this.value);
                aqs.writeString(this.text);
            }
        }
    }
    
    
    public static class Res implements Serializable {
        public final String name;
        public final String className;
        
        public Res(String name, String className) {
            this.name = name;
            this.className = className;
        }
                
        public Res(AQuickSerializator aqs) {
            this.name = aqs.readString();
            this.className = aqs.readString();
        }
        
        public void write(AQuickSerializator aqs) {
            aqs.writeString(this.name);
            aqs.writeString(this.className);
        }
    }
    
    
    /**
     * parseArgument lowercases and interns a token name before looking it up in these synonym
     * lists.
     */
    public static final String[] categoryInterns = {
        "t".intern(), "type".intern(), "category".intern()
    };

    public static final String[] captionInterns = {
        "n".intern(), "name".intern(), "caption".intern()
    };
    
    public static final String[] enumInterns = {
        "enum".intern()
    };
    
    /**
     *  Parses an argument description; <tt>comment</tt> is a list of
     *  <tt>name=value</tt> or <tt>name[index]=value</tt> tokens, separated by <tt>';'</tt>.
     */
    public static ASysProcInfo.Arg parseArgument(
        String type, int typeIndex, String name, String defaultValue, String comment)
    {
        // Caption defaults to the text after the last dot, so "a.b.c" gives "c". With no dot,
        // lastIndexOf returns -1 and the whole name is kept.
        String argType = type, argName = name;
        String caption = name.substring(name.lastIndexOf(".") + 1);
        String description = null, category = null;
        Arg.Enum[] enums = null;
        // A nonzero typeIndex replaces type with ASysType.NAMES[typeIndex].
        if (typeIndex != ASysType.NONE) {
            argType = ASysType.NAMES[typeIndex];
        }
        if (comment != null) {
            comment = AStrings.chomp(comment);
            List enumList = new ArrayList();
            int len = comment.length();
            // Each pass parses one token. p stops on that token's ';', and the loop increment
            // steps past it.
            for (int p = 0; p < len; p++) {
                char c = 0;
                while (p < len && ((c = comment.charAt(p)) <= ' ')) {
                    p++;
                }
                if (p >= len) {
                    break;
                }
                String tokenName = null, tokenIndex = null, tokenValue = "";
                int pval = p;
                // A token that opens with a quote has no name and becomes the description.
                if (c != '\"' && c != '\'') {
                    int pnameend = p;
                    while (pnameend < len && (c = comment.charAt(pnameend)) != '=' && c != ';' && c != '[') {
                        pnameend++;
                    }
                    // If no '=' or '[' comes before ';', tokenName stays null and the token's text
                    // becomes the description.
                    int peq = pnameend;
                    // Indexed form name[index]=value. A missing ']' or '=' stops parsing the rest
                    // of the comment.
                    if (pnameend < len && c == '[') {
                        tokenName = comment.substring(p, pnameend).trim().toLowerCase();
                        AStrings.NextInfo info = AStrings.findSubstringIgnoringQuotedStart(
                            comment, "]", pnameend + 1);
                        if (info == null) {
                            break;
                        }
                        tokenIndex = info.value;
                        peq = info.index + 1;                        
                        while (peq < len && (c = comment.charAt(peq)) != '=' && c != ';') {
                            peq++;
                        }
                        if (peq >= len || c != '=') {
                            break;
                        }
                        pval = peq + 1;
                        while (pval < len && comment.charAt(pval) <= ' ') {
                            pval++;
                        }
                    } else 
                    if (peq < len && c == '=') {
                        tokenName = comment.substring(p, peq).trim().toLowerCase();
                        pval = peq + 1;
                        while (pval < len && comment.charAt(pval) <= ' ') {
                            pval++;
                        }
                    }
                }
                // A name with nothing after it ends parsing, so a trailing "key=" is dropped.
                if (pval >= len) {
                    break;
                }
                // A quoted value is taken whole, and any text after it up to ';' is skipped. An
                // unquoted value runs to ';' and is trimmed only for indexed tokens.
                AStrings.NextInfo info = AStrings.findNextQuote(comment, pval);
                if (info != null) {
                    tokenValue = info.value;
                    p = info.index + 1;
                    while (p < len && comment.charAt(p) != ';') {
                        p++;
                    }
                } else {
                    p = pval;
                    while (p < len && comment.charAt(p) != ';') {
                        p++;
                    }
                    tokenValue = comment.substring(pval, p);
                    if (tokenIndex != null) {
                        tokenValue = tokenValue.trim();
                    }
                }
                // No name gives the description, and an empty name, as in "=5", gives the default
                // value. Later tokens overwrite earlier ones, and unknown names are ignored.
                if (tokenName == null) {
                    description = tokenValue;
                } else
                if (tokenName.length() == 0) {
                    defaultValue = tokenValue;
                } else
                if (AArrays.indexOf(categoryInterns, tokenName = tokenName.intern()) != -1) {
                    category = tokenValue;
                } else
                if (AArrays.indexOf(captionInterns, tokenName) != -1) {
                    caption = tokenValue;
                } else
                if (AArrays.indexOf(enumInterns, tokenName) != -1) {
                    // An enum without an index is ignored. With one, enum[Low]=0 gives an Enum
                    // with value "0" and text "Low".
                    if (tokenIndex != null) {
                        enumList.add(new Arg.Enum(tokenValue, tokenIndex));
                    }
                }
            }
            // enums stays null, not empty, when no indexed enum token was seen, which matches the
            // -1 that Arg.write emits.
            if (!enumList.isEmpty()) {
                enums = new Arg.Enum[enumList.size()];
                for (int k = 0; k < enums.length; k++) {
                    enums[k] = (Arg.Enum)enumList.get(k);
                }
            }
        }
        return new Arg(argName, argType, category, enums, defaultValue,
            caption, description);
    }
}
