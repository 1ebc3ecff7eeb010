package tornetro;

import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.ALittleObjectsMap;
import tornetro.lib.ARTTI;
import tornetro.lib.ATools;

import java.io.File;

/**
 * Holds process-wide settings, the thread-to-environment map and a cooperative suspend and resume
 * protocol.
 */
public class ASystem extends ARTTI {

    // directory with resources etc for end-user
    private static String mainDirectoryName = 
        System.getProperty("s7.user.home.s7dir", "My Workbench"); 

    /**
     * Set directory name for {@link #mainDirectory()} method.
     * This method <b>must</b> be called while starting application.
     *
     * @param directoryName the name of directory without any path
     */
    public static void setMainDirectoryName(String directoryName) {
        if (directoryName == null) {
            throw new NullPointerException(
                "ASystem.setMainDirectoryName(): the argument cannot be null");
        }
        ASystem.mainDirectoryName = directoryName;
    }

    /**
     * Directory with resources etc for end-user;
     * subdirectory of {@link AFiles#getUserDefaultDirectory()}.
     * The location name is found by the last {@link #setMainDirectoryName} call.
     *
     * @return the child of the current user's default directory with the name set by setMainDirectoryName()
     * @throws NullPointerException if the directory name is null.
     */
    public static File mainDirectory() {
        if (mainDirectoryName == null) {
            throw new NullPointerException(
                "ASystem.setMainDirectoryName() is never called; " + 
                "it must be called while starting application");
        }
        // The default name comes from a system property with a fallback value, and the setter
        // rejects null.
        return AFiles.getChild(AFiles.getUserDefaultDirectory(), mainDirectoryName);
    }

    public static String getLibraryPath() {
        // s7.library.path takes precedence over java.library.path.
        String result = System.getProperty("s7.library.path");
        if (result != null)
            return result;
        return System.getProperty("java.library.path");
    }

    /**
     * The name of tornetro subdirectory in class path.
     */
    public static final String TORNETRO_SUBDIR = "tornetro";

    private static String tornetroSubdirInClassPath = null;

    /**
     * Finds the class path component containing the tornetro package,
     * by locating the class file of ATools.
     * @return path of the class path component containing the tornetro package
     * @throws CannotFindTornetroInClassPathException if the class file of ATools does not exist
     */
    public static String findTornetroSubdirInClassPath() throws CannotFindTornetroInClassPathException {
        if (tornetroSubdirInClassPath != null)
            return tornetroSubdirInClassPath;
        File f = ATools.getClassFile(aToolsClass != null ? aToolsClass : 
            (aToolsClass = classForName("tornetro.lib.ATools")));
        if (!f.exists())
            throw new CannotFindTornetroInClassPathException();
        // Goes up three levels from <root>/tornetro/lib/ATools.class: lib, then tornetro, then the
        // class path root.
        return f.getParentFile().getParentFile().getParentFile().getPath();
    }

    public static class CannotFindTornetroInClassPathException extends AException {}

    /**
     * Every access synchronizes on the map itself. An entry holds its Thread until it is removed.
     */
    protected static ALittleObjectsMap mapThreadToEnv = new ALittleObjectsMap();

    public static void setEnv(ASysEnv aSys) {
        setEnv(Thread.currentThread(), aSys);
    }

    public static void setEnv(Thread thread, ASysEnv aSys) {
        synchronized (mapThreadToEnv) {
            // A null env removes the mapping instead of storing null.
            if (aSys == null)
                mapThreadToEnv.remove(thread);
            else
                mapThreadToEnv.put(thread, aSys);
        }
    }

    public static ASysEnv getEnv() {
        return getEnv(Thread.currentThread());
    }

    public static ASysEnv getEnv(Thread thread) {
        final ASysEnv env;
        synchronized (mapThreadToEnv) {
            env = (ASysEnv)mapThreadToEnv.get(thread);
        }
        return env;
    }

    public static void removeEnv() {
        setEnv(null);
    }

    public static void removeEnv(Thread thread) {
        setEnv(thread, null);
    }

    public static Class loadClassAtEnv(String className) throws ClassNotFoundException {
        return loadClassAtEnv(getEnv(), className);
    }

    /**
     * env must be non-null; the no-arg overload passes null when no env is set for the current
     * thread, so the call throws NullPointerException.
     */
    public static Class loadClassAtEnv(ASysEnv env, String className) throws ClassNotFoundException {
        return ARTTI.loadClass(className, env.getEnvString("/local/folder"));
    }

    public static final class Kind {
        public static final Kind PROFESSIONAL = new Kind("Professional");
        public static final Kind STANDARD = new Kind("Standard");

        /**
         * Must follow the STANDARD declaration, or STANDARD would still be null here. It is
         * compared by identity, so only STANDARD.isCurrent() returns true.
         */
        private static final Object CURRENT_ID = STANDARD.id;
        private final String id;

        private Kind(String id) {
            this.id = id;
        }

        public boolean isCurrent() {
            return id == CURRENT_ID;
        }
    }

    private static final long SUSPENDING_TIMEOUT = 2000; // millisec

    private static final Object SUSPENDING_MONITOR = new Object(); 
    private static final Object SUSPENDED_MONITOR = new Object(); 

    private static boolean isSuspended = false;
    private static long registeredSuspendableCount = 0;
    private static long waitIfSuspendedCountDown;

    /**
     * The flag is set first, so that registered suspendables start counting down. The call waits
     * until the last of them reaches waitIfSuspended, or at most SUSPENDING_TIMEOUT ms, and
     * returns at once when none are registered.
     */
    public static void suspend() throws InterruptedException {
        System.out.print("suspend()");
        isSuspended = true;
        synchronized (SUSPENDING_MONITOR) {
            if (registeredSuspendableCount > 0) {
                waitIfSuspendedCountDown = registeredSuspendableCount;
                SUSPENDING_MONITOR.wait(SUSPENDING_TIMEOUT);
            }
        }
        System.out.print(":");
    }

    /**
     * Clears the flag before waking, so that released threads do not block again.
     */
    public static void resume() {
        System.out.println("resume()");
        isSuspended = false;
        // Also wakes a thread waiting in registerSuspendable, which is not counted yet.
        synchronized (SUSPENDED_MONITOR) {
            SUSPENDED_MONITOR.notifyAll();
        }
    }

    /**
     * Called by registered suspendables. The last one to arrive wakes suspend(), and each one then
     * blocks until resume().
     */
    public static void waitIfSuspended() throws InterruptedException {
        assert registeredSuspendableCount > 0;
        if (isSuspended) {
            System.out.print("[" + waitIfSuspendedCountDown + "]");
            synchronized (SUSPENDING_MONITOR) {
                waitIfSuspendedCountDown--;
                if (waitIfSuspendedCountDown == 0) {
                    SUSPENDING_MONITOR.notify();
                }                
            }
            synchronized (SUSPENDED_MONITOR) {
                while (isSuspended) {
                    SUSPENDED_MONITOR.wait();
                }
            }
            System.out.print("[+]"); 
        }
    }

    public static boolean isSuspended() {
        return isSuspended;
    }

    /**
     * A thread registering during a suspension waits for resume() before it is counted.
     */
    public static void registerSuspendable(Object suspendable) throws InterruptedException {
        if (isSuspended) {
            System.out.print("[0]");
            synchronized (SUSPENDED_MONITOR) {
                while (isSuspended) {
                    SUSPENDED_MONITOR.wait();
                }
            }
            System.out.print("[*]"); 
        }
        synchronized (SUSPENDING_MONITOR) {
            registeredSuspendableCount++;
        }
    }

    public static void unregisterSuspendable(Object suspendable) {
        synchronized (SUSPENDING_MONITOR) {
            registeredSuspendableCount--;
        }
        
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class aToolsClass = null;

}
