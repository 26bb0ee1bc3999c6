/*
 * Keeps the back button of an enclosing MVCommunityFragment in step with a child page: onResume
 * shows it and onDestroy hides it, each only while the inherited canGoBack() returns true.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.app.Fragment;

import com.bralaro.sdks.game.fragments.MVBaseFragment;

public class BaseCommunityFragment extends MVBaseFragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(canGoBack()) setParentBackVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(canGoBack()) setParentBackVisible(true);
    }

    /**
     * Does nothing unless the parent fragment is an MVCommunityFragment; the hide branch checks
     * canGoBack() once more.
     */
    public void setParentBackVisible(boolean visible) {
        Fragment parent = getParentFragment();
        if(visible) {
            if(parent!=null&&parent instanceof MVCommunityFragment) ((MVCommunityFragment)parent).showBackBtn();
        }
        else {
            if(parent!=null&&parent instanceof MVCommunityFragment&&canGoBack()) ((MVCommunityFragment)parent).hiddenBackBtn();
        }
    }
}
