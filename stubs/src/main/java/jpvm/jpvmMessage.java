// Stand-in for jpvm's message: who sent it, its tag and its buffer.
package jpvm;

public class jpvmMessage {
    public jpvmTaskId sourceTid;
    public int messageTag;
    public jpvmBuffer buffer;

    jpvmMessage(jpvmTaskId sourceTid, int messageTag, jpvmBuffer buffer) {
        this.sourceTid = sourceTid;
        this.messageTag = messageTag;
        this.buffer = buffer;
    }
}
