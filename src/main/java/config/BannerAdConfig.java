package config;

/**
 * Configuration of a banner zone.
 */
public class BannerAdConfig extends AdConfig2 {
}
