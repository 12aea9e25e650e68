/*
 * Holds a failure code and its reason text and exposes both read-only. The no-argument constructor
 * leaves them at 0 and null.
 */
package cc.evvonix.leastscoregame.utils;

/**
 * The server's answer to a failed call (failedValue is one of ErrorConstant), and the body of the
 * calls that answer with a plain status.
 */
public class ResponseFormat {

    private int failedValue;
    private String failedReason;

    public ResponseFormat() {
    }

    public ResponseFormat(int failedValue, String failedReason) {
        this.failedValue = failedValue;
        this.failedReason = failedReason;
    }

    public int getFailedValue() {
        return failedValue;
    }

    public String getFailedReason() {
        return failedReason;
    }
}
