package com.briritia.b24;

/**
 * Colours and names of the build, filled in from resources by BriritiaApp.onCreate.
 */
public class Brand {
    public static int background;
    public static int tileBackground;
    public static int tileText;
    public static int tileObjectFrame;
    public static int tileDisabled;
    public static int primaryColor;
    public static String appName;
    public static String appFlavor;
    public static String productName;
}
