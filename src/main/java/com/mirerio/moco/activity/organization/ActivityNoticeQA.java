/*
 * Shows the questions and answers attached to the notice in MOCOBasics.CUR_NOTICE. The user can
 * ask a question or, when the notice's DataType is "1", answer one. BindData picks the mode, binds
 * NoticeFeebackAdapter to the shared MOCOBasics.listQA and starts AsyncGetQA, which refills that
 * list in place from the server. In answer mode, tapping a row stores its InnerID in curFeedbackID
 * and preloads the input. The send button then runs AsyncAnswerQuestion, otherwise
 * AsyncAskQuestion, and each successful send clears the input and reloads the list through
 * AsyncGetQA.
 */
package com.mirerio.moco.activity.organization;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.adapter.NoticeFeebackAdapter;
import com.mirerio.moco.entity.NoticeFeeback;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityNoticeQA extends BaseActivity implements
		View.OnClickListener {
	private ImageButton title_back;
	private TextView title_head;
	private ImageButton title_right;
	private ListView lv_question;
	private EditText et_qa_content;
	private Button btn_send_question;
	private NoticeFeebackAdapter feebackAdapter;
	/**
	 * Set once in BindData. It decides both whether row taps do anything and which task the send
	 * button starts.
	 */
	private boolean isAuth = false;
	/**
	 * InnerID of the row last tapped in answer mode. It is empty until a row is tapped and is not
	 * reset after an answer is sent.
	 */
	private String curFeedbackID = "";
	private LinearLayout loading;
	private TextView tv_label_qa;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.err.println("sizechanged");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_notice_qa);
		this.init();
		this.BindData();
	}

	private void init() {
		this.loading = (LinearLayout) findViewById(R.id.loading);
		this.title_back = (ImageButton) findViewById(R.id.title_back);
		this.title_head = (TextView) findViewById(R.id.title_head);
		this.title_right = (ImageButton) findViewById(R.id.title_btn_right);
		this.et_qa_content = (EditText) findViewById(R.id.et_qa_content);
		this.btn_send_question = (Button) findViewById(R.id.btn_send_question);
		this.lv_question = (ListView) findViewById(R.id.lv_question);
		this.tv_label_qa = (TextView) findViewById(R.id.tv_label_qa);

		this.title_head.setText("Q&A");
		this.title_right.setVisibility(View.INVISIBLE);

		this.title_back.setOnClickListener(this);
		this.btn_send_question.setOnClickListener(this);
	}

	private void BindData() {
		// DataType "1" selects answer mode. Any other value selects ask mode.
		if (MOCOBasics.CUR_NOTICE.DataType.equals("1")) {
			isAuth = true;
			this.tv_label_qa.setText("回答");
		} else {
			isAuth = false;
			this.tv_label_qa.setText("提问");
		}
		// The adapter wraps the MOCOBasics.listQA object itself. Refreshes must clear and refill
		// that same instance; assigning a new list would leave the adapter showing the old one.
		feebackAdapter = new NoticeFeebackAdapter(this, MOCOBasics.listQA);
		this.lv_question.setAdapter(feebackAdapter);
		this.lv_question
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Taps do nothing in ask mode.
						if (ActivityNoticeQA.this.isAuth) {
							curFeedbackID = MOCOBasics.listQA.get(position).InnerID;
							et_qa_content.setHint("输入内容,回复"
									+ MOCOBasics.listQA.get(position).QuestionContent
											.trim());
							// An existing answer is loaded for editing. Otherwise the input is
							// cleared, so text typed for a different question is dropped.
							if (!MOCOBasics.listQA.get(position).AnswerContent
									.trim().isEmpty()) {
								et_qa_content
										.setText(MOCOBasics.listQA
												.get(position).AnswerContent
												.trim());
							} else {
								et_qa_content.setText("");
							}
						}
					}
				});
		// The first load starts only after the adapter is attached, so its result updates a list
		// that is already bound.
		new AsyncGetQA().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_question:
			if (isAuth) {
				// 回复问题
				new AsyncAnswerQuestion().execute();
			} else {
				// 提问
				new AsyncAskQuestion().execute();
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	class AsyncAnswerQuestion extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
			// Without a chosen question the task is cancelled before any request is sent.
			if (curFeedbackID.isEmpty()) {
				Util.createToast(ActivityNoticeQA.this, "请在列表中点击选择一个问题",
						2000).show();
				loading.setVisibility(View.GONE);
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The trimmed input is sent as the answer text. Empty input is not blocked here.
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlAnswer(
					curFeedbackID, et_qa_content.getText().toString().trim()),
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// The reply is decoded before it is split, so a server message in the second field
			// reaches the toast already decoded.
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + s);
			// Replies look like "status|payload". "network_error" and "false|message" show a
			// toast. Any other reply, or "false" with no message, shows nothing. The input is
			// cleared only once the answer is taken.
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				et_qa_content.setText("");
				Util.createToast(ActivityNoticeQA.this, "已提交回答", 1000).show();
				// 重新读取列表
				new AsyncGetQA().execute();
			} else if (arr[0].equals("network_error")) {
				Util.createToast(ActivityNoticeQA.this, "网络连接错误", 1000).show();
			} else if (arr[0].equals("false") && arr.length > 1 && !arr[1].equals("")) {
				Util.createToast(ActivityNoticeQA.this, arr[1], 1000).show();
			}
		}
	}

	class AsyncAskQuestion extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Questions are posted against the notice's InnerID, while AsyncGetQA reads feedback
			// by the notice's BatchID.
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlAskQuestion(
					MOCOBasics.CUR_NOTICE.InnerID, et_qa_content.getText()
							.toString().trim()), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + s);
			// Same reply handling as AsyncAnswerQuestion: only "true" clears the input and reloads
			// the list.
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				et_qa_content.setText("");
				Util.createToast(ActivityNoticeQA.this, "已提交提问", 1000).show();
				// 重新读取列表
				new AsyncGetQA().execute();
			} else if (arr[0].equals("network_error")) {
				Util.createToast(ActivityNoticeQA.this, "网络连接错误", 1000).show();
			} else if (arr[0].equals("false") && arr.length > 1 && !arr[1].equals("")) {
				Util.createToast(ActivityNoticeQA.this, arr[1], 1000).show();
			}
		}
	}

	class AsyncGetQA extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Fetches every feedback entry for the current notice's BatchID. The result is
			// filtered when the list is rebuilt.
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlFeeback(MOCOBasics.CUR_NOTICE.BatchID),
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + s);
			String[] arr = s.split("\\|");
			// Every "true" reply replaces the list, so an empty "[]" payload clears it.
			if (arr[0].equals("true") && arr.length > 1) {
				try {
					// The list is cleared before parsing. If the JSON is malformed, the catch
					// leaves it empty or partly filled, and the adapter is not notified.
					MOCOBasics.listQA.clear();
					JSONArray jsonArray = new JSONArray(arr[1]);
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each array element is taken as a JSON string and mapped by Gson onto
						// NoticeFeeback fields.
						NoticeFeeback feeback = gson.fromJson(
								jsonArray.getString(i), NoticeFeeback.class);
						// Only entries whose ReceiveFlag is "-1" are listed. A reply of
						// "true|[{\"ReceiveFlag\":\"0\",...}]" leaves the list empty.
						if (feeback.ReceiveFlag.equals("-1")) {
							MOCOBasics.listQA.add(feeback);
						}
					}
					feebackAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (arr[0].equals("network_error")) {
				Util.createToast(ActivityNoticeQA.this, "网络连接错误", 1000).show();
			} else if (arr[0].equals("false") && arr.length > 1 && !arr[1].equals("")) {
				Util.createToast(ActivityNoticeQA.this, arr[1], 1000).show();
			}
		}
	}

}
