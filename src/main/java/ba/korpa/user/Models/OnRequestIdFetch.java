/*
 * Holds a request id together with a status string; the constructor sets both, and either can
 * change later through setters or the public fields.
 */
package ba.korpa.user.Models;

public class OnRequestIdFetch {
    public String requestId;
    public String status;

    public OnRequestIdFetch(String requestId,String status){
        this.requestId=requestId;
        this.status=status;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getStatus() {
        return status;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
