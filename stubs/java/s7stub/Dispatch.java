package s7stub;

// Stands in for the native S7 core: runs a procedure by its name. A procedure of a core package
// (AImageTools, ...) is the method of that name in s7stub.core.<package>, taking the call's Env;
// any other package is a Java one, run through S7Export.AProcedure. $getPackages,
// <package>.$getProcedures and <package>.$getProcInfo are answered for both kinds.

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tornetro.ASysException;
import tornetro.ASysProcInfo;
import tornetro.s7.S7Export;
import tornetro.s7.S7SysProcInfo;

class Dispatch {
    static final String[] CORE_PACKAGES = {
        "AImageTools", "AImageArith", "AImageRank", "AImageMorph", "AImageMeas", "AImageParticles",
        "AFourier", "FileSystemTools"
    };

    static void run(Env call, String fullName) {
        // package = the name up to its last '.' before the first character that is not part of a
        // name (so "pkg.proc(int,int)" gives "pkg" and "proc(int,int)")
        int index = -1;
        for (int j = 0; j < fullName.length(); j++) {
            char ch = fullName.charAt(j);
            if (ch < 0x80 && !Character.isLetterOrDigit(ch) && ch != '_' && ch != '$' && ch != '.')
                break;
            if (ch == '.')
                index = j;
        }
        String pack = index < 0 ? null : fullName.substring(0, index);
        String proc = fullName.substring(index + 1);
        try {
            if (pack == null && proc.equals("$getPackages"))
                call.result("String", packages(call));
            else if (isCore(pack))
                runCore(call, pack, proc);
            else
                runJava(call, pack, proc);
        } catch (InvocationTargetException e) {
            report(call, e.getTargetException());
        } catch (Throwable e) {
            report(call, e);
        }
    }

    private static void report(Env call, Throwable e) {
        ASysException x = e instanceof ASysException ? (ASysException)e : new ASysException(e);
        call.exceptionName = x.getExceptionName();
        call.exceptionCode = x.getExceptionCode();
        call.exceptionXml.setLength(0);
        if (x.getExceptionXml() != null)
            call.exceptionXml.append(x.getExceptionXml());
    }

    static boolean isCore(String pack) {
        for (int i = 0; i < CORE_PACKAGES.length; i++)
            if (CORE_PACKAGES[i].equals(pack))
                return true;
        return false;
    }

    /** The Java package's procedure runs in a wrapper of the call environment. */
    private static void runJava(Env call, String pack, String proc) {
        Object wrapper = call.wrapAs("tornetro.s7.S7SysEnv");
        try {
            S7Export.AProcedure((tornetro.ASysEnv)wrapper, pack, proc);
        } finally {
            ((tornetro.s7.S7IUnknown)wrapper).dispose();
        }
    }

    /** The core's packages, then the Java ones, separated by commas. */
    static String packages(Env env) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < CORE_PACKAGES.length; i++)
            b.append(i == 0 ? "" : ",").append(CORE_PACKAGES[i]);
        Proc p = new Proc(env.call != null ? env.parent : env, "");
        Env call = new Env(p.env, p);
        runJava(call, null, "$getPackages");
        if (call.exceptionName != null)
            throw call.toException();
        String java = p.res.string("result");
        if (java != null && java.length() > 0)
            b.append(',').append(java);
        return b.toString();
    }

    private static Class coreClass(String pack) {
        try {
            return Class.forName("s7stub.core." + pack);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static List<Method> procedures(String pack) {
        List<Method> result = new ArrayList<Method>();
        Class c = coreClass(pack);
        if (c != null) {
            Method[] ms = c.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++)
                if (Modifier.isPublic(ms[i].getModifiers()) && Modifier.isStatic(ms[i].getModifiers())
                    && ms[i].getParameterTypes().length == 1 && ms[i].getParameterTypes()[0] == Env.class)
                    result.add(ms[i]);
        }
        return result;
    }

    private static Method procedure(String pack, String proc) {
        int p = proc.indexOf('(');
        String name = p < 0 ? proc : proc.substring(0, p);
        for (Method m : procedures(pack))
            if (m.getName().equals(name))
                return m;
        throw new ASysException("System.ProcNotImplemented",
            "<package>" + pack + "</package>\n<procedure>" + escape(proc) + "</procedure>");
    }

    private static void runCore(Env call, String pack, String proc) throws Exception {
        if (proc.equals("$getProcedures")) {
            List<String> names = new ArrayList<String>();
            for (Method m : procedures(pack))
                names.add(m.getName());
            Collections.sort(names);
            StringBuilder b = new StringBuilder();
            for (String n : names)
                b.append(b.length() == 0 ? "" : "\n").append(n);
            call.result("String", b.toString());
        } else if (proc.equals("$getProcInfo")) {
            call.result("String", procInfo(procedure(pack, call.call.args.string("$procedure"))));
        } else
            procedure(pack, proc).invoke(null, call);
    }

    /**
     * The XML that S7SysProcInfo reads: "Int width, String mode -> AImage result". A comment after an
     * argument's name describes it as a plugin parameter's comment does (ASysProcInfo.parseArgument).
     */
    static String procInfo(Method m) {
        Info info = m.getAnnotation(Info.class);
        String text = info == null ? "" : info.value();
        int arrow = text.indexOf("->");
        List<ASysProcInfo.Arg> args = new ArrayList<ASysProcInfo.Arg>();
        for (String[] item : items(arrow < 0 ? text : text.substring(0, arrow)))
            args.add(ASysProcInfo.parseArgument(item[0], 0, item[1], null, item[2]));
        List<ASysProcInfo.Res> res = new ArrayList<ASysProcInfo.Res>();
        for (String[] item : items(arrow < 0 ? "" : text.substring(arrow + 2)))
            res.add(new ASysProcInfo.Res(item[1], item[0]));
        return new S7SysProcInfo(args.toArray(new ASysProcInfo.Arg[0]), res.toArray(new ASysProcInfo.Res[0])).toString();
    }

    /** Type, name and comment (or null) of each item; the commas of a comment stay in it. */
    private static List<String[]> items(String list) {
        List<String[]> result = new ArrayList<String[]>();
        for (String item : list.split(",(?![^/]*\\*/)")) {
            int c = item.indexOf("/*");
            String[] typeName = (c < 0 ? item : item.substring(0, c)).trim().split("\\s+");
            if (typeName.length == 2)
                result.add(new String[] {typeName[0], typeName[1], c < 0 ? null : item.substring(c + 2, item.indexOf("*/")).trim()});
        }
        return result;
    }

    static String escape(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
