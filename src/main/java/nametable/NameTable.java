package nametable;

/**
 * Resolves the names that metadata protos refer to.
 */
public interface NameTable {
}
