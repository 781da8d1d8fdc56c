/*
 * Lists reminder events from the device calendar provider and lets the user add, edit or delete
 * them through a custom dialog. onCreate picks the provider URIs and wires the list and buttons,
 * then init loads events with getCalender and binds them to CalenderAdapter, which groups rows by
 * day. Tapping a row or the add button opens the dialog built by createDialogView; its date and
 * time fields open shared picker dialogs, whose listeners write the year, month, day, hour and
 * minute fields that addEvent and updateCalender later read. Each change written to the provider
 * is followed by init, so the list shows the new data.
 */
package com.wellebex.mobile.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wellebex.mobile.jfm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ManageFinancesActivity extends Activity {
	
	String TAG = "ManageFinancesActivity";
	
	boolean DEBUG = true;
	
	View add_txt;

	ListView content_list;
	
	private EditText content_txt;
	
	private TextView time_txt;
	
	private TextView day_txt;
	
	View back_txt;
	
	/**
	 * Rows currently shown, in the order the list view displays them; the item click listener
	 * indexes it by list position, so it must be replaced together with the adapter, as init does.
	 */
	private List<ContentValues> calanderList;
	
	/**
	 * Provider URIs are static and filled in onCreate; every query, insert, update and delete
	 * builds its Uri from these, so they stay empty until onCreate has run.
	 */
	private static String calanderURL = "";

	private static String calanderEventURL = "";

	private static String calanderRemiderURL = "";

	
	public DatePickerDialog mDatePickerDialog;
	
	public TimePickerDialog mTimePickerDialog;
	
	public static final int DATE_PICKER = 9527;

	public static final int TIME_PICKER = 9528;
	
	/**
	 * Shared selection state: getCurrentTime or an edited event seeds it, the picker listeners
	 * overwrite it, and addEvent or updateCalender turn it into millis. month is zero-based as in
	 * Calendar, so the text shown adds one.
	 */
	public int year,month,day,hour,minute;
	
	private static final String[] repeatName = {"永不","每天","每周","每月","每年"};
	
	/**
	 * Paired by index with repeatName; the empty first entry means no recurrence, and the others
	 * become the FREQ value of an RRULE.
	 */
	private static final String[] repeatValue = {"","DAILY","WEEKLY","MONTHLY","YEARLY"};
	
	/**
	 * Last repeatValue chosen in the dialog's spinner; an empty string makes addEvent skip the
	 * rrule and updateCalender clear it.
	 */
	private String repeatStr = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managefinances_layout);
        
        // API level 8 and above expose the calendar provider under the com.android.calendar
        // authority; older levels use the bare calendar authority with the same table paths.
        if (Build.VERSION.SDK_INT >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
        
        add_txt = findViewById(R.id.managefinances_add_txt);
        
        content_list = (ListView) findViewById(R.id.managefinances_content_list);
        
        // position maps straight into calanderList because the adapter was built from that same
        // list.
        content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showCalenderDialog(calanderList.get(position));
			}
		});
        
        back_txt = findViewById(R.id.managefinances_back_txt);
        
        back_txt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
        
        // A null values argument makes the dialog act in create mode.
        add_txt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showCalenderDialog(null);
			}
		});
        
       init();
    }

    private boolean isLeapYear(int year){
    	if((year%4==0 && year%100!=0) || year%400==0)
    		return true;
    	else
    		return false;
    }
    
	// 未被调用
	@SuppressWarnings("unused")
	private List<ContentValues> addRepeatEvent(List<ContentValues> list){
		List<ContentValues> resList = new ArrayList<ContentValues>();
		if(list != null ){
			for(int i = 0 ; i < list.size() ; i++){
				ContentValues values = list.get(i);
				resList.add(values);
				String repeat = freqOfRule(values.getAsString("rrule"));
				if(repeatValue[0].equals(repeat)){// 永不重复
					continue;
				}else if(repeatValue[1].equals(repeat)){//每天
					continue;
				}else if(repeatValue[2].equals(repeat)){//每周
					continue;
				}else if(repeatValue[3].equals(repeat)){//每月
					continue;
				}else if(repeatValue[4].equals(repeat)){//每年
					continue;
				}
			}
		}
		return resList;
	}
	
	/**
	 * Reloads events and replaces the adapter instead of notifying it, so the adapter's today and
	 * tomorrow labels are also recomputed on every reload.
	 */
	private void init(){
		calanderList = getCalender();
		
		CalenderAdapter calenderAdapter = new CalenderAdapter(this, calanderList);
		
		content_list.setAdapter(calenderAdapter);
	}
	
	/**
	 * 弹出对话框
	 */
	private void showCalenderDialog(ContentValues values){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Zero spacing lets the inflated layout fill the dialog without default padding.
		alertDialog.setView(createDialogView(alertDialog,values), 0, 0, 0, 0);

		alertDialog.show();
	}	
	
	/**
	 * 对话框显示的view,分為編輯與新建
	 */
	private View createDialogView(AlertDialog dialog,ContentValues values){
		// Resets the shared date fields to now first, so a new event defaults to the current
		// minute; in edit mode they are overwritten below from dtstart.
		getCurrentTime();
		View view = LayoutInflater.from(this).inflate(R.layout.managefinances_content_dialog, null);
		
		// These views are stored in fields rather than locals because addEvent, updateCalender and
		// the picker listeners read them after this method returns; each new dialog replaces them.
		content_txt = (EditText) view.findViewById(R.id.managefinances_content_edt);
		
		time_txt = (TextView) view.findViewById(R.id.managefinances_timechoice_txt);
		
		day_txt = (TextView) view.findViewById(R.id.managefinances_daychoice_txt);
		
		Spinner repeat_sp = (Spinner) view.findViewById(R.id.managefinances_repeat_sp);
		
		TextView cancel_txt = (TextView) view.findViewById(R.id.managefinances_cancel_txt);
		
		TextView sure_txt = (TextView) view.findViewById(R.id.managefinances_sure_txt);
		
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, repeatName);   
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		
		repeat_sp.setAdapter(adapter); 
		
		repeat_sp.setOnItemSelectedListener(new SpDialogClick());
		
		// Both buttons share one listener class that dispatches on view id; the same values
		// instance decides between delete/update and add.
		cancel_txt.setOnClickListener(new DialogClick(dialog,values));

		sure_txt.setOnClickListener(new DialogClick(dialog,values));
		
		time_txt.setOnClickListener(new CreatePickerClick());
		
		day_txt.setOnClickListener(new CreatePickerClick());
		
		if(values != null){
			content_txt.setText(values.getAsString("description"));
			cancel_txt.setText("删除");
			TextView title = (TextView) view.findViewById(R.id.managefinances_title);
			title.setText("编辑提醒事项");
			String repeat = freqOfRule(values.getAsString("rrule"));
			// Selects the spinner entry whose FREQ matches the event, e.g. rrule
			// FREQ=WEEKLY;WKST=SU yields WEEKLY and index 2; an event with no rrule yields the
			// empty string and index 0.
			for(int i = 0 ; i < repeatValue.length ; i++){
				if(repeatValue[i].equals(repeat)){
					repeat_sp.setSelection(i);
				}
			}
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(Long.parseLong(values.getAsString("dtstart")));
			year = mCalendar.get(Calendar.YEAR);  
			month = mCalendar.get(Calendar.MONTH);   
			day = mCalendar.get(Calendar.DAY_OF_MONTH);  
			hour = mCalendar.get(Calendar.HOUR_OF_DAY);  
			minute = mCalendar.get(Calendar.MINUTE);  
		}
		day_txt.setText(year+"-"+(month+1)+"-"+day);
		// Pads single-digit minutes so five past nine shows as 9:05 rather than 9:5; hours are
		// left unpadded.
		if(minute > 9){
			time_txt.setText(hour+":"+minute);
		}else{
			time_txt.setText(hour+":"+"0"+minute);
		}
		
		// The listeners are rebuilt per dialog, but the picker dialogs are created once by
		// onCreateDialog with the first listeners; that still works because the bodies write to
		// outer fields and to the day_txt and time_txt fields, which point at the latest dialog's
		// views.
		mDateSetListener = new DatePickerDialog.OnDateSetListener() {   
			public void onDateSet(DatePicker view, int year, int monthOfYear,   
					int dayOfMonth) {   
				ManageFinancesActivity.this.year=year;   
				ManageFinancesActivity.this.month=monthOfYear;   
				ManageFinancesActivity.this.day=dayOfMonth;   
				day_txt.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}   
		};  
		
		mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {   
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {   
				ManageFinancesActivity.this.hour=hourOfDay;   
				ManageFinancesActivity.this.minute=minute;   
				if(minute > 9){
					time_txt.setText(hourOfDay+":"+minute);
				}else{
					time_txt.setText(hourOfDay+":"+"0"+minute);
				}
			}
		}; 
		
		return view;
	}
	
	/**
	 * 两个时间的天差
	 */
	private int dayDiscrepancy(Date date){
		// Measures from today by day of year, counting each year as 365 days: a date on day 5 of
		// the current year, seen on day 10, gives 0*365 + (5 - 10) = -5. Time of day is ignored,
		// so any moment of today gives 0.
		Calendar startDay=Calendar.getInstance();
		int startDayOfYear = startDay.get(Calendar.DAY_OF_YEAR);
		int startYear = startDay.get(Calendar.YEAR);
		startDay.setTime(date);
		int endDayOfYear = startDay.get(Calendar.DAY_OF_YEAR);
		int endYear = startDay.get(Calendar.YEAR);
		return ((endYear - startYear)*365) + (endDayOfYear - startDayOfYear);
	}
	
	/**
	 * 比較當前時間
	 * @param date
	 * @return 如果當前時間不大於目標時間,返回true
	 */
	private boolean notBeforeNow(long date){
		Calendar mCalendar=Calendar.getInstance();
		// Equal millis count as not before, so the check passes only when the target is at or
		// after the moment of the call.
		return mCalendar.getTimeInMillis() <= date;
	}
	
	/**
	 * RRULE 解析
	 */
	private String freqOfRule(String value){
		String res = "";
		if(value == null || "".equals(value)){
			return res;
		}else{
			// Takes the text after "FREQ=" from any semicolon-separated part starting with FREQ;
			// if several parts do, the last one wins. Null or empty input returns an empty string,
			// which matches repeatValue[0].
			String[] strs = value.split(";");
			for(int i = 0 ; i < strs.length ; i++){
				String str = strs[i];
				if(str.startsWith("FREQ")){
					res = str.substring(5);
				}
			}
			return res;
		}
	}
	
	/**
	 * 刪除本地事件與提醒
	 */
	private void deleteCalender(ContentValues contentValues){
		// The event row and its reminders are removed by the same _id, event first and reminders
		// second, and the list is reloaded afterwards.
		String where = "_id=" + contentValues.get("_id");
		
		getContentResolver().delete(Uri.parse(calanderEventURL), where, null);

		where = "event_id=" + contentValues.get("_id");
		
		getContentResolver().delete(Uri.parse(calanderRemiderURL), where, null);
		
		init();
	}
	
	/**
	 * 編輯事件
	 */
	private void updateCalender(AlertDialog dialog , ContentValues event){
		// event is the row map built by getCalender and is edited in place, so its other keys,
		// including _id and description, go into the update along with the new values.
		String contentStr = content_txt.getText().toString();
		
		if(!repeatStr.equals("")){
			event.put("rrule", "FREQ="+repeatStr+";WKST=SU");
		}else{
			event.put("rrule", "");
		}
		
		event.put("title", contentStr);
		
		Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
		
		mCalendar.set(year, month, day, hour, minute);
		
		long start = mCalendar.getTimeInMillis();
		
		// A start earlier than now shows a toast and returns with the dialog still open, so the
		// user can change the time.
		if(!notBeforeNow(start)){
			Toast.makeText(this, "提醒时间需大于当前时间！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// The end is one hour after the start; Calendar is lenient, so hour 23 plus one rolls into
		// the next day, e.g. day 14 at 23:30 ends on day 15 at 00:30.
		mCalendar.set(year, month, day, hour+1, minute);
		
		long end = mCalendar.getTimeInMillis();
		
		event.put("dtstart", start);
		
		event.put("dtend", end);

		String where = "_id=" + event.get("_id");
		
		getContentResolver().update(Uri.parse(calanderEventURL), event, where, null);
		
		init();
		
		dialog.dismiss();//关闭Dialog
	}
	
	/**
	 * 添加事件
	 */
	private void addEvent(AlertDialog dialog){
		String contentStr = content_txt.getText().toString();
		
		if(contentStr == null || contentStr.equals("")){
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		String calId = "";
		
		// Events go into the first calendar the provider returns; with no calendars calId stays
		// empty.
		Cursor userCursor = getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);

		if (userCursor.getCount() > 0) {

			userCursor.moveToFirst();

			calId = userCursor.getString(userCursor.getColumnIndex("_id"));
		}
		userCursor.close();

		ContentValues event = new ContentValues();
		event.put("title", contentStr);
		event.put("description", contentStr);
		event.put("calendar_id", calId);
		
		Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
		mCalendar.set(year, month, day, hour, minute);
		
		long start = mCalendar.getTimeInMillis();
		
		if(!notBeforeNow(start)){
			Toast.makeText(this, "提醒时间需大于当前时间！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		mCalendar.set(year, month, day, hour+1, minute);
		
		long end = mCalendar.getTimeInMillis();
		event.put("dtstart", start);
		event.put("dtend", end);
		event.put("hasAlarm", 1);
		
		if(!repeatStr.equals("")){
			event.put("rrule", "FREQ="+repeatStr+";WKST=SU");
		}
		
		event.put("eventTimezone", Time.getCurrentTimezone());

		// insert returns the new row's URI, whose last path segment is its numeric id; that id
		// links the reminder row to the event.
		Uri newEvent = getContentResolver().insert(Uri.parse(calanderEventURL), event);

		long id = Long.parseLong(newEvent.getLastPathSegment()); // 获取最新添加的事件的Id

		ContentValues values = new ContentValues(); // 向Reminder表中添加事件的提醒

		values.put("event_id", id);

		// One reminder at zero minutes fires at the start time itself; hasAlarm set above flags
		// the event as having reminders.
		values.put("method", 1);
		
		values.put("minutes", 0); // 事件开始时提醒

		getContentResolver().insert(Uri.parse(calanderRemiderURL), values);

		dialog.dismiss();//关闭Dialog
		
		init();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener;   

	private TimePickerDialog.OnTimeSetListener mTimeSetListener;   
	
	//注册时间选择器
	@Override   
	protected Dialog onCreateDialog(int id) {   
		// showDialog calls this only the first time an id is shown and caches the dialog, so later
		// shows reuse these instances with their original listeners.
		Dialog dialog=null;   
		switch(id){
		case DATE_PICKER:
			mDatePickerDialog = new DatePickerDialog(   
					this,mDateSetListener, year, month, day);
			dialog = mDatePickerDialog;
			break;
		case TIME_PICKER:
			mTimePickerDialog = new TimePickerDialog(   
					this,mTimeSetListener, hour, minute, true);
			dialog = mTimePickerDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
	    }
		return dialog;
	}
	
	/**
	 * True until the first onPrepareDialog; that first prepare skips updating because the picker
	 * was just built from the current fields. The flag is shared by both ids, so the other picker
	 * is updated from the fields even on its first show.
	 */
	public boolean isCreatePickerDialog = true;
	@Override   
	protected void onPrepareDialog(int id, Dialog dialog) {   
		super.onPrepareDialog(id, dialog);   
		if(!isCreatePickerDialog){
			switch(id){   
			case DATE_PICKER:   
				// Later shows sync the cached picker with the fields, which createDialogView sets
				// afresh each time a dialog opens.
				mDatePickerDialog.updateDate(year, month, day);
				break;   
			case TIME_PICKER:
				mTimePickerDialog.updateTime(hour, minute);
			default:
				break;
			}   
		}
		isCreatePickerDialog = false;
	} 
	
	/**
	 * 获取当天日期与时间
	 */
	private void getCurrentTime(){
		Calendar c=Calendar.getInstance();   
		year = c.get(Calendar.YEAR);   
		month = c.get(Calendar.MONTH);   
		day = c.get(Calendar.DAY_OF_MONTH);  
		hour = c.get(Calendar.HOUR_OF_DAY);  
		minute = c.get(Calendar.MINUTE);  
	}
	
	/**
	 * Stores the chosen repeat value by spinner position and centers the text of the selected
	 * view.
	 */
	class SpDialogClick implements AdapterView.OnItemSelectedListener{

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			TextView tv = (TextView) view;
			tv.setGravity(Gravity.CENTER);
			repeatStr = repeatValue[position];
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	
	class DialogClick implements View.OnClickListener{
		
		AlertDialog alertDialog;
		
		ContentValues values;

		public DialogClick(AlertDialog dialog,ContentValues values) {
			this.alertDialog = dialog;
			this.values = values;
		}

		public void onClick(View v) {
			switch(v.getId())
			{
			// Cancel deletes only in edit mode, where its label was changed; in create mode it
			// just closes the dialog.
			case R.id.managefinances_cancel_txt:
				if(values != null){
					deleteCalender(values);
				}
				alertDialog.dismiss();
				break;	
			// Confirm does not close the dialog here: addEvent and updateCalender dismiss it
			// themselves only after their checks pass.
			case R.id.managefinances_sure_txt:
				if(values == null){
					addEvent(alertDialog);
				}else{
					updateCalender(alertDialog,values);
				}
			break;
			}
		}
	}
	
	class CreatePickerClick implements View.OnClickListener{

		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.managefinances_daychoice_txt:
				showDialog(DATE_PICKER);   
				break;	
			case R.id.managefinances_timechoice_txt:
				showDialog(TIME_PICKER);   
			break;
			}
		}
	}
	
	// 取得所有事件
	public List<ContentValues> getCalender() {
		
		List<ContentValues> list = new ArrayList<ContentValues>();

		String calId = "";

		// Reads only the first calendar, the same one addEvent writes to; events are then filtered
		// to it and sorted by dtstart ascending, which the adapter's day grouping relies on.
		Cursor userCursor = getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);

		if (userCursor.moveToFirst()) {

			calId = userCursor.getString(userCursor.getColumnIndex("_id"));

		}
		userCursor.close();
		
		Cursor eventCursor = getContentResolver().query(Uri.parse(calanderEventURL), null, "calendar_id=?", new String[]{calId}, "dtstart");

		while (eventCursor.moveToNext()) {
			ContentValues values = new ContentValues();

			
			// The event title is stored under the key description; createDialogView and the
			// adapter read that key for the text shown.
			values.put("description", eventCursor.getString(eventCursor.getColumnIndex("title")));
			
			values.put("dtstart", eventCursor.getString(eventCursor.getColumnIndex("dtstart")));
			
			values.put("_id", eventCursor.getLong(eventCursor.getColumnIndex("_id")));
			
			values.put("rrule", eventCursor.getString(eventCursor.getColumnIndex("rrule")));
			
			// Rows flagged deleted are skipped.
			if(Integer.valueOf(1).equals(eventCursor.getInt(eventCursor
					.getColumnIndex("deleted")))){
				continue;
			}
			Date date = new Date(Long.parseLong(eventCursor.getString(eventCursor.getColumnIndex("dtstart"))));
			// Events starting before today are dropped unless their rrule has a FREQ, so repeating
			// events stay listed after their first occurrence; an event earlier today gives 0 and
			// is kept.
			if(dayDiscrepancy(date) <= -1){// 已过期的事件，除重复事件外均抛弃
				if(values.get("rrule") != null && !"".equals(freqOfRule(values.getAsString("rrule")))){

				}else{
					continue;
				}
			}

			list.add(values);
		}
		eventCursor.close();
		
		return list;
	}
	
	 /**
	  * View lookups cached on each recycled row through setTag, so getView does not repeat
	  * findViewById.
	  */
	 class Holder{

			TextView timeTxt;
			
			TextView pointTxt;
			
			TextView contentTxt;
			
			TextView dateTxt;
	 }
	
	   /**
	    * Binds the event list to timeline rows; each row shows its time, its date only when that
	    * date differs from the previous row's, and a marker chosen by position and by whether the
	    * date changed.
	    */
	   class CalenderAdapter extends BaseAdapter{
			
			Context context;
			
			List<ContentValues> list;
			
			String today;
			
			String tomorrow;
			
			public CalenderAdapter(Context context, List<ContentValues> list) {
				
				this.context = context;
				
				this.list = list;
				
				// The labels use the same unpadded yyyy/M/d shape that getView produces, so they
				// compare equal as strings.
				Calendar c=Calendar.getInstance();
				
				today = c.get(Calendar.YEAR) +"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DATE);
				
				Calendar next = (Calendar) c.clone();
				next.add(Calendar.DATE, 1);
				
				tomorrow = next.get(Calendar.YEAR) +"/"+(next.get(Calendar.MONTH)+1)+"/"+next.get(Calendar.DATE);
		    }
			
			public int getCount() {
				return list != null ? list.size() : 0;
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				
				ContentValues contentValues = list.get(position);
				
				Holder holder;
				if(convertView == null){
					holder = new Holder();
					convertView = LayoutInflater.from(context).inflate(R.layout.managefinances_content_list_item, null);
					holder.timeTxt = (TextView) convertView.findViewById(R.id.managefinances_time_txt);
					holder.pointTxt = (TextView) convertView.findViewById(R.id.managefinances_point_txt);
					holder.contentTxt = (TextView) convertView.findViewById(R.id.managefinances_content_txt);
					holder.dateTxt = (TextView) convertView.findViewById(R.id.managefinances_date_txt);
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				String content = contentValues.getAsString("description");
				// Appends the repeat label for a recurring event; index 0 is skipped so
				// non-repeating events keep their plain text.
				for(int i = 1 ; i < repeatValue.length ; i++){
					if(repeatValue[i].equals(freqOfRule(contentValues.getAsString("rrule")))){
						content = content + "(" + repeatName[i] + "重复)";
					}
				}
				holder.contentTxt.setText(content);
				
				String currentTime = contentValues.getAsString("dtstart");
				String formerTime;
				if(position > 0){
					formerTime = list.get(position-1).getAsString("dtstart");
				}else{
					formerTime = "";
				}
				
				String currentDate = "";
				String formerDate = "";
				String currentMiute = "";
				try {
					// With pattern yyyy/M/d HH:mm, a month and day of one or two digits give 14,
					// 15 or 16 characters. The date ends before the space and the time starts
					// after it: at 14 characters, one-digit month and day, the date is the first 8
					// characters and the time starts at index 9.
					currentTime = new SimpleDateFormat("yyyy/M/d HH:mm").format(new Date(Long.parseLong(currentTime)));
					if(position > 0){
						formerTime = new SimpleDateFormat("yyyy/M/d HH:mm").format(new Date(Long.parseLong(formerTime)));
					}else{
						formerTime = "";
					}
					if(currentTime.length() == 15){
						currentDate = currentTime.substring(0, 9);
						currentMiute = currentTime.substring(10);
					}else if(currentTime.length() == 16){
						currentDate = currentTime.substring(0, 10);
						currentMiute = currentTime.substring(11);
					}else if(currentTime.length() == 14){
						currentDate = currentTime.substring(0, 8);
						currentMiute = currentTime.substring(9);
					}
					if(formerTime.length() == 15){
						if(position > 0){
							formerDate = formerTime.substring(0, 9);
						}else{
							formerDate = "";
						}
					}else if(formerTime.length() == 16){
						if(position > 0){
							formerDate = formerTime.substring(0, 10);
						}else{
							formerDate = "";
						}
					}else if(formerTime.length() == 14){
						if(position > 0){
							formerDate = formerTime.substring(0, 8);
						}else{
							formerDate = "";
						}
					}
					holder.timeTxt.setText(currentMiute);
					// Today and tomorrow get word labels; other days show the raw date string.
					if(currentDate.equals(today)){
						holder.dateTxt.setText("今 天");
					}else if(currentDate.equals(tomorrow)){
						holder.dateTxt.setText("明 天");
					}else{
						holder.dateTxt.setText(currentDate);
					}
					// The first row always shows its date; later rows show it only when it changes
					// from the row above, which groups same-day events under one header because
					// the list is sorted by start.
					if(position == 0){
						holder.dateTxt.setVisibility(View.VISIBLE);
					}else if(!currentDate.equals(formerDate)){
						holder.dateTxt.setVisibility(View.VISIBLE);
					}else{
						holder.dateTxt.setVisibility(View.GONE);
					}
					// Marker choice: a single row, the first row, a new date mid-list, a new date
					// at the end, a same-date row at the end and a same-date row mid-list each get
					// their own drawable.
					if(getCount() == 1){
						holder.pointTxt.setBackgroundResource(R.drawable.point1_0);
					}else if(position == 0){
						holder.pointTxt.setBackgroundResource(R.drawable.point1_1);
					}else if(!currentDate.equals(formerDate) && position < getCount() - 1){
						holder.pointTxt.setBackgroundResource(R.drawable.point1_2);
					}else if(!currentDate.equals(formerDate) && position == getCount() - 1){
						holder.pointTxt.setBackgroundResource(R.drawable.point1_3);
					}else if(currentDate.equals(formerDate) && position == getCount() - 1){
						holder.pointTxt.setBackgroundResource(R.drawable.point2_3);
					}else if(currentDate.equals(formerDate) && position < getCount() - 1){
						holder.pointTxt.setBackgroundResource(R.drawable.point2_2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}
		}
}
