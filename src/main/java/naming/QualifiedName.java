package naming;

/**
 * A dotted qualified name, such as "kotlin.coroutines.Continuation"; equal by that name.
 */
public final class QualifiedName {

    private final String name;

    public QualifiedName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QualifiedName && name.equals(((QualifiedName) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
