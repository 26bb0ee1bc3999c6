/*
 * Reports a share's outcome: cancelled, or finished with an error and a post id.
 */
package com.bralaro.sdks.facebook;

import com.norretro.viewinterface.WebInterface;

public interface FbShareCallback extends WebInterface {
    void onShareFinish(Exception error, String postId);

    void onShareCancel();
}
