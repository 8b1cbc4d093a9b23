/*
 * Shows organizations that match a search keyword passed in the intent extras under "keyword".
 * init wires the views and starts a background thread that fetches the list for that keyword. The
 * thread only sorts the "|"-separated reply into a code and posts it to handler, which updates the
 * views on the main thread. A successful reply is parsed into EntityOrgInfo objects and stored in
 * the shared MOCOBasics.orgSearchResultList. Both the list adapter and the item-click listener
 * read that list by position to open the chosen organization's detail screen.
 */
package com.mirerio.moco.activity.organization;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.adapter.SearchResultsAdapter;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivitySearchResult extends BaseActivity {

	private TextView tv_search_condition;
	private ListView listview_search_results;
	private String keyword;
	private String result;
	/**
	 * Second "|"-separated part of a successful reply, a JSON array text; it is set before message
	 * 1 is posted so the handler can parse it.
	 */
	private String result_content;
	private String str_keyword;
	private TextView title;
	private ImageButton back;
	private ImageButton sure;
	private SearchResultsAdapter searchResultsAdapter;
	private LinearLayout loading;
	private TextView tv_search_results;
	/**
	 * Collects the parsed results and then becomes the shared search list, so the adapter and the
	 * click listener see this same list.
	 */
	private ArrayList<EntityOrgInfo> orgList = new ArrayList<EntityOrgInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉信息栏

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_results);

		// getExtras() must be non-null and hold a "keyword" string, since init calls equals on it.
		keyword = this.getIntent().getExtras().getString("keyword");

		init();

	}

	private void init() {

		// An empty keyword is shown as a single space between the quotes; the request itself still
		// sends the original keyword.
		if (keyword.equals("")) {
			str_keyword = " ";
		} else {
			str_keyword = keyword;
		}

		loading = (LinearLayout) findViewById(R.id.loading);
		title = (TextView) this.findViewById(R.id.title2_head);
		title.setText("查找结果");
		back = (ImageButton) this.findViewById(R.id.title2_back);
		sure = (ImageButton) this.findViewById(R.id.title2_confirm);
		sure.setVisibility(View.GONE);
		tv_search_condition = (TextView) findViewById(R.id.tv_search_condition);
		tv_search_condition.setText("\"" + str_keyword + "\"");
		tv_search_results = (TextView) findViewById(R.id.tv_search_results);
		listview_search_results = (ListView) findViewById(R.id.listview_search_results);
		listview_search_results
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						System.err.println("onClick:" + arg2);
						Bundle bundle = new Bundle();
						// The position indexes the shared list set in handler case 1, which is the
						// list the adapter shows, so rows and entries line up.
						bundle.putString("orgId",
								MOCOBasics.orgSearchResultList.get(arg2)
										.getTagID());
						Util.startActivity(ActivitySearchResult.this,
								ActivityOrgInfo.class, bundle, false);

					}

				});

		// The loading view stays visible until the handler receives a result code.
		loading.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getOrgListThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread, so no view is touched here; results reach the UI only
				// through handler messages.
				result = HttpUtil.getURLContent(
						WebUrlFactory.GetUrlOrgList(keyword), null, null);
				result = DecodeUnicode.decodeUnicode(result);
				System.err.println("result_org:" + result);
				// The pipe is escaped because split takes a regex. Example: "true|[{...}]" gives
				// two parts and code 1; "true|" gives one part because split drops trailing empty
				// strings, so code 2; "network_error" gives code 3.
				String[] arr = result.split("\\|");
				if (arr[0].equals("true") && arr.length > 1 && !arr[1].trim().equals("")) {
					result_content = arr[1];
					handler.sendEmptyMessage(1);

				}

				else if (arr[0].equals("network_error")) {
					handler.sendEmptyMessage(3);
				}

				else {
					handler.sendEmptyMessage(2);
				}

			}
		});

		getOrgListThread.start();
	}

	private Thread getOrgListThread;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.GONE);
				// Empties the previous shared list before orgList replaces it below.
				MOCOBasics.orgSearchResultList.clear();
				try {
					JSONArray orgArray = new JSONArray(result_content);
					// Each element is turned back into a string and mapped by Gson; on a
					// JSONException the entries parsed before it are kept and still shown.
					for (int i = 0; i < orgArray.length(); i++) {
						Gson gson = new Gson();
						EntityOrgInfo orgInfo = gson.fromJson(
								orgArray.getString(i), EntityOrgInfo.class);
						orgList.add(orgInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The adapter and the click listener must share this list so that item positions
				// match the rows shown.
				MOCOBasics.orgSearchResultList = orgList;
				searchResultsAdapter = new SearchResultsAdapter(
						ActivitySearchResult.this,
						MOCOBasics.orgSearchResultList);

				listview_search_results.setAdapter(searchResultsAdapter);

				break;

			// Any reply that is neither success nor a network error hides the list and shows the
			// no-results text.
			case 2:
				loading.setVisibility(View.GONE);

				tv_search_results.setVisibility(View.VISIBLE);
				tv_search_results.setText("未搜索到相关结果");
				listview_search_results.setVisibility(View.GONE);

				break;
			// A network error only shows a toast; the list and the no-results text are left as
			// they were.
			case 3:
				loading.setVisibility(View.GONE);
				Util.createToast(ActivitySearchResult.this, "网络连接错误", 1000).show();

				break;

			default:
				loading.setVisibility(View.GONE);
				tv_search_results.setVisibility(View.VISIBLE);
				tv_search_results.setText("未搜索到相关结果");
				listview_search_results.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_results, menu);
		return true;
	}

}
