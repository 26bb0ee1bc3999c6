/*
 * Keeps a static registry of parent fragments keyed by class name and drives navigation inside
 * their child fragment managers. Starting a child replaces the parent's content view and pushes
 * the change onto the back stack. Going back pops one entry, and going home pops every entry, then
 * selects the topic page. The map exists only after registerFragment or unregisterFragment has
 * run, and the navigation methods use it directly, so a register call must come first.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralaro.sdks.game.fragments.MVBaseFragment;
import com.bralaro.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CommunityPageHelper {

	/**
	 * Holds one fragment per class name, so registering a second instance of the same class
	 * replaces the first.
	 */
	private static Map<String, MVBaseFragment> map;

	/**
	 * 注册一个父级Fragment
	 */
	public static void registerFragment(MVBaseFragment f) {
		if (map == null) {
			map = new HashMap<String, MVBaseFragment>();
		}
		LogUtil.printHTTP("registerFragment : " + f.getClass().getName());
		map.put(f.getClass().getName(), f);
	}

	/**
	 * 反注册一个父Fragment
	 */
	public static void unregisterFragment(MVBaseFragment f) {
		if (map == null) {
			map = new HashMap<String, MVBaseFragment>();
		}
		LogUtil.printHTTP("unregisterFragment : " + f.getClass().getName());
		map.remove(f.getClass().getName());
	}

	/**
	 * 回退到上一级Fragment
	 * 
	 * @param parentFragment
	 */
	public static void backFragment(MVBaseFragment parentFragment) {
		if (map.containsKey(parentFragment.getClass().getName())) {
			parentFragment.getChildFragmentManager().popBackStack();
		}
	}

	public static void backHomeTopic(Class<? extends MVBaseFragment> parentClass) {
		if (map.containsKey(parentClass.getName())) {
			MVBaseFragment f = map.get(parentClass.getName());
			// Popping to index 0 inclusive clears the whole child back stack and leaves the
			// parent's initial content; the next line casts, so this works only for a registered
			// MVCommunityFragment.
			f.getChildFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			((MVCommunityFragment) f).selectTopicPage();
		}
	}

	public static void backFragment(Class<? extends MVBaseFragment> parentClass) {
		if (map.containsKey(parentClass.getName())) {
			// Resolves the registered instance by class, so callers such as web pages need no
			// fragment reference.
			backFragment(map.get(parentClass.getName()));
		}
	}

	public static void startCommunityFragment(MVBaseFragment startFragment) {
		startFragment(MVCommunityFragment.class, startFragment);
	}

	/**
	 * 启动一个子Fragment
	 * 
	 * @param parentClass
	 * @param startFragment
	 */
	public static void startFragment(Class<? extends MVBaseFragment> parentClass, MVBaseFragment startFragment) {
		if (map.containsKey(parentClass.getName())) {
			MVBaseFragment parent = map.get(parentClass.getName());
			// A zero id means the parent has no container to replace into, so the child is not
			// started.
			if (parent.getContentViewId() == 0) {
				LogUtil.printHTTP(parentClass.getName() + " ContentViewId == 0");
				return;
			}
			// Any exception from building or committing the transaction is dropped, and the child
			// is simply not shown.
			try {
				startFragment.setCanGoBack(true);
				FragmentTransaction ft = parent.getChildFragmentManager().beginTransaction();
				ft.replace(parent.getContentViewId(), startFragment);
				// Recording the replacement on the back stack is what lets backFragment and
				// backHomeTopic undo it.
				ft.addToBackStack(null);
				ft.commit();
			} catch (Exception e) {
			}
		}
	}

}
