// Stand-in for jpvm's task id: here a task is a thread of this JVM, and its
// id holds the task's mailbox. Ids compare by identity.
package jpvm;

import java.util.Vector;

public class jpvmTaskId {
    final jpvmTaskId parent;
    final Vector mailbox = new Vector();

    jpvmTaskId(jpvmTaskId parent) {
        this.parent = parent;
    }

    synchronized void deliver(jpvmMessage message) {
        mailbox.addElement(message);
        notifyAll();
    }

    // The first message with this tag (any tag for -1), waiting until one comes.
    synchronized jpvmMessage take(int tag) throws jpvmException {
        for (;;) {
            for (int i = 0; i < mailbox.size(); i++) {
                jpvmMessage m = (jpvmMessage) mailbox.elementAt(i);
                if (tag == -1 || m.messageTag == tag) {
                    mailbox.removeElementAt(i);
                    return m;
                }
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new jpvmException("interrupted while receiving");
            }
        }
    }
}
