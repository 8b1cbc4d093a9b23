/*
 * Composes a notice, or in the statistics mode an information-gathering request, and posts it to
 * the server. onCreate reads the "type" extra, then init wires the views, buttons and group
 * spinner. initDatePicker builds three wheels for day, hour and minute. Every finished scroll
 * calls GetScheduleTime, which rewrites both the shown time and curScheduleTime. Sending joins the
 * keywords into one string and runs AsyncSendTopic, which POSTs orgID, the body, the keywords, the
 * schedule time, the address and the event. On a "true" reply it broadcasts a refresh and closes.
 */
package com.mirerio.moco.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.timepicker.AbstractWheelTextAdapter;
import com.timepicker.ArrayWheelAdapter;
import com.timepicker.NumericWheelAdapter;
import com.timepicker.OnWheelClickedListener;
import com.timepicker.OnWheelScrollListener;
import com.timepicker.WheelView;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 功能：发送通知
 */
public class AcitivtySendNotice extends BaseActivity {
	
	private TextView title;
	private ImageButton back,more;
	
	/** 判断发送通知还是发起统计 */
	private String type = "";
	
	private Spinner spinner_input_group;
	//界面主要布局
	private LinearLayout layout_main;
	//主题
	private EditText input_topic_content;
	private LinearLayout loading;
	private Button btn_send;
	
	private LinearLayout layout_keyword;
	//添加关键字
	private Button btn_add_keyword;
	private EditText ed_addkeyword;
	//显示添加关键字
	private ListView lv_addword;
	private ListAdapter listAdapter;
	
	ArrayWheelAdapter<String> minAdapter;
	NumericWheelAdapter hourAdapter;
	DayArrayAdapter dayAdapter;
	
	private ArrayAdapter<String> spinnerAdapter;
	private ArrayList<String> orgNameList;
	
	//时间
	WheelView day;
	WheelView hours;
	WheelView mins;
	//计划时间布局
	private LinearLayout layout_schedule;
	//计划时间
	private TextView tv_notice_time;
	
	// 通知地址（选填）
	private EditText et_notice_address;
	// 通知事件（选填）
	private EditText et_notice_event;
	
	/**
	 * Keywords in the order they were added; the add button appends and each row's delete button
	 * removes by position.
	 */
	private ArrayList<String> keywordList=new ArrayList<String>();
	/**
	 * An empty orgID means no group is chosen, and the send button refuses it; keywords is rebuilt
	 * from keywordList on each send.
	 */
	private String orgID="",content="",result,keywords="";
	/**
	 * Holds "yyyy-MM-dd HH:mm:00", built by GetScheduleTime from the three wheels, and is sent as
	 * the schedule time.
	 */
	private String curScheduleTime="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_notice_v2);
		
		// A missing "type" extra falls back to "receive", the plain notice mode; any other value
		// switches init to the statistics title and shows the keyword section.
		type = this.getIntent().getExtras().getString("type","receive");
		
		// init must run first, because GetScheduleTime, called at the end of initDatePicker,
		// writes into tv_notice_time, which init looks up.
		init();
		initDatePicker();
		
	}

	private void initDatePicker() {
		//小时的时间选择器
			hours = (WheelView) findViewById(R.id.wv_hour);
		 	// Hour labels are 0..23 formatted like "08点"; GetScheduleTime later turns that suffix
		 	// into ":".
		 	hourAdapter = new NumericWheelAdapter(this, 0, 23,"%02d点");
		 	hourAdapter.setItemResource(R.layout.wheel_text_hour);
		 	hourAdapter.setItemTextResource(R.id.text);
		 	hours.setViewAdapter(hourAdapter);
		 	hours.setCyclic(true);
		 //分钟的时间选择器
		 	mins = (WheelView) findViewById(R.id.wv_mins);
	 		minAdapter = new ArrayWheelAdapter<String>(this, new String[] {"00分","05分","10分","15分","20分","25分","30分","35分","40分","45分","50分","55分"});
			minAdapter.setItemResource(R.layout.wheel_text_min);
	 		minAdapter.setItemTextResource(R.id.text);
	 		mins.setViewAdapter(minAdapter);
	 		mins.setCyclic(true);
	 		//显示当前时间
		 	Calendar calendar = Calendar.getInstance(Locale.CHINA);	 		
		 	// Both wheels start at the current time; minutes round down to a 5-minute slot, so 37
		 	// minutes gives index 7, shown as "35分".
		 	hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		 	// 分钟滚轮以5分钟为一格
		 	mins.setCurrentItem(calendar.get(Calendar.MINUTE) / 5);
		 //日期时间选择器
		 	day = (WheelView) findViewById(R.id.wv_day);
	 		dayAdapter = new DayArrayAdapter(this,calendar);
	 		day.setViewAdapter(dayAdapter);
	 		day.setCurrentItem(500);
		 	hours.setDrawShadows(false);
		 	mins.setDrawShadows(false);
		 	day.setDrawShadows(false);
		 	// Tapping any visible item on a wheel scrolls to it with animation, which then fires
		 	// the scroll-finished listener below.
		 	day.addClickingListener(new OnWheelClickedListener() {
				public void onItemClicked(WheelView wheel, int itemIndex) {
					wheel.setCurrentItem(itemIndex, true);
				}
			});
		 	hours.addClickingListener(new OnWheelClickedListener() {
				public void onItemClicked(WheelView wheel, int itemIndex) {
					wheel.setCurrentItem(itemIndex, true);
				}
			});
		 	mins.addClickingListener(new OnWheelClickedListener() {
				public void onItemClicked(WheelView wheel, int itemIndex) {
					wheel.setCurrentItem(itemIndex, true);
				}
			});
		 	// Each wheel recomputes the schedule time only when its scrolling stops, not on every
		 	// intermediate item.
		 	day.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					GetScheduleTime();
				}
			});
		 	hours.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					GetScheduleTime();
				}
			});
		 	mins.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					GetScheduleTime();
				}
			});
		//初始化的时候更新时间
		 	GetScheduleTime();
	}

	/**
	 * 获取计划时间
	 */
	private void GetScheduleTime() {
		// The chosen date is today plus the day wheel index, so index 2 means two days from now.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
 		Calendar currCalendar = (Calendar) calendar.clone();
 	    currCalendar.add(Calendar.DAY_OF_YEAR, day.getCurrentItem());
 	    String s=new SimpleDateFormat("yyyy年MM月dd日").format(currCalendar.getTime());
 	    curScheduleTime=new SimpleDateFormat("yyyy-MM-dd").format(currCalendar.getTime());
	 	// The display string swaps "点" for ":" and drops "分". Hour "08点" with minute "05分" shows
	 	// "08:05" after the date.
	 	s=s+" "+hourAdapter.getItemText(hours.getCurrentItem()).toString().replace("点", ":");
	 	s=s+minAdapter.getItemText(mins.getCurrentItem()).toString().replace("分", "");
 		tv_notice_time.setText(s);
 		curScheduleTime=curScheduleTime+" "+hourAdapter.getItemText(hours.getCurrentItem()).toString().replace("点", ":");
 		// For the value sent to the server, "分" becomes ":00", so the same pick gives "yyyy-MM-dd
 		// 08:05:00".
 		curScheduleTime=curScheduleTime+minAdapter.getItemText(mins.getCurrentItem()).toString().replace("分", ":00"); 
 		System.err.println(curScheduleTime);
	}
	
	
	/**
	 * 功能：初始化控件
	 */
	private void init(){
		loading = (LinearLayout) findViewById(R.id.loading);
		title=(TextView) findViewById(R.id.title2_head);
		back=(ImageButton) findViewById(R.id.title2_back);
		more = (ImageButton)findViewById(R.id.title2_confirm);
		tv_notice_time=(TextView) findViewById(R.id.tv_notice_time);
		
		et_notice_address=(EditText) findViewById(R.id.et_notice_address);
		et_notice_event=(EditText) findViewById(R.id.et_notice_event);
		
		// The title bar's confirm button is hidden, so in the shown layout sending goes through
		// btn_send.
		more.setVisibility(View.GONE);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeat taps are turned away with a toast, so the task is not started
				// twice.
				if(MOCOBasics.isFastDoubleClick()){
					Util.createToast(AcitivtySendNotice.this, "正在操作，请勿多次点击...", 1000).show();
					return;
				}
				
				if (input_topic_content.getText().toString().trim().equals("")){
					Util.createToast(AcitivtySendNotice.this, "通知正文不能为空", 1000).show();
				}else{
					new AsyncSendTopic().execute();
				}
				
			}
		});
		
		input_topic_content = (EditText)findViewById(R.id.ed_input_topic_content);
		layout_keyword = (LinearLayout)findViewById(R.id.layout_keyword);
		layout_schedule = (LinearLayout)findViewById(R.id.layout_schedule);
		spinner_input_group = (Spinner)findViewById(R.id.spinner_input_group);
		
		btn_add_keyword = (Button)findViewById(R.id.btn_add_keyword);
		lv_addword = (ListView)findViewById(R.id.lv_add_keyword);
		ed_addkeyword = (EditText)findViewById(R.id.ed_addkeyword);
		
		btn_send = (Button)findViewById(R.id.btn_send);
		
		layout_main = (LinearLayout)findViewById(R.id.layout_main);
		
		// The title and the keyword section depend on type; the keyword section is only made
		// visible in statistics mode.
		if (type.equals("receive")) {
			title.setText("发起通知");
		}else{
			title.setText("信息统计");
			layout_keyword.setVisibility(View.VISIBLE);
		}
		
		// Any touch on the main layout hides the soft keyboard. Returning false lets the touch
		// still reach the child views.
		layout_main.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = AcitivtySendNotice.this.getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		
		btn_add_keyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; the text is not trimmed. A new adapter
				// is set after each add, and the list is resized to fit all rows.
				String edString = ed_addkeyword.getText().toString();
				if (!edString.equals("")) {
					keywordList.add(edString);
					listAdapter = new AddKeyWordAdapter();
					lv_addword.setAdapter(listAdapter);
					fixListViewHeight(lv_addword);
					lv_addword.setVisibility(View.VISIBLE);
					ed_addkeyword.setText("");
				}else{
					Util.createToast(AcitivtySendNotice.this, "关键字不能为空", 1000).show();
				}
				
			}
		});
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = input_topic_content.getText().toString();
				if (orgID.isEmpty()) {
					Util.createToast(AcitivtySendNotice.this, "请选择发送组织", 1000).show();
				}else if(!content.isEmpty()){
					keywords = "";
					// Keywords are joined with "####" and no trailing separator, so ["a","b","c"]
					// becomes "a####b####c", and an empty list gives "".
					for (int i=0; i<keywordList.size(); i++) {
						if (i==keywordList.size()-1) {
							keywords += keywordList.get(i);
						}else{
							keywords += keywordList.get(i)+"####";
						}
					}
					new AsyncSendTopic().execute();
				}else{
					Util.createToast(AcitivtySendNotice.this, "请输入通知内容", 1000).show();
				}
			}
		});
		
		//给Spinner赋值
		AssemblyOrgSpinner();
		
	}
	
	/**
	 * 功能：给Spinner赋值
	 */
	private void AssemblyOrgSpinner() {
		try {
			// The spinner is only filled when there are joined groups; otherwise it keeps no
			// adapter and orgID stays empty.
			if (MOCOBasics.orgInfos_join.size()!=0) {
				orgNameList=new ArrayList<String>();
				for (int i = 0; i < MOCOBasics.orgInfos_join.size(); i++) {
					 orgNameList.add(MOCOBasics.orgInfos_join.get(i).OrgName);
				 }
				 if(!MOCOBasics.orgInfos_join.contains("请选择群组")){
					 // The placeholder at index 0 shifts every group down by one; the selection
					 // listener relies on this offset.
					 orgNameList.add(0,"请选择群组");
				 }
				 spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, orgNameList);
				 spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinner_input_group.setAdapter(spinnerAdapter);
				 spinner_input_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					 @Override
					 public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {  
						 parent.setVisibility(View.VISIBLE);
						 if (position!=0) {
							// Position 3 reads orgInfos_join.get(2). Choosing the placeholder
							// clears orgID, so sending is refused.
							orgID = MOCOBasics.orgInfos_join.get(position-1).TagID;
						 }else {
							orgID = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				 });

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the list's height to the sum of all row heights plus the dividers between them, so
	 * every row shows at once. For example, three 40px rows with a 1px divider give 122.
	 */
	public void fixListViewHeight(ListView listView) {  
		
        // 如果没有设置数据适配器，则ListView没有子项，返回。  
        ListAdapter listAdapter = listView.getAdapter();  
        if(listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            // Each row is inflated fresh with no recycled view and measured with unspecified
            // constraints to get its natural height.
            View listViewItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高        
            listViewItem.measure(0, 0);   
            // 计算所有子项的高度和  
            totalHeight += listViewItem.getMeasuredHeight();  
        }  
  
        //listView.getDividerHeight()获取子项间分隔符的高度  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);   
        listView.setLayoutParams(params);
    }  
	
	/**
	 * Shows keywordList, one row per keyword, with a text label and a delete button. It reads the
	 * outer list directly, so changes to it show up on the next notify.
	 */
	public class AddKeyWordAdapter extends BaseAdapter{
		private LayoutInflater inflater=getLayoutInflater();
		@Override
		public int getCount() {
			return keywordList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return keywordList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
		        convertView=inflater.inflate(R.layout.listview_addkeyword, null);
			}
			
			TextView name = (TextView)convertView.findViewById(R.id.text);
			Button delete = (Button)convertView.findViewById(R.id.btn_delete);
			
			name.setText(keywordList.get(position));
			
			delete.setTag(position);
			
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.err.println("1:"+position);
					// Removes the keyword at this row's position, then refreshes the rows and
					// shrinks the list height to match.
					keywordList.remove(position);
					notifyDataSetChanged();
					fixListViewHeight(lv_addword);
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Shows the loading overlay while the request runs on a background thread, then handles the
	 * server reply back on the UI thread.
	 */
	class AsyncSendTopic extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Every field is read at send time; address and event are trimmed, and the body text
			// is read again from the input box.
			result=HttpUtil.getURLContent(WebUrlFactory.GetUrlSendNotice(orgID, input_topic_content.getText().toString(), keywords,curScheduleTime,et_notice_address.getText().toString().trim(),et_notice_event.getText().toString().trim()), null, null,"POST");
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			System.err.println("result:" + result);
			
			// Only the exact reply "true" counts as success. On success it broadcasts
			// "refresh_notice_after_send" with the org id so listeners can reload, then closes the
			// screen.
			if(result.equals("true")){
				Intent intent=new Intent("refresh_notice_after_send");
				Bundle bundle=new Bundle();
				bundle.putString("org_id", orgID);
				intent.putExtras(bundle);
				getApplication().sendBroadcast(intent);

				Util.createToast(AcitivtySendNotice.this, "操作成功", 1000).show();
				finish();
			}else{
				Util.createToast(AcitivtySendNotice.this, "操作失败", 1000).show();
			}
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_topic, menu);
		return true;
	}
	
	/**
	 * 周和日的显示
	 */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {
    	/**
    	 * The base date; item i shows this date plus i days.
    	 */
    	Calendar calendar;
		// Count of days to be shown
		private final int daysCount = 100;
		protected DayArrayAdapter(Context context,Calendar calendar) {
			// Items are inflated from time2_day; the text view id is set just below instead of
			// being passed here.
			super(context, R.layout.time2_day, 0);
			this.calendar = calendar;
			setItemTextResource(R.id.time2_monthday);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent){
	 		// A clone is used so that adding days never moves the shared base calendar.
	 		Calendar currCalendar = (Calendar)calendar.clone();
			currCalendar.add(Calendar.DAY_OF_YEAR, index);
			View view = super.getItem(index, cachedView, parent);
 			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
 			SimpleDateFormat sdf_weekday = new SimpleDateFormat("EEE");
 			weekday.setText(sdf_weekday.format(currCalendar.getTime())); 
			weekday.setText("");
 			TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
 			SimpleDateFormat sdf_monthday = new SimpleDateFormat("MM月dd日 EEEE");
 			// The visible label is the month, the day and the full weekday name, in opaque
 			// near-black text.
 			monthday.setText(sdf_monthday.format(currCalendar.getTime()));
			monthday.setTextColor(0xFF111111);
			return view;
		}
		@Override
		public int getItemsCount() {
			// Yields 101 entries, today through 100 days ahead.
			return daysCount+1;
		}
		@Override
		protected CharSequence getItemText(int index) {
	 		// Returns empty because getItem fills in the labels itself.
	 		return "";
		}
	}
}
