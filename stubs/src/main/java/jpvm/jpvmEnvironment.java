// Stand-in for jpvm's environment. jpvm's daemons start tasks on the hosts of
// a parallel virtual machine; this one starts each spawned task as a thread
// of this JVM that runs the named class's main, and delivers messages
// between the tasks' mailboxes.
package jpvm;

import java.lang.reflect.Method;

public class jpvmEnvironment {
    public static final jpvmTaskId PvmNoParent = null;

    // The task a spawned thread runs as; a thread started by hand has none.
    private static final ThreadLocal current = new ThreadLocal();

    private final jpvmTaskId me;

    public jpvmEnvironment() {
        jpvmTaskId t = (jpvmTaskId) current.get();
        me = t != null ? t : new jpvmTaskId(PvmNoParent);
    }

    public jpvmTaskId pvm_mytid() {
        return me;
    }

    public jpvmTaskId pvm_parent() {
        return me.parent;
    }

    // Starts n tasks running className's main with no arguments; fills tids.
    public int pvm_spawn(String className, int n, jpvmTaskId[] tids) throws jpvmException {
        final Method main;
        try {
            main = Class.forName(className).getMethod("main", new Class[] {String[].class});
        } catch (Exception e) {
            throw new jpvmException("can't spawn " + className + ": " + e);
        }
        for (int i = 0; i < n; i++) {
            final jpvmTaskId task = new jpvmTaskId(me);
            tids[i] = task;
            Thread t = new Thread(className + " task " + i) {
                public void run() {
                    current.set(task);
                    try {
                        main.invoke(null, new Object[] {new String[0]});
                    } catch (Exception e) {
                        System.err.println("task failed: " + e);
                    }
                }
            };
            t.setDaemon(true); // a task waiting for its data does not outlive the master
            t.start();
        }
        return n;
    }

    public void pvm_send(jpvmBuffer buf, jpvmTaskId tid, int tag) throws jpvmException {
        if (tid == null)
            throw new jpvmException("no such task");
        tid.deliver(new jpvmMessage(me, tag, buf.copy()));
    }

    public jpvmMessage pvm_recv() throws jpvmException {
        return me.take(-1);
    }

    public jpvmMessage pvm_recv(int tag) throws jpvmException {
        return me.take(tag);
    }

    public void pvm_exit() throws jpvmException {
    }
}
