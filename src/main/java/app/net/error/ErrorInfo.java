/*
 * Plain holder for an error code, message and detail, with a one-line text form.
 */
package app.net.error;

public class ErrorInfo {
    public String errorMsg;
    public int errorCode;
    public String errorDetail;

    public ErrorInfo(int errorCode, String errorMsg, String errorDetail) {
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        // For example, code 404 with a null message and detail x gives "errorCode: 404, errorMsg:
        // null, errorDetail: x".
        return new StringBuilder("errorCode: ")
                .append(errorCode)
                .append(", errorMsg: ")
                .append(errorMsg)
                .append(", errorDetail: ")
                .append(errorDetail)
                .toString();
    }
}
