package jalbenia.iphringtone;

/**
 * Ad settings. The interstitial unit id is a placeholder for the publisher's own.
 */
public class Jalbenia_const {
    public static boolean isActive_adMob = true;
    public static String admob_interstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}
