/*
 * Maps the screen's pixel density to one of the four bucket names defined here, and callers use
 * the name to pick an image size. getDisplay rebuilds a dpi value from the density scale and
 * compares it against the platform's density constants.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UtilDisplay {

    private static final String TAG = "UtilDisplay";

    public static final String TELA_LDPI  = "ldpi";
    public static final String TELA_MDPI  = "mdpi";
    public static final String TELA_HDPI  = "hdpi";
    public static final String TELA_XHDPI = "xhdpi";



    public String getDisplay(Context context) {
        float densityDpi;
        float density;
        String definicao;



        /*Captura a densidade de pixels da tela*/
        density = context.getResources().getDisplayMetrics().density;
        UtilLog.LOGD(TAG, "Density: " + density);



        // density is a scale relative to 160 dpi, so 1.5 gives 240, which matches DENSITY_HIGH and
        // returns "hdpi".
        densityDpi = density * DisplayMetrics.DENSITY_DEFAULT;
        // A value equal to none of the constants, such as a scale of 2.625 giving 420, falls back
        // to this mdpi default.
        definicao  = TELA_MDPI;

        /*baixa resolução*/
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            definicao  = TELA_LDPI;
        }
        else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            definicao  = TELA_MDPI;
        }
        else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            definicao  = TELA_HDPI;
        }
        else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            definicao  = TELA_MDPI;
        }
        /*alta resolução*/
        else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            definicao = TELA_XHDPI;
        }
        else if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            definicao = TELA_XHDPI;
        }



        UtilLog.LOGD(TAG, "Tela com densidade " + densityDpi + " e definicao " + definicao);
        return definicao;
    }
}
