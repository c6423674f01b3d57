/*
 * Defines a fixed table of int constants for one Android resource type, with no logic and no
 * methods beyond the empty constructor. Each value is the hexadecimal number in its constant's
 * name read as an int, so every entry shares the prefix 0x7F0B and differs only in its low 16
 * bits. The entries are in no numeric order. Code that uses them passes or compares single values,
 * so reordering lines changes nothing. Because each field is a static final int set from a
 * literal, Java copies the number into any class that reads it at compile time.
 */
package sk.dorvaro.plumberadfree;

/**
 * Declared final and holding only static constants, so it keeps no per-instance state and cannot
 * be subclassed to add or override ids. Callers read the ints straight from the class, as in
 * R$style.STYLE_7F0B0044.
 */
public final class R$style
{
    /**
     * Value check: 0x7F0B0000 is 2131427328, and the suffix 0x0044 is 68, so 2131427328 + 68 gives
     * the 2131427396 stored here. A name and value that disagreed this way would mean the constant
     * no longer matched the id its name gives.
     */
    public static final int STYLE_7F0B0044 = 2131427396;
    /**
     * 0x000F is 15, so 2131427328 + 15 = 2131427343. Inside the 0x7F0B block, neighbouring hex
     * names differ in value by exactly the gap between their suffixes.
     */
    public static final int STYLE_7F0B000F = 2131427343;
    public static final int STYLE_7F0B00BD = 2131427517;
    public static final int STYLE_7F0B007B = 2131427451;
    /**
     * Under the Android resource id layout, the top byte 0x7F marks the app's own package, the
     * next byte 0x0B is the type, and the low 16 bits are the entry index. Here that index is 3,
     * giving 2131427331.
     */
    public static final int STYLE_7F0B0003 = 2131427331;
    public static final int STYLE_7F0B007C = 2131427452;
    public static final int STYLE_7F0B00BE = 2131427518;
    public static final int STYLE_7F0B007D = 2131427453;
    public static final int STYLE_7F0B0019 = 2131427353;
    public static final int STYLE_7F0B0063 = 2131427427;
    public static final int STYLE_7F0B0064 = 2131427428;
    public static final int STYLE_7F0B00B0 = 2131427504;
    public static final int STYLE_7F0B004A = 2131427402;
    public static final int STYLE_7F0B00B1 = 2131427505;
    public static final int STYLE_7F0B0020 = 2131427360;
    public static final int STYLE_7F0B0065 = 2131427429;
    public static final int STYLE_7F0B0066 = 2131427430;
    public static final int STYLE_7F0B0067 = 2131427431;
    public static final int STYLE_7F0B00B2 = 2131427506;
    public static final int STYLE_7F0B0087 = 2131427463;
    public static final int STYLE_7F0B0068 = 2131427432;
    public static final int STYLE_7F0B0069 = 2131427433;
    public static final int STYLE_7F0B00B3 = 2131427507;
    public static final int STYLE_7F0B0010 = 2131427344;
    public static final int STYLE_7F0B006A = 2131427434;
    public static final int STYLE_7F0B006B = 2131427435;
    public static final int STYLE_7F0B00B4 = 2131427508;
    /**
     * Entry 0 of the block: with all low bits clear, the value equals the base 0x7F0B0000,
     * 2131427328, to which every other constant here adds its suffix.
     */
    public static final int STYLE_7F0B0000 = 2131427328;
    public static final int STYLE_7F0B00B5 = 2131427509;
    public static final int STYLE_7F0B006C = 2131427436;
    public static final int STYLE_7F0B0021 = 2131427361;
    public static final int STYLE_7F0B006D = 2131427437;
    public static final int STYLE_7F0B00B6 = 2131427510;
    public static final int STYLE_7F0B00B7 = 2131427511;
    public static final int STYLE_7F0B0083 = 2131427459;
    public static final int STYLE_7F0B00B8 = 2131427512;
    public static final int STYLE_7F0B006E = 2131427438;
    public static final int STYLE_7F0B006F = 2131427439;
    /**
     * 0x008C is 140, so 2131427328 + 140 = 2131427468. The run that follows, 0x00C2 to 0x00DB,
     * steps by one per line, except where an unrelated entry such as 0x004C is placed in between.
     */
    public static final int STYLE_7F0B008C = 2131427468;
    public static final int STYLE_7F0B00C2 = 2131427522;
    public static final int STYLE_7F0B00C3 = 2131427523;
    public static final int STYLE_7F0B00C4 = 2131427524;
    public static final int STYLE_7F0B00C5 = 2131427525;
    public static final int STYLE_7F0B00C6 = 2131427526;
    public static final int STYLE_7F0B00C7 = 2131427527;
    public static final int STYLE_7F0B004B = 2131427403;
    public static final int STYLE_7F0B00C8 = 2131427528;
    public static final int STYLE_7F0B00C9 = 2131427529;
    public static final int STYLE_7F0B00CA = 2131427530;
    public static final int STYLE_7F0B00CB = 2131427531;
    public static final int STYLE_7F0B00CC = 2131427532;
    public static final int STYLE_7F0B00CD = 2131427533;
    public static final int STYLE_7F0B00CE = 2131427534;
    public static final int STYLE_7F0B00CF = 2131427535;
    public static final int STYLE_7F0B00D0 = 2131427536;
    public static final int STYLE_7F0B00D1 = 2131427537;
    public static final int STYLE_7F0B004C = 2131427404;
    public static final int STYLE_7F0B00D2 = 2131427538;
    public static final int STYLE_7F0B00D3 = 2131427539;
    public static final int STYLE_7F0B00D4 = 2131427540;
    public static final int STYLE_7F0B00D5 = 2131427541;
    public static final int STYLE_7F0B00D6 = 2131427542;
    public static final int STYLE_7F0B00D7 = 2131427543;
    public static final int STYLE_7F0B00D8 = 2131427544;
    public static final int STYLE_7F0B00D9 = 2131427545;
    public static final int STYLE_7F0B00DA = 2131427546;
    public static final int STYLE_7F0B00DB = 2131427547;
    public static final int STYLE_7F0B004D = 2131427405;
    public static final int STYLE_7F0B001A = 2131427354;
    public static final int STYLE_7F0B007E = 2131427454;
    public static final int STYLE_7F0B007F = 2131427455;
    public static final int STYLE_7F0B0080 = 2131427456;
    public static final int STYLE_7F0B001B = 2131427355;
    public static final int STYLE_7F0B001C = 2131427356;
    public static final int STYLE_7F0B0023 = 2131427363;
    public static final int STYLE_7F0B0024 = 2131427364;
    public static final int STYLE_7F0B001D = 2131427357;
    public static final int STYLE_7F0B002A = 2131427370;
    public static final int STYLE_7F0B004E = 2131427406;
    public static final int STYLE_7F0B002B = 2131427371;
    public static final int STYLE_7F0B002C = 2131427372;
    public static final int STYLE_7F0B002D = 2131427373;
    public static final int STYLE_7F0B002E = 2131427374;
    public static final int STYLE_7F0B002F = 2131427375;
    public static final int STYLE_7F0B0030 = 2131427376;
    public static final int STYLE_7F0B0031 = 2131427377;
    public static final int STYLE_7F0B0032 = 2131427378;
    public static final int STYLE_7F0B0033 = 2131427379;
    public static final int STYLE_7F0B0034 = 2131427380;
    public static final int STYLE_7F0B004F = 2131427407;
    public static final int STYLE_7F0B0035 = 2131427381;
    public static final int STYLE_7F0B0036 = 2131427382;
    public static final int STYLE_7F0B0037 = 2131427383;
    public static final int STYLE_7F0B00BF = 2131427519;
    public static final int STYLE_7F0B00C0 = 2131427520;
    public static final int STYLE_7F0B00C1 = 2131427521;
    public static final int STYLE_7F0B008D = 2131427469;
    public static final int STYLE_7F0B0004 = 2131427332;
    public static final int STYLE_7F0B0005 = 2131427333;
    public static final int STYLE_7F0B0006 = 2131427334;
    public static final int STYLE_7F0B0050 = 2131427408;
    public static final int STYLE_7F0B0007 = 2131427335;
    public static final int STYLE_7F0B0008 = 2131427336;
    public static final int STYLE_7F0B0009 = 2131427337;
    public static final int STYLE_7F0B000A = 2131427338;
    /**
     * The suffix 0x00F1 is 241, so this is 2131427328 + 241 = 2131427569. Lines in this run step
     * by one per entry, with 0x00F2 being 2131427570 and so on.
     */
    public static final int STYLE_7F0B00F1 = 2131427569;
    public static final int STYLE_7F0B00F2 = 2131427570;
    public static final int STYLE_7F0B00F3 = 2131427571;
    public static final int STYLE_7F0B00F4 = 2131427572;
    public static final int STYLE_7F0B00F5 = 2131427573;
    public static final int STYLE_7F0B00F6 = 2131427574;
    public static final int STYLE_7F0B000D = 2131427341;
    public static final int STYLE_7F0B0051 = 2131427409;
    public static final int STYLE_7F0B00F7 = 2131427575;
    public static final int STYLE_7F0B00F8 = 2131427576;
    public static final int STYLE_7F0B00F9 = 2131427577;
    public static final int STYLE_7F0B00FA = 2131427578;
    public static final int STYLE_7F0B00FB = 2131427579;
    public static final int STYLE_7F0B00FC = 2131427580;
    public static final int STYLE_7F0B00FD = 2131427581;
    public static final int STYLE_7F0B00FE = 2131427582;
    public static final int STYLE_7F0B00FF = 2131427583;
    /**
     * Entry 0x0100 is 256, the first here with a nonzero third hex digit, and 2131427328 + 256 =
     * 2131427584. Ids continue past 0xFF without touching the 0x7F0B prefix because the entry
     * field is 16 bits wide.
     */
    public static final int STYLE_7F0B0100 = 2131427584;
    public static final int STYLE_7F0B0084 = 2131427460;
    public static final int STYLE_7F0B0101 = 2131427585;
    public static final int STYLE_7F0B0102 = 2131427586;
    public static final int STYLE_7F0B0103 = 2131427587;
    public static final int STYLE_7F0B00DC = 2131427548;
    public static final int STYLE_7F0B00DD = 2131427549;
    public static final int STYLE_7F0B00DE = 2131427550;
    public static final int STYLE_7F0B00DF = 2131427551;
    public static final int STYLE_7F0B00E0 = 2131427552;
    public static final int STYLE_7F0B00E1 = 2131427553;
    public static final int STYLE_7F0B00E2 = 2131427554;
    /**
     * 0x0096 is 150, giving 2131427478. It sits between 0x00E2 and 0x00E3, another case of a lone
     * entry placed inside an otherwise consecutive run.
     */
    public static final int STYLE_7F0B0096 = 2131427478;
    public static final int STYLE_7F0B00E3 = 2131427555;
    public static final int STYLE_7F0B00E4 = 2131427556;
    public static final int STYLE_7F0B00E5 = 2131427557;
    public static final int STYLE_7F0B00E6 = 2131427558;
    public static final int STYLE_7F0B00E7 = 2131427559;
    public static final int STYLE_7F0B00E8 = 2131427560;
    public static final int STYLE_7F0B00E9 = 2131427561;
    public static final int STYLE_7F0B00EA = 2131427562;
    public static final int STYLE_7F0B00EB = 2131427563;
    public static final int STYLE_7F0B0025 = 2131427365;
    public static final int STYLE_7F0B0052 = 2131427410;
    public static final int STYLE_7F0B0026 = 2131427366;
    public static final int STYLE_7F0B0027 = 2131427367;
    public static final int STYLE_7F0B0028 = 2131427368;
    public static final int STYLE_7F0B0029 = 2131427369;
    public static final int STYLE_7F0B00EC = 2131427564;
    public static final int STYLE_7F0B00ED = 2131427565;
    public static final int STYLE_7F0B00EE = 2131427566;
    public static final int STYLE_7F0B00EF = 2131427567;
    public static final int STYLE_7F0B00F0 = 2131427568;
    public static final int STYLE_7F0B008E = 2131427470;
    public static final int STYLE_7F0B0053 = 2131427411;
    /**
     * 0x011E is 286, giving 2131427614. This run climbs to 0x0137, and 0x0138 resumes further
     * down, so the order of the lines does not follow the numeric order of the ids.
     */
    public static final int STYLE_7F0B011E = 2131427614;
    public static final int STYLE_7F0B011F = 2131427615;
    public static final int STYLE_7F0B0120 = 2131427616;
    public static final int STYLE_7F0B0121 = 2131427617;
    public static final int STYLE_7F0B0122 = 2131427618;
    public static final int STYLE_7F0B0123 = 2131427619;
    public static final int STYLE_7F0B0124 = 2131427620;
    public static final int STYLE_7F0B0125 = 2131427621;
    public static final int STYLE_7F0B0126 = 2131427622;
    public static final int STYLE_7F0B0127 = 2131427623;
    public static final int STYLE_7F0B0054 = 2131427412;
    public static final int STYLE_7F0B0128 = 2131427624;
    public static final int STYLE_7F0B0129 = 2131427625;
    public static final int STYLE_7F0B012A = 2131427626;
    public static final int STYLE_7F0B012B = 2131427627;
    public static final int STYLE_7F0B012C = 2131427628;
    public static final int STYLE_7F0B012D = 2131427629;
    public static final int STYLE_7F0B012E = 2131427630;
    public static final int STYLE_7F0B012F = 2131427631;
    public static final int STYLE_7F0B0130 = 2131427632;
    public static final int STYLE_7F0B0131 = 2131427633;
    public static final int STYLE_7F0B0055 = 2131427413;
    public static final int STYLE_7F0B0132 = 2131427634;
    public static final int STYLE_7F0B0133 = 2131427635;
    public static final int STYLE_7F0B0134 = 2131427636;
    public static final int STYLE_7F0B0135 = 2131427637;
    public static final int STYLE_7F0B0136 = 2131427638;
    public static final int STYLE_7F0B0137 = 2131427639;
    /**
     * Entries 0x0104 through 0x011D are laid out here between two other runs. To find a given id,
     * search by its hex name rather than expecting it at a position.
     */
    public static final int STYLE_7F0B0104 = 2131427588;
    public static final int STYLE_7F0B0105 = 2131427589;
    public static final int STYLE_7F0B0106 = 2131427590;
    public static final int STYLE_7F0B0107 = 2131427591;
    public static final int STYLE_7F0B008A = 2131427466;
    public static final int STYLE_7F0B0108 = 2131427592;
    public static final int STYLE_7F0B0109 = 2131427593;
    public static final int STYLE_7F0B010A = 2131427594;
    public static final int STYLE_7F0B010B = 2131427595;
    public static final int STYLE_7F0B010C = 2131427596;
    public static final int STYLE_7F0B010D = 2131427597;
    public static final int STYLE_7F0B010E = 2131427598;
    public static final int STYLE_7F0B010F = 2131427599;
    public static final int STYLE_7F0B0110 = 2131427600;
    public static final int STYLE_7F0B0111 = 2131427601;
    public static final int STYLE_7F0B0015 = 2131427349;
    public static final int STYLE_7F0B0112 = 2131427602;
    public static final int STYLE_7F0B0113 = 2131427603;
    public static final int STYLE_7F0B0114 = 2131427604;
    public static final int STYLE_7F0B0115 = 2131427605;
    public static final int STYLE_7F0B0116 = 2131427606;
    public static final int STYLE_7F0B0117 = 2131427607;
    public static final int STYLE_7F0B0118 = 2131427608;
    public static final int STYLE_7F0B0119 = 2131427609;
    public static final int STYLE_7F0B011A = 2131427610;
    public static final int STYLE_7F0B011B = 2131427611;
    public static final int STYLE_7F0B0016 = 2131427350;
    public static final int STYLE_7F0B011C = 2131427612;
    public static final int STYLE_7F0B011D = 2131427613;
    public static final int STYLE_7F0B008F = 2131427471;
    public static final int STYLE_7F0B0138 = 2131427640;
    public static final int STYLE_7F0B0139 = 2131427641;
    public static final int STYLE_7F0B013A = 2131427642;
    public static final int STYLE_7F0B013B = 2131427643;
    public static final int STYLE_7F0B013C = 2131427644;
    public static final int STYLE_7F0B013D = 2131427645;
    public static final int STYLE_7F0B013E = 2131427646;
    /**
     * 0x0045 is 69, so this is 2131427397, exactly one above the 0x0044 value on the first
     * constant line. The two are related by value only, not by where they are declared.
     */
    public static final int STYLE_7F0B0045 = 2131427397;
    public static final int STYLE_7F0B001E = 2131427358;
    public static final int STYLE_7F0B013F = 2131427647;
    public static final int STYLE_7F0B0140 = 2131427648;
    public static final int STYLE_7F0B0141 = 2131427649;
    public static final int STYLE_7F0B0142 = 2131427650;
    public static final int STYLE_7F0B0143 = 2131427651;
    public static final int STYLE_7F0B0144 = 2131427652;
    public static final int STYLE_7F0B0145 = 2131427653;
    public static final int STYLE_7F0B0146 = 2131427654;
    public static final int STYLE_7F0B0147 = 2131427655;
    public static final int STYLE_7F0B0148 = 2131427656;
    public static final int STYLE_7F0B001F = 2131427359;
    public static final int STYLE_7F0B0149 = 2131427657;
    public static final int STYLE_7F0B014A = 2131427658;
    public static final int STYLE_7F0B014B = 2131427659;
    /**
     * 0x014C is 332, so this is 2131427660, the largest suffix in the table. An entry index of
     * this size leaves the 16-bit field far from its 0xFFFF limit.
     */
    public static final int STYLE_7F0B014C = 2131427660;
    public static final int STYLE_7F0B0090 = 2131427472;
    public static final int STYLE_7F0B0091 = 2131427473;
    public static final int STYLE_7F0B0092 = 2131427474;
    public static final int STYLE_7F0B0093 = 2131427475;
    public static final int STYLE_7F0B0094 = 2131427476;
    public static final int STYLE_7F0B0038 = 2131427384;
    public static final int STYLE_7F0B005B = 2131427419;
    public static final int STYLE_7F0B0039 = 2131427385;
    public static final int STYLE_7F0B003A = 2131427386;
    public static final int STYLE_7F0B0022 = 2131427362;
    public static final int STYLE_7F0B003B = 2131427387;
    public static final int STYLE_7F0B003C = 2131427388;
    public static final int STYLE_7F0B003D = 2131427389;
    public static final int STYLE_7F0B003E = 2131427390;
    public static final int STYLE_7F0B003F = 2131427391;
    public static final int STYLE_7F0B0040 = 2131427392;
    public static final int STYLE_7F0B000B = 2131427339;
    public static final int STYLE_7F0B005C = 2131427420;
    public static final int STYLE_7F0B0041 = 2131427393;
    public static final int STYLE_7F0B000C = 2131427340;
    public static final int STYLE_7F0B0042 = 2131427394;
    public static final int STYLE_7F0B0043 = 2131427395;
    public static final int STYLE_7F0B005D = 2131427421;
    public static final int STYLE_7F0B005E = 2131427422;
    public static final int STYLE_7F0B005F = 2131427423;
    public static final int STYLE_7F0B0081 = 2131427457;
    public static final int STYLE_7F0B0082 = 2131427458;
    public static final int STYLE_7F0B0085 = 2131427461;
    public static final int STYLE_7F0B0095 = 2131427477;
    public static final int STYLE_7F0B0086 = 2131427462;
    /**
     * The run 0x00A6 to 0x00AF gives 2131427494 up to 2131427503, with 0x0046 placed inside it.
     * For the first of them, 0x00A6 is 166, and 2131427328 + 166 = 2131427494.
     */
    public static final int STYLE_7F0B00A6 = 2131427494;
    public static final int STYLE_7F0B00A7 = 2131427495;
    public static final int STYLE_7F0B00A8 = 2131427496;
    public static final int STYLE_7F0B00A9 = 2131427497;
    public static final int STYLE_7F0B00AA = 2131427498;
    public static final int STYLE_7F0B00AB = 2131427499;
    public static final int STYLE_7F0B00AC = 2131427500;
    public static final int STYLE_7F0B00AD = 2131427501;
    public static final int STYLE_7F0B00AE = 2131427502;
    public static final int STYLE_7F0B0046 = 2131427398;
    public static final int STYLE_7F0B00AF = 2131427503;
    public static final int STYLE_7F0B0060 = 2131427424;
    public static final int STYLE_7F0B0061 = 2131427425;
    public static final int STYLE_7F0B0062 = 2131427426;
    public static final int STYLE_7F0B0056 = 2131427414;
    public static final int STYLE_7F0B0097 = 2131427479;
    public static final int STYLE_7F0B0057 = 2131427415;
    public static final int STYLE_7F0B0058 = 2131427416;
    public static final int STYLE_7F0B0059 = 2131427417;
    public static final int STYLE_7F0B0098 = 2131427480;
    public static final int STYLE_7F0B0047 = 2131427399;
    public static final int STYLE_7F0B0011 = 2131427345;
    public static final int STYLE_7F0B0099 = 2131427481;
    public static final int STYLE_7F0B009A = 2131427482;
    public static final int STYLE_7F0B009B = 2131427483;
    /**
     * Suffix 0x0001 puts this one just above entry 0, at 2131427329. Small suffixes such as this
     * and 0x0002 further down are scattered rather than grouped with entry 0.
     */
    public static final int STYLE_7F0B0001 = 2131427329;
    public static final int STYLE_7F0B005A = 2131427418;
    public static final int STYLE_7F0B009C = 2131427484;
    public static final int STYLE_7F0B0012 = 2131427346;
    public static final int STYLE_7F0B009D = 2131427485;
    public static final int STYLE_7F0B009E = 2131427486;
    public static final int STYLE_7F0B0048 = 2131427400;
    public static final int STYLE_7F0B009F = 2131427487;
    public static final int STYLE_7F0B0002 = 2131427330;
    public static final int STYLE_7F0B00A0 = 2131427488;
    public static final int STYLE_7F0B00A1 = 2131427489;
    public static final int STYLE_7F0B00A2 = 2131427490;
    public static final int STYLE_7F0B00A3 = 2131427491;
    public static final int STYLE_7F0B0013 = 2131427347;
    public static final int STYLE_7F0B00A4 = 2131427492;
    public static final int STYLE_7F0B00A5 = 2131427493;
    public static final int STYLE_7F0B0014 = 2131427348;
    /**
     * 0x000E is 14, so this is 2131427342. Each value needs to stay distinct from the others,
     * because two names sharing one int could not be told apart where the id is compared only by
     * value.
     */
    public static final int STYLE_7F0B000E = 2131427342;
    public static final int STYLE_7F0B008B = 2131427467;
    public static final int STYLE_7F0B0070 = 2131427440;
    public static final int STYLE_7F0B0071 = 2131427441;
    public static final int STYLE_7F0B0072 = 2131427442;
    public static final int STYLE_7F0B00B9 = 2131427513;
    public static final int STYLE_7F0B0073 = 2131427443;
    public static final int STYLE_7F0B0074 = 2131427444;
    public static final int STYLE_7F0B0075 = 2131427445;
    public static final int STYLE_7F0B0076 = 2131427446;
    public static final int STYLE_7F0B0077 = 2131427447;
    public static final int STYLE_7F0B0049 = 2131427401;
    public static final int STYLE_7F0B0078 = 2131427448;
    public static final int STYLE_7F0B00BA = 2131427514;
    public static final int STYLE_7F0B0017 = 2131427351;
    public static final int STYLE_7F0B0018 = 2131427352;
    public static final int STYLE_7F0B0079 = 2131427449;
    public static final int STYLE_7F0B0088 = 2131427464;
    public static final int STYLE_7F0B0089 = 2131427465;
    public static final int STYLE_7F0B00BB = 2131427515;
    public static final int STYLE_7F0B00BC = 2131427516;
    /**
     * The last field declared. Like the rest, it is a compile-time constant, so a class that read
     * 2131427450 from it keeps that number until that class is itself recompiled, even if this
     * line changes.
     */
    public static final int STYLE_7F0B007A = 2131427450;

    /**
     * The public no-argument constructor does nothing. Since every member is static, an instance
     * carries no data, and the constants are read without creating one.
     */
    public R$style()
    {
    }
}
