package com.ximalaya.ting.android.framework.mvp.presenter;

import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.mvp.view.BaseView;

/**
 * The presenter of a view that loads nothing itself.
 */
public class DefaultPresenter extends BasePresenter<BaseView, Model> {
	@Override
	public Model createModel() {
		// getModel therefore always returns null here, and it calls this method on every call.
		return null;
	}

	@Override
	public void loadData() {
	}
}
