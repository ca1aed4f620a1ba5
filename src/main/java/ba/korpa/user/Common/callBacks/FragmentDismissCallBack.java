/*
 * Single callback that receives a ProfileUpdateResponse.UpdateData through dismiss.
 */
package ba.korpa.user.Common.callBacks;

import ba.korpa.user.Models.ProfileUpdateResponse;

public interface FragmentDismissCallBack {
    void dismiss(ProfileUpdateResponse.UpdateData data);
}
