/**
 * Holds a public int field starting at zero and a method whose body is empty.
 */
public class test {

    public void foo(int n) {
    }
    public int fuddle = 0;
}
