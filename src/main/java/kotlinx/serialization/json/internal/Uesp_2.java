/*
 * Declares a final class with no members in this package.
 */
package kotlinx.serialization.json.internal;

public final class Uesp_2 {}
