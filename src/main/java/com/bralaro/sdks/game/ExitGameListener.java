/*
 * Exit listener with two success outcomes, one of which skips the confirmation popup.
 */
package com.bralaro.sdks.game;

public interface ExitGameListener {
    /**
     * 认为退出成功
     */
    void didExitSuccess();

    //不需要确认弹框
    void didExitSuccessWithoutPopup();
}
