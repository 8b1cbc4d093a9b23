/*
 * Shows questions and their answers as list rows, and hides the answer block when the answer text
 * is empty. Rows are recycled with a holder stored as the view's tag, so the view lookups run only
 * when a row is first inflated. The divider under a question is hidden on the last row only.
 */
package com.mirerio.moco.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.NoticeFeeback;

import java.util.ArrayList;

public class NoticeFeebackAdapter extends BaseAdapter {
	public NoticeFeebackAdapter(Activity activity,
			ArrayList<NoticeFeeback> feebacks) {
		super();
		this.feebacks = feebacks;
		mInflater = activity.getLayoutInflater();
	}

	private ArrayList<NoticeFeeback> feebacks = new ArrayList<NoticeFeeback>();
	private LayoutInflater mInflater;

	@Override
	public int getCount() {
		return feebacks.size();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// saved in its tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.listview_questions, null);
			holder = new ViewHolder();
			holder.question = (TextView) convertView
					.findViewById(R.id.tv_question);
			holder.tv_answer = (TextView) convertView
					.findViewById(R.id.tv_answer);
			holder.layout_item_answer = (LinearLayout) convertView
					.findViewById(R.id.layout_item_answer);
			holder.divide_question = (LinearLayout) convertView
					.findViewById(R.id.divide_question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeFeeback noticeFeeback = (NoticeFeeback) getItem(position);
		holder.question.setText(noticeFeeback.QuestionContent);
		// AnswerContent must be non-null, and "" counts as no answer. Both branches set the
		// visibility because a recycled row may carry the other state.
		if (!noticeFeeback.AnswerContent.equals("")) {
			holder.layout_item_answer.setVisibility(View.VISIBLE);
			holder.tv_answer.setText(noticeFeeback.AnswerContent);
		} else {
			holder.layout_item_answer.setVisibility(View.GONE);
		}
		
		// With three items, position 2 hides the divider and positions 0 and 1 show it. Both
		// branches are needed because rows are reused.
		if (position==feebacks.size()-1) {
			holder.divide_question.setVisibility(View.GONE);
		}else {
			holder.divide_question.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView question;
		public TextView tv_answer;
		public LinearLayout divide_question;
		public LinearLayout layout_item_answer;
		public EditText ed_answer;
		public Button send;

	}

}
