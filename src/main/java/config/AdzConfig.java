package config;

/**
 * Configuration of a splash or hot-splash zone.
 */
public class AdzConfig extends AdConfig2 {
}
