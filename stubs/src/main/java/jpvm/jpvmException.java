// Stand-in for jpvm (a Java parallel virtual machine whose daemons start
// tasks on other hosts), which no registry serves: its exception.
package jpvm;

public class jpvmException extends Exception {
    public jpvmException(String message) {
        super(message);
    }
}
