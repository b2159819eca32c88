package config;

/**
 * Configuration of a rewarded video zone.
 */
public class AdConfig3 extends AdConfig2 {
}
