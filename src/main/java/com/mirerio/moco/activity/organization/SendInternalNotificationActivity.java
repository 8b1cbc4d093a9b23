/*
 * Lets the user send a notice to one of their organizations, with optional keywords. On start
 * AsynGetOrg fetches the user's organization list and keeps entries whose MasterFlag is not "0".
 * It fills the spinner with a placeholder at position 0 followed by their names, and choosing an
 * item sets orgID. Keywords typed in ed_addkeyword are added to keywordList, shown through
 * AddKeyWordAdapter, and the list is resized by fixListViewHeight after each change. The send
 * button checks orgID, the content and any pending keyword text, then joins the keywords;
 * AsyncSendTopic posts them and closes the screen on a "true" reply.
 */
package com.mirerio.moco.activity.organization;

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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SendInternalNotificationActivity extends BaseActivity {
	private EditText ed_addkeyword;
	private EditText input_topic_content;
	private LinearLayout layout_add_keyword;
	private Button btn_again_add_keyword;
	private Button btn_send;
	private LinearLayout layout_keyword;
	private ListAdapter listAdapter;
	/**
	 * Keywords in the order they were added; duplicates are allowed, and entries are removed by
	 * row position.
	 */
	private ArrayList<String> keywordList = new ArrayList<String>();
	private TextView title;
	private ImageButton back;
	private ImageButton more;
	private RelativeLayout layout_again_add_keyword;
	private ListView lv_addword;
	private Spinner spinner_input_group;
	private ArrayList<String> orgNameList;
	private LinearLayout loading;
	private String result;
	/**
	 * Organizations in the spinner, in the same order as orgNameList without its placeholder.
	 */
	private ArrayList<EntityOrgInfo> orgList;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * TagID of the selected organization. It stays empty while the placeholder is selected or
	 * before the list loads, and the send button then refuses to send.
	 */
	private String orgID = "";
	private String content = "";
	/**
	 * Keywords joined with "####", rebuilt each time the send button passes its checks.
	 */
	private String keywords = "";
	private RelativeLayout layout_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉信息栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_notice);
		init();
	}

	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		title = (TextView) this.findViewById(R.id.title2_head);
		title.setText("发起通知");
		back = (ImageButton) this.findViewById(R.id.title2_back);
		more = (ImageButton) this.findViewById(R.id.title2_confirm);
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
				// This path checks only for a fast repeated click and blank content, then sends
				// with whatever orgID and keywords currently hold.
				if (MOCOBasics.isFastDoubleClick()) {
					Util.createToast(SendInternalNotificationActivity.this, "正在操作，请勿多次点击...", 1000).show();
				} else {
					if (input_topic_content.getText().toString().trim().equals("")) {
						Util.createToast(SendInternalNotificationActivity.this, "内容不能为空", 1000).show();
					} else {
						new AsyncSendTopic().execute();
					}
				}
			}
		});

		input_topic_content = (EditText) findViewById(R.id.ed_input_topic_content);
		layout_add_keyword = (LinearLayout) findViewById(R.id.layout_add_keyword);
		layout_keyword = (LinearLayout) findViewById(R.id.layout2);
		spinner_input_group = (Spinner) findViewById(R.id.spinner_input_group);
		layout_again_add_keyword = (RelativeLayout) findViewById(R.id.layout_again_add_keyword);
		btn_again_add_keyword = (Button) findViewById(R.id.btn_again_add_keyword);
		lv_addword = (ListView) findViewById(R.id.lv_add_keyword);
		ed_addkeyword = (EditText) findViewById(R.id.ed_addkeyword);
		btn_send = (Button) findViewById(R.id.btn_send);

		layout_main = (RelativeLayout) findViewById(R.id.layout_main);

		layout_main.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Touching the background hides the soft keyboard. Returning false lets other
				// handlers still receive the touch.
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		layout_add_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This toggles the keyword area. Collapsing it also empties keywordList and its
				// list, so keywords in a hidden area are not sent.
				if (layout_keyword.getVisibility() == View.GONE) {
					layout_keyword.setVisibility(View.VISIBLE);
					ed_addkeyword.setVisibility(View.VISIBLE);
					ed_addkeyword.requestFocus();
				} else if (layout_keyword.getVisibility() == View.VISIBLE) {
					layout_keyword.setVisibility(View.GONE);
					ed_addkeyword.setVisibility(View.GONE);
					ed_addkeyword.clearFocus();
					keywordList.clear();
					// listAdapter is null until the first keyword is added, so before that there
					// is no list to refresh.
					if (listAdapter != null) {
						((AddKeyWordAdapter) listAdapter).notifyDataSetChanged();
						fixListViewHeight(lv_addword);
					}
				}
			}
		});

		layout_again_add_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.err.println("add");
				String editString = ed_addkeyword.getText().toString();
				// Only exactly empty text is refused; text of spaces alone is added as a keyword.
				// A new adapter is set on each add, then the list is resized so every row shows.
				if (!editString.equals("")) {
					keywordList.add(editString);
					listAdapter = new AddKeyWordAdapter();
					lv_addword.setAdapter(listAdapter);
					fixListViewHeight(lv_addword);
					lv_addword.setVisibility(View.VISIBLE);
					ed_addkeyword.setText("");
				} else {
					Util.createToast(SendInternalNotificationActivity.this, "关键字不能为空", 1000).show();
				}

			}
		});

		// Takes the same steps as the row listener above, so either control adds the typed
		// keyword.
		btn_again_add_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.err.println("add");
				String editString = ed_addkeyword.getText().toString();
				if (!editString.equals("")) {
					keywordList.add(editString);
					listAdapter = new AddKeyWordAdapter();
					lv_addword.setAdapter(listAdapter);
					fixListViewHeight(lv_addword);
					lv_addword.setVisibility(View.VISIBLE);
					ed_addkeyword.setText("");
				} else {
					Util.createToast(SendInternalNotificationActivity.this, "关键字不能为空", 1000).show();
				}

			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				content = input_topic_content.getText().toString();
				// The checks run in order: organization, then content, then no unconfirmed keyword
				// text left in the input box.
				if (orgID.isEmpty()) {
					Util.createToast(SendInternalNotificationActivity.this, "请选择发送组织", 1000).show();
				} else if (content.isEmpty()) {
					Util.createToast(SendInternalNotificationActivity.this, "请输入通知内容", 1000).show();
				} else {
					// Text still in the keyword box blocks sending until it is added or cleared.
					if (ed_addkeyword.getText().toString().isEmpty()) {
						keywords = "";
						// Puts "####" only between items: ["a","b","c"] gives "a####b####c", one
						// keyword gives just that keyword, and an empty list gives "".
						for (int i = 0; i < keywordList.size(); i++) {
							if (i == keywordList.size() - 1) {
								keywords = keywords + keywordList.get(i);
							} else {
								keywords = keywords + keywordList.get(i) + "####";
							}
						}
						new AsyncSendTopic().execute();
					} else {
						Util.createToast(SendInternalNotificationActivity.this, "还有未确认的关键字", 1000).show();
					}
				}
			}
		});

		// 获取组织列表
		new AsynGetOrg().execute();
	}

	// 获取下拉列表组织
	class AsynGetOrg extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Also stores the raw reply in the shared result field; onPostExecute works on its own
			// parameter, which shadows that field.
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlMyOrgList("1"), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// Decoding and parsing happen here on the main thread.
			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			String[] arr = result.split("\\|");

			spinner_input_group = (Spinner) findViewById(R.id.spinner_input_group);

			// Success needs "true", a second "|" part, and that part not being "[]" or "{}". An
			// empty list in either form leads to the failure toast.
			if (arr[0].equals("true") && arr.length > 1 && !arr[1].trim().equals("[]") && !arr[1].trim().equals("{}")) {
				try {

					orgList = new ArrayList<EntityOrgInfo>();
					JSONArray orgArray = new JSONArray(arr[1]);
					for (int i = 0; i < orgArray.length(); i++) {
						Gson gson = new Gson();
						EntityOrgInfo orgInfo = gson.fromJson(orgArray.getString(i), EntityOrgInfo.class);
						// Entries whose MasterFlag is "0" are left out of the spinner.
						if (!orgInfo.MasterFlag.equals("0")) {
							orgList.add(orgInfo);
						}
					}

					// If no organization passes the filter, the spinner gets no adapter and orgID
					// stays empty, so sending is refused.
					if (orgList.size() != 0) {
						orgNameList = new ArrayList<String>();
						for (int i = 0; i < orgList.size(); i++) {
							orgNameList.add(orgList.get(i).OrgName);
						}
						if (!orgList.contains("请选择群组")) {
							// The placeholder takes position 0, so spinner position n maps to
							// orgList index n-1.
							orgNameList.add(0, "请选择群组");
						}

						spinnerAdapter = new ArrayAdapter<String>(SendInternalNotificationActivity.this, android.R.layout.simple_spinner_item, orgNameList);
						// specifying the layout to use
						// when
						// list of values appear
						spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// let spinner know about our adapter
						spinner_input_group.setAdapter(spinnerAdapter);

						spinner_input_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								arg0.setVisibility(View.VISIBLE);

								if (arg2 != 0) {
									// Example: selecting position 2 picks orgList.get(1); position
									// 0 clears orgID.
									orgID = orgList.get(arg2 - 1).TagID;
								} else {
									orgID = "";
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (arr[0].equals("network_error")) {
				Util.createToast(SendInternalNotificationActivity.this, "网络连接错误", 1000).show();
			} else {
				Util.createToast(SendInternalNotificationActivity.this, "加载组织列表失败，请重试", 1000).show();

			}

		}
	}

	// 发送话题
	class AsyncSendTopic extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Sends the content box's current text rather than the content field, along with the
			// joined keywords and three empty arguments.
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlSendNotice(orgID, input_topic_content.getText().toString(), keywords, "", "", ""), null,
					null);
			System.err.println("发送");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			System.err.println("result:" + result);
			// Unlike the list fetch, this reply is not split or decoded. Only the exact text
			// "true" counts as success, which closes the screen.
			if (result.equals("true")) {
				Util.createToast(SendInternalNotificationActivity.this, "操作成功", 1000).show();
				finish();
			} else {
				Util.createToast(SendInternalNotificationActivity.this, "操作失败", 1000).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_topic, menu);
		return true;
	}

	/**
	 * Renders each keywordList entry as a row with a delete button. It reads the outer list
	 * directly, so changes to that list appear after notifyDataSetChanged.
	 */
	public class AddKeyWordAdapter extends BaseAdapter {
		private LayoutInflater inflater = getLayoutInflater();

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
			// A recycled row is reused, and its text and delete listener are bound again each
			// time.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_addkeyword, null);
			}

			final TextView name = (TextView) convertView.findViewById(R.id.text);
			Button delete = (Button) convertView.findViewById(R.id.btn_delete);
			name.setText(keywordList.get(position));
			delete.setTag(position);

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.err.println("1:" + position);
					// Removes the entry at the position bound when this row was rendered.
					// notifyDataSetChanged then rebinds the rows, so later positions move down by
					// one, and the list is resized to match.
					keywordList.remove(position);
					notifyDataSetChanged();
					fixListViewHeight(lv_addword);
				}

			});
			return convertView;
		}
	}

	/**
	 * Sets the list height to the total of its rows plus dividers, so every row shows without the
	 * list scrolling. For example, 3 rows of 40px with 2px dividers give 3*40 + 2*2 = 124px, and no
	 * rows give 0.
	 * Without an adapter the height is left unchanged.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// A null convertView makes the adapter build a new row for measuring; measure(0,
				// 0) passes UNSPECIFIED specs, so each row reports its natural height.
				View listViewItem = listAdapter.getView(i, null, listView);
				listViewItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			// The list must already have layout params, which it has once it sits in a layout.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listAdapter.getCount() == 0 ? 0 : listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符的高度
			// params.height设置ListView 完全显示需要的高度
			listView.setLayoutParams(params);
		}
	}

}
