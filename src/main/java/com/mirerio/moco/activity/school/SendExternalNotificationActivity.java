/*
 * Lets the user pick one of their organizations and send it a text notification. init wires the
 * views and starts AsynGetOrg, which fetches the organization list, fills the spinner with a
 * leading prompt entry and, on selection, stores the chosen organization's TagID in orgID. The
 * send button checks orgID and the typed text before starting AsyncSendExternalTopic. That task
 * checks both again, publishes through PublishTopic, maps the returned string to a toast and
 * closes the screen on success. The shared fields orgList, orgID and loading tie the two tasks to
 * the listeners.
 */
package com.mirerio.moco.activity.school;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.mirerio.moco.webservice.PublishTopic;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SendExternalNotificationActivity extends BaseActivity {
	private TextView title;
	private ImageButton back, more;
	private EditText input_topic_content;
	private PublishTopic publishTopic = new PublishTopic();
	private Spinner spinner_input_group;
	private ArrayList<EntityOrgInfo> orgList;
	private ArrayList<String> orgNameList = new ArrayList<String>();
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Stays empty until the user picks a real spinner entry; the button handler and the send task
	 * both read empty as no selection.
	 */
	private String orgID = "";
	private Button btn_send;
	private String result;
	private String str_topic;
	private String content = "";
	private LinearLayout loading; 
	private Boolean isDouble = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_external_notification);
		init();
		
		// A title passed in the launching intent's extras replaces the default heading set in
		// init; with no extras the default stays.
		Bundle b = getIntent().getExtras();
	     if(b !=null)
	     {
	      String titleContent = b.getString("title");
	      title.setText(titleContent);
	     }
	}
	
	private void init()
	{
		loading = (LinearLayout)findViewById(R.id.loading);
		back = (ImageButton)findViewById(R.id.title2_back);
		more = (ImageButton)findViewById(R.id.title2_confirm);
		more.setVisibility(View.GONE);
		title = (TextView)findViewById(R.id.title2_head);
		title.setText("发送通知");
		btn_send = (Button)findViewById(R.id.btn_send);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		input_topic_content = (EditText)findViewById(R.id.ed_input_topic_content);
		spinner_input_group = (Spinner)findViewById(R.id.spinner_input_group);
		// Runs before the send listener is set; until it finishes orgID stays empty, so an early
		// tap only shows the selection prompt.
		new AsynGetOrg().execute();
		btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The untrimmed text is checked here, so input of only spaces passes and is turned
				// away later by the send task, which trims.
				content = input_topic_content.getText().toString();
				if (orgID.isEmpty()){
					Util.createToast(SendExternalNotificationActivity.this, "请选择发送组织", 1000).show();
				}else if (content.isEmpty()){
					Util.createToast(SendExternalNotificationActivity.this, "请输入通知内容", 1000).show();
				}else{					
					new AsyncSendExternalTopic().execute();
				}
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_external_notification, menu);
		return true;
	}
	
	/**
	 * 异步获取组织信息 
	 *
	 */
	class AsynGetOrg extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The raw response is also kept in the shared result field; onPostExecute works from
			// its parameter.
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlMyOrgList("1"), null, null);
			return result;
		}

		 @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String myResult = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + myResult);
			// The split pattern escapes the bar because split takes a regex; e.g. "true|[{...}]"
			// gives arr[0] "true" and arr[1] the JSON array text.
			String[] arr = myResult.split("\\|");
			spinner_input_group = (Spinner)findViewById(R.id.spinner_input_group);
			// An empty array or object payload falls through to the generic failure toast, like
			// any status other than true or network_error.
			if(arr[0].equals("true") && !arr[1].trim().equals("[]") && !arr[1].trim().equals("{}")){
				
				try {
					orgList = new ArrayList<EntityOrgInfo>();
					JSONArray jsonArray = new JSONArray(arr[1]);
					Gson gson = new Gson();
					for (int i=0;i<jsonArray.length();i++)
					{
						// Each array element is read back as JSON text and mapped by Gson onto the
						// EntityOrgInfo fields.
						EntityOrgInfo orgInfo = gson.fromJson(jsonArray.getString(i),EntityOrgInfo.class);
						orgList.add(orgInfo);
					}
					
					if(orgList.size() != 0)
					{
						orgNameList = new ArrayList<String>();
						for (int i = 0; i < orgList.size(); i++) {
							orgNameList.add(orgList.get(i).OrgName);
						}
						if (!orgList.contains("请选择群组")) {
							// The prompt at index 0 shifts every organization name down by one,
							// which is why the listener subtracts 1.
							orgNameList.add(0, "  请选择群组");
						}
						spinnerAdapter = new ArrayAdapter<String>(SendExternalNotificationActivity.this, 
								android.R.layout.simple_spinner_item, orgNameList);
						spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner_input_group.setAdapter(spinnerAdapter);
						spinner_input_group.setOnItemSelectedListener(new OnItemSelectedListener(){
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								arg0.setVisibility(View.VISIBLE);
								// Index 0 is the prompt and clears orgID; e.g. picking index 2
								// reads orgList.get(1), the second organization, and its TagID
								// becomes orgID.
								if (arg2 != 0) {
									orgID = orgList.get(arg2 - 1).TagID;
								} else {
									orgID = "";
								}
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
					}
					else
					{
						 orgNameList.add(0, "您尚未加入任何一个群组");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.createToast(SendExternalNotificationActivity.this, "加载组织列表失败，请重试", 1000).show();
				}
			}else if(arr[0].equals("network_error")){
				Util.createToast(SendExternalNotificationActivity.this, "网络连接错误", 1000).show();
			}else{
				Util.createToast(SendExternalNotificationActivity.this, "加载组织列表失败，请重试", 1000).show();
			}
		}
	}
	
	class AsyncSendExternalTopic extends AsyncTask<Void, Void, String>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Rereads and trims the field instead of using content, so it sees the text as it is
			// when the task runs.
			str_topic = input_topic_content.getText().toString().trim();
			String ret;
			// The returned strings orgID and str_topic are not server answers but markers that
			// onPostExecute turns into the matching toasts.
			if (orgID.equals("")){
				ret = "orgID";
			}else if(str_topic.equals("")){
				ret = "str_topic";
			}else{
				System.err.println("str_topic:" + str_topic);
				System.err.println("orgID:" + orgID);
				// Only this branch contacts the server, passing the trimmed topic, "0", the
				// selected organization and the current user's id from MOCOBasics.
				ret = publishTopic.SaveCompetition(str_topic, "0", orgID,MOCOBasics.USER_InnerID);
				System.err.println("发送");
			}
			return ret;
		}

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// Only the exact string "true" counts as success and closes the screen; "null" and
			// "orgID" both show the group prompt, and any other text shows the retry toast.
			if(result.equals("true")){				
				Util.createToast(SendExternalNotificationActivity.this, "操作成功", 1000).show();
				finish();
			}else if(result.equals("null")){
				Util.createToast(SendExternalNotificationActivity.this, "请选择群组", 1000).show();
			}else if(result.equals("orgID")){
				Util.createToast(SendExternalNotificationActivity.this, "请选择群组", 1000).show();
			}else if(result.equals("str_topic")){
				Util.createToast(SendExternalNotificationActivity.this, "发送内容不能为空", 1000).show();
			}else{
				Util.createToast(SendExternalNotificationActivity.this, "发送失败，请重试", 1000).show();
			}
			
		}
	}

}
