/*
 * Carries no data; the private constructor keeps other code from creating it.
 */
package consent;

/** Marks the package-private DebugSettings constructor; never instantiated. */
final class ConstructorTag {

    private ConstructorTag() {
    }
}
