package app.metadata;

/**
 * The declaration that encloses a metadata element; ClassContainer is a class.
 */
public interface DeclarationContainer {

    interface ClassContainer extends DeclarationContainer {
    }
}
