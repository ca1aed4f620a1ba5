// Stand-in for SheetSelectionItem of the sheet selection library (com.minibugdev.sheetselection), written from the app's callers.
package com.minibugdev.sheetselection;

/**
 * One row of a SheetSelection: a key for the code, the text shown, and an optional drawable
 * resource shown before the text (null for none).
 */
public class SheetSelectionItem {
    private final String key;
    final String value;
    final Integer icon;

    public SheetSelectionItem(String key, String value, Integer icon) {
        this.key = key;
        this.value = value;
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }
}
