/*
 * Holds one global message: show stores its text and code and marks it showing, hide clears only
 * the showing flag, and hidden is a separate flag.
 */
package app.game;

abstract class MessageState {

    private static String text;
    private static boolean showing;
    private static int code;

    private static boolean hidden;

    public static String getText() {
        return text;
    }

    public static int getCode() {
        return code;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * Returns what follows the first colon, so "A:b" gives "b"; with no colon, indexOf yields -1
     * and the whole string is returned.
     */
    public static String stripPrefix(String text) {
        return text.substring(text.indexOf(':') + 1);
    }

    public static void hide() {
        showing = false;
    }

    public static void setHidden(boolean flag) {
        hidden = flag;
    }

    public static void show(String text, int code) {
        MessageState.text = text;
        MessageState.code = code;
        MessageState.showing = true;
    }

}
