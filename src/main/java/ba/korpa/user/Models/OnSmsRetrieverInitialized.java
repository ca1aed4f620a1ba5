/*
 * Holds one public boolean, fixed by the constructor, reporting success or failure.
 */
package ba.korpa.user.Models;

public class OnSmsRetrieverInitialized {
    public boolean isSuccessful;

    public OnSmsRetrieverInitialized(boolean isSuccessful){
        this.isSuccessful=isSuccessful;
    }
}
