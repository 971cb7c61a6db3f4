/*
 * Tests key codes for skipping; auto-skip leaves out code 29 but accepts any key while
 * Clock.skipAll is set.
 */
package app.game;

import app.core.Clock;

abstract class KeyUtil {
    static boolean isSkipKey(int key) {
        return key == 2 || key == 5 || key == 9 || key == 29 || key == 13 || key == 14;
    }

    static boolean isAutoSkipKey(int key) {
        return Clock.skipAll ? true : key == 2 || key == 5 || key == 9 || key == 13 || key == 14;
    }
}
