package dorlavik.exec;

import dorlavik.cell.Link;
import dorlavik.table.SModel;
import tornetro.ASysEnv;
import tornetro.s7.S7SysEnv;

import java.io.File;
import java.util.LinkedList;

/**
 * Creates the environments of a panel and runs its executions, one at a time and in the order they
 * were asked for, on a worker thread (never on the Swing thread).
 */
public class SysExec {

    /** A piece of work on the panel's model, run by {@link #startExec(Execable)}. */
    public static interface Execable {
        void exec(SModel model);
    }

    private final String libraryPath;
    public File localFolder;
    private final SModel model;
    private final LinkedList queue = new LinkedList();
    private Thread worker;

    public SysExec(String libraryPath, String localFolder, SModel model) {
        this.libraryPath = libraryPath;
        this.localFolder = localFolder == null ? null : new File(localFolder);
        this.model = model;
    }

    /** A new environment with /local/lib/folder and, for a panel, /local/folder. */
    public ASysEnv createEnv() {
        String[] env = localFolder == null
            ? new String[] {"/local/lib/folder", libraryPath}
            : new String[] {"/local/lib/folder", libraryPath, "/local/folder", localFolder.getAbsolutePath()};
        return new S7SysEnv(libraryPath, env);
    }

    public void startExec(Execable execable) {
        synchronized (queue) {
            queue.addLast(execable);
            if (worker == null) {
                worker = new Thread("SysExec " + localFolder) {
                    public void run() {
                        work();
                    }
                };
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    /** Executes the whole panel (link null) or the given cell, off the Swing thread. */
    public void startExec(final Link link) {
        startExec(new Execable() {
            public void exec(SModel model) {
                ASysEnv env = createEnv();
                if (link == null)
                    model.exec(env);
                else
                    model.exec(env, link);
            }
        });
    }

    private void work() {
        while (true) {
            Execable execable;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    worker = null;
                    queue.notifyAll();
                    return;
                }
                execable = (Execable)queue.removeFirst();
            }
            try {
                execable.exec(model);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Waits until every execution asked for so far has ended. */
    public void waitForIdle() {
        synchronized (queue) {
            while (worker != null && worker != Thread.currentThread()) {
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
