/*
 * Same shape as the constructor marker: no fields and a private constructor.
 */
package consent;

/** Marks the package-private ConsentRequestParameters constructor; never instantiated. */
final class ParametersTag {

    private ParametersTag() {
    }
}
