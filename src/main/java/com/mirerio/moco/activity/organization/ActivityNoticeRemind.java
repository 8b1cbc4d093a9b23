/*
 * Lists the current user's reminders and lets each one be deleted from its row. BindData points
 * RemindAdapter at the shared MOCOBasics.listRemind and starts AsyncGetRemindList. That task
 * fetches the list for MOCOBasics.USER_InnerID, parses the JSON payload into a new list with Gson,
 * stores it back in MOCOBasics.listRemind and repoints the adapter to it. A row's delete button
 * runs AsyncDeleteRemind with that row's RemindID. A reply of exactly "true" starts a fresh
 * AsyncGetRemindList.
 */
package com.mirerio.moco.activity.organization;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.EntityRemind;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityNoticeRemind extends BaseActivity implements
		View.OnClickListener {
	private ImageButton title_back;
	private TextView title_head;
	private ImageButton title_right;
	private ListView lv_remind;
	private RemindAdapter remindAdapter;
	private LinearLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_notice_remind);
		this.init();
		this.BindData();
	}

	private void init() {
		this.loading = (LinearLayout) findViewById(R.id.loading);
		this.title_back = (ImageButton) findViewById(R.id.title_back);
		this.title_head = (TextView) findViewById(R.id.title_head);
		this.title_right = (ImageButton) findViewById(R.id.title_btn_right);
		this.lv_remind = (ListView) findViewById(R.id.lv_remind);

		this.title_head.setText("提醒");
		this.title_right.setVisibility(View.INVISIBLE);

		this.title_back.setOnClickListener(this);
	}

	private void BindData() {
		remindAdapter = new RemindAdapter(this);
		// Shares the list object for the first display. Each later fetch reassigns this field,
		// because the fetch replaces MOCOBasics.listRemind with a new list.
		remindAdapter.mList = MOCOBasics.listRemind;
		lv_remind.setAdapter(remindAdapter);
		new AsyncGetRemindList().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		}
	}

	public class RemindAdapter extends BaseAdapter {
		/**
		 * Rows come from whatever list is assigned here. This empty initial list is replaced in
		 * BindData.
		 */
		private ArrayList<EntityRemind> mList = new ArrayList<EntityRemind>();
		private LayoutInflater mInflater;

		public RemindAdapter(Activity activity) {
			this.mInflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			return position >= getCount() ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its views are cached in a ViewHolder tag. A recycled row
			// reuses that holder, so every label below is rewritten for the new position.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.listview_remind, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_schedule_address = (TextView) convertView
						.findViewById(R.id.tv_schedule_address);
				viewHolder.tv_schedule_event = (TextView) convertView
						.findViewById(R.id.tv_schedule_event);
				viewHolder.tv_schedule_remind_time = (TextView) convertView
						.findViewById(R.id.tv_schedule_remind_time);
				viewHolder.tv_schedule_time = (TextView) convertView
						.findViewById(R.id.tv_schedule_time);
				viewHolder.btn_delete_remind = (Button) convertView
						.findViewById(R.id.btn_delete_remind);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_schedule_address.setText("地点："
					+ mList.get(position).Schedule_Address);
			viewHolder.tv_schedule_event.setText("内容："
					+ mList.get(position).Schedule_Event);
			String schedule_time = mList.get(position).Schedule_Time;
			String schedule_remind_time = mList.get(position).RemindTime;
			// Times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as weekday, month, day, hour and
			// minute. Both formatters use the device's default locale, so the "EEE" weekday name
			// follows it.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat sdfout = new SimpleDateFormat("EEE MM月dd日 HH点mm分");
			// The RemindID is kept on the button itself, so a recycled row's click always
			// deletes the reminder it currently shows, whether or not its times parse.
			viewHolder.btn_delete_remind.setTag(mList.get(position).RemindID);
			// A new listener is set on each bind. It reads the id from the tag at click time
			// rather than capturing position.
			viewHolder.btn_delete_remind.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//删除提醒
					String remindID = v.getTag().toString();
					new AsyncDeleteRemind().execute(remindID);
				}
			});
			// If either time fails to parse, the time labels are skipped.
			try {
				Date dtTime = sdf.parse(schedule_time);
				Date dtRemindTime = sdf.parse(schedule_remind_time);
				viewHolder.tv_schedule_time.setText("时间："
						+ sdfout.format(dtTime));
				viewHolder.tv_schedule_remind_time.setText("提醒："
						+ sdfout.format(dtRemindTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holds the row's views, found once at inflation, so that rebinding avoids repeated
		 * findViewById calls.
		 */
		class ViewHolder {
			public TextView tv_schedule_address;
			public TextView tv_schedule_event;
			public TextView tv_schedule_remind_time;
			public TextView tv_schedule_time;
			public Button btn_delete_remind;
		}
	}

	class AsyncGetRemindList extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Requests the reminder list for the signed-in user's InnerID.
			result = HttpUtil.getURLContent(WebUrlFactory
					.GetUrlMessageRemindList(MOCOBasics.USER_InnerID), null,
					null);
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
				// The old list is cleared first, then replaced. The adapter is repointed because
				// Gson returns a new ArrayList rather than filling the old one.
				MOCOBasics.listRemind.clear();
				// TypeToken keeps the generic element type, so Gson builds EntityRemind objects
				// instead of generic maps.
				Type myType = new TypeToken<ArrayList<EntityRemind>>() {
				}.getType();
				Gson gson = new Gson();
				// The second '|' field is the JSON array of reminders.
				MOCOBasics.listRemind = gson.fromJson(arr[1], myType);
				remindAdapter.mList = MOCOBasics.listRemind;
				remindAdapter.notifyDataSetChanged();
			} else if (arr[0].equals("network_error")) {
				Util.createToast(ActivityNoticeRemind.this, "网络连接错误", 1000).show();
			} else if (arr[0].equals("false") && arr.length > 1 && !arr[1].equals("")) {
				Util.createToast(ActivityNoticeRemind.this, arr[1], 1000).show();
			}
		}
	}

	class AsyncDeleteRemind extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the RemindID taken from the tapped button's tag.
			result = HttpUtil.getURLContent(WebUrlFactory
					.GetUrlMessageRemindDelete(params[0]), null,
					null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + s);
			// Unlike the list reply, the delete reply is compared as a whole. Only "true" alone
			// counts as success, and "true|x" shows the failure toast.
			if (s.equals("true")) {
				Util.createToast(ActivityNoticeRemind.this, "操作成功!", 1000).show();
				//重新读取列表
				new AsyncGetRemindList().execute();
			} else {
				Util.createToast(ActivityNoticeRemind.this, "操作失败!", 1000).show();
			}
		}
	}
}
