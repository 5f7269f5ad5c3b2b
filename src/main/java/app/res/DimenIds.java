/*
 * Keeps two dimension resource ids as reassignable static int fields.
 */
package app.res;

public abstract class DimenIds {
    public static int dimenPadding = 2131165280;
    public static int dimenMargin = 2131165281;
}
