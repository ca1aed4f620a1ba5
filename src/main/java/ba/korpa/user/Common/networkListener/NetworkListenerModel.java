/*
 * Mutable event payload that the network listeners post on EventBus. The type field tells
 * subscribers which flag to read: isOnline for "network_status_change" and isSlow for
 * "SignalChange". Fields that are never set stay false or null.
 */
package ba.korpa.user.Common.networkListener;

public class NetworkListenerModel {

    public boolean isOnline;
    public String type;
    public boolean isSlow;



    public String getType() {
        return type;
    }

    public boolean getisOnline() {
        return isOnline;
    }

    public boolean isSlow() {
        return isSlow;
    }

    public void setOnline(boolean online) {
        this.isOnline = online;
    }



    public void setSlow(boolean slow) {
        isSlow = slow;
    }

    public void setType(String type) {
        this.type = type;
    }
}
