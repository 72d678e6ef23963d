/*
 * Lets the user enter a child's name and birth date, and opens the settings screen. onInitData
 * binds the views and caps the name at 10 bytes while it is typed. onResume fills the fields from
 * PreferenceHelper, and onPause writes their text back, so the values survive leaving the screen.
 * Tapping the date opens a DatePickerDialog seeded from the stored "baby_days" value or from
 * today. A picked date is kept only if it is not in the future and gives an age of at most 14
 * years.
 */
package com.ximalaya.android.car.babycar.business.module.mine;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.android.car.babycar.util.ToastUtils;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;

public class BabyInfoFragment extends BaseFragment implements View.OnClickListener {
	private ImageView settingIcon;
	private EditText nameInput;
	private TextView dateView;

	@Override
	public void updateDateTime(String date,String time) {

	}

	@Override
	protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {

	}

	@Nullable
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onInitData(Bundle savedInstanceState) {
		setTitle("孩子信息");
		settingIcon = findView(R.id.iv_setting);
		nameInput = findView(R.id.et_name);
		dateView = findView(R.id.tv_date);
		settingIcon.setOnClickListener(this);
		dateView.setOnClickListener(this);
		// 限制输入内容的长度
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// 如果大于10个字节就删除
				trimToLimit(editable, "utf-8", "gbk");
			}

			// Works with the first charset only: it removes the last character until the encoded
			// text is at most 10 bytes. For example, six CJK characters take 18 bytes in UTF-8 and
			// are cut to three (9 bytes). Only if that charset is rejected does it retry with the
			// remaining ones. With none left, it keeps the first 10 characters.
			private void trimToLimit(Editable original, String... charsets) {
				try {
					// An empty charset list leaves the text untouched.
					if (!EmptyUtil.isEmpty(charsets)) {
						byte[] targetData = String.valueOf(original).getBytes(charsets[0]);
						if (targetData.length > 10) {
							while (String.valueOf(original).getBytes(charsets[0]).length > 10) {
								original.delete(original.length() - 1, original.length());
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					if (charsets.length > 1) {
						trimToLimit(original, Arrays.copyOfRange(charsets, 1, charsets.length));
					} else {
						if (original.length() > 10)
							original.delete(10, original.length());
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both values use the same keys that onPause writes, so an empty stored value leaves
		// whatever the view already shows.
		String name = PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("baby_name");
		String birth = PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("baby_date");
		if (EmptyUtil.isNotEmpty(name)) {
			nameInput.setText(name);
		}
		if (EmptyUtil.isNotEmpty(birth)) {
			dateView.setText(birth);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The check is made on the view object rather than on its text, so whenever the view
		// exists its current text is written, empty or not.
		if (EmptyUtil.isNotEmpty(nameInput)) {
			PreferenceHelper.getInstance(AppContextHolder.getContext()).putString("baby_name",nameInput.getText().toString());
		}
		if (EmptyUtil.isNotEmpty(dateView)) {
			PreferenceHelper.getInstance(AppContextHolder.getContext()).putString("baby_date",dateView.getText().toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_mine;
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_setting:
				Navigator.openFragment(SettingFragment.class, null);
				break;
			case R.id.tv_date:
				// Today's date is captured once as year, 0-based month and day. It bounds the
				// future check and is the base of the age computation in onDateSet.
				Calendar calendar = Calendar.getInstance();
				final int year = calendar.get(Calendar.YEAR);
				final int month = calendar.get(Calendar.MONTH);
				final int day = calendar.get(Calendar.DATE);
				int defDay = day;
				int defMonth = month;
				int defYear = year;
				// The stored value has the form "Y-M-D" with a 1-based month, as written by
				// onDateSet. A value that does not split into exactly three parts is ignored, and
				// today is used.
				String days = PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("baby_days");
				if(EmptyUtil.isNotEmpty(days)) {
					String[] dateParts = days.split("-");
					if (dateParts.length == 3) {
						defYear = Integer.valueOf(dateParts[0].trim());
						defMonth = Integer.valueOf(dateParts[1].trim());
						defMonth = defMonth <= 0 ? defMonth : defMonth - 1;// 月份从零开始==》所以--
						defDay = Integer.valueOf(dateParts[2].trim());
					}
				}
				final DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int dayOfMonth) {
						// For example, selectedMonth 2 and dayOfMonth 5 give a string ending in
						// "-3-5", which the default parsing above turns back into month 2.
						String calStr = String.format("%d-%d-%d", selectedYear, (selectedMonth + 1), dayOfMonth);//month+1：时间范围是【0-11】
						// 计算年龄
						int ageYears = year - selectedYear;
						int ageMonths = month - selectedMonth;
						int ageDays = day - dayOfMonth;

						// The future check runs before any borrowing, so the differences above may
						// still be negative here.
						if (selectedYear > year || (selectedYear == year && selectedMonth > month) ||
								(selectedYear == year && selectedMonth == month && dayOfMonth > day)) {
							ToastUtils.showToast("不能选择未来的日期哦！");
							return;
						}
						if (ageDays < 0) {    //不够减，向前借一位
							ageMonths--;
							// Example: if today is the 5th and the picked day is the 10th, ageDays
							// is -5. ageMonths drops by one, and calendar moves back a month. If
							// that month has 28 days, ageDays becomes 23. The captured calendar
							// itself is changed by this step.
							calendar.add(Calendar.MONTH, -1);    //把日期往后减一个月：变成上一月的总天数
							ageDays += calendar.getActualMaximum(Calendar.DATE);
						}
						if (ageMonths < 0) {    //不够减，向前借一位
							ageMonths += 12;
							ageYears--;
						}
						// Exactly 14 years, 0 months and 0 days is accepted, while one more month
						// or day is rejected. A rejected date leaves both the stored value and the
						// view unchanged.
						if (ageYears > 14 || (ageYears == 14 && (ageMonths > 0 || ageDays > 0))) {
							ToastUtils.showToast("小朋友的年纪不能超过14岁哟！");
							return;
						}
						PreferenceHelper.getInstance(AppContextHolder.getContext()).putString("baby_days", calStr);
						dateView.setText(calStr);

					}
				}, defYear, defMonth, defDay);
				dialog.show();
				break;
			default:
		}
	}
}
