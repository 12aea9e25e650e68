/*
 * Holds only an empty nested interface, so implementing it adds no methods or behaviour.
 */
package cc.evvonix.leastscoregame.utils;

/**
 * Holds the listener type that screens declare for pushed game updates. The updates themselves
 * reach the screens as "MyData" local broadcasts (see MyFirebaseMessagingService).
 */
public class CustomFirebaseReceiver {

    public interface OnFirebaseReceiverListener {
    }
}
