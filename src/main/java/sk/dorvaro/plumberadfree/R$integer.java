/*
 * Holds six int constants under prefix 0x7f0d whose entry indices 0x0000 to 0x0005 are each used
 * once, with e at zero.
 */
package sk.dorvaro.plumberadfree;

public final class R$integer {
	public static final int a = 0x7f0d0001;
	public static final int b = 0x7f0d0002;
	public static final int c = 0x7f0d0003;
	public static final int d = 0x7f0d0004;
	public static final int e = 0x7f0d0000;
	public static final int f = 0x7f0d0005;
	
    public R$integer() {
    }
}
