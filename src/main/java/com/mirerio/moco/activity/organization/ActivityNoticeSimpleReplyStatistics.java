/*
 * Shows reply statistics for one message batch. init() binds the views and their toggle listeners,
 * then starts AsyncGetMessageQuery, which fills the first user grid and then either a second user
 * grid (simple replies) or a keyword spinner with per-keyword reply rows. The three AsyncTasks
 * share the loading overlay and the result field. Each task's onPostExecute decodes the response,
 * splits it on "|" and branches on the first segment. The grid toggles read queryResult, so they
 * do nothing until the query has filled it.
 */
package com.mirerio.moco.activity.organization;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.adapter.GridViewAdapter;
import com.mirerio.moco.entity.EntityKeywordReply;
import com.mirerio.moco.entity.EntityMessageQueryResult;
import com.mirerio.moco.entity.EntityUser;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MyGridView;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNoticeSimpleReplyStatistics extends BaseActivity {

	private LinearLayout loading;
	private MyGridView grid_view_user1, grid_view_user2;
	/**
	 * Stays null until a "true" query response has been parsed by Gson; the User1 and User2
	 * toggles return early while it is null.
	 */
	private EntityMessageQueryResult queryResult;
	/**
	 * Written by whichever task's doInBackground ran last, on the worker thread; each
	 * onPostExecute works on its own parameter instead of this field.
	 */
	private String result;
	/**
	 * Replaced in onCreate by the intent extras; batchId keys the query and export, and both ids
	 * are sent for the resend.
	 */
	private String batchId = "", orgId = "";
	private TextView title, text_view_user1, text_view_user2, text_view_sum1,
			text_view_sum2, text_view_sum3, tv_more1, tv_more2, tv_more3;
	private LinearLayout layout_more1, layout_more2, layout_more3;
	private LinearLayout layout_grid1, layout_grid2, layout_reply_simple,
			layout_reply_keyword, layout_user_keyword_reply;
	private LinearLayout.LayoutParams layoutParams_grid1, layoutParams_grid2;

	private ImageButton back, right, btn_send_excel;
	private Button btn_send_again;
	private Spinner sp_keywords;
	private ImageView iv_more1, iv_more2, iv_more3;
	private int user1Expanded = 0, user2Expanded = 0;
	/**
	 * Distinct trimmed keywords in first-seen order; spinner positions index straight into this
	 * list.
	 */
	ArrayList<String> listKeyword = new ArrayList<String>();
	/**
	 * True while every keyword reply row is shown; reset to false whenever a spinner selection
	 * rebuilds the rows.
	 */
	private boolean isListKeywordReplyExpand = false;
	/**
	 * Replies whose trimmed keyword equals the selected one, refilled on each spinner selection.
	 */
	ArrayList<EntityKeywordReply> listReply = new ArrayList<EntityKeywordReply>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_simple_reply_statistics);
		// 获取组织batchId
		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras, because b is dereferenced directly. Both ids are
		// read before init() starts the query that uses batchId.
		batchId = b.getString("batchId");
		orgId = b.getString("orgId");
		init();
	}

	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		title = (TextView) findViewById(R.id.title_head);
		back = (ImageButton) findViewById(R.id.title_back);
		right = (ImageButton) findViewById(R.id.title_btn_right);
		btn_send_excel = (ImageButton) findViewById(R.id.btn_send_excel);
		// The right title button is hidden; the export button has its own view.
		right.setVisibility(View.GONE);
		title.setText("信息回复统计");
		btn_send_again = (Button) findViewById(R.id.ib_send_again);
		grid_view_user1 = (MyGridView) findViewById(R.id.grid_view_user1);
		grid_view_user2 = (MyGridView) findViewById(R.id.grid_view_user2);
		text_view_user1 = (TextView) findViewById(R.id.text_view_user1);
		text_view_user2 = (TextView) findViewById(R.id.text_view_user2);
		text_view_sum1 = (TextView) findViewById(R.id.text_view_sum1);
		text_view_sum2 = (TextView) findViewById(R.id.text_view_sum2);

		text_view_sum3 = (TextView) findViewById(R.id.text_view_sum3);
		layout_grid1 = (LinearLayout) findViewById(R.id.layout_grid1);
		layout_grid2 = (LinearLayout) findViewById(R.id.layout_grid2);
		layoutParams_grid1 = (LinearLayout.LayoutParams) layout_grid1
				.getLayoutParams();
		layoutParams_grid2 = (LinearLayout.LayoutParams) layout_grid2
				.getLayoutParams();
		layout_more1 = (LinearLayout) findViewById(R.id.layout_more1);
		layout_more2 = (LinearLayout) findViewById(R.id.layout_more2);
		layout_more3 = (LinearLayout) findViewById(R.id.layout_more3);
		iv_more1 = (ImageView) findViewById(R.id.iv_more1);
		iv_more2 = (ImageView) findViewById(R.id.iv_more2);
		iv_more3 = (ImageView) findViewById(R.id.iv_more3);
		tv_more1 = (TextView) findViewById(R.id.tv_more1);
		tv_more2 = (TextView) findViewById(R.id.tv_more2);
		tv_more3 = (TextView) findViewById(R.id.tv_more3);

		sp_keywords = (Spinner) findViewById(R.id.sp_keywords);
		layout_reply_simple = (LinearLayout) findViewById(R.id.layout_reply_simple);
		layout_reply_keyword = (LinearLayout) findViewById(R.id.layout_reply_keyword);
		layout_user_keyword_reply = (LinearLayout) findViewById(R.id.layout_user_keyword_reply);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转之前页面
				finish();
			}
		});

		btn_send_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The retry task receives orgId first and batchId second, and passes them in that
				// order as params[0] and params[1] to GetUrlMessageRetry.
				new AsyncGetMessageRetry().execute(orgId, batchId);
			}
		});

		// user1Expanded is 0 while collapsed and 1 while expanded. Collapsing rebuilds the grid from
		// the first four users. With four or fewer users both branches show everyone, and only the
		// icon and label flip.
		layout_more1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing to expand before the query has returned.
				if (queryResult == null) {
					return;
				}
				// Debug output only: it prints size/4+1, so 9 users prints 3.
				System.err
						.println("onclick"
								+ (queryResult.User1.size() / 4 + 1));
				// Only when there are more than four users does collapsing rebuild a shorter list.
				// For example, with 6 users a collapse shows users 0 to 3 and an expand shows all
				// 6.
				if (queryResult.User1.size() > 4) {
					if (user1Expanded != 0) {
						ArrayList<EntityUser> users = new ArrayList<EntityUser>();
						for (int k = 0; k < 4; k++) {
							users.add(queryResult.User1.get(k));
						}
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this, users);
						grid_view_user1.setAdapter(userAdapter);
						user1Expanded = 0;
						iv_more1.setImageResource(R.drawable.icon_04_01);
						tv_more1.setText("更多");
					} else {
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this,
								queryResult.User1);
						grid_view_user1.setAdapter(userAdapter);
						user1Expanded = 1;
						iv_more1.setImageResource(R.drawable.arrow_down_01_up);
						tv_more1.setText("收起");
					}
				} else {
					if (user1Expanded == 0) {
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this,
								queryResult.User1);
						grid_view_user1.setAdapter(userAdapter);
						user1Expanded = 1;
						iv_more1.setImageResource(R.drawable.arrow_down_01_up);
						tv_more1.setText("收起");
					} else {
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this,
								queryResult.User1);
						grid_view_user1.setAdapter(userAdapter);
						user1Expanded = 0;
						iv_more1.setImageResource(R.drawable.icon_04_01);
						tv_more1.setText("更多");
					}
				}

			}
		});

		// Collapsed, the keyword reply section keeps rows 0 to 2 visible and hides the rest;
		// expanded, it shows every row. With three rows or fewer, only the icon and label change.
		// It reads child views rather than queryResult, so it needs no null check.
		layout_more3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isListKeywordReplyExpand) {
					for (int i = 0; i < layout_user_keyword_reply
							.getChildCount(); i++) {
						if (i > 2) {
							layout_user_keyword_reply.getChildAt(i)
									.setVisibility(View.GONE);
						} else {
							layout_user_keyword_reply.getChildAt(i)
									.setVisibility(View.VISIBLE);
						}
					}
					iv_more3.setImageResource(R.drawable.icon_04_01);
					tv_more3.setText("更多");
				} else {
					for (int i = 0; i < layout_user_keyword_reply
							.getChildCount(); i++) {
						layout_user_keyword_reply.getChildAt(i).setVisibility(
								View.VISIBLE);
					}
					iv_more3.setImageResource(R.drawable.arrow_down_01_up);
					tv_more3.setText("收起");
				}
				// The flag is flipped only after the views change, so during the branch it still
				// holds the state being left.
				isListKeywordReplyExpand = !isListKeywordReplyExpand;
			}
		});

		// This mirrors layout_more1 for User2, with user2Expanded as its state. User2 is only filled
		// when the batch has no keywords.
		layout_more2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (queryResult == null) {
					return;
				}
				System.err
						.println("onclick"
								+ (queryResult.User2.size() / 4 + 1));

				if (queryResult.User2.size() > 4) {
					if (user2Expanded != 0) {
						ArrayList<EntityUser> users = new ArrayList<EntityUser>();
						for (int k = 0; k < 4; k++) {
							users.add(queryResult.User2.get(k));
						}
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this, users);
						grid_view_user2.setAdapter(userAdapter);
						user2Expanded = 0;
						iv_more2.setImageResource(R.drawable.icon_04_01);
						tv_more2.setText("更多");
					} else {
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this,
								queryResult.User2);
						grid_view_user2.setAdapter(userAdapter);
						user2Expanded = 1;
						iv_more2.setImageResource(R.drawable.arrow_down_01_up);
						tv_more2.setText("收起");
					}
				} else {
					if (user2Expanded == 0) {
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this,
								queryResult.User2);
						grid_view_user2.setAdapter(userAdapter);
						user2Expanded = 1;
						iv_more2.setImageResource(R.drawable.arrow_down_01_up);
						tv_more2.setText("收起");
					} else {
						GridViewAdapter userAdapter = new GridViewAdapter(
								ActivityNoticeSimpleReplyStatistics.this,
								queryResult.User2);
						grid_view_user2.setAdapter(userAdapter);
						user2Expanded = 0;
						iv_more2.setImageResource(R.drawable.icon_04_01);
						tv_more2.setText("更多");
					}
				}

			}
		});

		btn_send_excel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Unlike the retry call, the export receives batchId first and orgId second,
				// matching its use of params[0] and params[1].
				new AsyncSendExcel().execute(batchId, orgId);
			}
		});

		// The query starts only after every view field and listener is bound, because onPreExecute
		// shows loading at once and onPostExecute fills the grids and spinner.
		new AsyncGetMessageQuery().execute(batchId);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.statistics_reply, menu);
		return true;
	}

	/**
	 * Loads the statistics for params[0] (the batchId) and builds the whole result view from the
	 * response.
	 */
	class AsyncGetMessageQuery extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// The URL is fetched on the worker thread; HttpUtil is given null for its other two
			// arguments.
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlMessageQuery(params[0]), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			// Escaped unicode sequences are decoded before splitting, so the status and JSON
			// payload are read as plain text. The expected shape is "status|json".
			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			// The pipe is escaped because split takes a regex. With "true|{...}", str[0] is "true"
			// and str[1] is the JSON object text.
			String[] str = result.split("\\|");
			if (str[0].equals("true")) {
				Gson gson = new Gson();
				JSONObject jsonObject;
				try {
					// The payload is parsed into a JSONObject and then serialized again for Gson.
					// A malformed payload throws JSONException here, before queryResult is
					// assigned.
					jsonObject = new JSONObject(str[1]);// 转换为JSON对象
					queryResult = gson.fromJson(
							jsonObject.toString(), EntityMessageQueryResult.class);

					if (queryResult.User1 != null
							&& queryResult.User1.size() != 0) {
						// The first fill shows at most four users, which matches the collapsed
						// state user1Expanded starts in.
						if (queryResult.User1.size() > 4) {
							ArrayList<EntityUser> users = new ArrayList<EntityUser>();
							for (int k = 0; k < 4; k++) {
								users.add(queryResult.User1.get(k));

							}
							GridViewAdapter userAdapter = new GridViewAdapter(
									ActivityNoticeSimpleReplyStatistics.this,
									users);
							grid_view_user1.setAdapter(userAdapter);
						} else {
							GridViewAdapter userAdapter = new GridViewAdapter(
									ActivityNoticeSimpleReplyStatistics.this,
									queryResult.User1);
							grid_view_user1.setAdapter(userAdapter);
						}
						layout_grid1.setVisibility(View.VISIBLE);
						text_view_user1.setVisibility(View.GONE);
						// The count uses the full User1 size, not the number of users shown in the
						// grid. For example, 9 users shows four and reads 共9人.
						text_view_sum1.setText("共" + queryResult.User1.size()
								+ "人");

					} else {
						// Clicks are turned off here so the toggle does not run while User1 is
						// null or empty.
						layout_more1.setClickable(false);
						text_view_user1.setVisibility(View.VISIBLE);
						layout_grid1.setVisibility(View.GONE);
						text_view_sum1.setText("共0人");
					}

					// A non-empty Keywords list switches to keyword mode, which shows the export
					// button and hides the simple-reply section. Keywords must be present in the
					// JSON, since size() is called on it.
					if (queryResult.Keywords.size() != 0) {
						btn_send_excel.setVisibility(View.VISIBLE);
						layout_reply_simple.setVisibility(View.GONE);
						layout_reply_keyword.setVisibility(View.VISIBLE);
						listKeyword.clear();
						// Duplicates are dropped after trimming. For example, "A ", "A", "B"
						// yields ["A", "B"].
						for (int i = 0; i < queryResult.Keywords.size(); i++) {
							String keyword = queryResult.Keywords.get(i).Keyword
									.trim();
							if (!listKeyword.contains(keyword)) {
								listKeyword.add(keyword);
							}
						}

						ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
								ActivityNoticeSimpleReplyStatistics.this,
								android.R.layout.simple_spinner_item,
								listKeyword);
						spinnerAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_keywords.setAdapter(spinnerAdapter);
						sp_keywords
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The reply rows are rebuilt for the chosen keyword.
										// Matching Keywords entries are gathered into listReply,
										// the old rows are removed, and one inflated row is added
										// per match.
										String keyword = listKeyword
												.get(position).trim();
										System.err.println(keyword);
										layout_user_keyword_reply
												.removeAllViews();
										listReply.clear();
										for (int i = 0; i < queryResult.Keywords
												.size(); i++) {
											if (queryResult.Keywords.get(i).Keyword
													.trim().equals(keyword)) {
												listReply
														.add(queryResult.Keywords
																.get(i));
											}
										}
										LayoutInflater mInflater = LayoutInflater
												.from(ActivityNoticeSimpleReplyStatistics.this);
										// New rows start collapsed, so the flag, label and icon
										// are reset to match the collapsed state of layout_more3.
										isListKeywordReplyExpand = false;
										tv_more3.setText("更多");
										iv_more3.setImageResource(R.drawable.icon_04_01);
										for (int i = 0; i < listReply.size(); i++) {
											View convertView = mInflater
													.inflate(
															R.layout.item_list_keyword_reply,
															null);
											TextView tv_username = (TextView) convertView
													.findViewById(R.id.tv_username);
											TextView tv_reply_content = (TextView) convertView
													.findViewById(R.id.tv_reply_content);
											tv_username.setText(listReply
													.get(i).UserName.trim());
											tv_reply_content.setText(listReply
													.get(i).UserData.trim());
											layout_user_keyword_reply
													.addView(convertView);
											// Rows after index 2 are hidden. For example, 5
											// replies leaves rows 0 to 2 visible and rows 3 and 4
											// gone.
											if (i > 2) {
												convertView
														.setVisibility(View.GONE);
											}

										}

									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
						// This puts the spinner on the first keyword. Here the guard always holds,
						// because a non-empty Keywords list adds at least one keyword.
						if (listKeyword.size() > 0) {
							sp_keywords.setSelection(0);
						}

					} else {
						// Without keywords, the simple-reply mode shows the User2 grid in the same
						// way as User1, capped at four users at first, and hides the export
						// button.
						btn_send_excel.setVisibility(View.GONE);
						layout_reply_simple.setVisibility(View.VISIBLE);
						layout_reply_keyword.setVisibility(View.GONE);
						if (queryResult.User2 != null
								&& queryResult.User2.size() != 0) {
							if (queryResult.User2.size() > 4) {
								ArrayList<EntityUser> users = new ArrayList<EntityUser>();
								for (int k = 0; k < 4; k++) {
									users.add(queryResult.User2.get(k));

								}
								GridViewAdapter userAdapter = new GridViewAdapter(
										ActivityNoticeSimpleReplyStatistics.this,
										users);
								grid_view_user2.setAdapter(userAdapter);
							} else {
								GridViewAdapter userAdapter = new GridViewAdapter(
										ActivityNoticeSimpleReplyStatistics.this,
										queryResult.User2);
								grid_view_user2.setAdapter(userAdapter);
							}
							layout_grid2.setVisibility(View.VISIBLE);
							text_view_user2.setVisibility(View.GONE);
							text_view_sum2.setText("共" + queryResult.User2.size()
									+ "人");

						} else {
							// As with User1, clicks are turned off so the User2 toggle does not
							// run on an empty list.
							layout_more2.setClickable(false);
							text_view_user2.setVisibility(View.VISIBLE);
							layout_grid2.setVisibility(View.GONE);
							text_view_sum2.setText("共0人");
						}
					}

				} catch (JSONException e) {
					// A parse failure is only printed. The loading overlay is already hidden, and
					// the views keep their layout defaults.
					e.printStackTrace();
				}

			} else if (str[0].equals("network_error")) {
				Util.createToast(ActivityNoticeSimpleReplyStatistics.this, "网络连接错误", 1000).show();
			} else {
				Util.createToast(ActivityNoticeSimpleReplyStatistics.this, "信息读取失败，请重试", 1000).show();
			}
		}

	}

	/**
	 * Asks the server to resend the batch, using orgId and batchId. It only reports the outcome in
	 * a toast and does not reload the statistics.
	 */
	class AsyncGetMessageRetry extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlMessageRetry(params[0], params[1]),
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			// The status is the segment before the first "|", as in the query task, with the same
			// three outcomes.
			String[] str = result.split("\\|");
			if (str[0].equals("true")) {
				Util.createToast(ActivityNoticeSimpleReplyStatistics.this, "已重新发送", 1000).show();
			} else if (str[0].equals("network_error")) {
				Util.createToast(ActivityNoticeSimpleReplyStatistics.this, "网络连接错误", 1000).show();
			} else {
				Util.createToast(ActivityNoticeSimpleReplyStatistics.this, "操作失败，请重试", 1000).show();
			}
		}

	}

	/**
	 * Requests an export of the batch statistics. Its success toast says the export was sent to
	 * the organization's mailbox.
	 */
	class AsyncSendExcel extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlSendExcel(params[0], params[1]), null,
					null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			String[] str = result.split("\\|");
			// There is no separate network_error branch here: any status other than "true" shows
			// the generic failure toast, with a long duration.
			if (str[0].equals("true")) {
				Toast.makeText(ActivityNoticeSimpleReplyStatistics.this, "操作成功!已发送到当前组织的邮箱中!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ActivityNoticeSimpleReplyStatistics.this, "操作失败!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
