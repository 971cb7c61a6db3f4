/*
 * A single static flag that is false until something sets it.
 */
package status;

/**
 * Whether the player keeps Play Games connected (saved as isGPGSConnected).
 */
public class ServiceFlags {
    public static boolean gpgsConnected;
}
