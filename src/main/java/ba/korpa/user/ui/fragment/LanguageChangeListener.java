/*
 * Dialog button listener that, on confirm, stores the chosen sheet item's key as both the menu
 * language and the app language, then restarts the app through CommonFunctions.
 */
package ba.korpa.user.ui.fragment;

import android.content.DialogInterface;

import ba.korpa.user.Common.CommonFunctions;

import com.minibugdev.sheetselection.SheetSelectionItem;

public class LanguageChangeListener implements DialogInterface.OnClickListener {

    private final ProfileFragment fragment;
    private final SheetSelectionItem item;

    public LanguageChangeListener(final ProfileFragment fragment, final SheetSelectionItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Both settings get the same key, and the restart makes the new app language take effect.
        fragment.sessionManager.setMenuLanguage(item.getKey());
        fragment.sessionManager.setLanguage(item.getKey());
        CommonFunctions.restart(fragment.requireContext());
    }
}
