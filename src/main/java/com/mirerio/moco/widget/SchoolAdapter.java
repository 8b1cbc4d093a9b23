/*
 * Fills rows of the given layout with school names and shows a letter header only on the first row
 * of each letter, found by comparing each row's header with the row above. getPositionForHeader
 * gives Sidebar the row to jump to.
 */
package com.mirerio.moco.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.utils.Util;

import java.util.ArrayList;

/**
 * 学校列表适配器: 每行一个学校名, 每个首字母的第一行上方显示字母标题.
 * 列表须已按 Util.getHeader(FirstLetter) 排好序.
 */
public class SchoolAdapter extends ArrayAdapter<School> {
	private Activity mActivity;
	private int mLayout;

	/**
	 * @param sidebar 字母条, 它经由 ListView 的适配器找行, 这里不需要
	 */
	public SchoolAdapter(Activity activity, int layout, ArrayList<School> schools,
			Sidebar sidebar) {
		super(activity, layout, schools);
		mActivity = activity;
		mLayout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(mLayout, parent, false);
		}
		TextView header = (TextView) convertView.findViewById(R.id.header);
		TextView name = (TextView) convertView.findViewById(R.id.schoolname);

		String letter = headerOf(position);
		// 每个字母的第一行显示标题
		if (position == 0 || !letter.equals(headerOf(position - 1))) {
			header.setText(letter);
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		name.setText(getItem(position).SchoolName);
		return convertView;
	}

	/** 首字母为 header 的第一行, 没有则 -1 */
	public int getPositionForHeader(String header) {
		// A linear scan in list order, so the first match is the start of the group; an empty list
		// also gives -1.
		for (int i = 0; i < getCount(); i++) {
			if (headerOf(i).equals(header)) {
				return i;
			}
		}
		return -1;
	}

	private String headerOf(int position) {
		return Util.getHeader(getItem(position).FirstLetter);
	}
}
