/*
 * Declares eight public compile-time int constants and nothing else; as static final primitives,
 * their values are inlined into any class that reads them when it is compiled.
 */
package androidx.work.impl.utils.futures.NABe.ihingdkixndtozicctztxkd;

public final class Constants {
    public static final int CONSTANT_1 = 251988497;
    public static final int CONSTANT_2 = 1434296745;
    public static final int CONSTANT_3 = -483785582;
    public static final int CONSTANT_4 = 1817349153;
    public static final int CONSTANT_5 = 306245306;
    public static final int CONSTANT_6 = 43921779;
    public static final int CONSTANT_7 = 1579848036;
    public static final int CONSTANT_8 = 1915970862;
}
