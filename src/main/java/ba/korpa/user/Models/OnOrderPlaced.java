/*
 * Holds no fields, so an instance carries meaning only through its type.
 */
package ba.korpa.user.Models;

public class OnOrderPlaced {
    public OnOrderPlaced(){}
}
