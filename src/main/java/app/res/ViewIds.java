/*
 * Holds view id constants as public static int fields, declared in three runs of ascending values.
 * The fields are not final, so any code can reassign them, and every reader then sees the new
 * value.
 */
package app.res;

public abstract class ViewIds {
    /**
     * First run: seven consecutive values, from id002f to id0035.
     */
    public static int id002f = 2131296303;
    public static int id0030 = 2131296304;
    public static int id0031 = 2131296305;
    public static int id0032 = 2131296306;
    public static int id0033 = 2131296307;
    public static int id0034 = 2131296308;
    public static int id0035 = 2131296309;
    /**
     * Second run, from id0225 to id0231; its values step by one except between id022d and id022f,
     * where they jump by two.
     */
    public static int id0225 = 2131296805;
    public static int id0226 = 2131296806;
    public static int id0227 = 2131296807;
    public static int id0228 = 2131296808;
    public static int id0229 = 2131296809;
    public static int id022a = 2131296810;
    public static int id022b = 2131296811;
    public static int id022c = 2131296812;
    public static int id022d = 2131296813;
    public static int id022f = 2131296815;
    public static int id0230 = 2131296816;
    public static int id0231 = 2131296817;
    /**
     * Third run, from id0015 to id002e in consecutive order; it holds the lowest values of the
     * three runs even though it is declared last.
     */
    public static int id0015 = 2131296277;
    public static int id0016 = 2131296278;
    public static int id0017 = 2131296279;
    public static int id0018 = 2131296280;
    public static int id0019 = 2131296281;
    public static int id001a = 2131296282;
    public static int id001b = 2131296283;
    public static int id001c = 2131296284;
    public static int id001d = 2131296285;
    public static int id001e = 2131296286;
    public static int id001f = 2131296287;
    public static int id0020 = 2131296288;
    public static int id0021 = 2131296289;
    public static int id0022 = 2131296290;
    public static int id0023 = 2131296291;
    public static int id0024 = 2131296292;
    public static int id0025 = 2131296293;
    public static int id0026 = 2131296294;
    public static int id0027 = 2131296295;
    public static int id0028 = 2131296296;
    public static int id0029 = 2131296297;
    public static int id002a = 2131296298;
    public static int id002b = 2131296299;
    public static int id002c = 2131296300;
    public static int id002d = 2131296301;
    public static int id002e = 2131296302;
}
