/*
 * Lists questions prefixed "Q:" with answers prefixed "A:". It also holds a background task that
 * sends a request built from two strings and reports the server's reply with a toast. getView
 * stores the holder it builds in the shared viewHolder field, and the task's completion step acts
 * on whatever holder that field holds when it runs. The task also leaves the raw reply in the
 * result field.
 */
package com.mirerio.moco.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.NoticeFeeback;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

public class NoticeFeebackManageAdapter extends BaseAdapter {
	public Activity activity;
	private String result;
	
	public NoticeFeebackManageAdapter(Activity activity,
			ArrayList<NoticeFeeback> feebacks) {
		super();
		this.feebacks = feebacks;
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	private LayoutInflater inflater;
	private ArrayList<NoticeFeeback> feebacks = new ArrayList<NoticeFeeback>();

	@Override
	public int getCount() {
		return this.feebacks.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < this.getCount()) {
			return feebacks.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Overwritten on every getView call, so it refers to the row bound most recently, not to any
	 * particular position.
	 */
	ViewHolder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listview_questions, null);

		// The tag holds the position; the holder is rebuilt on each call and kept in the shared
		// field instead.
		convertView.setTag(position);

		NoticeFeeback noticeFeeback = (NoticeFeeback) getItem(position);

		viewHolder = new ViewHolder();
		viewHolder.question = (TextView) convertView
				.findViewById(R.id.tv_question);
		viewHolder.tv_answer = (TextView) convertView
				.findViewById(R.id.tv_answer);

		viewHolder.question.setText("Q:" + noticeFeeback.QuestionContent);
		// AnswerContent must be non-null. An empty answer hides tv_answer, and a row reused for
		// an answered question shows it again.
		if (!noticeFeeback.AnswerContent.equals("")) {
			viewHolder.tv_answer.setText("A:" + noticeFeeback.AnswerContent);
			viewHolder.tv_answer.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_answer.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView question;
		public TextView tv_answer;
		public EditText ed_answer;
		public Button send;

	}

	/**
	 * Run with two strings, which go in order to WebUrlFactory.GetUrlAskQuestion. The fetch runs
	 * off the main thread, and onPostExecute runs back on it.
	 */
	class AsyncQuestion extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlAskQuestion(params[0], params[1]),
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println("result:" + result);
			// Only the first "|" field decides the outcome. "true" clears and hides the answer box
			// and the send button, while "network_error" and any other value each show their own
			// toast. For "true|ok", arr[0] is "true".
			String[] arr = result.split("\\|");
			if (arr[0].equals("true")) {
				Util.createToast(activity, "已答复提问", 1000).show();
				viewHolder.ed_answer.setText("");
				viewHolder.ed_answer.setVisibility(View.GONE);
				viewHolder.send.setVisibility(View.GONE);
			} else if (arr[0].equals("network_error")) {
				Util.createToast(activity, "网络连接错误", 1000).show();

			} else {
				Util.createToast(activity, "答复失败，请重试", 1000).show();
			}
		}

	}

}
