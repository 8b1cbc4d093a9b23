/*
 * Shows one organization notice from the shared MOCOBasics state and lets the user acknowledge it,
 * fill in keyword replies, pick reminder times and step to neighbouring notices. onCreate finds
 * the views in init, then BindData fills them from MOCOBasics.CUR_NOTICE and CUR_ORG. The
 * previous/next buttons move CUR_NOTICE_INDEX through MOCOBasics.listNotice, replace CUR_NOTICE
 * and call BindData again on the same screen. Clicks start one of three AsyncTask subclasses; each
 * shows the loading panel, calls the server for the current notice's InnerID, then decodes the
 * reply and toasts based on its first '|' field.
 */
package com.mirerio.moco.activity.organization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.dao.EntityMessageKeyword;
import com.mirerio.moco.entity.EntityNotice;
import com.mirerio.moco.utils.AsyncImageLoader;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.ImageUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知 回复
 */
public class ActivityNoticeReply extends BaseActivity implements View.OnClickListener{

	/**
	 * Loads the organization logo for BindData; its result can come back directly or through a
	 * callback.
	 */
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private SimpleDateFormat sDateFormat;
	private KeywordAdapter keywordAdapter = new KeywordAdapter();

	private LinearLayout loading;
	private ImageButton title_back;
	private TextView title_head;
	private ImageButton title_right;

	private ImageView iv_org_icon;
	private TextView tv_org_name;
	private TextView tv_msg_send_time;

	private TextView tv_notice_content;

	private ImageButton btn_last_notice;
	private ImageButton btn_next_notice;

	private LinearLayout layout_schedule;
	private TextView tv_notice_schedule;
	private Button btn_notice_remind;

	private LinearLayout layout_schedule_select;
	private CheckBox cbx_schedule_1;
	private CheckBox cbx_schedule_2;
	private CheckBox cbx_schedule_3;
	private Button btn_submit_remind;
	private Button btn_cancel;

	private LinearLayout layout_keyword_reply;
	private LinearLayout lv_keyword;

	private TextView tv_notice_receive;
	private TextView tv_notice_ask;
	private TextView tv_notice_statistics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_reply);
		// Display pattern used by BindData for OccurTime; it must be set before BindData runs.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		init();
		BindData();

	}

	/**
	 * Must run before BindData, because BindData and onClick use these fields directly. Every
	 * clickable view here routes to this activity's onClick; btn_notice_remind is not wired here
	 * but in BindData, and only when the notice has a schedule.
	 */
	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		title_back = (ImageButton) findViewById(R.id.title_back);
		title_head = (TextView) findViewById(R.id.title_head);
		title_right = (ImageButton) findViewById(R.id.title_btn_right);

		iv_org_icon = (ImageView) findViewById(R.id.iv_org_icon);
		tv_org_name = (TextView) findViewById(R.id.tv_org_name);
		tv_msg_send_time = (TextView) findViewById(R.id.tv_msg_send_time);

		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);

		layout_schedule = (LinearLayout) findViewById(R.id.layout_schedule);
		tv_notice_schedule = (TextView) findViewById(R.id.tv_notice_schedule);
		btn_notice_remind = (Button) findViewById(R.id.btn_notice_remind);

		layout_schedule_select = (LinearLayout) findViewById(R.id.layout_schedule_select);
		cbx_schedule_1 = (CheckBox) findViewById(R.id.cbx_schedule_1);
		cbx_schedule_2 = (CheckBox) findViewById(R.id.cbx_schedule_2);
		cbx_schedule_3 = (CheckBox) findViewById(R.id.cbx_schedule_3);
		btn_submit_remind = (Button) findViewById(R.id.btn_submit_remind);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		layout_keyword_reply = (LinearLayout) findViewById(R.id.layout_keyword_reply);
		lv_keyword = (LinearLayout) findViewById(R.id.lv_keyword);

		btn_last_notice = (ImageButton) findViewById(R.id.btn_last_notice);
		btn_next_notice = (ImageButton) findViewById(R.id.btn_next_notice);

		tv_notice_receive = (TextView) findViewById(R.id.tv_notice_receive);
		tv_notice_ask = (TextView) findViewById(R.id.tv_notice_ask);
		tv_notice_statistics = (TextView) findViewById(R.id.tv_notice_statistics);

		title_head.setText("通知正文");
		title_right.setVisibility(View.INVISIBLE);

		title_back.setOnClickListener(this);
		btn_next_notice.setOnClickListener(this);
		tv_notice_receive.setOnClickListener(this);
		tv_notice_ask.setOnClickListener(this);
		btn_submit_remind.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		tv_notice_statistics.setOnClickListener(this);
		btn_last_notice.setOnClickListener(this);
		btn_next_notice.setOnClickListener(this);
	}

	/**
	 * Refills every notice view from MOCOBasics.CUR_NOTICE and CUR_ORG. It runs again on each
	 * previous/next click, so each view it touches is set or reset from the new notice.
	 */
	private void BindData() {
		try {
			loading.setVisibility(View.VISIBLE);

			// DataType "1" shows the statistics link in place of the receive button. Otherwise the
			// receive button's label and enabled state come from IsRead and from whether the
			// notice has keywords: IsRead 1 with no keywords gives a disabled "已收到", and IsRead 0
			// with keywords gives an enabled "回复".
			if(MOCOBasics.CUR_NOTICE.DataType.equals("1")){
				tv_notice_statistics.setVisibility(View.VISIBLE);
				tv_notice_receive.setVisibility(View.GONE);
			} else {
				tv_notice_statistics.setVisibility(View.GONE);
				tv_notice_receive.setVisibility(View.VISIBLE);
				
				if (MOCOBasics.CUR_NOTICE.IsRead == 1) {
					tv_notice_receive.setEnabled(false);
					if (MOCOBasics.CUR_NOTICE.Keywords.size() == 0) {
						tv_notice_receive.setText("已收到");
					} else {
						tv_notice_receive.setText("已回复");
					}
				} else {
					tv_notice_receive.setEnabled(true);
					if (MOCOBasics.CUR_NOTICE.Keywords.size() == 0) {
						tv_notice_receive.setText("收到");
					} else {
						tv_notice_receive.setText("回复");
					}
				}
			}
			
			tv_org_name.setText(MOCOBasics.CUR_ORG.OrgName);
			tv_notice_content.setText(MOCOBasics.CUR_NOTICE.Content);
			
			try {
				// Parsing and re-formatting with the same pattern normalizes OccurTime.
				// substring(5) drops the four-digit year and its dash, and the remaining dashes
				// become slashes, so yyyy-MM-dd HH:mm is shown as MM/dd HH:mm. On a parse failure
				// the exception is only logged and the earlier text stays.
				Date dt = sDateFormat.parse(MOCOBasics.CUR_NOTICE.OccurTime);
				String str = sDateFormat.format(dt);
				tv_msg_send_time.setText(str.substring(5).replace("-", "/"));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// An empty LogoName skips loading. A bitmap returned directly and one delivered later
			// through the callback are both rounded with radius 15 before display.
			if (!MOCOBasics.CUR_ORG.LogoName.equals("")) {
				Bitmap bitmap = asyncImageLoader.loadDrawable(MOCOBasics.CUR_ORG.LogoName,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(final Bitmap imageDrawable,
									String imageUrl) {
								iv_org_icon.setImageBitmap(ImageUtil
										.toRoundCorner(imageDrawable, 15));
							}
						});
				if (bitmap != null) {
					iv_org_icon.setImageBitmap(ImageUtil.toRoundCorner(bitmap,
							15));
				}
			}

			// A Schedule_Time that is blank after trimming hides the reminder row. The remind
			// button gets its listener only in the non-blank branch.
			if (MOCOBasics.CUR_NOTICE.Schedule_Time.trim().equals("")) {
				layout_schedule.setVisibility(View.GONE);
			} else {
				layout_schedule.setVisibility(View.VISIBLE);
				tv_notice_schedule
						.setText(MOCOBasics.CUR_NOTICE.Schedule_Time);
				btn_notice_remind.setOnClickListener(this);
			}

			if (MOCOBasics.CUR_NOTICE.Keywords.size() == 0) {
				layout_keyword_reply.setVisibility(View.GONE);
			} else {
				layout_keyword_reply.setVisibility(View.VISIBLE);
				
				// Cleared first because BindData runs again on previous/next; without this, rows
				// from the earlier notice would remain. Row i is built from Keywords.get(i), and
				// onClick reads the EditTexts back by the same child index, so the child order
				// must match Keywords.
				lv_keyword.removeAllViews();
				for (int i = 0; i < MOCOBasics.CUR_NOTICE.Keywords.size(); i++) {
					View convertView = LayoutInflater.from(this).inflate(R.layout.item_listview_keyword, null);					
					TextView item_tv_keyword = (TextView) convertView.findViewById(R.id.item_tv_keyword);
					EditText item_et_keyword_reply = (EditText) convertView.findViewById(R.id.item_et_keyword_reply);
					LinearLayout divide_keyword = (LinearLayout) convertView.findViewById(R.id.divide_keyword);
					item_tv_keyword.setText(MOCOBasics.CUR_NOTICE.Keywords.get(i).Keyword+"：");
					item_et_keyword_reply.setText(MOCOBasics.CUR_NOTICE.Keywords.get(i).UserData);
					// Only the last row's divider is hidden, so three keywords show two dividers.
					if(i == MOCOBasics.CUR_NOTICE.Keywords.size()-1){
						divide_keyword.setVisibility(View.INVISIBLE);
					}
					lv_keyword.addView(convertView);
				}
			}
		} finally {
			// Runs even if binding throws, so the loading panel is hidden either way.
			loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		// Only shows the reminder picker; nothing is sent until the submit button is pressed.
		case R.id.btn_notice_remind: //提醒
			layout_schedule_select.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_last_notice: //上一条
			// Keeps the index within 0..listNotice.size()-1. With five notices, index 4 makes
			// "next" show the last-notice toast, and index 0 makes "previous" show the
			// first-notice toast.
			if (MOCOBasics.CUR_NOTICE_INDEX > 0) {
				MOCOBasics.CUR_NOTICE_INDEX--;
				MOCOBasics.CUR_NOTICE = MOCOBasics.listNotice
							.get(MOCOBasics.CUR_NOTICE_INDEX);
				BindData();
			} else {
				Util.createToast(this, "已经是第一条通知!", 2000).show();
			}
			break;
		case R.id.btn_next_notice: //下一条
			if (MOCOBasics.CUR_NOTICE_INDEX < MOCOBasics.listNotice.size() - 1) {
				MOCOBasics.CUR_NOTICE_INDEX++;
				MOCOBasics.CUR_NOTICE = MOCOBasics.listNotice
							.get(MOCOBasics.CUR_NOTICE_INDEX);
				BindData();
			} else {
				Util.createToast(this, "已经是最后一条通知!", 2000).show();
			}
			break;
		case R.id.tv_notice_receive: //收到
			// With no keywords, a plain receipt is sent. Otherwise each keyword row's EditText is
			// paired with the keyword at the same index. The pairs are serialized into a JSON
			// array of objects holding InnerID, MessageID, OrderIndex, Keyword and the typed
			// UserData, and the array is passed to the task as one string.
			if (MOCOBasics.CUR_NOTICE.Keywords.size() == 0) {
				new AsyncReceive().execute();
			} else {
				
				JSONArray myJsonArray = new JSONArray();
				for(int i = 0; i < lv_keyword.getChildCount(); i++){
					EditText et = (EditText) lv_keyword.getChildAt(i).findViewById(R.id.item_et_keyword_reply);
					JSONObject json = new JSONObject();  
			        try {  
			        	json.put("InnerID", MOCOBasics.CUR_NOTICE.Keywords.get(i).InnerID);  
			        	json.put("MessageID", MOCOBasics.CUR_NOTICE.Keywords.get(i).MessageID);
			        	json.put("OrderIndex", MOCOBasics.CUR_NOTICE.Keywords.get(i).OrderIndex);
			        	json.put("UserData", et.getText().toString());
			        	json.put("Keyword", MOCOBasics.CUR_NOTICE.Keywords.get(i).Keyword);
			        } catch (JSONException e) {  
			            e.printStackTrace();  
			        }  
			        myJsonArray.put(json); 
				}
				
				System.err.println("jsonarry："+myJsonArray.toString());
				new AsyncSendKeyword().execute(myJsonArray.toString());
			}
			break;
		case R.id.tv_notice_statistics: //统计
			Bundle b = new Bundle();
			// The statistics screen gets the notice's BatchID and OrgID under "batchId" and
			// "orgId".
			b.putString("batchId", MOCOBasics.CUR_NOTICE.BatchID);
			b.putString("orgId", MOCOBasics.CUR_NOTICE.OrgID);
			Util.startActivity(this, ActivityNoticeSimpleReplyStatistics.class, b,
					false);
			break;
		case R.id.tv_notice_ask: //提问
			Util.startActivity(this, ActivityNoticeQA.class, false);
			break;
		case R.id.btn_submit_remind: // 提交提醒时间
			// At least one of the three reminder boxes must be ticked; otherwise a toast is shown
			// and nothing is sent.
			if(!cbx_schedule_1.isChecked() && !cbx_schedule_2.isChecked() && !cbx_schedule_3.isChecked()){
				Util.createToast(this, "至少选择一个提醒时间!", 2000).show();
				return;
			}
			// 时间格式 yyyy-MM-dd HH:mm:ss，多个提醒时间以 #### 分隔
			String param = "";
			// Schedule_Time is parsed here with seconds, unlike the display pattern. Each ticked
			// box's tag is read as a whole number of hours and subtracted from the schedule time.
			// The Calendar is reset to the schedule time before each box, so the offsets don't add
			// up. With the schedule at 10:00:00 and boxes tagged 1 and 24 ticked, param holds that
			// day's 09:00:00 and the previous day's 10:00:00, joined by ####.
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			Date date;
			try {
				date = sdf.parse(MOCOBasics.CUR_NOTICE.Schedule_Time);
				Calendar cal=Calendar.getInstance();   
				if(cbx_schedule_1.isChecked()){
					cal.setTime(date);
					cal.add(Calendar.HOUR,Integer.parseInt(cbx_schedule_1.getTag().toString()) * -1);
					param += sdf.format(cal.getTime());
				}
				if(cbx_schedule_2.isChecked()){
					cal.setTime(date);
					cal.add(Calendar.HOUR,Integer.parseInt(cbx_schedule_2.getTag().toString()) * -1);
					if(!param.isEmpty()){
						param += "####";
					}
					param += sdf.format(cal.getTime());
				}
				if(cbx_schedule_3.isChecked()){
					cal.setTime(date);
					cal.add(Calendar.HOUR,Integer.parseInt(cbx_schedule_3.getTag().toString()) * -1);
					if(!param.isEmpty()){
						param += "####";
					}
					param += sdf.format(cal.getTime());
				}
			} catch (ParseException e) {
				// Parsing is the first step, so on a mismatch param stays empty and the task below
				// still runs with it.
				e.printStackTrace();
			}  
		
			new AsyncSetRemind().execute(param);
			break;
		case R.id.btn_cancel: //取消设置
			layout_schedule_select.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the current notice as received on the server. When the reply's first '|' field is
	 * "true", it toasts and updates the receive button if the same notice is still shown. It also
	 * broadcasts the refresh_notice action through the application context.
	 */
	class AsyncReceive extends AsyncTask<Void, Void, String> {
		String result = "";
		// The notice this receipt is for; the button changes only while it is still shown.
		EntityNotice notice = MOCOBasics.CUR_NOTICE;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			System.err.println(MOCOBasics.CUR_NOTICE.InnerID);
			result = HttpUtil.getURLContent(WebUrlFactory
					.GetUrlReceive(MOCOBasics.CUR_NOTICE.InnerID), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + s);
			// The decoded reply is split on '|'. A first field of "true" means success and
			// "network_error" gives a network toast. For "false|text", the text is shown when it
			// is not empty; any other first field shows nothing.
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				Util.createToast(ActivityNoticeReply.this, "已确认收到",
						1000).show();
				if (notice == MOCOBasics.CUR_NOTICE) {
					tv_notice_receive.setEnabled(false);
					tv_notice_receive.setText("已收到");
				}

				ActivityNoticeReply.this.getApplicationContext().sendBroadcast(
						new Intent("refresh_notice"));
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(ActivityNoticeReply.this,
							"网络连接错误", 1000).show();
				} else {
					if (arr[0].equals("false") && arr.length > 1 && !arr[1].equals("")) {
						Util.createToast(ActivityNoticeReply.this, arr[1],
								1000).show();
					}
				}
			}
		}
	}
	
	/**
	 * Posts the keyword-reply JSON built in onClick, passed as params[0], for the current notice.
	 * The reply is handled as in AsyncReceive, but the receive button is not updated here.
	 */
	class AsyncSendKeyword extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(WebUrlFactory
					.GetUrlSendKeyword(MOCOBasics.CUR_NOTICE.InnerID, params[0]), null, null,"POST");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_keyword:" + s);
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				Util.createToast(ActivityNoticeReply.this, "提交成功！",
						1000).show();

				ActivityNoticeReply.this.getApplicationContext().sendBroadcast(
						new Intent("refresh_notice"));
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(ActivityNoticeReply.this,
							"网络连接错误", 1000).show();
				} else {
					if (arr[0].equals("false") && arr.length > 1 && !arr[1].equals("")) {
						Util.createToast(ActivityNoticeReply.this, arr[1],
								1000).show();
					}
				}
			}
		}
	}

	/**
	 * Sends the ####-joined reminder times from the submit handler for the current notice. Success
	 * only toasts and leaves the reminder picker as it is.
	 */
	class AsyncSetRemind extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(WebUrlFactory
					.GetUrlMessageRemind(MOCOBasics.CUR_NOTICE.InnerID, params[0]), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + s);
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				Util.createToast(ActivityNoticeReply.this, "操作成功!",
						1000).show();
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(ActivityNoticeReply.this,
							"网络连接错误", 1000).show();
				} else {
					if (arr[0].equals("false") && arr.length > 1 && !arr[1].equals("")) {
						Util.createToast(ActivityNoticeReply.this, arr[1],
								1000).show();
					}
				}
			}
		}
	}

	/**
	 * Row lookups are cached as the row view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView item_tv_keyword;
		EditText item_et_keyword_reply;
	}

	/**
	 * Sizes a ListView to show every row at once. Each adapter row is built and measured
	 * unconstrained, the heights are summed, and one divider is added between each pair of rows.
	 * Three 40px rows with a 1px divider give 122px.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listViewItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * Adapter over mList for keyword rows; the inflater is created on the first getView call that
	 * needs it.
	 */
	class KeywordAdapter extends BaseAdapter {
		ArrayList<EntityMessageKeyword> mList = new ArrayList<EntityMessageKeyword>();
		private LayoutInflater mInflater;

		public KeywordAdapter() {

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (getCount() == 0)
					return null;

				ViewHolder holder;
				if (mInflater == null) {
					mInflater = LayoutInflater.from(ActivityNoticeReply.this);
				}
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.item_listview_keyword, null);
					holder = new ViewHolder();
					holder.item_tv_keyword = (TextView) convertView
							.findViewById(R.id.item_tv_keyword);
					holder.item_et_keyword_reply = (EditText) convertView
							.findViewById(R.id.item_et_keyword_reply);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.item_tv_keyword.setText(mList.get(position).Keyword+"：");
				holder.item_et_keyword_reply.setText(mList.get(position).UserData);
				
				// Rows for a notice with IsRead 1 become read-only.
				if (MOCOBasics.CUR_NOTICE.IsRead == 1) {
					holder.item_et_keyword_reply.setEnabled(false);
				}
				
			} catch (Exception e) {
				// Any exception while binding gives a null row instead of propagating.
				convertView = null;
			}

			return convertView;
		}
	}
}
