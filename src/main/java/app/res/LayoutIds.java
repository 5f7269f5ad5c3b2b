/*
 * Keeps three layout resource ids as reassignable static int fields.
 */
package app.res;

public abstract class LayoutIds {
    public static int layoutChild = 2130968631;
    public static int layoutGroup = 2130969227;
    public static int layoutDialog = 2130969465;
}
