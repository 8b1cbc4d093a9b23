/*
 * Lists the schools held in the shared MOCOBasics.schools list, sorted by the header derived from
 * each school's FirstLetter, with a Sidebar bound to the ListView. Tapping any row just closes the
 * screen.
 */
package com.mirerio.moco.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.widget.SchoolAdapter;
import com.mirerio.moco.widget.Sidebar;

import java.util.Collections;
import java.util.Comparator;

/**
 * 学校列表
 * 
 */
public class SchoolListActivity extends BaseActivity {
	private ListView listView;
	private Sidebar sidebar;
	private SchoolAdapter adapter;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_list);
		mActivity = this;

		listView = (ListView) findViewById(R.id.list_school);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		// The sidebar is bound to the list before any adapter is set; the adapter gets the same
		// sidebar.
		sidebar.setListView(listView);

		/* ---------点击ListView某一项后关闭界面---------- */
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finish();
			}
		});

		getSchoolList();
	}

	private void getSchoolList() {
		// With an empty shared list no adapter is set, and the list stays blank.
		if (MOCOBasics.schools.size() != 0) {
			for (School s : MOCOBasics.schools) {
				// The rename changes the shared School objects themselves, so other readers of
				// MOCOBasics.schools see "所有学校" too.
				if (s.SchoolName.equals("选择学校"))
					s.SchoolName = "所有学校";
			}
			// 按照第一个字母进行排序
			Collections.sort(MOCOBasics.schools, new Comparator<School>() {
				@Override
				public int compare(School lhs, School rhs) {
					return (Util.getHeader(lhs.FirstLetter).compareTo(Util
							.getHeader(rhs.FirstLetter)));
				}
			});
			// 设置适配器
			adapter = new SchoolAdapter(this, R.layout.row_school,
					MOCOBasics.schools, sidebar);
			listView.setAdapter(adapter);
		}
	}

}
