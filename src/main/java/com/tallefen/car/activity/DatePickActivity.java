/*
 * Shows a calendar of the 30 days ending on a server-given day, marks the days that have data, and
 * lets the user pick one of those days plus a start and end time, then returns that range to the
 * caller through setResult. onCreate builds the views and time spinners, then showCalendar
 * requests the day list for the passed vehicle. The handler's parseResponse stores the end day and
 * the dates with data through update before onSuccess builds the inner CalendarView adapter, whose
 * time method reads those fields. Touches in the adapter write mDateSelected and reset the
 * spinners, and searchRoute validates the choice and hands it back. A failed or empty load hides
 * the calendar and swaps the options menu to a refresh item.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.tallefen.car.R;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.MarkDate;
import com.tallefen.car.db.ShowMap;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.CalenderBean;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * 按日期查询时间选择（历史轨迹）
 */
public class DatePickActivity extends BaseActivity {

	/**
	 * Child 0 is either the progress placeholder added in initView or the calendar grid; onStart
	 * and onSuccess inspect it to decide what to show.
	 */
	ViewFlipper flipper;
	/**
	 * Built only on the first successful load; later loads reuse it and only re-attach the grid if
	 * showNoRecord removed it.
	 */
	CalendarView calV;
	GridView gridView;
	TextView mCanlenderTitle;
	/**
	 * Read by onCreateOptionsMenu, so every change is followed by supportInvalidateOptionsMenu to
	 * rebuild the menu.
	 */
	boolean showRefreshBtn;
	// 选中日期
	String mDateSelected;
	/**
	 * Set from the response's time field by update; null after a load means there is nothing to
	 * show, which leads to showNoRecord.
	 */
	String mCalendarEndDay;
	/**
	 * Dates in yyyy-MM-dd form that have data; CalendarView.time marks a day only when its
	 * formatted date is in this list.
	 */
	ArrayList<String> requestStrings;
	// “生成历史轨迹”点击后传递回上一页面的值
	private String mQuestStartTime, mQuestEndTime;
	// 所传递的车辆的信息
	private CGDevice mListMessage;
	// 创建进度条
	private SweetAlertDialog mProgressDialog;
	// 开始和结束时间spinner
	Spinner hourStartSpinner, minuteStartSpinner, hourEndSpinner, minuteEndSpinner;
	LinearLayout timeLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before showCalendar because the request callbacks touch the flipper,
		// title and time panel it looks up.
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		initView();

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry a CGDevice under this key, since showCalendar reads its
		// spirit SN to build the request.
		mListMessage = (CGDevice) bundle.getSerializable("CarWizardMessageObj");

		showCalendar();
	}

	/**
	 * Builds a fresh seven-column grid, one column per weekday, but does not attach it; onSuccess
	 * adds it to the flipper. Width 46 is used unless the display is exactly 480 by 800, which
	 * gets 69.
	 */
	final void addGridView()
    {
        WindowManager manager = this.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(46);
        if (width == 480 && height == 800)
        {
            gridView.setColumnWidth(69);

        }
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        // 去除gridview边框
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setBackgroundResource(R.drawable.calendar_bg);
    }

	/**
	 * 初始化UI
	 */
	private void initView() {
		setContentView(R.layout.activity_datepick);
		mCanlenderTitle = (TextView) findViewById(R.id.date_pick_bar_title);
		
		new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()).substring(0, 10);
		
		hourStartSpinner = (Spinner) findViewById(R.id.select_hour_start);
		minuteStartSpinner = (Spinner) findViewById(R.id.select_minute_start);
		hourEndSpinner = (Spinner) findViewById(R.id.select_hour_end);
		minuteEndSpinner = (Spinner) findViewById(R.id.select_minute_end);

		// Each adapter is shared by the start and end spinners, so spinner positions index into
		// the same hour and minute arrays that initTimeSpinner searches.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.select_hour, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.select_minute,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		hourStartSpinner.setAdapter(adapter);
		hourEndSpinner.setAdapter(adapter);

		minuteStartSpinner.setAdapter(adapter2);
		minuteEndSpinner.setAdapter(adapter2);

		flipper = (ViewFlipper) findViewById(R.id.calendarFlipper);
		timeLayout = (LinearLayout) findViewById(R.id.datepick_time_layout);
		// Clears the flipper and shows a spinning progress bar as child 0 until the calendar
		// request succeeds.
		flipper.removeAllViews();
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(this);
		relativeLayout.addView(progressBar);
		flipper.addView(relativeLayout);
        // 设置初始时间为保存的时间
		ShowMap user = ShowMap.getShowMap();
		if (user != null) {
			if (user.getStartTime() != null) {
				try {
					// Characters 11 to 15 of a "yyyy-MM-dd HH:mm..." string are "HH:mm"; a
					// too-short string or a null end time throws, is caught, and leaves the
					// spinners at their first entries.
					initTimeSpinner(user.getStartTime().substring(11, 16), user.getEndTime().substring(11, 16));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Hides the calendar and its panels, says there is no record and offers the refresh menu. */
	final void showNoRecord() {
		ToastUtil.showInfoToast(this, getString(R.string.no_record), Position.TOP);
		// Removing the grid here is why a later success checks indexOfChild and re-adds it.
		flipper.removeAllViews();
		mCanlenderTitle.setVisibility(View.GONE);
		flipper.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		showRefreshBtn = true;
		supportInvalidateOptionsMenu();
	}

	private void showCalendar() {
		String remoteURI = null;
		// The user key comes from the local database; with key K and spirit SN S the request
		// becomes "gdh?i=K|S||30".
		String key = CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey();
		remoteURI = "gdh?" + "i=" + key + "|" + mListMessage.getSpiritSn() + "||"
				+ "30";
		CGAppClientBase.get(DatePickActivity.this, remoteURI, null, new BaseJsonHttpResponseHandler<CalenderBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CalenderBean response) {

				// A result code of "2" posts an event instead of drawing the calendar; onEvent
				// reloads only for type 4 with action 4.
				if (response != null && response.getRs() != null && response.getRs().equals("2")) {
					EventBus.getDefault().post(new MyEvent(4, 3));
				} else {
					// mCalendarEndDay was filled by parseResponse through update before this
					// callback runs.
					if (mCalendarEndDay != null) {
						if (calV == null) {
							flipper.removeAllViews();
							addGridView();
					        
					        calV = new CalendarView(DatePickActivity.this, getResources());
					        // 先只将之前的时间显示，即calendar_day之前，包括他自己
					        calV.time(mCalendarEndDay + " 00:00:00");
					        gridView.setAdapter(calV);
					        
					        // Inserting at index 0 puts the grid ahead of any other child,
					        // matching the onStart check on child 0.
					        flipper.addView(gridView, 0);
						} else if (flipper.indexOfChild(gridView) < 0) {
							flipper.addView(gridView, 0);
						}
						mCanlenderTitle.setVisibility(View.VISIBLE);
						timeLayout.setVisibility(View.VISIBLE);
						showRefreshBtn = false;
						supportInvalidateOptionsMenu();
					} else {
						showNoRecord();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CalenderBean errorResponse) {
				// Any HTTP failure is treated the same as an empty result.
				showNoRecord();
			}

			@Override
			protected CalenderBean parseResponse(String rawJsonData, boolean isFailure) {
				// The handler calls this to turn the body into a CalenderBean, passing isFailure
				// for error bodies too, so update also runs on the failure path.
				CalenderBean fence = GsonTools.getPerson(rawJsonData, CalenderBean.class);
				update(fence.getTime(), fence.getGps());
				return fence;
			}
			@Override
			public void onStart() {
				// Hides the title while loading; the time panel is shown only when a grid from an
				// earlier load is already child 0.
				super.onStart();
				mCanlenderTitle.setVisibility(View.GONE);
				flipper.setVisibility(View.VISIBLE);
				if (flipper.getChildAt(0) instanceof GridView) {
					timeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh menu is inflated only after showNoRecord; a shown calendar leaves the menu
		// empty.
		if (showRefreshBtn) {
			getMenuInflater().inflate(R.menu.menu_fence, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 取消弹出进度条
	 */
	void cancelDialog() {
		// Nulling the field after cancel lets this be called repeatedly without cancelling twice.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		// Type 4 with action 4 reloads the calendar; every other event is left to the base class.
		if (event.getType() == 4 && event.getActionID() == 4) {
			showCalendar();
		}
	}

	/**
	 * 重载menu事件，添加refresh按钮功能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			case R.id.menu_back:
				finish();
				break;
			case R.id.menu_refresh:
				// 再次显示日历
				showCalendar();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 弹出进度条
	 */
	void dialog(String msg) {
		// Each call makes a new dialog and overwrites the field, so cancelDialog only reaches the
		// most recent one.
		mProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.default_bar_color));
		mProgressDialog.setTitleText(msg);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * 显示路线规划（显示地图）
	 */
	public void searchRoute(View view) {
		// 先判断用户选择的时间是否合理(1.是否是同一天；2.选择的起始时间是不是早于结束的时间)
		if (checkIsValidTime()) {
			// 当用户选择正确合理时间之后，才会生成历史轨迹
			mQuestStartTime = mDateSelected + " " + hourStartSpinner.getSelectedItem().toString() + ":" + minuteStartSpinner.getSelectedItem().toString()
					+ ":00";
			// Start seconds are :00 and end seconds :59 so the whole end minute is included; for
			// day D with 08:05 and 17:30 the range is "D 08:05:00" to "D 17:30:59".
			mQuestEndTime = mDateSelected + " " + hourEndSpinner.getSelectedItem().toString() + ":" + minuteEndSpinner.getSelectedItem().toString() + ":59";
			Intent intent = new Intent();
			intent.putExtra("mQuestStartTime", mQuestStartTime);
			intent.putExtra("mQuestEndTime", mQuestEndTime);
			intent.putExtra("mDateSelected", mDateSelected);
			intent.putExtra("mCalendarEndDay", mCalendarEndDay);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}

	}

	/**
	 * 检查输入的时间的合理性
	 */
	public boolean checkIsValidTime() {
		// All checks run even after one fails, so several toasts may appear; equal start and end
		// times pass, while 10:30 to 10:15 fails the second check.
		boolean isValid = true;
		// 比较时间
		int hour_start = Integer.parseInt(hourStartSpinner.getSelectedItem().toString());
		int hour_end = Integer.parseInt(hourEndSpinner.getSelectedItem().toString());
		int minute_start = Integer.parseInt(minuteStartSpinner.getSelectedItem().toString());
		int minute_end = Integer.parseInt(minuteEndSpinner.getSelectedItem().toString());
		if (hour_start > hour_end) {
			isValid = false;
			ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.map_search_time_error), Position.TOP);
		}
		if (hour_start == hour_end && minute_start > minute_end) {
			isValid = false;
			ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.map_search_time_error), Position.TOP);
		}
		// 判断当前用户有没有选择日期
		if (mDateSelected == null) {
			isValid = false;
			ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.map_choose_date), Position.TOP);
		}
		return isValid;
	}

	/**
	 * 通过起始时间和结束时间为spiner控件进行初始化
	 * @param start_time
	 * @param end_time
	 */
	public void initTimeSpinner(String start_time, String end_time) {
		// Expects "HH:mm"; matching is by exact string equality with the array entries, so a value
		// absent from the arrays leaves that spinner unchanged.
		String hour_start = start_time.substring(0, 2);
		String minute_start = start_time.substring(3, 5);

		String hour_end = end_time.substring(0, 2);
		String minute_end = end_time.substring(3, 5);
		String[] hourArray = getResources().getStringArray(R.array.select_hour);
		String[] minuteArray = getResources().getStringArray(R.array.select_minute);
		// 选择hour
		for (int i = 0; i < hourArray.length; i++) {
			if (hourArray[i].equals(hour_start)) {
				hourStartSpinner.setSelection(i, true);
			}
			if (hourArray[i].equals(hour_end)) {
				hourEndSpinner.setSelection(i, true);
			}
		}
		// 选择minute
		for (int i = 0; i < minuteArray.length; i++) {
			if (minuteArray[i].equals(minute_start)) {
				minuteStartSpinner.setSelection(i, true);
			}
			if (minuteArray[i].equals(minute_end)) {
				minuteEndSpinner.setSelection(i, true);
			}
		}
	}
	
	/**
	 * Replaces the list on every call rather than appending; each element must be a String or the
	 * cast throws.
	 */
	public void update(String calendarEndDay, Vector<Object> deviceInfos) {
        requestStrings = new ArrayList<String>();
        mCalendarEndDay = calendarEndDay;
		if (deviceInfos != null && deviceInfos.size() > 0) {
			for (int i = 0; i < deviceInfos.size(); i++) {
			    requestStrings.add((String) deviceInfos.elementAt(i));
			}
		}
	}

	/**
	 * Adapter over dayNumber: seven weekday label cells, then blank padding cells, then 30 dates
	 * oldest to newest, so each date falls under its weekday column.
	 */
	public class CalendarView extends BaseAdapter {
		private final String TAG = "CalendarView";

		// 存放日期和日期的标注
		private ArrayList<MarkDate> dayNumber = null;
		private String mSetDateString;// 显示过日历的日期年月指向正确的日期
		Resources res = null;
		private Drawable drawable = null;
		Context context;

		public CalendarView() {
			dayNumber = null;
		}

		public CalendarView(Context context, Resources r) {
			this();

			this.context = context;
			res = r;

			// The first seven entries are the header labels; getView styles positions below 7 as
			// headers and time inserts padding right after index 7.
			dayNumber = new ArrayList<MarkDate>();
			
			MarkDate markDate = new MarkDate();
			markDate.setDay(getString(R.string.week_start));
			dayNumber.add(markDate);
			markDate = new MarkDate();
			markDate.setDay(getString(R.string.week_mon));
			dayNumber.add(markDate);
			markDate = new MarkDate();
			markDate.setDay(getString(R.string.week_tue));
			dayNumber.add(markDate);
			markDate = new MarkDate();
			markDate.setDay(getString(R.string.week_wed));
			dayNumber.add(markDate);
			markDate = new MarkDate();
			markDate.setDay(getString(R.string.week_thu));
			dayNumber.add(markDate);
			markDate = new MarkDate();
			markDate.setDay(getString(R.string.week_fri));
			dayNumber.add(markDate);
			markDate = new MarkDate();
			markDate.setDay(getString(R.string.week_end));
			dayNumber.add(markDate);
			
		}

		/**
		 * 算出某个日期属于星期几（0为周一，6为周日）
		 */
		private int suan(int m, int n, int p) // m年n月p日
		{
			if (n == 1) {
				m--;//将1月，2月改为上一年的13月，14月
				n = 13;
			}

			if (n == 2) {
				m--;//将1月，2月改为上一年的13月，14月
				n = 14;
			}

			return (2 * n + p + 3 * (n + 1) / 5 + m + m / 4 - m / 100 + m / 400) % 7;
		}

		/**
		 * Rebuilds the spans from the current text, so repeated calls replace rather than stack
		 * the size.
		 */
		public void changeTxtStyle(TextView tv, float fontsize) {
			String str = tv.getText().toString();
			SpannableString sb = new SpannableString(str);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new RelativeSizeSpan(fontsize), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(sb);
		}

		@Override
		public int getCount() {
			return dayNumber.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; the adapter's data is reached through
			// dayNumber in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * mView is the currently highlighted day and curDayView the last cell, the end day; the
		 * touch listener uses both to restore styling.
		 */
		TextView mView;
		TextView curDayView;

		@Override
		public View getView(final int r_position, View r_convertView, ViewGroup r_parent) {
			View view = r_convertView;
			if (r_convertView == null) { 
				// Inflated without a parent so the grid supplies layout params; a recycled view
				// keeps its old listener until it is replaced below.
				view = LayoutInflater.from(context).inflate(R.layout.my_calendarview, null);
			}
			// 显示日期
			TextView dayView = (TextView) view.findViewById(R.id.tv_calendar_day);

			final MarkDate markDate = dayNumber.get(r_position);

			String d = markDate.getDay();

			SpannableString sp = new SpannableString(d);// calendar_day
			sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(1.2f), 0, d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			dayView.setText(sp);
			dayView.setTextColor(Color.GRAY);
			// Header cells get a black label on the weeks background.
			if (r_position < 7) {
				dayView.setTextColor(Color.BLACK);
				drawable = res.getDrawable(R.drawable.weeks_bg);
				dayView.setBackgroundDrawable(drawable);
			}

			// 当为最后一个（即当前日期），给一个标示
			if (r_position == dayNumber.size() - 1) {
				dayView.setTextColor(res.getColor(R.color.calendar_selected));
				changeTxtStyle(dayView, 1.5f);
				curDayView = dayView;
			} else {
				dayView.setTextColor(Color.BLACK);
			}
			
			// Rendering preselects the day saved in ShowMap, which sets mDateSelected without a
			// tap if that day is in range.
			if (ShowMap.getShowMap() != null && ShowMap.getShowMap().getStartTime() != null
					&& ShowMap.getShowMap().getStartTime().length() >= 10) {
				String startTime = ShowMap.getShowMap().getStartTime().substring(0, 10);
				if (markDate.getDate() != null && markDate.getDate().equals(startTime)) {
					dayView.setTextColor(res.getColor(R.color.calendar_date_selected));
					changeTxtStyle(dayView, 1.5f);
					DatePickActivity.this.mDateSelected = markDate.getDate();
					mView = dayView;
				}
			}

			drawable = res.getDrawable(R.drawable.title_through);
			// The listener runs for each touch event and returns false so normal handling
			// continues; only marked days can be selected.
			dayView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (markDate.isMark()) {
						if (mView != null) {
							mView.setTextColor(Color.BLACK);
							changeTxtStyle(mView, 1.2f);
							// Comparison is by visible day text, so when the old highlight was the
							// end day it regains its end-day style instead of plain black.
							if (curDayView.getText().toString().equals(mView.getText().toString())) {
								curDayView.setTextColor(res.getColor(R.color.calendar_selected));
								changeTxtStyle(curDayView, 1.5f);
							}

						}

						DatePickActivity.this.mDateSelected = markDate.getDate();
						mView = (TextView) v;
						mView.setTextColor(res.getColor(R.color.calendar_date_selected));
						changeTxtStyle(mView, 1.5f);

						// A new day resets the spinners to positions 0 and 23/59, the full day
						// when the arrays list 00 to 23 and 00 to 59.
						DatePickActivity.this.hourStartSpinner.setSelection(0, true);
						DatePickActivity.this.minuteStartSpinner.setSelection(0, true);
						DatePickActivity.this.hourEndSpinner.setSelection(23, true);
						DatePickActivity.this.minuteEndSpinner.setSelection(59, true);
					} else {
						Toast.makeText(context, res.getString(R.string.caldenar_no_data), Toast.LENGTH_SHORT).show();
					}

					return false;
				}
			});

			// 标注
			if (markDate.isMark()) {
				// Marked days, those in requestStrings, get the highlight background.
				dayView.setBackgroundResource(R.drawable.bg);
			}

			return view;// 返回一个View,你这个position位置的一个View
		}

		// 以calendar_day为最后一天，生成之前30天的日期并按星期对齐
		public void time(String calendar_day) {

			// Parsing "yyyy-MM-dd" ignores the trailing " 00:00:00", so the base is midnight of
			// the end day.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				Date date = formatter.parse(calendar_day);
				
				Long longtype = date.getTime();
				int limit = 30;
				for(int i= 0; i < limit; i ++) {
					MarkDate markDate = new MarkDate();
					int day = i;
					// Steps back i whole days from the end day, so i = 2 gives the date two days
					// earlier; the list is built newest first and mSetDateString ends as the
					// oldest date.
					String dateFormat = formatter.format(Long.valueOf(longtype - day * 24 * 3600 * 1000L));
					
					markDate.setDay(dateFormat.split("-")[2]);
					markDate.setDate(dateFormat);
					if (DatePickActivity.this.requestStrings != null && DatePickActivity.this.requestStrings.contains(dateFormat)) {
						markDate.setMark(true);
					}
					dayNumber.add(markDate);
					mSetDateString = dateFormat;
				}
				
				// 判断最早的日期是星期几，不是周日时在其前面补空白
				
				int weeksindex = suan(Integer.parseInt(mSetDateString.split("-")[0]), Integer.parseInt(mSetDateString.split("-")[1]),
						Integer.parseInt(mSetDateString.split("-")[2]));
				// With the first column being Sunday, a Monday-to-Saturday start needs weeksindex
				// + 1 blanks; for weeksindex 2, a Wednesday, three blanks put the first date in
				// column 3.
				if (weeksindex != 6) {
					for (int j = 0; j < (weeksindex + 1); j++) {
						MarkDate markDate = new MarkDate();
						markDate.setDay("");
						markDate.setMark(false);
						dayNumber.add(j + 7, markDate);
					}
					
					// 将后面的日期倒序；
					Collections.reverse(dayNumber.subList(weeksindex + 7 + 1, dayNumber.size()));
					DatePickActivity.this.mCanlenderTitle.setText(dayNumber.get(weeksindex + 7 + 1).getDate()
							+ DatePickActivity.this.getString(R.string.calendar_to) + dayNumber.get(dayNumber.size() - 1).getDate());
					
				} else {
					// 将后面的日期倒序；
					Collections.reverse(dayNumber.subList(7, dayNumber.size()));
					
					// A Sunday start needs no padding, so dates begin at index 7.
					DatePickActivity.this.mCanlenderTitle.setText(dayNumber.get(7).getDate()
							+ DatePickActivity.this.getString(R.string.calendar_to) + dayNumber.get(dayNumber.size() - 1).getDate());
				}

			} catch (ParseException e) {
				// If the end day cannot be parsed, only the seven header cells remain and the
				// title is not set.
				e.printStackTrace();
			}

		}

	}

}
