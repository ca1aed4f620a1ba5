/*
 * Reports one add-on and whether it is now checked or unchecked.
 */
package ba.korpa.user.Common.callBacks;

import ba.korpa.user.Models.AddOns;

public interface OnAddOnChecked {
    void addOnChecked(AddOns addOn, boolean isChecked);
}
