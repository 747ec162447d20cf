/*
 * Running this request asks its system for the current points balance.
 */
package ru.norrivik.payment.tapjoy;

public class TapjoyRefreshRequest extends TapjoyRequest {
    /**
     * False by default, so a failed query posts an error response; true suppresses that response.
     */
    private boolean ignoreErrors = false;

    public TapjoyRefreshRequest(TapjoySystem system) {
        super(system);
    }

    @Override
    public void run() {
        getSystem().getPoints(ignoreErrors);
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public TapjoyRefreshRequest setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
        return this;
    }
}
