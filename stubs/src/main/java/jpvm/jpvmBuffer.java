// Stand-in for jpvm's message buffer: packs ints, byte[] and float[] (count
// and stride) and unpacks them in the same order.
package jpvm;

import java.util.Vector;

public class jpvmBuffer {
    private Vector items = new Vector();
    private int next = 0;

    public jpvmBuffer() {
    }

    jpvmBuffer copy() {
        jpvmBuffer b = new jpvmBuffer();
        b.items = (Vector) items.clone();
        return b;
    }

    public void pack(int v) {
        items.addElement(new Integer(v));
    }

    public void pack(byte[] a, int n, int stride) {
        byte[] c = new byte[n];
        for (int i = 0; i < n; i++)
            c[i] = a[i * stride];
        items.addElement(c);
    }

    public void pack(float[] a, int n, int stride) {
        float[] c = new float[n];
        for (int i = 0; i < n; i++)
            c[i] = a[i * stride];
        items.addElement(c);
    }

    private Object nextItem() throws jpvmException {
        if (next >= items.size())
            throw new jpvmException("buffer has nothing more to unpack");
        return items.elementAt(next++);
    }

    public int upkint() throws jpvmException {
        Object o = nextItem();
        if (!(o instanceof Integer))
            throw new jpvmException("next item is not an int");
        return ((Integer) o).intValue();
    }

    public void unpack(byte[] a, int n, int stride) throws jpvmException {
        Object o = nextItem();
        if (!(o instanceof byte[]) || ((byte[]) o).length < n)
            throw new jpvmException("next item is not " + n + " bytes");
        for (int i = 0; i < n; i++)
            a[i * stride] = ((byte[]) o)[i];
    }

    public void unpack(float[] a, int n, int stride) throws jpvmException {
        Object o = nextItem();
        if (!(o instanceof float[]) || ((float[]) o).length < n)
            throw new jpvmException("next item is not " + n + " floats");
        for (int i = 0; i < n; i++)
            a[i * stride] = ((float[]) o)[i];
    }
}
