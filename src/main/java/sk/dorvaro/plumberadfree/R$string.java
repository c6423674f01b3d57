/*
 * Holds 182 int constants under the prefix 0x7f08, a type byte that differs from the 0x7f0f and
 * 0x7f0d tables beside it, so no value here can equal one there. Their 16-bit entry indices cover
 * 0x0000 to 0x00b5, each used exactly once. Being compile-time constants, they are inlined into
 * the classes that read them.
 */
package sk.dorvaro.plumberadfree;

public final class R$string {
    /**
     * Unlike the id table, many names here take consecutive indices in declaration order: A
     * through E run from 0x000e to 0x0012.
     */
    public static final int A = 0x7f08000e;
    public static final int B = 0x7f08000f;
    public static final int C = 0x7f080010;
    public static final int D = 0x7f080011;
    public static final int E = 0x7f080012;
    public static final int F = 0x7f080028;
    public static final int G = 0x7f0800a9;
    public static final int H = 0x7f080029;
    public static final int I = 0x7f08002a;
    public static final int J = 0x7f0800aa;
    public static final int K = 0x7f08002b;
    public static final int L = 0x7f08002c;
    public static final int M = 0x7f08002d;
    public static final int N = 0x7f0800ab;
    public static final int O = 0x7f08002e;
    public static final int P = 0x7f08002f;
    public static final int Q = 0x7f080030;
    public static final int R = 0x7f080031;
    public static final int S = 0x7f080032;
    public static final int T = 0x7f080013;
    public static final int U = 0x7f080014;
    public static final int V = 0x7f080015;
    public static final int W = 0x7f080016;
    public static final int X = 0x7f080017;
    public static final int Y = 0x7f080018;
    public static final int Z = 0x7f080019;
    /**
     * a holds entry 0x0000, and with b, c and d through j it fills 0x0000 to 0x0009 one per
     * letter, the lowest block of the table.
     */
    public static final int a = 0x7f080000;
    public static final int aA = 0x7f08003d;
    public static final int aB = 0x7f08003e;
    public static final int aC = 0x7f0800af;
    public static final int aD = 0x7f08003f;
    public static final int aE = 0x7f080040;
    public static final int aF = 0x7f080041;
    public static final int aG = 0x7f080042;
    public static final int aH = 0x7f080043;
    public static final int aI = 0x7f080044;
    public static final int aJ = 0x7f080045;
    public static final int aK = 0x7f0800b0;
    public static final int aL = 0x7f080046;
    public static final int aM = 0x7f080047;
    public static final int aN = 0x7f080048;
    public static final int aO = 0x7f080049;
    public static final int aP = 0x7f08004a;
    public static final int aQ = 0x7f08004b;
    public static final int aR = 0x7f08004c;
    public static final int aS = 0x7f08004d;
    public static final int aT = 0x7f08004e;
    public static final int aU = 0x7f08004f;
    public static final int aV = 0x7f080050;
    public static final int aW = 0x7f080051;
    public static final int aX = 0x7f080052;
    public static final int aY = 0x7f080053;
    public static final int aZ = 0x7f080054;
    /**
     * aa through am take 0x001a to 0x0026 in order, and then the run breaks: an jumps to 0x0033.
     * The indices in between are held by cl and by the capitals F to S other than G, J and N.
     */
    public static final int aa = 0x7f08001a;
    public static final int ab = 0x7f08001b;
    public static final int ac = 0x7f08001c;
    public static final int ad = 0x7f08001d;
    public static final int ae = 0x7f08001e;
    public static final int af = 0x7f08001f;
    public static final int ag = 0x7f080020;
    public static final int ah = 0x7f080021;
    public static final int ai = 0x7f080022;
    public static final int aj = 0x7f080023;
    public static final int ak = 0x7f080024;
    public static final int al = 0x7f080025;
    public static final int am = 0x7f080026;
    public static final int an = 0x7f080033;
    public static final int ao = 0x7f080034;
    public static final int ap = 0x7f080035;
    public static final int aq = 0x7f080036;
    public static final int ar = 0x7f080037;
    /**
     * as, at and av sit far from their neighbours at 0x00ac, 0x00ad and 0x00ae. They belong to the
     * high block from 0x00a9 to 0x00b5, which G, J, N, aC, aK, cg, ch, cm, cn and cv also share.
     */
    public static final int as = 0x7f0800ac;
    public static final int at = 0x7f0800ad;
    public static final int au = 0x7f080038;
    public static final int av = 0x7f0800ae;
    public static final int aw = 0x7f080039;
    public static final int ax = 0x7f08003a;
    public static final int ay = 0x7f08003b;
    public static final int az = 0x7f08003c;
    public static final int b = 0x7f080001;
    /**
     * bA through bZ form the longest unbroken run in declaration order, 26 fields from 0x006e to
     * 0x0087, so bZ plus one gives the 0x0088 held by ca.
     */
    public static final int bA = 0x7f08006e;
    public static final int bB = 0x7f08006f;
    public static final int bC = 0x7f080070;
    public static final int bD = 0x7f080071;
    public static final int bE = 0x7f080072;
    public static final int bF = 0x7f080073;
    public static final int bG = 0x7f080074;
    public static final int bH = 0x7f080075;
    public static final int bI = 0x7f080076;
    public static final int bJ = 0x7f080077;
    public static final int bK = 0x7f080078;
    public static final int bL = 0x7f080079;
    public static final int bM = 0x7f08007a;
    public static final int bN = 0x7f08007b;
    public static final int bO = 0x7f08007c;
    public static final int bP = 0x7f08007d;
    public static final int bQ = 0x7f08007e;
    public static final int bR = 0x7f08007f;
    public static final int bS = 0x7f080080;
    public static final int bT = 0x7f080081;
    public static final int bU = 0x7f080082;
    public static final int bV = 0x7f080083;
    public static final int bW = 0x7f080084;
    public static final int bX = 0x7f080085;
    public static final int bY = 0x7f080086;
    public static final int bZ = 0x7f080087;
    /**
     * ba through bp run from 0x0055 to 0x0064, and br through bz continue from 0x0065 to 0x006d,
     * so bq is the one field that breaks the sequence between them.
     */
    public static final int ba = 0x7f080055;
    public static final int bb = 0x7f080056;
    public static final int bc = 0x7f080057;
    public static final int bd = 0x7f080058;
    public static final int be = 0x7f080059;
    public static final int bf = 0x7f08005a;
    public static final int bg = 0x7f08005b;
    public static final int bh = 0x7f08005c;
    public static final int bi = 0x7f08005d;
    public static final int bj = 0x7f08005e;
    public static final int bk = 0x7f08005f;
    public static final int bl = 0x7f080060;
    public static final int bm = 0x7f080061;
    public static final int bn = 0x7f080062;
    public static final int bo = 0x7f080063;
    public static final int bp = 0x7f080064;
    /**
     * bq lies at 0x009c, between cd at 0x009b and k at 0x009d, while br takes the 0x0065 that
     * follows bp.
     */
    public static final int bq = 0x7f08009c;
    public static final int br = 0x7f080065;
    public static final int bs = 0x7f080066;
    public static final int bt = 0x7f080067;
    public static final int bu = 0x7f080068;
    public static final int bv = 0x7f080069;
    public static final int bw = 0x7f08006a;
    public static final int bx = 0x7f08006b;
    public static final int by = 0x7f08006c;
    public static final int bz = 0x7f08006d;
    public static final int c = 0x7f080002;
    public static final int ca = 0x7f080088;
    public static final int cb = 0x7f080089;
    public static final int cc = 0x7f08008a;
    public static final int cd = 0x7f08009b;
    public static final int ce = 0x7f08008b;
    public static final int cf = 0x7f08008c;
    public static final int cg = 0x7f0800b1;
    public static final int ch = 0x7f0800b2;
    public static final int ci = 0x7f08008d;
    public static final int cj = 0x7f08008e;
    public static final int ck = 0x7f08008f;
    public static final int cl = 0x7f080027;
    public static final int cm = 0x7f0800b3;
    public static final int cn = 0x7f0800b4;
    /**
     * co through cu run from 0x0090 to 0x0096 and cw through cz follow from 0x0097 to 0x009a. cv
     * is lifted out to 0x00b5, the largest entry in the table, so the next unused index is 0x00b6.
     */
    public static final int co = 0x7f080090;
    public static final int cp = 0x7f080091;
    public static final int cq = 0x7f080092;
    public static final int cr = 0x7f080093;
    public static final int cs = 0x7f080094;
    public static final int ct = 0x7f080095;
    public static final int cu = 0x7f080096;
    public static final int cv = 0x7f0800b5;
    public static final int cw = 0x7f080097;
    public static final int cx = 0x7f080098;
    public static final int cy = 0x7f080099;
    public static final int cz = 0x7f08009a;
    public static final int d = 0x7f080003;
    public static final int e = 0x7f080004;
    public static final int f = 0x7f080005;
    public static final int g = 0x7f080006;
    public static final int h = 0x7f080007;
    public static final int i = 0x7f080008;
    public static final int j = 0x7f080009;
    /**
     * k through v take 0x009d to 0x00a8 in order, just below G at 0x00a9.
     */
    public static final int k = 0x7f08009d;
    public static final int l = 0x7f08009e;
    public static final int m = 0x7f08009f;
    public static final int n = 0x7f0800a0;
    public static final int o = 0x7f0800a1;
    public static final int p = 0x7f0800a2;
    public static final int q = 0x7f0800a3;
    public static final int r = 0x7f0800a4;
    public static final int s = 0x7f0800a5;
    public static final int t = 0x7f0800a6;
    public static final int u = 0x7f0800a7;
    public static final int v = 0x7f0800a8;
    /**
     * w through z close the list at 0x000a to 0x000d, continuing the block that a through j begin
     * and leading into A at 0x000e.
     */
    public static final int w = 0x7f08000a;
    public static final int x = 0x7f08000b;
    public static final int y = 0x7f08000c;
    public static final int z = 0x7f08000d;
    
    /**
     * Empty and public, so instances can be created, yet every field is static and an instance
     * reaches nothing the class name does not.
     */
    public R$string() {
    }
}
