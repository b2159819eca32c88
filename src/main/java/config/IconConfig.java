package config;

/**
 * Configuration of an icon zone.
 */
public class IconConfig extends AdConfig2 {
}
