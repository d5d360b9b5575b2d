/*
 * Contract for requests that report abuse, with a helper that stops a request before it goes out
 * if no reason has been set.
 */
package io.takers.android.connectivity.interfaces;

import io.takers.android.connectivity.base.BaseJsonServerRequest;

public interface ReportAbuseInterface {

    public ReportAbuseInterface setReportItemId(String itemId);

    public ReportAbuseInterface setReportReason(String reason);


    public String getReportReason();

    static class ReasonNotSetException extends RuntimeException {
    }

    static class ReportAbuse {
        /**
         * The cast means the request must implement this interface; only a null reason is
         * rejected, and the item id is not checked.
         */
        public static void checkValuesSet(BaseJsonServerRequest thisObj) {
            if (((ReportAbuseInterface) thisObj).getReportReason() == null) {
                throw new ReasonNotSetException();
            }
        }
    }
}
