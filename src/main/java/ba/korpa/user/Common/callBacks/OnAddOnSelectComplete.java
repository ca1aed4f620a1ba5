/*
 * Delivers the chosen add-ons together with the chosen FoodQuantity, the same pair
 * DbStorage.setAddOnData takes.
 */
package ba.korpa.user.Common.callBacks;

import java.util.List;

import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.FoodQuantity;

public interface OnAddOnSelectComplete {
    void onAddOnComplete(List<AddOns> addOnData, FoodQuantity quantity);
}
