/*
 * Converts pixels to and from dp or sp by dividing or multiplying by static scale factors, which
 * must be set before any call.
 */
package zaltara.percentagecalculator;

public class DimenConverter {

    public static float density;
    public static float scaledDensity;

    public DimenConverter() {
    }

    public static float pxToDp(float px){
        // With density 2, 10 px gives 5 dp.
        return px / density;
    }

    public static float dpToPx(float dp){
        return dp * density;
    }

    public static float pxToSp(float px){
        return px / scaledDensity;
    }

    public static float spToPx(float sp){
        return sp * scaledDensity;
    }
}
