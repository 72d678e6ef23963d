/*
 * Wraps a subclass's layout with optional loading, error and empty overlay views and switches
 * between them by content state. onCreateView inflates the content through createContentView or
 * getLayoutId, then stacks the overlays from the abstract factory methods inside a SlideView or a
 * RelativeLayout. onActivityCreated then runs onInitData, calls loadData when autoLoad is set, and
 * makes a click on the error view reload. onResume and onHiddenChanged fire onFragmentShow only
 * when this fragment and every parent are shown and user-visible, and the keepAlive flag lets
 * ManageFragment refuse to add a fragment twice.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.FragmentUtil;
import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.framework.mvp.view.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类
 */
@SuppressWarnings("unused")
public abstract class BaseFragment extends Fragment implements
		BaseView {

	// ============================== Field ===========================
	private boolean useSlide = false;// 是否使用侧滑Layout
	/**
	 * Set only in the slide branch of onCreateView; setSlideListener and onDestroyView do nothing
	 * while it is null.
	 */
	private SlideView slideView;
	/**
	 * loadTaggedImages reads a URL and a default image id from the tags of each entry.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();// holder中带有异步加载url的imageview集合
	/**
	 * True when rootView is a wrapper holding the overlays, false when it is the bare inflated
	 * layout.
	 */
	public boolean hasContent = false;// 是否有除内容之外的附加布局
	/**
	 * Kept so onCreateView can attach it again to a newly built SlideView.
	 */
	private SlideView.OnFinishListener finishListener;
	private boolean needsReload = false;
	protected Activity activity;
	/**
	 * Read once in onActivityCreated, so setAutoLoad must be called before then to stop the first
	 * loadData.
	 */
	private boolean autoLoad = true;
	private boolean retryOnClick = true;
	/**
	 * isKeepAlive combines this flag with isAdded; ManageFragment sets it on add and clears it on
	 * remove.
	 */
	private boolean keepAlive = false;
	protected Context appContext = BaseApplication.getAppContext();
	public View rootView;
	protected View loadingView;
	private View errorView;
	private View noContentView;

	/**
	 * 异步操作状态. 1操作成功，2 操作失败，3没有内容，4读取中
	 */
	public static enum ContentState {
		/**
		 * NONETWORK has no case in setContentState, so passing it changes no view.
		 */
		OK, NETWOEKERROR, NOCONTENT, LOADING, NONETWORK
	}

	// ============================= Override ==========================

	public void onResume() {
		// onHiddenChanged also calls this directly; a fragment that is not added does nothing
		// here.
		if(!this.isAdded()){
			return;
		}
		super.onResume();
		// All three must hold; for example, a fragment resumed inside a hidden parent skips
		// onFragmentShow.
		if(!isHidden() && this.getUserVisibleHint() && isParentVisible()){
			onFragmentShow();
		}
	}
	
	/**
	 * An override that does not call super stops the tagged images from loading on show.
	 */
	public void onFragmentShow(){
		loadTaggedImages();
	}
	
	/**
	 * Walks up the parent chain; the first ancestor that is hidden or not user-visible gives
	 * false, and a fragment with no parent gives true.
	 */
	protected boolean isParentVisible(){
		boolean result = true;
		Fragment parentFragment = this.getParentFragment();
		while(parentFragment != null){
			if(parentFragment.isHidden() || !parentFragment.getUserVisibleHint()){
				result = false;
				break;
			}
			parentFragment = parentFragment.getParentFragment();
		}
		return result;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding runs this fragment's own onPause, and showing runs onResume, which can fire
		// onFragmentShow; FragmentUtil then passes the change on.
		if(hidden){
			this.onPause();
			FragmentUtil.dispatchPauseResume(this, true);
		} else {
			this.onResume();
			FragmentUtil.dispatchPauseResume(this, false);
		}
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		// Applied only in the wrapper paths; the bare path returns before
		// rootView.setLayoutParams.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Both branches stack the loading, error and empty views centred over the inflated layout;
		// error and empty start hidden.
		if (useSlide) {// 如果使用侧滑layout
			// Content goes into the SlideView's content view and the overlays onto the SlideView
			// itself; hasContent becomes true even when all three overlays are null.
			slideView = new SlideView(this.getActivity());
			inflateView(inflater, slideView.getContentView(), true);
			rootView = slideView;
			loadingView = createLoadingView();
			errorView = createErrorView();
			noContentView = createEmptyView();
			SlideView container = (SlideView) rootView;
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (loadingView != null)
				container.addView(loadingView, layoutParam);
			if (errorView != null) {
				container.addView(errorView, layoutParam);
				errorView.setVisibility(View.GONE);
			}
			if (noContentView != null) {
				container.addView(noContentView, layoutParam);
				noContentView.setVisibility(View.GONE);
			}
			// Attaches the listener stored by an earlier setSlideListener to this new SlideView.
			slideView.setOnFinishListener(finishListener);
			hasContent = true;
		} else {// 普通layout
			loadingView = createLoadingView();
			errorView = createErrorView();
			noContentView = createEmptyView();
			// With no overlays there is no wrapper: the layout is inflated against group without
			// attaching and returned as is, so it is neither resized nor made clickable.
			if (loadingView == null && errorView == null
					&& noContentView == null) {
				hasContent = false;
				rootView = inflateView(inflater, group, false);
				return rootView;
			}
			// Children are added as content, loading, error, empty, so each later overlay draws
			// above the content.
			RelativeLayout container = new RelativeLayout(getActivity());
			inflateView(inflater, container, true);
			rootView = container;
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (loadingView != null)
				container.addView(loadingView, layoutParam);
			if (errorView != null) {
				container.addView(errorView, layoutParam);
				errorView.setVisibility(View.GONE);
			}
			if (noContentView != null) {
				container.addView(noContentView, layoutParam);
				noContentView.setVisibility(View.GONE);
			}
			hasContent = true;
		}
		rootView.setLayoutParams(lp);
		// A clickable root consumes touches, so they do not reach views beneath this fragment.
		rootView.setClickable(true);
		return rootView;
	}

	/**
	 * createContentView wins; getLayoutId is inflated only when it returns null, and with
	 * attachToRoot true inflate returns group rather than the new layout.
	 */
	private View inflateView(LayoutInflater inflater, ViewGroup group, boolean attachToRoot) {
		View contentView = createContentView(inflater, group, attachToRoot);
		if (contentView == null) {
			contentView = inflater.inflate(getLayoutId(), group, attachToRoot);
		}
		return contentView;
	}

	public View createContentView(LayoutInflater inflater, ViewGroup group, boolean attachToRoot) {
		return null;
	}

	/**
	 * The listener is stored only while slideView exists, so a call before onCreateView is lost.
	 */
	public void setSlideListener(SlideView.OnFinishListener listener) {
		if (slideView != null) {
			finishListener = listener;
			slideView.setOnFinishListener(listener);
		}
	}

	protected void onOkState() {

	}

	protected void onErrorState() {

	}

	/**
	 * LOADING is the only state that shows loadingView, the view from createLoadingView; OK hides
	 * all three.
	 */
	public void setContentState(ContentState outerState) {
		// Switching on a null state throws NullPointerException; NOCONTENT also calls
		// onErrorState.
		switch (outerState) {
		case NETWOEKERROR:
			if (errorView != null)
				errorView.setVisibility(View.VISIBLE);
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (noContentView != null)
				noContentView.setVisibility(View.GONE);
			onErrorState();
			break;
		case NOCONTENT:
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (noContentView != null)
				noContentView.setVisibility(View.VISIBLE);
			onErrorState();
			break;
		case OK:
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (noContentView != null)
				noContentView.setVisibility(View.GONE);
			onOkState();
			break;
		case LOADING:
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (loadingView != null)
				loadingView.setVisibility(View.VISIBLE);
			if (noContentView != null)
				noContentView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}
	
	/**
	 * onInitData runs before loadData; the retry handler shows LOADING first so the loading
	 * overlay covers the reload.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onInitData(savedInstanceState);
		if (autoLoad) {
			loadData();
		}
		if (retryOnClick && errorView != null) {
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setContentState(ContentState.LOADING);
					loadData();
				}
			});
		}
	}
	
	
	
	
	/**
	 * Each view needs a String under tag_first and an Integer under tag_second; a missing
	 * tag_second makes the unboxing throw NullPointerException.
	 */
	public void loadTaggedImages(){
		for (ImageView view : imageViews) {
			String url = (String) view.getTag(R.id.tag_first);
			int defaultId = (Integer) view.getTag(R.id.tag_second);
			ImageManager.getInstance(this.getActivity()).display(view, url, defaultId);
		}
	}

	

	// =============================== Abstract
	// Method================================
	protected abstract void onInitData(Bundle savedInstanceState);

	protected abstract void loadData();

	protected abstract View createLoadingView();

	protected abstract View createErrorView();

	protected abstract View createEmptyView();

	public abstract int getLayoutId();

	// =============================Public Method============================
	public <T extends View> T findView(int id) {
		if (rootView != null)
			return (T) rootView.findViewById(id);
		else
			return (T) this.getActivity().findViewById(id);
	}
	
	public boolean isAttachedAlive(){
		return this.isAdded() && !this.isRemoving() && !this.isDetached();
	}
	
	/**
	 * Pops only when more than one entry exists, so one always stays; with 3 entries the top is
	 * popped inclusively, leaving 2.
	 */
	public boolean popChildBackStack(){
		if(this.getChildFragmentManager().getBackStackEntryCount() > 1){
			this.getChildFragmentManager().popBackStack(this.getChildFragmentManager().getBackStackEntryAt(this.getChildFragmentManager().getBackStackEntryCount()-1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		   return true;
		}
		return false;
	}
	
	@Override
	public void onDestroyView() {
		// Clears the listeners so the destroyed views no longer call back into this fragment.
		super.onDestroyView();

		if (slideView != null) {
			slideView.setOnFinishListener(null);
		}
		if (errorView != null) {
			errorView.setOnClickListener(null);
		}
		if (noContentView != null) {
			noContentView.setOnClickListener(null);
		}

	}
	
	public void setKeepAlive(boolean keep){
		this.keepAlive  = keep;
	}
	
	/**
	 * An added fragment counts as kept alive even after setKeepAlive(false).
	 */
	public boolean isKeepAlive(){
		return this.keepAlive || this.isAdded() ;
	}
}
