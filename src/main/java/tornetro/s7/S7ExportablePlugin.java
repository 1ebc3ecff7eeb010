/*
 * Exposes the public static methods of a Java plugin class as System7 procedures, taking argument
 * names, types and comments from the plugin's Java source. Construction finds the source beside
 * the class or under a sibling source directory, then runs parseJavaSource at the procedures-list
 * level. getProcInfo and execProcedure raise that to the full level, which matches reflected
 * methods against parsed source signatures and builds one DetailedMethodInfo per procedure.
 * execProcedure fills the reflective call's parameters from the environment, invokes the method
 * and writes results back, expanding AParameters arguments and results into their fields.
 * Depending on the static serializationFlags, the analysis is cached in files beside the source
 * and reused while timestamps and recorded file lengths still match.
 */
package tornetro.s7;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.AQuickSerializator;
import tornetro.lib.ARTTI;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.syntax.java.Parser;
import tornetro.syntax.java.Types;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Representation of a Java plugin as an exportable System7 object.</p>
 *
 * <p>Public static non-abstract methods of the plugin class become procedures.
 * This class uses <b>tornetro.syntax.java.Parser</b> in order to read the source Java file of the plugin
 * and to determine the names of procedures, the names and comments of their arguments.</p>
 *
 * <p>The source Java file of the plugin is searched near the class file (or class resource).
 * If the path of the class contains one of the <tt>PLUGIN_CLASSES_SUBDIRS</tt> subdirectories,
 * the source is also searched in the same place with this subdirectory replaced by one of
 * <tt>PLUGIN_POSSIBLE_SOURCE_SUBDIRS</tt>.</p>
 *
 * <p>An argument of a class implementing <b>tornetro.AParameters</b> is expanded into its
 * non-private, non-protected, non-static, non-final fields; the same is done for a returned value
 * of such a class. <b>Object</b> arguments and results are passed as is.</p>
 *
 * <p>Depending on <tt>serializationFlags</tt>, the list of procedures and the full information
 * about them may be saved near the Java file (<b>*.procedures.txt</b> and <b>*.info.aqs</b>)
 * and used instead of parsing while they are up to date. Nothing is saved for plugins loaded as resources.</p>
 *
 * @see tornetro.syntax.java.Parser
 */
public class S7ExportablePlugin extends S7ExportableAbstract {
    /** 
     * <p>Global flag, controlling the debug level while parsing java plugins.
     * By default, <b>debugLevel=0</b>: no messages are printed.</p>
     * <p>debugLevel&gt;=1: messages about serialization files being written.</p>
     * <p>debugLevel&gt;=2: also time spent for different parsing stages.</p>
     * <p>debugLevel&gt;=3: also the reasons why some methods are skipped.</p>
     * <p>debugLevel&gt;=4: also messages about loading resources.</p>
     */
    public static int debugLevel = 0;

    /** By default (serializationFlags=0), no additional serialization files are generated near Java files. */
    public static int serializationFlags = 0;
    
    /** 
     * Used for <b>serializationFlags</b>: in this case, the list of procedures will be serialized
     * into additional *.procedures.txt file near the *.java file 
     * (with the name, obtained by replacing <b>*.java</b> to <b>*.procedures.txt</b>).
     */
    public static final int SERIALIZE_PROCEDURES_LIST = 1;
    
    /** 
     * Used for <b>serializationFlags</b>: in this case, the full information about the plugin procedures will be serialized
     * into additional *.info.aqs file near the *.java file 
     * (with the name, obtained by replacing <b>*.java</b> to <b>*.info.aqs</b>).
     */
    public static final int SERIALIZE_FULL_INFORMATION = 2;

    /**
     * Both serialization bits together, so both cache files are read and written.
     */
    public static final int SERIALIZE_ALL = SERIALIZE_PROCEDURES_LIST | SERIALIZE_FULL_INFORMATION;
    
    /**
     * Values for analysingLevel; parseJavaSource returns at once when the current level already
     * reaches the requested one, so the full level also satisfies a procedures-list request.
     */
    static final int ANALYSING_LEVEL_PROCEDURES_LIST = 1;
    static final int ANALYSING_LEVEL_FULL_INFORMATION = 2;

    /**
     * Extension without the dot; its length tells AStrings.changeEnd how many trailing characters
     * to swap, so P.java becomes P.procedures.txt or P.info.aqs.
     */
    static final String JAVA_EXTENSION = "java";
    static final int JAVA_EXTENSION_LENGTH = JAVA_EXTENSION.length();
    static final String SERIALIZATION_EXTENSION_PROCEDURES_LIST = "procedures.txt";
    static final String SERIALIZATION_EXTENSION_FULL_INFORMATION = "info.aqs";

    /**
     * Newest modification time of this class and of Parser, set in the static block; it takes part
     * in pluginLM, so a cache file older than the analysing code is treated as stale.
     */
    static final long THIS_CLASS_LAST_MODIFIED;
    
    /**
     * Directory names that may hold compiled plugin classes; getPossibleJavaResourceNames looks
     * for them in the class path to derive more source locations.
     */
    public static final String[] PLUGIN_CLASSES_SUBDIRS = {
        "classes", "classesjc", "classesjavac"
    };
    /**
     * Replacement directory names, tried in this order after the file beside the class.
     */
    public static final String[] PLUGIN_POSSIBLE_SOURCE_SUBDIRS = {
        "src", "sources", "srcs"
    };

    /**
     * True when the plugin was given by URL: sources are then read eagerly as streams, timestamps
     * are unknown and no cache file is ever written.
     */
    private boolean isResource;
    /**
     * File path or URL string of the class; the source and cache names are derived from it.
     */
    private String pluginClassResourceName;
    private Class pluginClass;
    
    /**
     * Procedure names in declaration order, set at construction and rebuilt by the full analysis.
     */
    String[] procedures;
    /**
     * Maps a procedure name, its variant without spaces after commas, and the bare method name of
     * a non-overloaded method to its DetailedMethodInfo; null until the full analysis has run.
     */
    Map methodsInfoMap;

    /**
     * Chosen source location; javaSource is filled in advance only for resources, otherwise
     * parseJavaSource reads it on demand.
     */
    private String javaResourceName;
    private char[] javaSource;
    private boolean javaExists;
    /**
     * Source modification time, or -1 for resources.
     */
    private long javaLM;

    /**
     * Location of the info.aqs cache that belongs to the chosen source; serializingData holds its
     * contents only for resources.
     */
    private String serializingResourceName;
    private char[] serializingData;
    private boolean serializingExists;
    /**
     * Long.MAX_VALUE for resources, so a loaded resource cache always counts as newer than the
     * plugin.
     */
    private long serializingLM;
    
    /**
     * Highest analysis level reached so far; 0 until the constructor's parse succeeds.
     */
    int analysingLevel = 0;

    /**
     * <p>Creates an instance of <b>S7ExportablePlugin</b> class, defining the plugin by a class file.</p>
     *
     * <p>Only the list of procedures is built here; the full analysis is performed
     * when a procedure is executed or its information is requested.</p>
     *
     * @param pluginClassFileName the name of the file with the defined class, 
     * for example, <i>C:\A\pr1.java.package\pr1.class</i>.
     * <p>Must not be <b>null</b>.</p>
     * @param pluginClass the defined class.
     * <p>Must not be <b>null</b>.</p>
     *
     */
    public S7ExportablePlugin(String pluginClassFileName, Class pluginClass)
            throws ClassNotFoundException, IOException, Parser.LocalException, LocalException
    {
        if (pluginClassFileName == null)
            throw new NullPointerException("S7ExportablePlugin: pluginClassFileName cannot be null");
        if (pluginClass == null)
            throw new NullPointerException("S7ExportablePlugin: pluginClass cannot be null");
        // Normalizes the path through File before the source and cache names are derived from it
        // by string operations.
        pluginClassFileName = new File(pluginClassFileName).getPath();
        initialize(pluginClassFileName, pluginClass);
    }
    
    /**
     * <p>Creates an instance of <b>S7ExportablePlugin</b> class, defining the plugin by a java resource.</p>
     *
     * <p>Only the list of procedures is built here; the full analysis is performed
     * when a procedure is executed or its information is requested.</p>
     *
     * @param pluginClassURL the name of URL with the defined class resource, 
     * for example, jar:file:/C:/A/pr1.java.package/pr1.jar!/pr1.class.
     * No serialization files are written for a plugin defined by URL.
     * <p>Must not be <b>null</b>.</p>
     * @param pluginClass the defined resource class.
     * <p>Must not be <b>null</b>.</p>
     *
     */
    public S7ExportablePlugin(URL pluginClassURL, Class pluginClass) 
            throws ClassNotFoundException, IOException, Parser.LocalException, LocalException
    {
        if (pluginClassURL == null)
            throw new NullPointerException("S7ExportablePlugin: pluginClassURL cannot be null");
        if (pluginClass == null)
            throw new NullPointerException("S7ExportablePlugin: pluginClass cannot be null");
        initialize(pluginClassURL, pluginClass);
    }

    /**
     * <p>Creates an instance of <b>S7ExportablePlugin</b> class, defining the plugin by a java class.
     * If the class file of the plugin class exists, it is used; in other case, the class URL is used.</p>
     *
     * <p>Only the list of procedures is built here; the full analysis is performed
     * when a procedure is executed or its information is requested.</p>
     *
     * @param pluginClass the defined class (real file or from JAR resource).
     * <p>Must not be <b>null</b>.</p>
     *
     */
    public S7ExportablePlugin(Class pluginClass) 
            throws ClassNotFoundException, IOException, Parser.LocalException, LocalException
    {
        if (pluginClass == null)
            throw new NullPointerException("S7ExportablePlugin: pluginClass cannot be null");
        // A real class file is preferred because it allows timestamp checks and cache files; a
        // class without one, such as one inside a JAR, falls back to its URL.
        File f = ATools.getClassFile(pluginClass);
        if (f.exists())
            initialize(f.getPath(), pluginClass);
        else
            initialize(ATools.getClassURL(pluginClass), pluginClass);
    }
    
    /**
     * Sets up a file-backed plugin; loadJavaSource only checks which files exist, and the source
     * text is read later if parsing is needed.
     */
    private void initialize(String pluginClassFileName, Class pluginClass)
            throws ClassNotFoundException, IOException, Parser.LocalException, LocalException
    {
        this.pluginClassResourceName = pluginClassFileName;
        this.pluginClass = pluginClass;
        this.isResource = false;
        // Order matters: loadJavaSource sets the source and cache names and timestamps that
        // parseJavaSource reads.
        loadJavaSource();
        parseJavaSource(ANALYSING_LEVEL_PROCEDURES_LIST);
    }
    
    /**
     * Sets up a plugin loaded as a resource; the source and cache are read into memory at once
     * because their URLs give no modification times.
     */
    private void initialize(URL pluginClassURL, Class pluginClass)
            throws ClassNotFoundException, IOException, Parser.LocalException, LocalException
    {
        this.pluginClassResourceName = pluginClassURL.toString();
        this.pluginClass = pluginClass;
        this.isResource = true;
        loadJavaSource();
        parseJavaSource(ANALYSING_LEVEL_PROCEDURES_LIST);
    }

    /**
     * Returns the stored array built by the constructor without recomputing or copying it.
     */
    public String[] getProcedures(ASysEnv env) {
        return procedures;
    }

    /**
     * Makes sure the full analysis is done, binds the arguments from env to the Java parameters,
     * invokes the static method and sends the results back to env.
     */
    public void execProcedure(ASysEnv env, String procName) {
        try {
            // Analysis errors are only printed; the call goes on with whatever methodsInfoMap
            // holds, and a missing entry then ends in ProcedureNotImplementedException.
            parseJavaSource(ANALYSING_LEVEL_FULL_INFORMATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The previous environment is kept so the finally block can restore it even when the call
        // fails.
        ASysEnv saveEnv = ASystem.getEnv();
        ASystem.setEnv(env);
        // - temporary replacing the environment in ASystem
        try {
            DetailedMethodInfo methodInfo = methodsInfoMap == null ? null :
                (DetailedMethodInfo)methodsInfoMap.get(procName);
            if (methodInfo == null) {
                // Local exception type whose field records the requested name for the error
                // report.
                class ProcedureNotImplementedException extends LocalException {
                String infoProcedureName = procName;
                }
                throw new ProcedureNotImplementedException();
            }
            // Needed when the info came from the cache: its Class and Method fields are transient
            // and must be resolved through the class loader first; for freshly analysed info
            // revive returns at once.
            methodInfo.revive(ASystem.getClassLoader());

            ASysProcInfo.Arg[] arguments = methodInfo.procInfo.getArgArray();
            ASysProcInfo.Res[] results = methodInfo.procInfo.getResArray();
            // Called before any argument is read from env.
            env.waitForBegin();
            Object[] parameters = new Object[methodInfo.parameterTypes.length];
            // Position in the flat argument list: an AParameters parameter consumes one argument
            // per exported field, any other parameter one, in the order getArguments produced
            // them. For f(int a, P p) with exported fields x and y in P, the arguments are a, p.x,
            // p.y and index runs 0, 1, 2.
            int index = 0;
            for (int k = 0; k < parameters.length; k++) {
                String[] fieldNames = methodInfo.parameterFieldNames[k];
                if (fieldNames != null) {
                    Class parameterClass = methodInfo.parameterTypes[k];
                    // An AParameters parameter is built with its no-argument constructor, then its
                    // exported fields are set one by one.
                    parameters[k] = parameterClass.newInstance();
                    for (int i = 0; i < fieldNames.length; i++) {
                        // Null entries mark fields that getArguments skipped; they have no
                        // matching argument, so index does not advance.
                        if (fieldNames[i] != null) {
                            Field field = ARTTI.getDeclaredOrPublicField(parameterClass, fieldNames[i]);
                            ASysProcInfo.Arg arg = arguments[index++];
                            // The last flag tells env whether the field type is a reference type
                            // rather than a primitive.
                            Object fieldValue = env.getArgForType(arg.name, ASysType.fromName(arg.className),
                                !field.getType().isPrimitive());
                            // Needed for package-private fields, which getArguments also exports.
                            field.setAccessible(true);
                            field.set(parameters[k], fieldValue);
                        }
                    }
                } else {
                    ASysProcInfo.Arg arg = arguments[index++];
                    // An Object parameter receives the raw value from env; any other parameter
                    // gets a value converted to the argument's declared System7 type.
                    parameters[k] = methodInfo.parameterTypes[k] == Object.class ?
                        env.getArg(arg.name) :
                        env.getArgForType(arg.name, ASysType.fromName(arg.className),
                            !methodInfo.parameterTypes[k].isPrimitive());
                }
            }
            Object result = null;
            try {
                // The target is null because every procedure is a static method.
                result = methodInfo.method.invoke(null, parameters);
            } catch (InvocationTargetException e) {
                // Unwraps the plugin's own exception so the ASysException below wraps the real
                // cause instead of the reflection wrapper.
                throw e.getTargetException();
            }
            // A void method has an empty result array, so nothing is written back.
            if (results.length > 0) {
                String[] fieldNames = methodInfo.resultFieldNames;
                if (fieldNames != null) {
                    // Separate counter into results that advances only over exported fields,
                    // mirroring how getResults built the result list.
                    int index3 = 0;
                    for (int i = 0; i < fieldNames.length; i++) {
                        if (fieldNames[i] != null) {
                            Field field = ARTTI.getDeclaredOrPublicField(methodInfo.resultClass, fieldNames[i]);
                            ASysProcInfo.Res res = results[index3++];
                            field.setAccessible(true);
                            // Values are read from the returned object in the field order recorded
                            // at analysis time, which is also the order of results.
                            Object fieldValue = field.get(result);
                            env.setResForType(res.name, fieldValue, ASysType.fromName(res.className));
                        }
                    }
                } else {
                    // An Object result is passed as is; other types are converted to the declared
                    // result type.
                    if (methodInfo.resultClass == Object.class) {
                        env.setRes(results[0].name, result);
                    } else
                        env.setResForType(results[0].name, result, ASysType.fromName(results[0].className));
                }
            }
            // Reports success to env only after every result has been set.
            env.returnResult(true);
        } catch (Throwable e) {
            // Every failure, including checked reflection errors and exceptions thrown by the
            // plugin, leaves as an unchecked ASysException.
            throw new ASysException(e);
        } finally {
            // Restores the saved environment on both normal and exceptional exits.
            ASystem.setEnv(saveEnv);
        }
    }
    

    /**
     * Runs the full analysis first, then looks the name up in methodsInfoMap; analysis errors are
     * only printed, and an unknown name or a failed analysis gives null.
     */
    public ASysProcInfo getProcInfo(ASysEnv env, String procName) {
        try {
            parseJavaSource(ANALYSING_LEVEL_FULL_INFORMATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (methodsInfoMap == null)
            return null;
        DetailedMethodInfo result = (DetailedMethodInfo)methodsInfoMap.get(procName);
        if (result == null)
            return null;
        return result.procInfo;
    }

    /**
     * Tries the candidate source locations in order and keeps the first one where either the Java
     * source or the full-information cache is present, recording names, contents for resources,
     * and timestamps.
     */
    private void loadJavaSource()
        throws IOException, PluginJavaFileNotFoundException
    {
        String[] possible = getPossibleJavaResourceNames(pluginClassResourceName);
        for (int k = 0; k < possible.length; k++) {
            if (isResource) {
                // For resources both streams are actually opened; an unreadable or empty stream
                // leaves a zero-length array, which counts as absent.
                URL javaURLPossible = new URL(possible[k]);
                URL serializingURLPossible = new URL(getSerializingResourceName(possible[k]));
                char[] javaSourcePossible = new char[0];
                char[] serializingDataPossible = new char[0];
                try {
                    javaSourcePossible = AFiles.loadStreamAsChars(javaURLPossible.openStream(), true);
                    if (debugLevel >= 4)
                        ATools.println("   " + javaURLPossible + " LOADED: " + javaSourcePossible.length + " chars");
                } catch (IOException e) {
                    // Missing candidates are expected, so failures are reported only at the most
                    // verbose level.
                    if (debugLevel >= 5)
                        ATools.println("   " + javaURLPossible + " not loaded: " + e);
                }
                try {
                    // Cache data is decoded as UnicodeBig characters and parsed later from memory.
                    serializingDataPossible = AFiles.loadStreamAsChars(
                        serializingURLPossible.openStream(), "UnicodeBig", true);
                    if (debugLevel >= 4)
                        ATools.println("   " + serializingURLPossible + " LOADED: " +
                            serializingDataPossible.length + " chars");
                } catch (IOException e) {
                    if (debugLevel >= 5)
                        ATools.println("   " + serializingURLPossible + " not loaded: " + e);
                }
                // A candidate with only a cache and no source is still accepted; parseJavaSource
                // then depends on that cache.
                if (javaSourcePossible.length > 0 || serializingDataPossible.length > 0) {
                    this.javaResourceName = javaURLPossible.toString();
                    this.javaSource = javaSourcePossible;
                    this.javaExists = javaSourcePossible.length > 0;
                    // Resources have no usable timestamps: -1 for the source and Long.MAX_VALUE
                    // for the cache make the cache always look fresh.
                    this.javaLM = -1;
                    this.serializingResourceName = serializingURLPossible.toString();
                    this.serializingData = serializingDataPossible;
                    this.serializingExists = serializingDataPossible.length > 0;
                    this.serializingLM = Long.MAX_VALUE;
                    return;
                }
            } else {
                // For files only existence and modification times are taken here; nothing is read
                // yet.
                File javaFilePossible = new File(possible[k]);
                File serializingFilePossible = new File(getSerializingResourceName(possible[k]));
                boolean javaPossibleExists = javaFilePossible.exists();
                boolean serializingPossibleExists = serializingFilePossible.exists();
                if (javaPossibleExists || serializingPossibleExists) {
                    this.javaResourceName = javaFilePossible.getPath();
                    this.javaSource = null;
                    this.javaExists = javaPossibleExists;
                    this.javaLM = javaFilePossible.lastModified();
                    this.serializingResourceName = serializingFilePossible.getPath();
                    this.serializingData = null;
                    this.serializingExists = serializingPossibleExists;
                    this.serializingLM = serializingFilePossible.lastModified();
                    return;
                }
            }
        }
        // No candidate was found: the names are cleared before throwing, so the exception reports
        // null locations.
        this.serializingResourceName = null;
        this.javaResourceName = null;
        this.serializingData = null;
        this.javaSource = null;
        throw new PluginJavaFileNotFoundException();
    }
    
    /**
     * Swaps the trailing java extension for info.aqs, so P.java becomes P.info.aqs.
     */
    private static String getSerializingResourceName(String javaFileName) {
        return AStrings.changeEnd(javaFileName, JAVA_EXTENSION_LENGTH, SERIALIZATION_EXTENSION_FULL_INFORMATION);
    }
    
    /**
     * Lists where the source may be: first beside the class, then, when a classes directory
     * appears in the path, the same path with that directory replaced by each source directory
     * name.
     */
    private String[] getPossibleJavaResourceNames(String classResourceName) {
        // The class file's extension after the last dot is replaced by java.
        String javaResourceNameNearClass = AStrings.untilLastSubstring(classResourceName, ".") + JAVA_EXTENSION;
        String javaResourceNameLC = javaResourceNameNearClass.toLowerCase();
        // sublen and p outlive the loops: afterwards p is at least 0 only when a match was found,
        // and sublen is then the length of the matched name.
        int sublen = 0, p = -1;
        // searching (from the end) for a classes subdirectory name, surrounded by non-letters;
        // p is the position of the character before it
        for (int k = 0; k < PLUGIN_CLASSES_SUBDIRS.length; k++) {
            // Starting at length - sublen - 2 keeps the character after the name, at p + sublen +
            // 1, inside the string. The outer loop runs over names, so an earlier name in
            // PLUGIN_CLASSES_SUBDIRS wins even if a later one occurs nearer the end.
            for (sublen = PLUGIN_CLASSES_SUBDIRS[k].length(), p = javaResourceNameLC.length() - sublen - 2;
                 p >= 0;
                 p--)
            {
                char c;
                // For c:\a\classesjc\p.java the name classes is rejected because j follows it, the
                // inner loop runs out with p at -1, and classesjc then matches.
                if ((c = javaResourceNameLC.charAt(p)) >= 'a' && c <= 'z')
                    continue;
                if ((c = javaResourceNameLC.charAt(p + sublen + 1)) >= 'a' && c <= 'z')
                    continue;
                if (javaResourceNameLC.substring(p + 1, p + sublen + 1).equals(PLUGIN_CLASSES_SUBDIRS[k]))
                    break;
            }
            // An exhausted inner loop leaves p at -1, so the next name is tried.
            if (p >= 0) break;
        }
        // Without a classes directory, only the file beside the class is tried.
        if (p < 0)
            return new String[] {javaResourceNameNearClass};
        // For C:\A\classes\pkg\P.class the result is C:\A\classes\pkg\P.java, C:\A\src\pkg\P.java,
        // C:\A\sources\pkg\P.java and C:\A\srcs\pkg\P.java; the splice keeps the original letter
        // case because only the lowercased copy was used for matching.
        String[] result = new String[1 + PLUGIN_POSSIBLE_SOURCE_SUBDIRS.length];
        result[0] = javaResourceNameNearClass;
        for (int k = 0; k < PLUGIN_POSSIBLE_SOURCE_SUBDIRS.length; k++)
            result[k + 1] = javaResourceNameNearClass.substring(0, p + 1) + PLUGIN_POSSIBLE_SOURCE_SUBDIRS[k] +
                javaResourceNameNearClass.substring(p + sublen + 1);
        return result;
    }
    
    /**
     * Raises the analysis to the requested level, from cache files when they are current and
     * otherwise by parsing the source and matching it against reflection. A procedures-list
     * request can be answered by the list file alone; every other path builds the full information
     * and sets analysingLevel to full.
     */
    private void parseJavaSource(final int requiredAnalysingLevel)
        throws Parser.LocalException, NoAppropriateMembersFoundException,
            NumberOfArgumentsInClassAndJavaMismatchException,
            IOException, ClassNotFoundException, PluginJavaFileNotFoundException
    {
        if (analysingLevel >= requiredAnalysingLevel)
            return;
        
        long t1 = ATools.timemcs();
        
        // For files the source has not been read yet; for resources loadJavaSource already loaded
        // it.
        boolean javaSourceShouldBeRead = !isResource;

        DetailedMethodInfo[] methodsInfo = null;
        File proceduresListFile = null;
        
        // These keep their initial values when serialization is off or the plugin is a resource,
        // where no file metadata is taken.
        long pluginLM = 0;
        long pluginClassFileLength = -1;
        long savedPluginClassFileLength = -1;
        long javaFileLength = -1;
        long proceduresListLM = -1; 

        if (!isResource && serializationFlags != 0) {
            File pluginClassFile = new File(pluginClassResourceName);
            // Newest of the analysing code, class file and source times: a cache must be at least
            // this new to be trusted, so changing any of them forces reanalysis.
            pluginLM = ATools.max(THIS_CLASS_LAST_MODIFIED, pluginClassFile.lastModified(), this.javaLM);
            pluginClassFileLength = pluginClassFile.length();
            if (javaExists) {
                javaFileLength = new File(javaResourceName).length();
            }
        }
                
        if (!this.isResource && (serializationFlags & SERIALIZE_PROCEDURES_LIST) != 0) {
            proceduresListFile = new File(AStrings.changeEnd(
                javaResourceName, JAVA_EXTENSION_LENGTH, SERIALIZATION_EXTENSION_PROCEDURES_LIST));
            proceduresListLM = proceduresListFile.lastModified();

            // The list file is used only for the list level, and only if it exists and either
            // there is no source or it is not older than pluginLM.
            if (requiredAnalysingLevel <= ANALYSING_LEVEL_PROCEDURES_LIST
                && proceduresListFile.exists() && (!this.javaExists || proceduresListLM >= pluginLM))
            {
                // Read as UnicodeBig, the encoding used when it is written below; methodsInfoMap
                // stays unset, so later calls still need the full level.
                procedures = AStrings.split(AFiles.loadFileAsString(proceduresListFile, "UnicodeBig"));
                this.analysingLevel = ANALYSING_LEVEL_PROCEDURES_LIST;
                long t2 = ATools.timemcs();
                if (debugLevel >= 3)
                    ATools.println(" Loading procedures list of " + pluginClass.getName() +
                        " from serialized file: " + (t2 - t1) + " mcs");
                return;
            }
        }

        if ((serializationFlags & SERIALIZE_FULL_INFORMATION) != 0) {
            // The cache qualifies by time first; for files its header must then also match the
            // current source and class file lengths, which catches changes that keep timestamps.
            if (this.serializingExists && (!this.javaExists || this.serializingLM >= pluginLM)) {
                AQuickSerializator aqs;
                if (isResource)
                    aqs = new AQuickSerializator(this.serializingData);
                else
                    aqs = new AQuickSerializator(new File(this.serializingResourceName));
                // Header order mirrors the writer below: source length, class file length, then
                // the entry count and the entries.
                long savedJavaFileLength = aqs.readLong();
                savedPluginClassFileLength = aqs.readLong();
                if (this.isResource || ((!this.javaExists || savedJavaFileLength == javaFileLength) &&
                    savedPluginClassFileLength == pluginClassFileLength)) try
                {
                    int methodsInfoLength = aqs.readInt();
                    methodsInfo = new DetailedMethodInfo[methodsInfoLength];
                    for (int k = 0; k < methodsInfoLength; k++)
                        methodsInfo[k] = new DetailedMethodInfo(aqs);
                } catch (Exception e) {
                    // serialized data cannot be used
                    methodsInfo = null;
                }
            }
            // Without a usable cache and without a source there is nothing to analyse; the lengths
            // go into the error so it shows whether the class file length changed.
            if (methodsInfo == null && !this.javaExists)
                throw new PluginJavaFileNotFoundException(pluginClassFileLength, savedPluginClassFileLength);
        }
    
        long t2 = ATools.timemcs();
        long t6 = t2;
        // Remembered so that a cache just loaded is not written back again.
        boolean methodsInfoLoadedFromSerialization = methodsInfo != null;

        if (debugLevel >= 2)
            ATools.println(methodsInfoLoadedFromSerialization
                ? (" Loading Java plugin " + pluginClass.getName() +
                    " from serialized file " + this.serializingResourceName + ": " + (t2 - t1) + " mcs")
                : (" Checking Java plugin " + pluginClass.getName() + ": " + (t2 - t1) + " mcs"));

        // Loaded by name through the plugin's own class loader without initializing them, so the
        // isAssignableFrom tests use the same class identities the plugin sees; kept for later
        // calls.
        if (this.AParametersClass == null)
            this.AParametersClass = Class.forName("tornetro.AParameters", false, pluginClass.getClassLoader());
        if (this.ASysObjClass == null)
            this.ASysObjClass = Class.forName("tornetro.ASysObj", false, pluginClass.getClassLoader());

        // Simple class name, used as the prefix of the parser's member keys, which have the form
        // name.signature.
        final String pluginClassName = AStrings.afterLastSubstring(pluginClass.getName(), ".");

        if (methodsInfo == null) { // not loaded from serialization: parsing the Java source
            if (javaSourceShouldBeRead)
                javaSource = AFiles.loadFileAsChars(this.javaResourceName);
            long t3 = ATools.timemcs();
            // Only signatures, argument names and comments are needed, so method bodies are not
            // kept.
            Parser parser = new Parser(javaSource, true);
            parser.javaFileName = javaResourceName;
            parser.fillMethodsBodies = false;
            parser.parse();
            long t4 = ATools.timemcs();

            ClassLoader cl = ASystem.getClassLoader();
            // Argument types written in the source are resolved to full names through the imports,
            // so the signature keys can match the ones built from reflection.
            parser.expandMethodArgumentTypes(cl, Types.correctImports(parser.getAllImports(), cl));
            long t5 = ATools.timemcs();
            if (debugLevel >= 2)
                ATools.println((javaSourceShouldBeRead ? (
                    " Loading Java source (from " + javaResourceName + "): " + (t3 - t2) +
                        " mcs\n")
                        : "") +
                    " Parsing Java source (from " + javaResourceName + "): " + (t4 - t3) +
                    " mcs\n" +
                    " Expanding types: " + (t5 - t4) + " mcs");

            // Signatures as written key the sorting and become procedure names, expanded
            // signatures are matched against reflection, field sources give comments of
            // AParameters fields, and the set lists names that are not overloaded.
            final Map msMapBeforeExpanding = parser.getMethodsMap(3); // for sorting
            final Map msMap = parser.getMethodsMap(2);
            final Map fsMap = parser.getFieldsMap();
            final Set msSetNotOverloaded = parser.getNotOverloadedMethodsSet();

            List methodsList = new ArrayList();
            Method[] methods = pluginClass.getDeclaredMethods();
            for (int k = 0; k < methods.length; k++) {
                Method method = methods[k];
                int mods = method.getModifiers();
                // Only public static concrete methods become procedures; others are skipped
                // without a message.
                if (!Modifier.isPublic(mods) || !Modifier.isStatic(mods) || Modifier.isAbstract(mods))
                    continue;
                String procSignature = Types.toJavaSignature(method, true);
                // Looked up by the expanded signature; a method the parser did not find in the
                // source is skipped.
                Parser.MethodSource jpms = (Parser.MethodSource)msMap.get(pluginClassName + "." + procSignature);
                if (jpms == null) {
                    if (debugLevel >= 3)
                        ATools.println(" Skipping " + pluginClassName + "." + procSignature + ": not found in source Java code");
                    continue;
                }
                // Procedure name: the signature as written in the source, with the class name and
                // dot removed.
                String previousProcSignature = jpms.previousSignature.substring(pluginClassName.length() + 1);
                Class[] parameterTypes = method.getParameterTypes();
                // The source and the class disagree, which fails the whole analysis rather than
                // skipping the method.
                if (parameterTypes.length != jpms.args.length)
                    throw new NumberOfArgumentsInClassAndJavaMismatchException();
                // Null means some parameter type cannot be passed from System7, so the method is
                // skipped.
                ArgumentsInfo argumentsInfo = getArguments(jpms, fsMap, parameterTypes);
                if (argumentsInfo == null) {
                    if (debugLevel >= 3)
                        ATools.println(" Skipping " + pluginClassName + "." + procSignature + ": invalid arguments");
                    continue; // invalid argument list
                }
                ResultsInfo resultsInfo = getResults(method.getReturnType());
                if (resultsInfo == null) {
                    if (debugLevel >= 3)
                        ATools.println(" Skipping " + pluginClassName + "." + procSignature + ": invalid return type");
                    continue;
                }
                // A method counts as overloaded when its name is absent from the parser's
                // not-overloaded set; this decides whether its bare name is registered too.
                methodsList.add(new DetailedMethodInfo(
                    previousProcSignature,
                    !msSetNotOverloaded.contains(pluginClassName + "." + method.getName()),
                    new S7SysProcInfo(argumentsInfo.arguments, resultsInfo.results),
                    pluginClass, method, parameterTypes, argumentsInfo.parameterFieldNames,
                    resultsInfo.resultFieldNames));

            }
            // A plugin with no usable procedure is an error, after an optional dump of what the
            // parser found.
            if (methodsList.isEmpty()) {
                if (debugLevel >= 3)
                    ATools.println("Problems in \"" + this.javaResourceName + "\" java plugin:\n" + ATools.toS(parser.memberSources, "\n"));
                throw new NoAppropriateMembersFoundException();
            }
            // getDeclaredMethods returns methods in no particular order, so they are sorted by
            // their position in the source, using indexInList of the signature as written.
            methodsInfo = (DetailedMethodInfo[])methodsList.toArray(new DetailedMethodInfo[0]);
            // sorting in the order of declaration in the source
            Arrays.sort(methodsInfo, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int index1 = ((Parser.MethodSource)msMapBeforeExpanding.get(
                        pluginClassName + "." + ((DetailedMethodInfo)o1).procedureName)).indexInList;
                    int index2 = ((Parser.MethodSource)msMapBeforeExpanding.get(
                        pluginClassName + "." + ((DetailedMethodInfo)o2).procedureName)).indexInList;
                    return index1 < index2 ? -1 : index1 > index2 ? 1 : 0;
                }
            });
            t6 = ATools.timemcs();
            if (debugLevel >= 2)
                ATools.println(" RTTI analysis: " + (t6 - t5) + " mcs");
        }
        
        // Rebuilt from methodsInfo whether it came from the cache or from parsing, replacing any
        // list loaded from the list file.
        this.procedures = new String[methodsInfo.length];
        this.methodsInfoMap = new HashMap();
        for (int k = 0; k < methodsInfo.length; k++) {
            procedures[k] = methodsInfo[k].procedureName;
            methodsInfoMap.put(methodsInfo[k].procedureName, methodsInfo[k]);
            // Also registered without spaces after commas, so f(int, int) can be requested as
            // f(int,int); for names without such spaces this just repeats the key.
            methodsInfoMap.put(methodsInfo[k].procedureName.replace(", ", ","), methodsInfo[k]);
        }
        for (int k = 0; k < methodsInfo.length; k++) {
            String procJustName = methodsInfo[k].methodName;
            // Overloaded methods are reachable only by full signature, since the bare name would
            // be ambiguous.
            if (!methodsInfo[k].isOverloaded)
                methodsInfoMap.put(procJustName, methodsInfo[k]);
        }

        long t7 = ATools.timemcs();
        if (debugLevel >= 2)
            ATools.println(" Post-analysis: " + (t7 - t6) + " mcs");

        boolean someSerializationOccured = false;
        // Nothing is ever written for resources.
        if (!isResource) {
            // The full cache is written only after a fresh parse.
            if (!methodsInfoLoadedFromSerialization &&
                (serializationFlags & SERIALIZE_FULL_INFORMATION) != 0)
            {
                File f = new File(serializingResourceName);
                try {
                    AQuickSerializator aqs = new AQuickSerializator();
                    if (debugLevel >= 1)
                        ATools.println(" Serializing Java plugin " + pluginClassName + " in " +
                            this.serializingResourceName);
                    // Writes the header the reader checks; javaFileLength is -1 when there is no
                    // source.
                    aqs.writeLong(javaFileLength);
                    aqs.writeLong(pluginClassFileLength);
                    aqs.writeInt(methodsInfo.length);
                    for (int k = 0; k < methodsInfo.length; k++)
                        methodsInfo[k].write(aqs);
                    aqs.save(f);
                } catch (Exception e) {
                    ATools.flushPrinting();
                    System.out.println(
                        "Warning: cannot serialize Java plugin " + pluginClassName +
                        ". Error message:\n" + e);
                    try {
                        // A partly written file is removed so it is not taken for a valid cache
                        // next time.
                        if (f.exists()) f.delete();
                    } catch (Exception ex) {
                    } // and skip errors
                }
                // Set even when writing failed, so the timing line is still printed.
                someSerializationOccured = true;
            }

            if ((serializationFlags & SERIALIZE_PROCEDURES_LIST) != 0) {
                // Rewritten only when older than pluginLM; a missing file has modification time 0
                // and is therefore written.
                if (proceduresListLM < pluginLM) {
                    try {
                        if (debugLevel >= 1)
                            ATools.println(" Serializing procedures list of Java plugin " + pluginClassName + " in " +
                                proceduresListFile.getPath());
                        AFiles.saveFileFromString(proceduresListFile, "UnicodeBig",
                            ATools.toS(procedures, ATools.lineSeparator));
                    } catch (Exception e) {
                        ATools.flushPrinting();
                        System.out.println(
                            "Warning: cannot serialize procedures list of Java plugin " + pluginClassName +
                            ". Error message:\n" + e);
                        try {
                            // A partly written list is removed for the same reason as the full
                            // cache above.
                            if (proceduresListFile.exists()) proceduresListFile.delete();
                        } catch (Exception ex) {
                        } // and skip errors
                    }
                    someSerializationOccured = true;
                }
            }
        }
        if (someSerializationOccured) {
            long t8 = ATools.timemcs();
            if (debugLevel >= 2)
                ATools.println(" Serializing: " + (t8 - t7) + " mcs");
        }
        if (debugLevel >= 2)
            ATools.println();
        
        // The full level is reached even when only the list was requested, so later getProcInfo
        // and execProcedure calls skip this work.
        this.analysingLevel = ANALYSING_LEVEL_FULL_INFORMATION;
        
    }

    /**
     * Result of getArguments: the flattened argument descriptions and, per parameter, the exported
     * field names or null.
     */
    static class ArgumentsInfo {
        ASysProcInfo.Arg[] arguments;
        String[][] parameterFieldNames;
    }

    /**
     * Maps parameters to System7 arguments, or returns null if any parameter type is unsupported.
     * Known types keep the source name and comment; Object becomes a string argument; an
     * AParameters class expands into one argument per exported field named parameter.field, with a
     * default from a fresh instance and the comment of the field's source; another ASysObj class
     * uses its simple class name.
     */
    private ArgumentsInfo getArguments(Parser.MethodSource jpms, Map fsMap, Class[] parameterTypes)
    {
        List argList  = new ArrayList();
        ArgumentsInfo result = new ArgumentsInfo();
        result.parameterFieldNames = new String[parameterTypes.length][];

        for (int k = 0; k < parameterTypes.length; k++) {
            Parser.MethodArgumentSource arg = jpms.args[k];
            String argType = arg.type;
            // The type is judged from the argument's type text in the source, not from the
            // reflected class.
            int typeIndex = ASysType.getTypeIndex(argType);
            if (typeIndex == ASysType.NONE) {
                if (parameterTypes[k] == Object.class) {
                    // Object is described to clients as a string, although execProcedure passes
                    // the raw value.
                    typeIndex = ASysType.STRING;
                } else if (this.AParametersClass.isAssignableFrom(parameterTypes[k])) {
                    String parameterClassName = parameterTypes[k].getName();
                    // Simple name, matching the keys of the parser's field map.
                    parameterClassName = parameterClassName.substring(parameterClassName.lastIndexOf(".") + 1);
                    Field[] fields = ARTTI.getDeclaredAndPublicFields(parameterTypes[k]);
                    // Sized to all fields; entries stay null for skipped fields, so positions
                    // match the fields array.
                    result.parameterFieldNames[k] = new String[fields.length];
                    // A failed construction only prints a warning; the fields then get no default
                    // values.
                    Object instance = null;
                    try {
                        instance = parameterTypes[k].newInstance();
                    } catch (Throwable e) {
                        ATools.flushPrinting();
                        System.out.println(
                            "Warning in plugin support system: cannot create an instance of " +
                            parameterTypes[k] + " (" + e + ")");
                    }
                    for (int i = 0; i < fields.length; i++) {
                        int mods = fields[i].getModifiers();
                        // Only package-private or public fields that are neither static nor final
                        // are exported.
                        if (Modifier.isProtected(mods)
                            || Modifier.isPrivate(mods) ||
                            Modifier.isStatic(mods) ||
                            Modifier.isFinal(mods))
                            continue;
                        fields[i].setAccessible(true);
                        Class fieldClass = fields[i].getType();
                        int fieldClassIndex = ASysType.getClassIndex(fieldClass);
                        String fieldType;
                        // Field types are judged by reflection: a non-zero class index names a
                        // known type, an ASysObj field uses its simple class name, and any other
                        // field is dropped.
                        if (fieldClassIndex != 0)
                            fieldType = ASysType.NAMES[fieldClassIndex];
                        else if (ASysObjClass.isAssignableFrom(fieldClass)) {
                            fieldType = fieldClass.getName();
                            fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
                        } else
                            continue;
                        String fieldName = fields[i].getName();
                        String name = arg.name + "." + fieldName;
                        Object defaultValueObj = null;
                        try {
                            defaultValueObj = instance == null ? null : fields[i].get(instance);
                        } catch (Exception e) {
                            ATools.flushPrinting();
                            System.out.println(
                                "Warning in plugin support system: cannot access to field " +
                                fieldName + " of " + parameterTypes[k] + " (" + e + ")");
                        }
                        // The default shown to clients is the string form of the field's value in
                        // the fresh instance, or null.
                        String defaultValue = ATools.toSOrNull(defaultValueObj);
                        Parser.FieldSource jpfs = (Parser.FieldSource)fsMap.get(
                            parameterClassName + "." + fieldName);
                        String comment = jpfs == null ? null : jpfs.comment;
                        argList.add(ASysProcInfo.parseArgument(fieldType, fieldClassIndex, name,
                            defaultValue, comment));
                        result.parameterFieldNames[k][i] = fields[i].getName();
                    }
                    continue; // the fields were added instead of the argument itself
                } else if (!ASysObjClass.isAssignableFrom(parameterTypes[k]))
                    return null; // invalid argument: not client's info
                else
                    argType = argType.substring(argType.lastIndexOf(".") + 1);
            }
            // A non-expanded parameter records null, which execProcedure reads as one direct
            // argument.
            result.parameterFieldNames[k] = null;
            argList.add(ASysProcInfo.parseArgument(argType, typeIndex, arg.name, null, arg.comment));
        }
        result.arguments = (ASysProcInfo.Arg[]) argList.toArray(new ASysProcInfo.Arg[0]);
        return result;
    }

    /**
     * Result of getResults: result descriptions and, for an AParameters return type, the exported
     * field names at their field positions.
     */
    static class ResultsInfo {
        ASysProcInfo.Res[] results;
        String[] resultFieldNames;
    }

    /**
     * Returns null if the type cannot be returned. void gives no results; a known type, or Object
     * as a string, gives one result named result; an AParameters class gives one result per
     * exported field, named after the field; another ASysObj class gives one result typed by its
     * simple class name.
     */
    private ResultsInfo getResults(Class returnClass) {
        ResultsInfo result = new ResultsInfo();
        if (returnClass == void.class) {
            result.results = new ASysProcInfo.Res[0];
            return result;
        }

        int returnTypeIndex = ASysType.getClassIndex(returnClass);
        if (returnTypeIndex == ASysType.NONE && returnClass == Object.class) {
            returnTypeIndex = ASysType.STRING;
        }
        String returnType = ASysType.NAMES[returnTypeIndex];

        // The following else branches belong to the inner if: a known type skips the whole chain
        // and goes straight to the single result below.
        if (returnTypeIndex == ASysType.NONE)
        if (AParametersClass.isAssignableFrom(returnClass)) {
            List resList = new ArrayList();
            Field[] fields = ARTTI.getDeclaredAndPublicFields(returnClass);
            result.resultFieldNames = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                int mods = fields[i].getModifiers();
                // Same field filter and typing as for AParameters arguments, but without defaults
                // or comments.
                if (Modifier.isProtected(mods)
                    || Modifier.isPrivate(mods) ||
                    Modifier.isStatic(mods) ||
                    Modifier.isFinal(mods))
                    continue;
                
                Class fieldClass = fields[i].getType();
                int fieldClassIndex = ASysType.getClassIndex(fieldClass);
                String fieldType;
                if (fieldClassIndex != 0)
                    fieldType = ASysType.NAMES[fieldClassIndex];
                else if (ASysObjClass.isAssignableFrom(fieldClass)) {
                    fieldType = fieldClass.getName();
                    fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
                } else
                    continue;
                String name = fields[i].getName();
                            
                resList.add(new ASysProcInfo.Res(name, fieldType));
                // Stored at index i so that nulls mark skipped fields, as execProcedure expects.
                result.resultFieldNames[i] = fields[i].getName();
            }
            result.results =  (ASysProcInfo.Res[]) resList.toArray(new ASysProcInfo.Res[0]);
            return result;
        } else if (!ASysObjClass.isAssignableFrom(returnClass))
            return null; // invalid type
        else {
            returnType = returnClass.getName();
            returnType = returnType.substring(returnType.lastIndexOf(".") + 1);
        }
        result.results = new ASysProcInfo.Res[1];
        result.results[0] = new ASysProcInfo.Res("result", returnType);
        
        return result;
    }

    private Class ASysObjClass = null;

    private Class AParametersClass = null;
    
    static {
        // The class files' times feed THIS_CLASS_LAST_MODIFIED, so rebuilding this class or the
        // parser makes every cache stale.
        File classFile1 = ATools.getClassFile(S7ExportablePlugin.class);
        File classFile2 = ATools.getClassFile(Parser.class);
        THIS_CLASS_LAST_MODIFIED = ATools.max(classFile1.lastModified(), classFile2.lastModified());
    }

    /**
     * Everything needed to call one procedure. The reflective fields are transient and rebuilt by
     * revive from the stored names; persistence goes through write and the AQuickSerializator
     * constructor, which must keep the same field order.
     */
    static class DetailedMethodInfo implements Serializable {
        String procedureName;
        boolean isOverloaded;
        S7SysProcInfo procInfo;

        transient Class clazz;
        transient Method method;
        transient Class[] parameterTypes;
        transient Class resultClass;

        String className;
        String methodName;
        String[] parameterTypeNames;
        String resultClassName;

        /**
         * Built from a fresh analysis, so the reflective fields are already set and revive has
         * nothing to do.
         */
        DetailedMethodInfo(String procedureName, boolean isOverloaded,
            S7SysProcInfo procInfo, Class clazz,
            Method method, Class[] parameterTypes, String[][] parameterFieldNames, String[] resultFieldNames)
            
        {
            this.procedureName = procedureName;
            this.isOverloaded = isOverloaded;
            this.procInfo = procInfo;
            this.clazz = clazz;
            this.method = method;
            this.parameterTypes = parameterTypes;
            this.parameterFieldNames = parameterFieldNames;
            this.resultClass = method.getReturnType();
            this.resultFieldNames = resultFieldNames;
            this.className = clazz.getName();
            this.methodName = method.getName();
            this.parameterTypeNames = new String[parameterTypes.length];
            for (int k = 0; k < parameterTypes.length; k++)
                this.parameterTypeNames[k] = parameterTypes[k].getName();
            this.resultClassName = resultClass.getName();
        }

        /**
         * Resolves the classes and the method from their stored names; synchronized so concurrent
         * calls do not resolve at the same time, and the check on clazz makes later calls return
         * at once.
         */
        public synchronized void revive(ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException
        {
            if (this.clazz != null)
                return;
            // The names were stored from Class.getName, so they are resolved here in that form.
            this.clazz = Types.forJvmName(this.className, classLoader);
            this.parameterTypes = new Class[parameterTypeNames.length];
            for (int k = 0; k < parameterTypeNames.length; k++)
                this.parameterTypes[k] = Types.forJvmName(this.parameterTypeNames[k], classLoader);
            // getMethod finds only public methods, which covers every procedure since only public
            // ones were accepted.
            this.method = this.clazz.getMethod(this.methodName, this.parameterTypes);
            this.resultClass = Types.forJvmName(this.resultClassName, classLoader);
        }


        /**
         * Per parameter, the exported field names with null for skipped fields, or null for a
         * direct argument; resultFieldNames works the same way for the returned object.
         */
        String[][] parameterFieldNames;
        String[] resultFieldNames;

        /**
         * Reads the fields in exactly the order write stores them; a mismatch surfaces as an
         * exception that parseJavaSource catches before falling back to parsing.
         */
        DetailedMethodInfo(AQuickSerializator aqs) {
            this.procedureName = aqs.readString();
            this.isOverloaded = aqs.readBoolean();
            this.procInfo = new S7SysProcInfo(aqs);
            this.className = aqs.readString();
            this.methodName = aqs.readString();
            this.parameterTypeNames = aqs.readStrings();
            this.resultClassName = aqs.readString();
            this.parameterFieldNames = aqs.readStrings2d();
            this.resultFieldNames = aqs.readStrings();
        }
        
        /**
         * Counterpart of the reading constructor; a change to one needs the same change in the
         * other.
         */
        void write(AQuickSerializator aqs) {
            aqs.writeString(procedureName);
            aqs.writeBoolean(isOverloaded);
            procInfo.write(aqs);
            aqs.writeString(className);
            aqs.writeString(methodName);
            aqs.writeStrings(parameterTypeNames);
            aqs.writeString(resultClassName);
            aqs.writeStrings2d(parameterFieldNames);
            aqs.writeStrings(resultFieldNames);
        }
    }       
    
   // exceptions 

    public class LocalException extends AException {
    /**
     * Inner class: the plugin's class name and location are captured when the exception is
     * created, so it can only be created after initialize has set pluginClass.
     */
    public String infoClassName = pluginClass.getName();
    public String infoClassResourceName = pluginClassResourceName;
    }
    
    public class NumberOfArgumentsInClassAndJavaMismatchException extends LocalException {
    }

    public class NoAppropriateMembersFoundException extends LocalException {
    }
    
    public class PluginJavaFileNotFoundException extends LocalException {
    /**
     * Taken at construction time; after a failed search in loadJavaSource both are null.
     */
    public final String infoJavaResourceName = javaResourceName;
    public final String infoSerializingResourceName = serializingResourceName;
    public final Long infoPluginClassFileLength;
    public final Long infoSavedPluginClassFileLength;

    /**
     * Used when no candidate location was found, where no lengths are known.
     */
    public PluginJavaFileNotFoundException() {
            this(-1, -1);
    }

    public PluginJavaFileNotFoundException(long pluginClassFileLength, long savedPluginClassFileLength) {
        // -1 means the length is unknown and is reported as null.
        infoPluginClassFileLength = pluginClassFileLength == -1 ? null : new Long(pluginClassFileLength);
        infoSavedPluginClassFileLength =
            savedPluginClassFileLength == -1 ? null : new Long(savedPluginClassFileLength);
    }
    }
}
