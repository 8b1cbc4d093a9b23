/*
 * Shows the organizations the user takes part in and the ones they manage, as two lists, each
 * swapped with a placeholder layout when empty. Every time the screen resumes, an AsyncTask
 * fetches a "status|payload" response and parses the payload into EntityOrgInfo items. Those items
 * fill the local lists and the shared MOCOBasics lists, and the views are switched to match.
 * Tapping a row opens that organization's notice screen with its orgId and orgName. The header
 * buttons open the create, search and send-notification screens.
 */
package com.mirerio.moco.activity.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.ActivityAddOrg;
import com.mirerio.moco.activity.organization.ActivitySearchOrg;
import com.mirerio.moco.activity.organization.OrganizationNoticeActivity;
import com.mirerio.moco.activity.organization.OrganizationNoticeManageActivity;
import com.mirerio.moco.activity.organization.SendInternalNotificationActivity;
import com.mirerio.moco.adapter.MyOrgsAdapter;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityMyOrg extends BaseActivity {
	private ImageButton back, more;
	private TextView title;
	private LinearLayout loading;
	/** 参与的群ListView */
	private ListView lv_partake_organization;
	/** 管理的群ListView */
	private ListView lv_manage_organization;
	/**
	 * Both lists are rebuilt on each successful load. The row click listeners read these fields at
	 * click time, so a tapped position always indexes the list behind the current adapter.
	 */
	private ArrayList<EntityOrgInfo> orgInfos_manage; // 我管理的组织
	private ArrayList<EntityOrgInfo> orgInfos_partake; // 我参与的组织
	private MyOrgsAdapter myOrgsAdapter;
	private MyOrgsAdapter myOrgsAdapter2;
	/** 参与的群TextView */
	private LinearLayout tv_partake_organization;
	/** 管理的群TextView */
	private LinearLayout tv_manage_organization;
	/**
	 * result keeps the raw response from the background thread; result_content keeps only the JSON
	 * text after the status.
	 */
	private String result, result_content;
	private Button btn_search, btn_new_org;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_organization);
		init();
	}

	/**
	 * 初始化操作
	 */
	private void init() {
		btn_new_org = (Button) findViewById(R.id.btn_new_org);
		loading = (LinearLayout) findViewById(R.id.loading);
		// 标题
		back = (ImageButton) findViewById(R.id.title_back);
		back.setVisibility(View.GONE);
		more = (ImageButton) findViewById(R.id.title_btn_right);
		// The right button shows an add icon but stays hidden until a load finds at least one
		// managed organization.
		more.setImageResource(R.drawable.selector_btn_add_topic);
		more.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title_head);
		title.setText("我的组织");
		// 我管理的组织
		lv_manage_organization = (ListView) findViewById(R.id.list_manage_organization);
		// 我参与的组织
		lv_partake_organization = (ListView) findViewById(R.id.list_partake_organization);
		tv_manage_organization = (LinearLayout) findViewById(R.id.tv_manage_organization);
		tv_partake_organization = (LinearLayout) findViewById(R.id.tv_partake_organization);
		btn_search = (Button) findViewById(R.id.btn_search);
		// 我的新建
		btn_new_org.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.startActivity(ActivityMyOrg.this, ActivityAddOrg.class,
						null, false);
			}
		});
		// 顶部的搜索功能
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更多搜索
				Util.startActivity(ActivityMyOrg.this,
						ActivitySearchOrg.class, false);
			}
		});

		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.startActivity(ActivityMyOrg.this,
						SendInternalNotificationActivity.class, false);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task runs on every resume, so organizations created or joined on other screens
		// appear when the user comes back.
		new AsyncGetMyParticipateOrgList().execute();
	}

	// 异步加载我参与的组织列表
	class AsyncGetMyParticipateOrgList extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown before the request and hidden first thing in onPostExecute,
			// whatever the outcome.
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = WebUrlFactory.GetUrlMyOrgList("1");
			// The body is read off the UI thread and also stored in the result field.
			result = HttpUtil.getURLContent(url, null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			String content = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + content);
			// The decoded text is split on the pipe, which is escaped because split takes a regex.
			// For example, "true|[{...},{...}]" gives arr[0] = "true" and arr[1] = the JSON array
			// text.
			String[] arr = content.split("\\|");

			// Only a "true" status with a payload other than "[]" or "{}" is parsed. "true|[]"
			// falls to the else branch, which shows both placeholders.
			if (arr[0].equals("true")
					&& !arr[1].trim().equals("[]")
					&& !arr[1].trim().equals("{}")) {

				// The shared lists are cleared on success or an empty list, so a failed response
				// leaves their previous contents in place.
				MOCOBasics.orgInfos_join.clear();
				MOCOBasics.orgInfos_manage.clear();

				result_content = arr[1];

				try {
					orgInfos_partake = new ArrayList<EntityOrgInfo>();
					orgInfos_manage = new ArrayList<EntityOrgInfo>();

					JSONArray jsonArray = new JSONArray(result_content);
					Gson gson = new Gson();
					EntityOrgInfo orgInfo;
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each array element is taken back as text and mapped by Gson onto
						// EntityOrgInfo. Every organization goes into the participated lists, and
						// one whose MasterFlag is anything but "0" also goes into the managed
						// lists, so a managed organization shows in both. For flags "0", "1", "2"
						// that makes 3 participated and 2 managed.
						orgInfo = gson.fromJson(jsonArray.getString(i),
								EntityOrgInfo.class);
						orgInfos_partake.add(orgInfo);
						MOCOBasics.orgInfos_join.add(orgInfo);
						// 根据masterFlag来判断是否为自己管理的组织
						if (!orgInfo.MasterFlag.equals("0")) {
							orgInfos_manage.add(orgInfo);
							MOCOBasics.orgInfos_manage.add(orgInfo);
						}
					}
					
					/* ---------begin 我参与的组织列表---------- */
					if (orgInfos_partake.size() != 0) {
						tv_partake_organization.setVisibility(View.GONE);
						lv_partake_organization.setVisibility(View.VISIBLE);
						System.err.println("参与：" + orgInfos_partake.size());
						myOrgsAdapter = new MyOrgsAdapter(ActivityMyOrg.this,
								orgInfos_partake);
						lv_partake_organization.setAdapter(myOrgsAdapter);
						lv_partake_organization
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										Bundle b = new Bundle();
										b.putString("orgId",
												orgInfos_partake.get(arg2).TagID);
										b.putString("orgName",
												orgInfos_partake.get(arg2).OrgName);
										Util.startActivity(
												ActivityMyOrg.this,
												OrganizationNoticeActivity.class,
												b, false);
									}
								});

						// The list height is the value Util.dip2px gives for 70, times the
						// adapter's row count. Three rows get three times that value, so the
						// height grows with the rows.
						LayoutParams params = (LayoutParams) lv_partake_organization
								.getLayoutParams();
						params.height = Util.dip2px(ActivityMyOrg.this, 70)
								* myOrgsAdapter.getCount();
						lv_partake_organization.setLayoutParams(params);
					} else if (orgInfos_partake.size() == 0) {
						lv_partake_organization.setVisibility(View.GONE);
						tv_partake_organization.setVisibility(View.VISIBLE);
					}

					/* ---------begin 我管理的组织列表---------- */
					if (orgInfos_manage.size() != 0) {
						// The send-notification button is shown only when the user manages at
						// least one organization.
						more.setVisibility(View.VISIBLE);
						tv_manage_organization.setVisibility(View.GONE);
						lv_manage_organization.setVisibility(View.VISIBLE);
						System.err.println("管理：" + orgInfos_manage.size());
						myOrgsAdapter2 = new MyOrgsAdapter(ActivityMyOrg.this,
								orgInfos_manage);
						lv_manage_organization.setAdapter(myOrgsAdapter2);
						lv_manage_organization
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										Bundle b = new Bundle();
										b.putString("orgId",
												orgInfos_manage.get(arg2).TagID);
										b.putString("orgName",
												orgInfos_manage.get(arg2).OrgName);
										Util.startActivity(
												ActivityMyOrg.this,
												OrganizationNoticeManageActivity.class,
												b, false);
									}
								});

						// Sized the same way as the participated list, from this list's own row
						// count.
						LayoutParams params = (LayoutParams) lv_manage_organization
								.getLayoutParams();
						params.height = Util.dip2px(ActivityMyOrg.this, 70)
								* myOrgsAdapter2.getCount();
						lv_manage_organization.setLayoutParams(params);
					} else if (orgInfos_manage.size() == 0) {
						more.setVisibility(View.GONE);
						lv_manage_organization.setVisibility(View.GONE);
						tv_manage_organization.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					// A parse error is only logged. The shared lists keep whatever was added
					// before the failure, and the views keep their previous state.
					e.printStackTrace();
				}
			} else {
				if (arr[0].equals("network_error")) {
					// A "network_error" status only shows a toast, leaving the lists and views as
					// they were.
					Util.createToast(ActivityMyOrg.this, "网络连接错误", 1000).show();
				}else{
					if (arr[0].equals("true")) {
						MOCOBasics.orgInfos_join.clear();
						MOCOBasics.orgInfos_manage.clear();
					}
					// Any status other than "true" or "network_error" leaves the shared lists
					// untouched, but still hides the right button and shows both placeholders.
					more.setVisibility(View.GONE);
					lv_partake_organization.setVisibility(View.GONE);
					tv_partake_organization.setVisibility(View.VISIBLE);
					lv_manage_organization.setVisibility(View.GONE);
					tv_manage_organization.setVisibility(View.VISIBLE);			
				}
			}
		}
	}
}
