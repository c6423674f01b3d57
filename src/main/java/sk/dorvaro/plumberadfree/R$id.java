/*
 * Holds 163 int constants whose values, read in the Android resource-ID layout of package byte,
 * type byte and 16-bit entry index, all share the prefix 0x7f0f and together fill every entry
 * index from 0x0000 to 0x00a2 exactly once. Other code reads the fields by name. Each is a static
 * final int with a constant initialiser, so javac copies its value into every class that uses it,
 * and a changed value reaches those callers only after they are recompiled.
 */
package sk.dorvaro.plumberadfree;

/**
 * Marked final and holding only static members, so no subclass can add entries and an instance
 * carries no state of its own.
 */
public final class R$id {
	
	/**
	 * Worked example of the layout: 0x7f0f0065 splits into package byte 0x7f, type byte 0x0f and
	 * entry index 0x0065, which is 101. The entry index, not the field's place in this list, is
	 * what tells one constant from another.
	 */
	public static final int A = 0x7f0f0065;
	public static final int B = 0x7f0f0080;
	public static final int C = 0x7f0f0087;
	public static final int D = 0x7f0f005f;
	public static final int E = 0x7f0f006c;
	public static final int F = 0x7f0f0086;
	public static final int G = 0x7f0f0079;
	public static final int H = 0x7f0f0084;
	public static final int I = 0x7f0f0060;
	public static final int J = 0x7f0f008a;
	public static final int K = 0x7f0f0088;
	public static final int L = 0x7f0f0089;
	public static final int M = 0x7f0f006e;
	public static final int N = 0x7f0f006d;
	public static final int O = 0x7f0f0064;
	public static final int P = 0x7f0f0083;
	public static final int Q = 0x7f0f006a;
	public static final int R = 0x7f0f006b;
	public static final int S = 0x7f0f007f;
	public static final int T = 0x7f0f0082;
	public static final int U = 0x7f0f005e;
	public static final int V = 0x7f0f0077;
	public static final int W = 0x7f0f001a;
	public static final int X = 0x7f0f002a;
	public static final int Y = 0x7f0f0036;
	public static final int Z = 0x7f0f008c;
	/**
	 * Fields are declared in Java string order. Capitals sort before lower case, and a name sorts
	 * before the longer names that start with it, so a comes after Z and before aA. Its entry
	 * 0x008b has nothing to do with that position.
	 */
	public static final int a = 0x7f0f008b;
	public static final int aA = 0x7f0f007b;
	public static final int aB = 0x7f0f0066;
	public static final int aC = 0x7f0f0034;
	public static final int aD = 0x7f0f0024;
	public static final int aE = 0x7f0f0021;
	public static final int aF = 0x7f0f0031;
	public static final int aG = 0x7f0f0096;
	public static final int aH = 0x7f0f0073;
	public static final int aI = 0x7f0f0029;
	public static final int aJ = 0x7f0f0090;
	public static final int aK = 0x7f0f0094;
	public static final int aL = 0x7f0f0009;
	public static final int aM = 0x7f0f0033;
	public static final int aN = 0x7f0f008e;
	public static final int aO = 0x7f0f001c;
	public static final int aP = 0x7f0f0014;
	public static final int aQ = 0x7f0f0022;
	public static final int aR = 0x7f0f000e;
	public static final int aS = 0x7f0f000a;
	public static final int aT = 0x7f0f0038;
	public static final int aU = 0x7f0f007d;
	public static final int aV = 0x7f0f0005;
	public static final int aW = 0x7f0f0006;
	public static final int aX = 0x7f0f0046;
	public static final int aY = 0x7f0f006f;
	public static final int aZ = 0x7f0f0071;
	public static final int aa = 0x7f0f009a;
	public static final int ab = 0x7f0f0044;
	public static final int ac = 0x7f0f0092;
	public static final int ad = 0x7f0f0020;
	public static final int ae = 0x7f0f003c;
	public static final int af = 0x7f0f0069;
	public static final int ag = 0x7f0f0042;
	public static final int ah = 0x7f0f0041;
	public static final int ai = 0x7f0f0028;
	public static final int aj = 0x7f0f004b;
	public static final int ak = 0x7f0f0032;
	public static final int al = 0x7f0f0061;
	public static final int am = 0x7f0f000c;
	public static final int an = 0x7f0f0099;
	public static final int ao = 0x7f0f004f;
	public static final int ap = 0x7f0f001b;
	public static final int aq = 0x7f0f0097;
	public static final int ar = 0x7f0f0030;
	public static final int as = 0x7f0f0043;
	public static final int at = 0x7f0f0068;
	public static final int au = 0x7f0f0067;
	public static final int av = 0x7f0f0004;
	public static final int aw = 0x7f0f000d;
	public static final int ax = 0x7f0f0076;
	public static final int ay = 0x7f0f007e;
	public static final int az = 0x7f0f007c;
	public static final int b = 0x7f0f004d;
	public static final int bA = 0x7f0f008d;
	public static final int bB = 0x7f0f0047;
	public static final int bC = 0x7f0f0058;
	public static final int bD = 0x7f0f005d;
	public static final int bE = 0x7f0f005c;
	public static final int bF = 0x7f0f0074;
	public static final int bG = 0x7f0f0075;
	public static final int bH = 0x7f0f0063;
	public static final int bI = 0x7f0f0098;
	public static final int bJ = 0x7f0f0062;
	public static final int bK = 0x7f0f009c;
	public static final int bL = 0x7f0f009d;
	public static final int bM = 0x7f0f009e;
	public static final int bN = 0x7f0f009f;
	public static final int bO = 0x7f0f00a0;
	public static final int bP = 0x7f0f00a1;
	/**
	 * bK through bQ rise one by one from 0x009c to 0x00a2, and bQ holds the largest entry in the
	 * table, so the next unused index is 0x00a3.
	 */
	public static final int bQ = 0x7f0f00a2;
	public static final int bR = 0x7f0f000b;
	public static final int bS = 0x7f0f0095;
	public static final int bT = 0x7f0f0093;
	public static final int bU = 0x7f0f003f;
	public static final int bV = 0x7f0f0091;
	public static final int bW = 0x7f0f0035;
	public static final int bX = 0x7f0f003a;
	public static final int bY = 0x7f0f002b;
	public static final int bZ = 0x7f0f0039;
	public static final int ba = 0x7f0f0072;
	public static final int bb = 0x7f0f0015;
	public static final int bc = 0x7f0f0040;
	public static final int bd = 0x7f0f003d;
	public static final int be = 0x7f0f003e;
	public static final int bf = 0x7f0f0051;
	public static final int bg = 0x7f0f0050;
	public static final int bh = 0x7f0f0052;
	public static final int bi = 0x7f0f0057;
	public static final int bj = 0x7f0f0053;
	public static final int bk = 0x7f0f0059;
	public static final int bl = 0x7f0f0054;
	public static final int bm = 0x7f0f0055;
	public static final int bn = 0x7f0f0056;
	public static final int bo = 0x7f0f005a;
	public static final int bp = 0x7f0f005b;
	public static final int bq = 0x7f0f0045;
	public static final int br = 0x7f0f000f;
	public static final int bs = 0x7f0f0010;
	public static final int bt = 0x7f0f0011;
	public static final int bu = 0x7f0f0037;
	public static final int bv = 0x7f0f0007;
	public static final int bw = 0x7f0f0016;
	public static final int bx = 0x7f0f0017;
	public static final int by = 0x7f0f0018;
	public static final int bz = 0x7f0f0025;
	/**
	 * c holds entry index 0x0000, the bottom of the range, so its value is the bare 0x7f0f prefix
	 * in the top 16 bits.
	 */
	public static final int c = 0x7f0f0000;
	public static final int ca = 0x7f0f0008;
	public static final int cb = 0x7f0f0012;
	public static final int cc = 0x7f0f009b;
	public static final int cd = 0x7f0f0026;
	public static final int ce = 0x7f0f0023;
	public static final int cf = 0x7f0f0019;
	public static final int cg = 0x7f0f0070;
	public static final int d = 0x7f0f004c;
	public static final int e = 0x7f0f0048;
	public static final int f = 0x7f0f0001;
	public static final int g = 0x7f0f002d;
	public static final int h = 0x7f0f002c;
	public static final int i = 0x7f0f004e;
	public static final int j = 0x7f0f008f;
	public static final int k = 0x7f0f0002;
	public static final int l = 0x7f0f0003;
	public static final int m = 0x7f0f004a;
	public static final int n = 0x7f0f0049;
	public static final int o = 0x7f0f002e;
	public static final int p = 0x7f0f002f;
	public static final int q = 0x7f0f0013;
	public static final int r = 0x7f0f001d;
	public static final int s = 0x7f0f001e;
	public static final int t = 0x7f0f003b;
	public static final int u = 0x7f0f001f;
	public static final int v = 0x7f0f0027;
	public static final int w = 0x7f0f0078;
	public static final int x = 0x7f0f0085;
	public static final int y = 0x7f0f0081;
	/**
	 * z closes the list, but its entry 0x007a lies mid-range. No two fields here share a value, so
	 * each value maps back to one name, and as compile-time constants they can serve directly as
	 * switch case labels.
	 */
	public static final int z = 0x7f0f007a;
	
	/**
	 * The empty public constructor lets instances be made, but every field is static, so an
	 * instance gives access to nothing the class name does not.
	 */
	public R$id() {
	}
}
