/*
 * Wraps one string, set by the constructor and read back through getData.
 */
package ba.korpa.user.Models;

public class OnSelectAddress {
    public String data;

    public OnSelectAddress(String data){
        this.data=data;

    }

    public String getData() {
        return data;
    }
}
