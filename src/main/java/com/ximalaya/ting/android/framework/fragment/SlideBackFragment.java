/*
 * Closes itself through the hosting activity: both the SlideView finish gesture and navigateBack
 * call BaseFragmentActivity.removeFragment on the main thread, but only when the activity's class
 * name contains "MainActivity". handleBackPress either passes back to that activity or finishes
 * any other one. popChildBackStack always declines, so ManageFragment pops this fragment itself,
 * and result-producing activity starts go through the activity.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.opensdk.util.DebugLog;

/**
 * Fragment基类
 */
public abstract class SlideBackFragment extends BaseFragment {
  private final int slideDistance = 450;
  /**
   * Wall-clock milliseconds, set at the start of onActivityCreated.
   */
  public long createTime ;
  public void onActivityCreated(Bundle savedInstanceState) {
      createTime = System.currentTimeMillis();
      super.onActivityCreated(savedInstanceState);
      // onFinish reports the finish as handled after requesting removal.
      this.setSlideListener(new SlideView.OnFinishListener() {
          @Override
          public boolean onFinish() {
        	  SlideBackFragment.this.navigateBack();
        	  return true;
          }

      });
  }

  public void navigateBack(){
	  if(this.isAdded() && this.getActivity()!=null){
		  Runnable task = new Runnable(){
		    	@Override
		    	public void run() {
		    		
		    		if(getActivity()!=null && getActivity().getClass().getName().contains("MainActivity")){
		    			((BaseFragmentActivity) getActivity()).removeFragment(SlideBackFragment.this);
		              }
		    	}
			  
		  };
		  // Runs inline on the main thread, otherwise posts to it; the task checks the activity
		  // again since it may be gone by then.
		  if(Looper.myLooper() == Looper.getMainLooper()){
			  task.run();
		  } else {
			  if(this.getActivity() !=null)
				this.getActivity().runOnUiThread(task);
		  }
		  
	  }
  }
  
  /**
   * 按返回键时的处理
   */
  protected void handleBackPress(){
	  // Any exception is caught and ignored, so a failed back does nothing.
	  DebugLog.log("backPress", this.getClass().getSimpleName());
	  try {
		if(this.isAdded()){
			if(this.getActivity().getClass().getName().contains("MainActivity")){
		    	this.getActivity().onBackPressed();			
			} else {
				this.getActivity().finish();
			}
		  }
	  } catch (Exception e) {
		  
	  }
  }
  
  @Override
  public boolean popChildBackStack() {
	  return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
	// Exceptions from the activity are logged, not thrown, so a failed start gives no result.
	try {
		// Started on the activity, so the result goes to the activity's onActivityResult rather
		// than straight to this fragment.
		if(getActivity() != null)
		getActivity().startActivityForResult(intent, requestCode);
	} catch (Exception e) {
		DebugLog.logException(e);
	}
  }
  
}
