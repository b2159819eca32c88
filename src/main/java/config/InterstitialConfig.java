package config;

/**
 * Configuration of an interstitial zone.
 */
public class InterstitialConfig extends AdConfig2 {
}
