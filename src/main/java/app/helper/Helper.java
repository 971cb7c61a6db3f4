package app.helper;

/**
 * PlatformUtility's helper object; it holds no state of its own.
 */
public class Helper {
}
