/*
 * Keeps a stack of child fragments inside R.id.base_manage_layout, using the child
 * FragmentManager, with fragmentStack recording them in the order they were added. startFragment
 * and startFragmentWithAnim go through addFragment, which drops an earlier fragment of the same
 * class, pauses the current top or calls the host activity's onHidden when the stack is empty,
 * then adds the new fragment with its animations. popFragment and removeFragment remove entries,
 * resume the new top or call onVisible when the stack empties. popChildBackStack handles back by
 * letting the top fragment pop its own children before popping it.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.util.FragmentUtil;
import com.ximalaya.ting.android.opensdk.util.DebugLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理子fragment栈的fragment
 */
public class ManageFragment extends BaseFragment {
	/**
	 * Soft references: a reclaimed fragment reads as null, so getTopFragment can return null on a
	 * non-empty stack; removeFragment drops such entries as it walks.
	 */
	public List<SoftReference<Fragment>> fragmentStack = new ArrayList<SoftReference<Fragment>>();
	/**
	 * Set by popChildBackStack to whether the top fragment handled back itself.
	 */
	private boolean handlingBack = false;
	public ManageFragment(){
	}
	public Fragment getTopFragment(){
		return (fragmentStack.size() > 0) ? fragmentStack.get(fragmentStack.size()-1).get() : null;
	}
	
	@Override
	public boolean popChildBackStack() {
		boolean handled = false;
		// The top must be a live SlideBackFragment, or the cast or call throws; when it declines,
		// the fragment below is unhidden and the top is popped.
		if(this.fragmentStack.size() > 0){
			handled = true;
			if(!((SlideBackFragment)getTopFragment()).popChildBackStack()){
				updateTopFragment(false);
				popFragment();
				handlingBack = false;
			} else {
				handlingBack = true;
			}
		} 
		return handled;
	}

	@Override
	protected View createLoadingView() {
		return null;
	}

	@Override
	protected View createErrorView() {
		return null;
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	protected void onInitData(Bundle savedInstanceState) {

	}

	@Override
	protected void loadData() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_manage;
	}

	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void addFragment(Fragment fragment, int inAnim, int outAnim) {
		// With sameClass true a stacked fragment of the same class is removed first, so each class
		// appears once; if the new fragment is the top, the top is popped instead.
		removeFragment(fragment, true);
		// Pauses the current top before the new fragment covers it; an empty stack instead tells
		// the host activity it is hidden.
		if(fragmentStack.size() > 0){
			Fragment top = fragmentStack.get(fragmentStack.size()-1).get();
			if (top != null)
				FragmentUtil.dispatchPauseResume(top, true);
		} else {
			FragmentActivity activity = this.getActivity();
			if(activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity){
				((BaseFragmentActivity)activity).onHidden();
			}
		}
		// A fragment that is already kept alive is not added again; the pause or onHidden above
		// has run by then.
		if(fragment == null || ((BaseFragment)fragment).isKeepAlive()){
			return;
		} else {
			((BaseFragment)fragment).setKeepAlive(true);
		}
		this.fragmentStack.add(new SoftReference<Fragment>(fragment));
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager()
				.beginTransaction();
		// Either value 0 uses the default slide animations, as startFragment's (0, 0) does; either
		// value -1 uses no animation and saves none; otherwise both are used and saved.
		if (inAnim != 0 && outAnim != 0) {
			if(inAnim == -1 || outAnim == -1){
				//无动画
			} else {
				fragmentTransaction.setCustomAnimations(inAnim, outAnim, inAnim,
						outAnim);
				Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
				args.putInt("in_anim", inAnim);
				args.putInt("out_anim", outAnim);
				// Saved for commitRemove, next to any arguments set before the call.
				fragment.setArguments(args);
			}
		} else {
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_right, R.anim.slide_out_right,
					R.anim.slide_in_right, R.anim.slide_out_right);
		}
		fragmentTransaction.add(R.id.base_manage_layout, fragment);
		// Allowing state loss lets the add run after the activity saved its state, at the cost of
		// the add not being restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Clearing keepAlive lets the same fragment be added again later.
	 */
	private void commitRemove(Fragment fragment, boolean animate){
		if(fragment != null){
			FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
			// animate false removes without animation.
			if(animate){
				Bundle args = fragment.getArguments();
				int inAnim = 0;
				int outAnim = 0;
				if (args != null) {
					inAnim = args.getInt("in_anim");
					outAnim = args.getInt("out_anim");
				}
				// Missing keys read as 0, so a fragment added without saved animations leaves with
				// the default slide.
				if (inAnim != 0 && outAnim != 0) {
					fragmentTransaction.setCustomAnimations(inAnim, outAnim,
							inAnim, outAnim);
				} else {
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_right,
							R.anim.slide_out_right,
							R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
			}
			fragmentTransaction.remove(fragment);
			((BaseFragment)fragment).setKeepAlive(false);
			fragmentTransaction.commitAllowingStateLoss();
		}
		
	}

	public void startFragment(Fragment fragment) {
		addFragment(fragment, 0, 0);
	}

	/**
	 * sameClass true removes the first entry of the same class without animation; false removes
	 * this exact instance with animation; a middle removal resumes nothing.
	 */
	public void removeFragment(Fragment fragment, boolean sameClass) {
		if(this.fragmentStack.size() > 0){
			// Removing the top pops it as back does, whatever children of its own it has.
			if(fragment != this.getTopFragment()){
				Iterator<SoftReference<Fragment>> it = this.fragmentStack.iterator();
				while (it.hasNext()) {
					SoftReference<Fragment> ref = it.next();
					final Fragment currentFragment = ref.get();
					if (currentFragment == null) {
						it.remove();
					} else {
						if (sameClass) {
							if(currentFragment.getClass().equals(fragment.getClass())){
								it.remove();
								commitRemove(currentFragment, false);
								break;
							}
						} else if (currentFragment == fragment) {
							it.remove();
							commitRemove(currentFragment, true);
							break;
						}
					}
				}
			} else {
				updateTopFragment(false);
				popFragment();
				return;
			}
		}

	}
	/**
	 * If the last entry was reclaimed, top is null and nothing is popped; otherwise the new top is
	 * resumed, or with an empty stack the activity is told it is visible.
	 */
	public void popFragment() {
		Fragment top = getTopFragment();
		if(top != null){
			this.fragmentStack.remove(this.fragmentStack.size()-1);
			commitRemove(top, true);
			top = getTopFragment();
			if(top != null){
				FragmentUtil.dispatchPauseResume(top, false);
			} else {
				FragmentActivity activity = this.getActivity();
				if(activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity){
					((BaseFragmentActivity)activity).onVisible();
				}
			}
		}
	}
	
	/**
	 * Also starts the new fragment; for example a class without a public no-argument constructor
	 * returns null and nothing is pushed.
	 */
	public Fragment instantiateFragment(Class<?> fragmentClazz, Bundle bundle){
		Fragment f = null;
		try {
			// Needs a public no-argument constructor; failures are logged and return null.
			Object obj = fragmentClazz.newInstance();
			if(obj != null && obj instanceof Fragment){
				f = (Fragment) obj;
			} else {
				f = null;
			}
			if (f != null && bundle != null)
				f.setArguments(bundle);
			if (f != null)
				startFragment(f);
			else
				DebugLog.logObject("fragment生成失败！！！");
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return f;
	}

	public void startFragmentWithAnim(Fragment fragment, int inAnim, int outAnim) {
		addFragment(fragment, inAnim, outAnim);
	}
	
	/**
	 * popup true unhides the top; false unhides the fragment below the top, or with one fragment
	 * calls the activity's onReady.
	 */
	public void updateTopFragment(boolean popup){
		if(this.getTopFragment() != null){
			if(this.fragmentStack.size() >= 1){
				SoftReference<Fragment> fragmentRef = this.fragmentStack.get(this.fragmentStack.size()-1);
				if(fragmentRef.get() != null){
					if(popup){
						FragmentUtil.setFragmentHidden(fragmentRef.get(), false);
					} else if(this.fragmentStack.size() >= 2){
						fragmentRef = this.fragmentStack.get(this.fragmentStack.size()-2);
						if(fragmentRef.get() != null){
							FragmentUtil.setFragmentHidden(fragmentRef.get(), false);
						}
					} else if(this.fragmentStack.size() == 1){
						FragmentActivity activity = this.getActivity();
						if(activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity){
							((BaseFragmentActivity)activity).onReady();
						}
					}
				}
			} else {
				FragmentActivity activity = this.getActivity();
				if(activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity){
					((BaseFragmentActivity)activity).onReady();
				}
			}
		}
	}

}
