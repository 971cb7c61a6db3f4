/*
 * A single-method interface that widgets call with their own id on a hit.
 */
package app.ui;

/** Called when a tap lands on a widget; the argument is the widget's own id. */
public interface TapListener {
    void onTap(int id);
}
