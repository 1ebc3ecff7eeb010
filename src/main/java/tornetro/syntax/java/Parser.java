/*
 * Reads the declarations of one Java source (package, imports, fields, methods with argument names,
 * types and comments) with the JDK's own parser. Nothing is compiled.
 */
package tornetro.syntax.java;

import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.TextTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.DocSourcePositions;
import com.sun.source.util.DocTrees;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreePath;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import tornetro.lib.AException;

/**
 * <p>Members are named after their class path: <tt>internalName</tt> joins nested classes with
 * '.' ("Outer.Inner.member"), <tt>name('$')</tt> with '$' ("Outer$Inner.member"). Maps and
 * signatures use the '$' form, which is how <tt>Class.getName()</tt> spells a nested class.</p>
 *
 * <p>A method signature is "Class.name(T1, T2)", the types spelt as in the source (generics kept,
 * varargs as <tt>T[]</tt>). After {@link #expandMethodArgumentTypes} the types of
 * <tt>signature</tt> and of the arguments are the binary names that
 * {@link Types#toJavaSignature} gives for the compiled method; <tt>previousSignature</tt> keeps
 * the source spelling.</p>
 */
public class Parser {
    public static class AlviRexSection { public static int debugLevel = 0; }

    /** Only used in messages. */
    public String javaFileName = null;
    /** Kept for callers: bodies are never stored, so false and true parse alike. */
    public boolean fillMethodsBodies = true;
    /** The package (if any), then fields and methods (not constructors) in declaration order. */
    public List<MemberSource> memberSources = new ArrayList<MemberSource>();
    /** Null in the default package. */
    public PackageSource currentPackage = null;

    private final String source;
    private final boolean collectComments;
    private final List<String> imports = new ArrayList<String>();
    /** Classes of this file, '$'-joined without the package ("Formuls", "Formuls$Context"). */
    private final Set<String> declaredClasses = new HashSet<String>();

    private CompilationUnitTree unit;
    private DocSourcePositions positions;
    private DocTrees docTrees;

    public Parser(char[] javaSource, boolean collectComments) {
        this(new String(javaSource), collectComments);
    }

    public Parser(String javaSource, boolean collectComments) {
        this.source = javaSource;
        this.collectComments = collectComments;
    }

    public void parse() throws SyntaxException {
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///Source.java"),
            JavaFileObject.Kind.SOURCE)
        {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        JavacTask task = (JavacTask)ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics,
            Arrays.asList("-proc:none"), null, Arrays.asList(file));
        try {
            unit = task.parse().iterator().next();
        } catch (IOException e) { // the source is in memory
            throw new AssertionError(e);
        }
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            if (d.getKind() == Diagnostic.Kind.ERROR)
                throw new SyntaxException((javaFileName == null ? "" : javaFileName + ":") +
                    d.getLineNumber() + ":" + d.getColumnNumber() + ": " + d.getMessage(null),
                    (int)d.getLineNumber(), (int)d.getColumnNumber());
        }
        docTrees = DocTrees.instance(task);
        positions = docTrees.getSourcePositions();

        memberSources.clear();
        imports.clear();
        declaredClasses.clear();
        currentPackage = null;
        if (unit.getPackageName() != null) {
            currentPackage = new PackageSource(unit.getPackageName().toString());
            add(currentPackage);
        }
        for (ImportTree it : unit.getImports()) {
            if (!it.isStatic())
                imports.add(it.getQualifiedIdentifier().toString());
        }
        TreePath unitPath = new TreePath(unit);
        for (Tree t : unit.getTypeDecls()) {
            if (t instanceof ClassTree)
                addClass((ClassTree)t, new TreePath(unitPath, t), null);
        }
        if (AlviRexSection.debugLevel >= 3)
            System.out.println("Parsed " + javaFileName + ":\n  " + memberSources);
    }

    private void addClass(ClassTree c, TreePath path, String outerClass) {
        String className = outerClass == null ? c.getSimpleName().toString() :
            outerClass + "." + c.getSimpleName();
        declaredClasses.add(className.replace('.', '$'));
        List<? extends Tree> members = c.getMembers();
        for (int k = 0; k < members.size(); k++) {
            Tree m = members.get(k);
            TreePath mp = new TreePath(path, m);
            if (m instanceof ClassTree) {
                addClass((ClassTree)m, mp, className);
            } else if (m instanceof MethodTree) {
                MethodTree mt = (MethodTree)m;
                if (mt.getName().contentEquals("<init>"))
                    continue;
                Map<String, String> paramDocs = collectComments ? paramDocs(mp) : null;
                List<? extends VariableTree> params = mt.getParameters();
                MethodSource ms = new MethodSource(className, mt.getName().toString());
                ms.args = new MethodArgumentSource[params.size()];
                for (int i = 0; i < ms.args.length; i++) {
                    VariableTree p = params.get(i);
                    MethodArgumentSource a = ms.args[i] = new MethodArgumentSource();
                    a.type = p.getType().toString();
                    a.name = p.getName().toString();
                    if (collectComments) {
                        a.comment = commentAfter((int)positions.getEndPosition(unit, p));
                        if (a.comment == null)
                            a.comment = paramDocs.get(a.name);
                    }
                }
                ms.signature = ms.previousSignature = ms.makeSignature();
                add(ms);
            } else if (m instanceof VariableTree) {
                VariableTree v = (VariableTree)m;
                FieldSource fs = new FieldSource(className, v.getName().toString());
                fs.type = v.getType().toString();
                if (collectComments) {
                    // "int sx, sy; // c": the declarators share one ModifiersTree, and the comment
                    // follows the last of them
                    int last = k;
                    while (last + 1 < members.size() && members.get(last + 1) instanceof VariableTree
                        && ((VariableTree)members.get(last + 1)).getModifiers() == v.getModifiers())
                        last++;
                    fs.comment = commentAfter((int)positions.getEndPosition(unit, members.get(last)));
                    if (fs.comment == null)
                        fs.comment = docText(mp);
                }
                add(fs);
            }
        }
    }

    private void add(MemberSource ms) {
        ms.indexInList = memberSources.size();
        memberSources.add(ms);
    }

    /**
     * A comment starting on the same line after <tt>pos</tt>, past blanks and ',' or ';'; null if
     * none. A "/**" comment is left to the next member.
     */
    private String commentAfter(int pos) {
        int n = source.length(), i = pos;
        char c;
        while (i < n && ((c = source.charAt(i)) == ' ' || c == '\t' || c == ',' || c == ';'))
            i++;
        String text;
        if (source.startsWith("//", i)) {
            int e = i + 2;
            while (e < n && (c = source.charAt(e)) != '\n' && c != '\r')
                e++;
            text = source.substring(i + 2, e);
        } else if (source.startsWith("/*", i) && !source.startsWith("/**", i)) {
            int e = source.indexOf("*/", i + 2);
            text = source.substring(i + 2, e < 0 ? n : e);
        } else {
            return null;
        }
        text = text.trim();
        return text.length() == 0 ? null : text;
    }

    /** The main text of the Javadoc comment of a member, or null. */
    private String docText(TreePath member) {
        DocCommentTree dc = docTrees.getDocCommentTree(member);
        return dc == null ? null : join(dc, dc.getFullBody());
    }

    /** Javadoc "@param name text" of a method, by argument name. */
    private Map<String, String> paramDocs(TreePath method) {
        Map<String, String> result = new HashMap<String, String>();
        DocCommentTree dc = docTrees.getDocCommentTree(method);
        if (dc != null) {
            for (DocTree t : dc.getBlockTags()) {
                if (t instanceof ParamTree && !((ParamTree)t).isTypeParameter())
                    result.put(((ParamTree)t).getName().toString(), join(dc, ((ParamTree)t).getDescription()));
            }
        }
        return result;
    }

    /**
     * Doc text as in the source (toString() of a DocTree would escape non-ASCII characters), each
     * line trimmed; null if empty.
     */
    private String join(DocCommentTree dc, List<? extends DocTree> doc) {
        StringBuilder sb = new StringBuilder();
        for (DocTree t : doc) {
            if (t instanceof TextTree)
                sb.append(((TextTree)t).getBody());
            else
                sb.append(source, (int)positions.getStartPosition(unit, dc, t), (int)positions.getEndPosition(unit, dc, t));
        }
        String[] lines = sb.toString().split("\n");
        sb.setLength(0);
        for (String line : lines) {
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(line.trim());
        }
        String text = sb.toString().trim();
        return text.length() == 0 ? null : text;
    }

    /**
     * The imports of the source as written, without static ones. "package.*" for the current
     * package, which is imported implicitly, comes before them: its classes hide those of
     * on-demand imports.
     */
    public String[] getAllImports() {
        List<String> result = new ArrayList<String>();
        if (currentPackage != null)
            result.add(currentPackage.internalName + ".*");
        result.addAll(imports);
        return result.toArray(new String[0]);
    }

    /**
     * Replaces each argument type by its binary name with "[]" dimensions (generics dropped) and
     * rebuilds <tt>signature</tt>. A simple name is looked up in the classes of this file
     * (innermost first), then in <tt>correctedImports</tt>: single-type imports, then on-demand
     * ones in their order (see {@link Types#correctImports}). A name that is not found stays as
     * written.
     */
    public void expandMethodArgumentTypes(ClassLoader cl, String[] correctedImports) {
        Map<String, String> cache = new HashMap<String, String>();
        for (MemberSource m : memberSources) {
            if (!(m instanceof MethodSource))
                continue;
            MethodSource ms = (MethodSource)m;
            for (MethodArgumentSource a : ms.args) {
                String type = eraseGenerics(a.type);
                int dims = type.indexOf('[');
                String base = (dims < 0 ? type : type.substring(0, dims)).trim();
                String key = ms.className + " " + base;
                if (!cache.containsKey(key))
                    cache.put(key, resolve(base, ms.className.replace('.', '$'), correctedImports, cl));
                String resolved = cache.get(key);
                if (resolved != null)
                    a.type = resolved + (dims < 0 ? "" : type.substring(dims).replace(" ", ""));
            }
            ms.signature = ms.makeSignature();
        }
    }

    private static String eraseGenerics(String type) {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < type.length(); i++) {
            char c = type.charAt(i);
            if (c == '<')
                depth++;
            else if (c == '>')
                depth--;
            else if (depth == 0)
                sb.append(c);
        }
        return sb.toString();
    }

    private String resolve(String name, String classPath, String[] correctedImports, ClassLoader cl) {
        if (Types.PRIMITIVES.containsKey(name))
            return name;
        int dot = name.indexOf('.');
        String first = dot < 0 ? name : name.substring(0, dot);
        String head = resolveSimple(first, classPath, correctedImports, cl);
        if (head == null)
            return dot < 0 ? null : load(name, cl); // fully qualified
        if (dot < 0)
            return head;
        String nested = head + "$" + name.substring(dot + 1).replace('.', '$');
        String packagePrefix = currentPackage == null ? "" : currentPackage.internalName + ".";
        return nested.startsWith(packagePrefix) && declaredClasses.contains(nested.substring(packagePrefix.length())) ?
            nested : load(nested, cl);
    }

    private String resolveSimple(String simple, String classPath, String[] correctedImports, ClassLoader cl) {
        String packagePrefix = currentPackage == null ? "" : currentPackage.internalName + ".";
        for (String p = classPath; ; p = p.substring(0, p.lastIndexOf('$'))) {
            if (declaredClasses.contains(p + "$" + simple))
                return packagePrefix + p + "$" + simple;
            if (p.indexOf('$') < 0)
                break;
        }
        if (declaredClasses.contains(simple))
            return packagePrefix + simple;
        for (String imp : correctedImports) {
            if (!imp.endsWith(".*") && imp.endsWith("." + simple)) {
                String result = load(imp, cl);
                if (result != null)
                    return result;
            }
        }
        for (String imp : correctedImports) {
            if (imp.endsWith(".*")) {
                String result = load(imp.substring(0, imp.length() - 1) + simple, cl);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    /** The binary name of a class spelt with dots ("a.b.C.D" may be "a.b.C$D"), or null. */
    private static String load(String dotted, ClassLoader cl) {
        String name = dotted;
        while (true) {
            try {
                return Class.forName(name, false, cl).getName();
            } catch (ClassNotFoundException | LinkageError e) {
                int p = name.lastIndexOf('.');
                if (p < 0)
                    return null;
                name = name.substring(0, p) + "$" + name.substring(p + 1);
            }
        }
    }

    /** Keys: 2 = signature, 3 = previousSignature (the first method of each key). */
    public Map<String, MethodSource> getMethodsMap(int keyKind) {
        Map<String, MethodSource> result = new LinkedHashMap<String, MethodSource>();
        for (MemberSource m : memberSources) {
            if (!(m instanceof MethodSource))
                continue;
            MethodSource ms = (MethodSource)m;
            String key;
            switch (keyKind) {
                case 2: key = ms.signature; break;
                case 3: key = ms.previousSignature; break;
                default: throw new IllegalArgumentException("Unknown key kind " + keyKind);
            }
            if (!result.containsKey(key))
                result.put(key, ms);
        }
        return result;
    }

    /** Key "Outer$Inner.field". */
    public Map<String, FieldSource> getFieldsMap() {
        Map<String, FieldSource> result = new LinkedHashMap<String, FieldSource>();
        for (MemberSource m : memberSources) {
            if (m instanceof FieldSource)
                result.put(m.name('$'), (FieldSource)m);
        }
        return result;
    }

    /** "Outer$Inner.method" for each method name declared once in its class. */
    public Set<String> getNotOverloadedMethodsSet() {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (MemberSource m : memberSources) {
            if (m instanceof MethodSource)
                counts.merge(m.name('$'), 1, Integer::sum);
        }
        Set<String> result = new HashSet<String>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() == 1)
                result.add(e.getKey());
        }
        return result;
    }

    public static class LocalException extends AException {
        public LocalException(String message) {
            super(message);
        }
    }

    public static class SyntaxException extends LocalException {
        private final int line, column;

        public SyntaxException(String message, int line, int column) {
            super(message);
            this.line = line;
            this.column = column;
        }

        public int getLine() {
            return line;
        }

        public int getColumn() {
            return column;
        }
    }

    public static class MemberSource {
        /** "Class.member", nested classes joined with '.'. */
        public String internalName;
        public int indexInList;
        /** Dotted class path; null for a package. */
        final String className;
        final String memberName;

        MemberSource(String className, String memberName) {
            this.className = className;
            this.memberName = memberName;
            this.internalName = className == null ? memberName : className + "." + memberName;
        }

        /** The name with nested classes joined by <tt>nestedClassSeparator</tt>. */
        public String name(char nestedClassSeparator) {
            return className == null ? internalName :
                className.replace('.', nestedClassSeparator) + "." + memberName;
        }

        public String toString() {
            return internalName;
        }
    }

    public static class MethodSource extends MemberSource {
        public MethodArgumentSource[] args;
        public String signature;
        public String previousSignature;

        MethodSource(String className, String memberName) {
            super(className, memberName);
        }

        String makeSignature() {
            StringBuilder sb = new StringBuilder(name('$')).append('(');
            for (int k = 0; k < args.length; k++)
                sb.append(k > 0 ? ", " : "").append(args[k].type);
            return sb.append(')').toString();
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("method ").append(name('$')).append('(');
            for (int k = 0; k < args.length; k++)
                sb.append(k > 0 ? ", " : "").append(args[k]);
            return sb.append(')').toString();
        }
    }

    public static class MethodArgumentSource {
        public String type;
        public String name;
        public String comment;

        public String toString() {
            return type + " " + name + (comment == null ? "" : " /* " + comment + " */");
        }
    }

    public static class FieldSource extends MemberSource {
        public String type;
        public String comment;

        FieldSource(String className, String memberName) {
            super(className, memberName);
        }

        public String toString() {
            return "field " + type + " " + name('$') + (comment == null ? "" : " // " + comment);
        }
    }

    public static class PackageSource extends MemberSource {
        PackageSource(String packageName) {
            super(null, packageName);
        }

        public String toString() {
            return "package " + internalName;
        }
    }
}
