package com.ximalaya.ting.android.framework.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment helpers for the page stack.
 */
public class FragmentUtil {

	/**
	 * Runs onPause (pause true) or onResume of the fragment and of its shown child fragments, as
	 * when a page is covered by another or comes back to the top.
	 */
	public static void dispatchPauseResume(Fragment fragment, boolean pause) {
		// This check also stops the recursion at children that are not added.
		if (fragment == null || !fragment.isAdded()) {
			return;
		}
		if (pause) {
			// The lifecycle method is called directly. The FragmentManager's state for the
			// fragment does not change.
			fragment.onPause();
		} else {
			fragment.onResume();
		}
		for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
			// Hidden children, and those whose user-visible hint is false, are skipped together
			// with their subtrees.
			if (child != null && !child.isHidden() && child.getUserVisibleHint()) {
				dispatchPauseResume(child, pause);
			}
		}
	}

	public static void setFragmentHidden(Fragment fragment, boolean hidden) {
		FragmentManager manager = fragment == null ? null : fragment.getFragmentManager();
		// With no manager, or when the fragment is already in the wanted state, no transaction is
		// made.
		if (manager == null || fragment.isHidden() == hidden) {
			return;
		}
		if (hidden) {
			// Allowing state loss lets this run after the state is saved, but the change may be
			// lost on restore.
			manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
		} else {
			manager.beginTransaction().show(fragment).commitAllowingStateLoss();
		}
	}
}
