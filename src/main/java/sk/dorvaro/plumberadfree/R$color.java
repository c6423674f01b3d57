/*
 * Declares a set of named int constants and nothing else: the class has no methods, no state that
 * changes and no logic, so other code only reads these fields by name. All 115 fields are
 * compile-time constants, so javac copies each value into every class that reads it, and those
 * classes must be recompiled whenever a value here changes. The values are pairwise distinct and
 * fill the whole range 2131623936 through 2131624050 with no gaps, so a value maps back to exactly
 * one name.
 */
package sk.dorvaro.plumberadfree;

/**
 * Being final, the class cannot be subclassed; it keeps the implicit public no-argument
 * constructor, but an instance carries no data, since every field is static.
 */
public final class R$color {
    /**
     * The uppercase names A through N hold a contiguous run that starts at 2131623944, one step
     * after z, so N = 2131623944 + 13 = 2131623957.
     */
    public static final int A = 2131623944;
    public static final int B = 2131623945;
    public static final int C = 2131623946;
    public static final int D = 2131623947;
    public static final int E = 2131623948;
    public static final int F = 2131623949;
    public static final int G = 2131623950;
    public static final int H = 2131623951;
    public static final int I = 2131623952;
    public static final int J = 2131623953;
    public static final int K = 2131623954;
    public static final int L = 2131623955;
    public static final int M = 2131623956;
    public static final int N = 2131623957;
    /**
     * O breaks the uppercase run by jumping near the top of the range; P resumes at 2131623958,
     * the value right after N.
     */
    public static final int O = 2131624045;
    public static final int P = 2131623958;
    public static final int Q = 2131623959;
    public static final int R = 2131623960;
    public static final int S = 2131623961;
    /**
     * Like O, T sits outside the run that S and U share, so neighbouring names here do not imply
     * neighbouring values.
     */
    public static final int T = 2131624046;
    public static final int U = 2131623962;
    public static final int V = 2131623963;
    public static final int W = 2131623964;
    public static final int X = 2131623965;
    /**
     * Y is another of the few names placed above the main sequence, between T and ad.
     */
    public static final int Y = 2131624047;
    public static final int Z = 2131623966;
    /**
     * The lowercase single-letter names are not at the low end of the range: a through d run
     * 2131624027 to 2131624030, while e, k, l, m, w, x, y and z sit far lower.
     */
    public static final int a = 2131624027;
    public static final int aA = 2131623992;
    public static final int aB = 2131623993;
    public static final int aC = 2131623994;
    public static final int aD = 2131623995;
    public static final int aE = 2131623996;
    public static final int aF = 2131623997;
    public static final int aG = 2131623998;
    public static final int aH = 2131623999;
    public static final int aI = 2131624000;
    public static final int aJ = 2131624001;
    public static final int aK = 2131624002;
    public static final int aL = 2131624003;
    public static final int aM = 2131624004;
    public static final int aN = 2131624005;
    public static final int aO = 2131624006;
    public static final int aP = 2131624007;
    public static final int aQ = 2131624008;
    public static final int aR = 2131624009;
    public static final int aS = 2131624010;
    public static final int aT = 2131624011;
    public static final int aU = 2131624012;
    public static final int aV = 2131624013;
    public static final int aW = 2131624014;
    public static final int aX = 2131624015;
    public static final int aY = 2131624016;
    public static final int aZ = 2131624017;
    public static final int aa = 2131623967;
    public static final int ab = 2131623968;
    public static final int ac = 2131623969;
    /**
     * ad is the only two-letter name from aa through az outside its run; aa to ac are 2131623967
     * to 2131623969 and ae continues at 2131623970.
     */
    public static final int ad = 2131624048;
    public static final int ae = 2131623970;
    public static final int af = 2131623971;
    public static final int ag = 2131623972;
    public static final int ah = 2131623973;
    public static final int ai = 2131623974;
    public static final int aj = 2131623975;
    public static final int ak = 2131623976;
    public static final int al = 2131623977;
    public static final int am = 2131623978;
    public static final int an = 2131623979;
    public static final int ao = 2131623980;
    public static final int ap = 2131623981;
    public static final int aq = 2131623982;
    public static final int ar = 2131623983;
    public static final int as = 2131623984;
    public static final int at = 2131623985;
    public static final int au = 2131623986;
    public static final int av = 2131623987;
    public static final int aw = 2131623988;
    public static final int ax = 2131623989;
    public static final int ay = 2131623990;
    public static final int az = 2131623991;
    public static final int b = 2131624028;
    public static final int ba = 2131624018;
    public static final int bb = 2131624019;
    public static final int bc = 2131624020;
    public static final int bd = 2131624021;
    public static final int be = 2131624022;
    /**
     * bf and bg take 2131624049 and 2131624050, the two highest values, while bh resumes the
     * ba-to-bk run at 2131624023.
     */
    public static final int bf = 2131624049;
    public static final int bg = 2131624050;
    public static final int bh = 2131624023;
    public static final int bi = 2131624024;
    public static final int bj = 2131624025;
    public static final int bk = 2131624026;
    public static final int c = 2131624029;
    public static final int d = 2131624030;
    /**
     * e holds the lowest value of the range, 2131623936, which is where the sequence starts.
     */
    public static final int e = 2131623936;
    public static final int f = 2131624031;
    public static final int g = 2131624032;
    public static final int h = 2131624033;
    public static final int i = 2131624034;
    public static final int j = 2131624035;
    /**
     * k, l and m follow e directly at 2131623937 through 2131623939, so e, k, l, m, w, x, y, z
     * form the first eight values.
     */
    public static final int k = 2131623937;
    public static final int l = 2131623938;
    public static final int m = 2131623939;
    public static final int n = 2131624036;
    public static final int o = 2131624037;
    public static final int p = 2131624038;
    public static final int q = 2131624039;
    public static final int r = 2131624040;
    public static final int s = 2131624041;
    public static final int t = 2131624042;
    public static final int u = 2131624043;
    public static final int v = 2131624044;
    public static final int w = 2131623940;
    public static final int x = 2131623941;
    public static final int y = 2131623942;
    public static final int z = 2131623943;
}
