/*
 * Finds Java modules and plugins and runs their procedures by name. Class loading runs
 * initializeClass, which records the class names of ServiceLoader providers once. initialize then
 * builds the name registry from those names, from jmodules.lst and jplugins.lst files, and from a
 * recursive scan of class-path directories, and it rescans when ASystem.getClassesId changes.
 * AProcedure is the entry point: it calls initialize, answers the $getPackages, $getProcedures and
 * $getProcInfo requests itself, and otherwise uses getExportable to create and cache the module
 * instance and run execProcedure. An optional low-priority daemon thread can create every listed
 * module in advance; initialize, getExportable, reload and initializeClass are all synchronized on
 * the class.
 */
package tornetro.s7;

import tornetro.APlugin;
import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASystem;
import tornetro.lib.AArrays;
import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.AGeometry;
import tornetro.lib.ARTTI;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.lib.AlviRex;
import tornetro.syntax.java.Parser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;


/**
 * <p>Finds Java modules and plugins in the class path and executes their procedures.</p>
 */
public class S7Export implements AlviRex {
    /**
     * Debug level: set it manually to print some info messages from S7 (e.g. while experiments).
     * Default value is 0.
     */
    public static int debugLevel = 0;
    /**
     * When true, and the system property "s7.disablepreloading" is not "1", each completed scan in
     * initialize starts a daemon thread that runs preloadAllJavaModules.
     */
    public static boolean enablePreloading = false;

    /**
     * Milliseconds the preloading thread sleeps before it creates its first module.
     */
    public static int PRELOADING_START_PAUSE = 8000;

    public static int PRELOADING_MODULE_PAUSE = 150;
    /**
     * Chooses the S7ExportablePlugin constructor for service-provider plugins: when false, they
     * get the two-argument form with ATools.getClassURL of the class; when true, or for any plugin
     * not found as a service provider, they get the one-argument form.
     */
    public static boolean enableFindClassFilesForServiceProviders = true;

    /**
     * These class names are put into registeredPlugins by initializeClass, so they are listed as
     * plugins even though they are not APlugin providers. The directory scan in initialize also
     * treats a class with one of these names as a plugin.
     */
    public static List/*String*/ PLUGINS_NOT_IMPLEMENTED_APLUGIN =
        Collections.unmodifiableList(Arrays.asList(new String[] {
        ATools.class.getName(),
        AStrings.class.getName(),
        AArrays.class.getName(),
        AGeometry.class.getName(),
        AFiles.class.getName(),
    }));

    /**
     * Top-level packages excluded from directory scanning, applied by the directory filter in initialize.
     */
    public static String[] NOT_MODULE_TOP_PACKAGES =
            new String[] {"dorlavik", "tornetro.", "tornetro.s7"};

    /**
     * Sorted names of Java packages that hold at least one listed module or plugin, e.g. "a.b" for
     * "a.b.C". The set is created lazily in putClassInfo and is never cleared by initialize, so
     * packages from earlier scans remain in it.
     */
    public static Set javaPackagesWithModules = null; // will be set up on initialize

    /**
     * Maps a module name to its QuickJavaClassInfo. In every putClassInfo call shown, the module
     * name equals the full class name. initialize clears and refills this map on each rescan.
     */
    public static final Map javaModules = new HashMap();

    private static boolean classInitialized = false;
    /**
     * Provider class names in discovery order. Because initialize lists them first, they lead
     * exportablePackageNames. Both scan filters skip any name found in either set, so a service
     * provider is never listed a second time from a directory or a list file.
     */
    private static Collection registeredPlugins = new LinkedHashSet();
    private static Collection registeredModules = new LinkedHashSet();
    /**
     * Milliseconds spent in initializeClass. It is reported in the summary line of every scan.
     */
    private static long checkingRegisteredTime = 0;
    /**
     * Runs at most once, because the flag is checked and set under the class lock. ServiceLoader
     * creates each provider while iterating. A provider that fails to load or construct is
     * skipped, and the error is printed only when debugLevel is at least 2. Only the class names
     * are kept.
     */
    public static synchronized void initializeClass() {
        if (classInitialized) {
            return;
        }

        final long t1 = ATools.timems();
        try {
            registeredPlugins.addAll(PLUGINS_NOT_IMPLEMENTED_APLUGIN);
            for (Iterator iterator = java.util.ServiceLoader.load(APlugin.class).iterator();
                iterator.hasNext();)
            {
                Object o = null;
                try {
                    // next() creates the provider instance, so a broken provider throws here. o
                    // then stays null, and the loop moves on to the next provider.
                    o = iterator.next();
                } catch (Throwable e) {
                    if (debugLevel >= 2) {
                        ATools.flushPrinting();
                        System.err.println("Warning: error while checking some registered plugin.\n"
                            + "System exception information:");
                        e.printStackTrace();
                    }
                }
                if (o == null) {
                    continue;
                }
                // The instance is discarded. getExportable later loads the class again from this
                // name.
                registeredPlugins.add(o.getClass().getName());
            }

            // Collects module providers in the same way as plugins, into registeredModules.
            for (Iterator moduleIterator = java.util.ServiceLoader.load(S7ExportableAbstract.class).iterator();
                moduleIterator.hasNext();)
            {
                Object o = null;
                try {
                    o = moduleIterator.next();
                } catch (Throwable e) {
                    if (debugLevel >= 2) {
                        ATools.flushPrinting();
                        System.err.println("Warning: error while checking some registered module.\n"
                            + "System exception information:");
                        e.printStackTrace();
                    }
                }
                if (o == null) {
                    continue;
                }
                registeredModules.add(o.getClass().getName());
            }
        } catch (Throwable e) {
            // This outer handler always prints, whatever the debugLevel, and it keeps any names
            // already collected.
            ATools.flushPrinting();
            System.err.println("Warning: error while checking registered service providers.\n"
                + "System exception information:");
            e.printStackTrace();
        }
        final long t2 = ATools.timems();
        checkingRegisteredTime = t2 - t1;
        // The flag is set even when discovery failed, so initializeClass never retries.
        classInitialized = true;
    }

    /**
     * Comma-separated module names in putClassInfo order, returned by getPackages. It is null
     * until the first scan, and initialize treats null as "never scanned".
     */
    static StringBuffer exportablePackageNames = null;
    /**
     * Cache from module name to the instance created by getExportable. It is cleared on each
     * rescan.
     */
    static final Map exportables = new HashMap();
    /**
     * The ASystem.getClassesId value recorded at the end of the last completed scan. The initial
     * value is -1.
     */
    private static long lastClassesId = -1;

    /**
     * The most recently started preloading thread. initialize interrupts it before rescanning.
     */
    private static Thread preloadingThread = null;

    /**
     * A null env marks a call from the preloading thread: initialize is skipped and the debug text
     * starts with "Prel" instead of "L". The cache is checked first. An unknown name throws
     * UnknownPackageException. A failed load leaves nothing in the cache, so the next call tries
     * again.
     */
    protected static synchronized S7ExportableAbstract getExportable(
        ASysEnv env, String packageName)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException,
        IOException, ASystem.CannotFindTornetroInClassPathException,
        S7Export.LocalException, Parser.LocalException, S7ExportablePlugin.LocalException
    {
        if (env != null) {
            initialize(env);
        }
        Object result = exportables.get(packageName);
        if (result != null) {
            return (S7ExportableAbstract)result;
        }
        S7Export.QuickJavaClassInfo info = (S7Export.QuickJavaClassInfo)javaModules.get(packageName);
        if (info == null) {
            throw new UnknownPackageException(packageName);
        }
        String fullClassName = info.javaClassName;
        File classFile = null;

        long t1 = ATools.timems();
        if (debugLevel >= 2) {
            ATools.print((env == null ? "Prel" : "L") + "oading Java "
                + (info.isPlugin ? "plugin " : "module ")
                + fullClassName);
        }
        // Only plugins found by the directory scan carry a loaded Class. Registered and list-file
        // entries have null here, so the class is loaded by name.
        Class resultClass = info.javaClass != null ? info.javaClass :
            ASystem.loadClass(fullClassName);
        if (info.isPlugin) {
            // Example: a plugin registered through ServiceLoader, with
            // enableFindClassFilesForServiceProviders false, gets the URL-based constructor. A
            // scanned plugin always gets the class-only constructor.
            if (info.isServiceProvider && !enableFindClassFilesForServiceProviders) {
                result = new S7ExportablePlugin(ATools.getClassURL(resultClass),
                    resultClass);
            } else {
                result = new S7ExportablePlugin(resultClass);
            }
        } else {
            // Modules are created through their public no-argument constructor. The result is then
            // cast to S7ExportableAbstract.
            result = resultClass.newInstance();
        }
        long t2 = ATools.timems();

        if (debugLevel >= 2) {
            ATools.print("... OK" + (classFile == null ? "" : " (" + classFile + ")")
                + " " + (t2 - t1) + " ms");
        }
        exportables.put(packageName, result);
        return (S7ExportableAbstract)result;
    }

    /**
     * No exception leaves this method: any Throwable is wrapped in ASysException and stored in
     * env. If env already carries an exception, only a "lost-exception" field is added and nothing
     * runs. With a null packageName, only $getPackages gets a reply, and any other procedure name
     * returns silently.
     */
    public static void AProcedure(
        final ASysEnv env, String packageName, String procName)
    {
        try {
            double t1 = ATools.timemsDouble();

            if (env.getExceptionName() != null) {
                env.addExceptionField("lost-exception", "S7Export.AProcedure");
                return;
            }

            initialize(env);
            double t2 = ATools.timemsDouble();
            if (packageName == null) {
                if (procName.equals("$getPackages")) {
                    // Each built-in reply follows the same order: waitForBegin, then
                    // setResString("result", ...), then returnResult(true).
                    env.waitForBegin();
                    env.setResString("result", getPackages(env));
                    env.returnResult(true);
                }
                return;
            }
            S7ExportableAbstract exportable =
                getExportable(env, packageName);
            double t3 = ATools.timemsDouble();
            if (procName.equals("$getProcedures")) {
                env.waitForBegin();
                // The procedure names are joined with newline characters into a single result
                // string.
                env.setResString("result", ATools.toS(exportable.getProcedures(env), "\n"));
                env.returnResult(true);
                return;
            }
            if (procName.equals("$getProcInfo")) {
                env.waitForBegin();
                Object result;
                result = exportable != null ? exportable.getProcInfo(env, env.getArgString("$procedure")) : null;
                // A procedure with no info is reported as System.ProcNotImplemented, with the
                // package and procedure wrapped in XML tags.
                if (result == null) {
                    throw new ASysException("System.ProcNotImplemented",
                        AStrings.xmlTag("package", packageName) + '\n' +
                        AStrings.xmlTag("procedure", env.getArgString("$procedure")) + '\n');
                }
                env.setResString("result", result.toString());
                env.returnResult(true);
                return;
            }
            // The debug line splits the total time into stages. For example, t1=0, t2=0.5, t3=1.5,
            // t4=1.5 and t5=10 print "10.00 ms = 0.50 init +1.00 getting module +0.00 checks +8.50
            // exec".
            double t4 = ATools.timemsDouble();
            exportable.execProcedure(env, procName);
            double t5 = ATools.timemsDouble();
            if (debugLevel >= 3) {
                ATools.println(" **S7Export** Executing Java function "
                    + packageName + "." + procName
                    + ": " + ATools.toS(t5 - t1, 2) + " ms"
                    + " = " + ATools.toS(t2 - t1, 2) + " init"
                    + " +" + ATools.toS(t3 - t2, 2) + " getting module"
                    + " +" + ATools.toS(t4 - t3, 2) + " checks"
                    + " +" + ATools.toS(t5 - t4, 2) + " exec");
            }
        } catch (Throwable e) {
            setEnvException(env, new ASysException(e));
        }
    }

    /**
     * Copies the exception name, code and XML details from the ASysException into env.
     */
    static void setEnvException(ASysEnv env, ASysException e) {
        env.setException(e.getExceptionName(), e.getExceptionCode());
        env.addExceptionXml(e.getExceptionXml());
    }


    /**
     * Triggers a scan if one is due, then returns the comma-separated module list, e.g. "a.P,b.M".
     */
    protected static String getPackages(ASysEnv env)
        throws ASystem.CannotFindTornetroInClassPathException, ClassNotFoundException
    {
        initialize(env);
        return exportablePackageNames.toString();
    }

    /**
     * Examples: "Foo.class" gives "Foo", while "Foo$1.class" and "Foo.txt" give null.
     */
    private static String getAndCheckClassName(File f) {
        String name = f.getName();
        if (name.indexOf("$") != -1 || !name.endsWith(".class")) {
            return null;
        }
        // - skips inner and anonymous classes and non-class files
        return name.substring(0, name.length() - ".class".length());
    }

    /**
     * A later call with the same name replaces the javaModules entry but appends the name to
     * exportablePackageNames again. Non-plugins always store a null Class, even when the scan has
     * already loaded it, so getExportable loads module classes by name. A name without a dot adds
     * no package.
     */
    private static void putClassInfo(String moduleName, String javaFullClassName,
        Class javaClass, boolean isPlugin, boolean isServiceProvider)
    {
        if (exportablePackageNames.length() > 0) {
            exportablePackageNames.append(",");
        }
        exportablePackageNames.append(moduleName);
        javaModules.put(moduleName, isPlugin ?
            new QuickJavaClassInfo(javaFullClassName, javaClass, isServiceProvider) :
            new QuickJavaClassInfo(javaFullClassName, isServiceProvider));
        int p = javaFullClassName.lastIndexOf(".");
        if (p != -1) {
            String javaPackageName = javaFullClassName.substring(0, p);
            if (javaPackagesWithModules == null) {
                javaPackagesWithModules = new TreeSet();
            }
            javaPackagesWithModules.add(javaPackageName);
        }
    }

    /**
     * Calls ASystem.invalidateClasses before initialize. initialize rescans only if
     * ASystem.getClassesId no longer equals lastClassesId.
     */
    public static synchronized void reload(ASysEnv env)
        throws ASystem.CannotFindTornetroInClassPathException, ClassNotFoundException
    {
        ASystem.invalidateClasses();
        initialize(env);
    }

    /**
     * Copies the names before its pause, so the loop runs over its own list. After
     * PRELOADING_START_PAUSE it creates each module not yet cached. Between modules it can be held
     * by ASystem.waitIfSuspended. Failures are printed and skipped. An interrupt ends the run:
     * during the sleep it comes as InterruptedException, and later it is detected by
     * Thread.interrupted after each module.
     */
    private static void preloadAllJavaModules() {
        final List names = new ArrayList();
        try {
            for (Iterator it = javaModules.keySet().iterator(); it.hasNext();) {
                names.add((String)it.next());
            }
            if (debugLevel >= 1) {
                ATools.println("\n*** Preloading Java plugins started ***");
            }
            Thread.sleep(PRELOADING_START_PAUSE);
            ASystem.registerSuspendable(Thread.currentThread());
            try {
                long t1 = ATools.timems();
                for (Iterator iterator = names.iterator(); iterator.hasNext(); ) {
                    String packageName = (String)iterator.next();
                    ASystem.waitIfSuspended();
                    Thread.yield();
                    if (exportables.containsKey(packageName)) {
                        continue;
                    }
                    try {
                        getExportable(null, packageName);
                    } catch (Throwable e) {
                        System.err.println(e);
                    }
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            } finally {
                // Unregisters the thread on every exit path, including an interrupt or an error.
                ASystem.unregisterSuspendable(Thread.currentThread());
            }
            if (debugLevel >= 1) {
                ATools.println("*** Preloading Java plugins finished ***\n");
            }
        } catch (InterruptedException e) {
            if (debugLevel >= 1) {
                ATools.println("*** Preloading Java plugins STOPPED ***\n");
            }
        }
    }

    /**
     * Per-source tallies for the scan summary. "Registered" lists hold service providers,
     * "Automatic" lists hold classes found by the directory scan, and the plain lists hold entries
     * from list files. The checked count counts the classes loaded during the scan. It is a final
     * local object, so the anonymous filters can update it.
     */
    static class ClassCounter {
        List exportableJavaModulesRegistered = new ArrayList();
        List exportableJavaModulesAutomatic = new ArrayList();
        List exportableJavaModules = new ArrayList();
        int exportableJavaCheckedCount = 0;
        List exportableJavaPluginsRegistered = new ArrayList();
        List exportableJavaPluginsAutomatic = new ArrayList();
        List exportableJavaPlugins = new ArrayList();
    }

    /**
     * The scan first stops any preloader and resets the name buffer and both maps. It lists the
     * registered plugins, then the registered modules, then scans each class-path directory.
     * Finally it prints a summary, records the classes id and may start a new preloader.
     */
    private static synchronized void initialize(ASysEnv env) throws
            ASystem.CannotFindTornetroInClassPathException, ClassNotFoundException
    {
        // Rescanning happens only on the first call or when ASystem.getClassesId() differs from
        // the id recorded at the end of the last complete scan. If a scan throws before that id is
        // recorded, the old id stays and the next call scans again.
        if (exportablePackageNames != null) {
            if (ASystem.getClassesId() == lastClassesId) {
                return;
            }
        }

        if (debugLevel >= 1) {
            ATools.println("*** " + ATools.toS(
                (ATools.timems() - ATools.timeStart) * 0.001, 3)
                + " sec of loading: initializing Java kernel for " + env);
        }
        if (preloadingThread != null) {
            // Stops a preloader from the previous scan, whose name list refers to maps that are
            // about to be cleared.
            preloadingThread.interrupt();
        }
        // Both base classes come from ASystem.loadClass, the same call used below for scanned
        // classes.
        final Class APluginClass = ASystem.loadClass("tornetro.APlugin");
        final Class S7ExportableAbstractClass = ASystem.loadClass("tornetro.s7.S7ExportableAbstract");
        final Set/*String*/ additionalPluginSet = new HashSet();
        for (int k = 0; k < PLUGINS_NOT_IMPLEMENTED_APLUGIN.size(); k++) {
            additionalPluginSet.add(PLUGINS_NOT_IMPLEMENTED_APLUGIN.get(k));
        }

        exportablePackageNames = new StringBuffer();

        File[] dirs = ARTTI.getFileSystemJavaClassPathAsFiles();

        // Both maps are cleared before the new names are added, so names that are no longer found
        // disappear. Every cached instance is created anew on its next use.
        javaModules.clear();
        exportables.clear();

        final ClassCounter counters = new ClassCounter();

        long t1 = ATools.timems();
        if (debugLevel >= 2) {
            ATools.println("*** " + ATools.toS(
                (t1 - ATools.timeStart) * 0.001, 3)
                + " sec of loading: searching Java modules in "
                + ATools.toS(dirs, ", ") + "...");
        }

        // Registered plugins are added with a null Class and isServiceProvider true.
        for (Iterator pluginsIterator = registeredPlugins.iterator(); pluginsIterator.hasNext();) {
            String moduleName = (String)pluginsIterator.next();
            putClassInfo(moduleName, moduleName, null, true, true);
            counters.exportableJavaPluginsRegistered.add(moduleName);
        }
        for (Iterator modulesIterator = registeredModules.iterator(); modulesIterator.hasNext();) {
            String moduleName = (String)modulesIterator.next();
            putClassInfo(moduleName, moduleName, null, false, true);
            counters.exportableJavaModulesRegistered.add(moduleName);
        }

        for (int n = 0; n < dirs.length; n++) {
            // Example: a directory that holds both META-INF/services/tornetro.APlugin and
            // META-INF/services/tornetro.s7.S7ExportableAbstract is not scanned. If only one of
            // the two files is present, the directory is still scanned.
            File serviceSubdir = new File(new File(dirs[n], "META-INF"), "services");
            if (new File(serviceSubdir, APlugin.class.getName()).exists()
                    && new File(serviceSubdir, S7ExportableAbstract.class.getName()).exists())
            {
                continue;
                // - we can get this directory from Service
            }
            final File dir = dirs[n];
            // The first filter is a file visitor. It registers matching classes as a side effect
            // and always returns false. The second filter decides whether to descend into a
            // subdirectory. A file dir/a/b/C.class with levels {"a","b"} gives the module name
            // "a.b.C".
            AFiles.listRecursive(dir, new AFiles.RecursiveFilter() {
                public boolean accept(File f, String[] recursiveLevels) {
                    // Class files directly in the class-path root, which belong to the default
                    // package, are never considered.
                    if (recursiveLevels.length == 0) {
                        return false;
                    }
                    String className = getAndCheckClassName(f);
                    if (className == null) {
                        return false;
                    }
                    String javaPackageName = ATools.toS(recursiveLevels, ".", true);
                    String moduleName = javaPackageName + className;
                    if (registeredPlugins.contains(moduleName)
                        || registeredModules.contains(moduleName)) {
                        return false;
                    }
                    // The count covers every class loaded below, including interfaces and classes
                    // that turn out not to be modules.
                    counters.exportableJavaCheckedCount++;
                    try {
                        Class javaClass = ASystem.loadClass(moduleName, false, null);
                        if (javaClass.isInterface()) { // interfaces are not modules
                            return false;
                        }
                        // A class counts as a plugin if it is an APlugin or its name is in
                        // PLUGINS_NOT_IMPLEMENTED_APLUGIN. Otherwise it must extend
                        // S7ExportableAbstract, or it is ignored.
                        boolean isPlugin = APluginClass.isAssignableFrom(javaClass)
                                    || additionalPluginSet.contains(moduleName);

                        if (!isPlugin &&
                            !S7ExportableAbstractClass.isAssignableFrom(javaClass))
                        {
                            return false;
                        }
                        putClassInfo(moduleName, moduleName, javaClass, isPlugin, false);
                        if (isPlugin) {
                            counters.exportableJavaPluginsAutomatic.add(moduleName);
                        } else {
                            counters.exportableJavaModulesAutomatic.add(moduleName);
                        }

                    } catch (Throwable e) {
                        // Any failure while loading a class, such as a missing dependency, prints
                        // a warning with the class name. The scan then continues with the next
                        // file.
                        ATools.flushPrinting();
                        System.err.println("Warning: error while checking "
                            + moduleName + ".\n"
                            + "System exception information:");
                        e.printStackTrace();
                    }
                    return false;
                }
            }, new AFiles.RecursiveFilter() {
                // Directory names that contain a dot or a space, such as "x.y" or "old copy", are
                // never entered.
                public boolean accept(File f, String[] recursiveLevels) {
                    String name = f.getName();
                    if (name.indexOf(".") != -1 || name.indexOf(" ") != -1) {
                        return false;
                    }
                    // Example: directory b under a gives "a.b.". The exclusion check below
                    // compares this package name against NOT_MODULE_TOP_PACKAGES.
                    String javaPackageName =
                        ATools.toS(recursiveLevels, ".", true) + name + ".";
                    // Only entries without a trailing dot exclude anything here. "dorlavik" excludes
                    // the directory dorlavik itself (package "dorlavik.") and everything under it, and
                    // "tornetro.s7" excludes tornetro/s7 and below. An entry that ends with "." never
                    // matches this check.
                    for (int k = 0; k < NOT_MODULE_TOP_PACKAGES.length; k++) {
                        if (!NOT_MODULE_TOP_PACKAGES[k].endsWith(".")
                            && javaPackageName.startsWith(NOT_MODULE_TOP_PACKAGES[k] + "."))
                        {
                            return false;
                        }
                    }
                    // A list file replaces scanning for its directory. If either file exists,
                    // neither the directory's classes nor its subdirectories are scanned. A line
                    // such as "a.b.Foo  # note" becomes "a.b.Foo". Blank results and registered
                    // names are skipped. Listed names are not loaded here, so they are not
                    // checked.
                    boolean skipScanning = false;
                    try {
                        File fLst = new File(f, "jmodules.lst");
                        if (fLst.exists()) {
                            String[] lst = AStrings.split(
                                AFiles.loadFileAsString(fLst, "UTF-8"), "\n\r");
                            for (int k = 0; k < lst.length; k++) {
                                String s = AStrings.beforeLastSubstring(lst[k], "#").trim();
                                if (s.length() == 0) {
                                    continue;
                                }
                                if (registeredPlugins.contains(s)
                                    || registeredModules.contains(s)) {
                                    continue;
                                }
                                // Entries from jmodules.lst become non-plugins with no Class.
                                // getExportable later creates them through the no-argument
                                // constructor.
                                putClassInfo(s, s, null, false, false);
                                counters.exportableJavaModules.add(s);
                            }
                            if (debugLevel >= 3) {
                                ATools.println("Loading list of Java modules in "
                                    + f.getPath() + "...");
                            }
                            skipScanning = true;
                        }
                        fLst = new File(f, "jplugins.lst");
                        if (fLst.exists()) {
                            String[] lst = AStrings.split(
                                AFiles.loadFileAsString(fLst, "UTF-8"), "\n\r");
                            for (int k = 0; k < lst.length; k++) {
                                String s = AStrings.beforeLastSubstring(lst[k], "#").trim();
                                if (s.length() == 0) {
                                    continue;
                                }
                                if (registeredPlugins.contains(s)
                                    || registeredModules.contains(s)) {
                                    continue;
                                }
                                // Entries from jplugins.lst become plugins with no Class.
                                // getExportable later wraps them in S7ExportablePlugin.
                                putClassInfo(s, s, null, true, false);
                                counters.exportableJavaPlugins.add(s);
                            }
                            if (debugLevel >= 3) {
                                ATools.println("Loading list of Java plugins in "
                                    + f.getPath() + "...");
                            }
                            skipScanning = true;
                        }
                    } catch (IOException e) {
                        // A read error keeps skipScanning at its current value. If jmodules.lst
                        // was read but jplugins.lst fails, the directory is still not scanned. If
                        // the first file fails, its directory is scanned unless jplugins.lst is
                        // then read.
                        ATools.flushPrinting();
                        System.err.println("Warning: error while loading list of Java modules or plugins in "
                            + f + ".\n"
                            + "System exception information:");
                        e.printStackTrace();
                    }
                    if (skipScanning) {
                        return false;
                    }
                    if (debugLevel >= 3) {
                        ATools.println("Searching Java modules in "
                            + f.getPath() + "...");
                    }
                    return true;
                }
            });
        }
        long t2 = ATools.timems();
        // The summary is printed at every debug level. The per-class rate divides by the number of
        // modules and plugins from list files and the directory scan, not counting registered
        // ones. Math.max guards against zero. Example: 120 ms with 4 found and 40 checked prints
        // "30.00 ms/class (3.00 ms/check)".
        ATools.println("*** " + ATools.toS(
            (t2 - ATools.timeStart) * 0.001, 3)
            + " sec of loading: "
            + (counters.exportableJavaModules.size()
                + counters.exportableJavaModulesRegistered.size()
                + counters.exportableJavaModulesAutomatic.size())
            + " Java modules and "
            + (counters.exportableJavaPlugins.size()
                + counters.exportableJavaPluginsRegistered.size()
                + counters.exportableJavaPluginsAutomatic.size())
            + " Java plugins found ("
            + counters.exportableJavaCheckedCount +  " classes checked)"
            + " for " + (t2 - t1)
            + " ms (+ " + checkingRegisteredTime + " ms for service providers)"
            + ", " + ATools.toS((double)(t2 - t1) /
                Math.max(counters.exportableJavaModules.size() + counters.exportableJavaPlugins.size()
                    + counters.exportableJavaModulesAutomatic.size() + counters.exportableJavaPluginsAutomatic.size(),
                    1), 2)
            + " ms/class (" + ATools.toS((double)(t2 - t1) /
                Math.max(counters.exportableJavaCheckedCount, 1), 2)
            + " ms/check)"
        );

        // The automatic lists are printed whenever they are non-empty. The other lists are printed
        // only when debugLevel is at least 3.
        if (!counters.exportableJavaModulesAutomatic.isEmpty()) {
            ATools.println("Automatically found Java modules:\n  "
                + ATools.toS(counters.exportableJavaModulesAutomatic, "\n  "));
        }
        if (!counters.exportableJavaPluginsAutomatic.isEmpty()) {
            ATools.println("Automatically found Java plugins:\n  "
                + ATools.toS(counters.exportableJavaPluginsAutomatic, "\n  "));
        }
        if (debugLevel >= 3 && !counters.exportableJavaModules.isEmpty()) {
            ATools.println("Java modules from jmodules.lst files:\n  "
                + ATools.toS(counters.exportableJavaModules, "\n  "));

        }
        if (debugLevel >= 3 && !counters.exportableJavaPlugins.isEmpty()) {
            ATools.println("Java plugins from jplugins.lst files:\n  "
                + ATools.toS(counters.exportableJavaPlugins, "\n  "));
        }
        if (debugLevel >= 3 && !counters.exportableJavaModulesRegistered.isEmpty()) {
            ATools.println("Java modules registered as service providers:\n  "
                + ATools.toS(counters.exportableJavaModulesRegistered, "\n  "));
        }
        if (debugLevel >= 3 && !counters.exportableJavaPluginsRegistered.isEmpty()) {
            ATools.println("Java plugins registered as service providers:\n  "
                + ATools.toS(counters.exportableJavaPluginsRegistered, "\n  "));
        }
        lastClassesId = ASystem.getClassesId();

        // A new preloader is started only after lastClassesId has been recorded, so every name it
        // reads belongs to the completed scan.
        if (enablePreloading && !"1".equals(System.getProperty("s7.disablepreloading"))) {
            preloadingThread = new Thread() {
                public void run() {
                    S7Export.preloadAllJavaModules();
                }
            };
            // As a daemon, the thread does not keep the JVM running. Its minimum priority lets
            // other threads go first.
            preloadingThread.setDaemon(true);
            preloadingThread.setPriority(Thread.MIN_PRIORITY);
            preloadingThread.start();
        }
    }

    static {
        // Runs when the class is loaded, so the registered names already exist before any call to
        // initialize.
        initializeClass();
    }

    /**
     * Immutable registry entry. The choice of constructor fixes isPlugin: the two-argument form
     * makes a module with no Class, and the three-argument form makes a plugin whose Class may be
     * null.
     */
    static class QuickJavaClassInfo {
        final String javaClassName;
        final Class javaClass;
        final boolean isPlugin;
        final boolean isServiceProvider;

        public QuickJavaClassInfo(String javaFullClassName, boolean isServiceProvider) {
            this.javaClassName = javaFullClassName;
            this.javaClass = null;
            this.isPlugin = false;
            this.isServiceProvider = isServiceProvider;
        }

        public QuickJavaClassInfo(String javaFullClassName, Class javaClass,
                                  boolean isServiceProvider)
        {
            this.javaClassName = javaFullClassName;
            this.javaClass = javaClass;
            this.isPlugin = true;
            this.isServiceProvider = isServiceProvider;
        }

        /**
         * Example: "a.b.P (plugin) (service provider)" for a registered plugin.
         */
        public String toString() {
            return javaClassName
                    + (isPlugin ? " (plugin)" : "")
                    + (isServiceProvider ? " (service provider)" : "");
        }
    }

    /**
     * Thrown by getExportable when a name is not in javaModules. The missing name is kept in
     * infoPackageName.
     */
    public static class UnknownPackageException extends LocalException {
        public String infoPackageName;
        public UnknownPackageException(String packageName) {
            super();
            this.infoPackageName = packageName;
        }
    }

    /**
     * A checked exception similar to standard Java {@link java.lang.Exception}
     * class (but has a little more information).
     */
    public static class LocalException extends AException {
        public String infoSystemSubdir;

        public LocalException() {
            super();
            // Every LocalException carries "tornetro" as its system subdirectory.
            this.infoSystemSubdir = "tornetro";
        }
    }
}
