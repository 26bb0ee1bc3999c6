package com.bralaro.sdks.game.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.bralaro.common.http.HttpRequest;
import com.bralaro.util.ResourceUtil;

/**
 * Base of the SDK's window pages: resources by name, child pages and going back.
 */
public class MVBaseFragment extends Fragment {
	private boolean canGoBack;

	public int findId(String name) {
		return ResourceUtil.getId(name);
	}

	public int findLayoutId(String name) {
		return ResourceUtil.getLayoutId(name);
	}

	public int findStringId(String name) {
		return ResourceUtil.getStringId(name);
	}

	public int findDrawableId(String name) {
		return ResourceUtil.getDrawableId(name);
	}

	/** Whether this page was started as a child page that back returns from. */
	public boolean canGoBack() {
		return canGoBack;
	}

	public void setCanGoBack(boolean canGoBack) {
		this.canGoBack = canGoBack;
	}

	/** The container of the child pages; 0 when the page has none. */
	public int getContentViewId() {
		return 0;
	}

	/** Shows the page's back button; pages with one override it. */
	public void showBackBtn() {
	}

	/** Hides the page's back button; pages with one override it. */
	public void hiddenBackBtn() {
	}

	/** Reloads what the page shows; pages that load data override it. */
	public void refreshData() {
	}

	/** Goes back one child page; false when there is none. */
	public boolean onBackPressed() {
		FragmentManager manager = getChildFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
			return true;
		}
		return false;
	}

	public void showToast(int stringId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
		}
	}

	public void startChildFragment(int containerId, MVBaseFragment fragment) {
		getChildFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
	}

	public void requestDidStart(HttpRequest request) {
	}
}
