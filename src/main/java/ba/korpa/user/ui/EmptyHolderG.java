/*
 * Declares a final class with no fields, methods or constructors.
 */
package ba.korpa.user.ui;

public final class EmptyHolderG {
}
