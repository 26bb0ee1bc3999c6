/*
 * Reports that an invite was cancelled, or that it finished with one id or an array of ids.
 */
package com.bralaro.sdks.facebook;

import com.norretro.viewinterface.WebInterface;

public interface FbInviteCallback extends WebInterface {
    void onCancel();

    void onInviteFinish(String inviteId);

    void onInviteFinish(String[] inviteIds);
}
