/*
 * Shows one of three personal lists in a single ListView, chosen by the "key" intent extra:
 * followed organizations, favourited topics or the user's tickets. init sets the title and starts
 * the matching AsyncTask, which shows the loading view, fetches a URL off the UI thread, then
 * decodes unicode escapes and splits the reply on "|". A "true" status with a non-empty JSON array
 * is parsed element by element with Gson and bound to an adapter plus a row click listener that
 * opens a detail screen. A "network_error" status shows a toast, and anything else hides the list
 * and shows the empty-text view. In the organization list, each row's button starts an unfollow
 * request and a fresh list fetch together.
 */
package com.mirerio.moco.activity.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.OrganizationNoticeActivity;
import com.mirerio.moco.activity.qr.BarCodeActivity;
import com.mirerio.moco.activity.school.TopicDetailActivity;
import com.mirerio.moco.adapter.TicketsAdapter;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.entity.Ticket;
import com.mirerio.moco.entity.Topic;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The list, title and loading views are looked up once in init, and every task and adapter below
 * reads them through these fields, so init must run before any task starts.
 */
public class TopicListAboutMeActivity extends BaseActivity {

	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private ListView topicsList;
	/**
	 * Read at click time by the favourite-topic row listener, so a position maps to the entry the
	 * current adapter was built from.
	 */
	private ArrayList<Topic> topics;
	/**
	 * Same list object that MyConcernOrgAdapter receives, so the adapter's rows and the click
	 * listener's lookups by position agree until a reload replaces it.
	 */
	private ArrayList<EntityOrgInfo> orgInfos;
	/**
	 * Each of the activity's three fetch tasks writes result in its background step, but each
	 * onPostExecute works on its own parameter, not on this field.
	 */
	private String result, result_content;
	private String key;
	private TextView topicsText;
	private ArrayList<Ticket> tickets;
	/**
	 * MyConcernOrgAdapter.getView overwrites these on every call, so they only ever refer to the
	 * row bound most recently.
	 */
	public TextView org_title, org_topic, org_userCount;
	public ImageView org_image;
	public ImageButton org_imageButton;
	
	/* 加载 */
	private LinearLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; requesting a window feature after content is set throws
		// an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_concern);
		// The launching intent must carry extras with a "key" string; without extras this throws,
		// and with a null key the equals checks in init throw.
		key = this.getIntent().getExtras().getString("key");
		init();

	}

	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		back = (ImageButton) findViewById(R.id.title_back);
		right = (ImageButton) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_head);
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topicsList = (ListView) findViewById(R.id.listview_my_concern);
		topicsText = (TextView) findViewById(R.id.tv_topic);

		// Only the three literal values are matched; any other key leaves the default title and
		// starts no fetch, so the loading view keeps its layout state.
		if (key.equals("关注")) {
			title.setText("我的关注");
			new AsyncGetFcusOrgList().execute();
		} else if (key.equals("收藏")) {
			title.setText("我的收藏");
			new AsyncGetFavouriteTopicsList().execute();

		} else if (key.equals("参与")) {
			title.setText("我的参与");
			new AsyncGetMyTickets().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.topic_list_about_me, menu);
		return true;
	}

	/**
	 * 获取收藏话题列表
	 */
	class AsyncGetFavouriteTopicsList extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载进度
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The URL is built by WebUrlFactory and fetched synchronously here; both nulls are
			// passed straight to HttpUtil.
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlFavriteTopicList(), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 关闭加载进度
			loading.setVisibility(View.GONE);

			// Decoding runs before the split, so the "|" separator and the JSON are searched in
			// the decoded text.
			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			// The pipe is escaped because split takes a regex; for example "true|[{...},{...}]"
			// gives arr[0] = "true" and arr[1] = "[{...},{...}]".
			String[] arr = result.split("\\|");
			// arr[1] is read only when the status is "true", so a "true" reply must carry a
			// separator; a literal "[]" payload falls through to the empty-text branch.
			if (arr[0].equals("true") && !arr[1].trim().equals("[]")) {
				result_content = arr[1];
				try {
					// A new list replaces the field each time, so the click listener below always
					// indexes the same list this adapter shows.
					topics = new ArrayList<Topic>();
					JSONArray jsonArray = new JSONArray(result_content);
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						// getString returns each array element as JSON text, which Gson maps onto
						// Topic fields by name.
						Topic topic = gson.fromJson(jsonArray.getString(i),
								Topic.class);
						topics.add(topic);
					}
					TopicsAdapter topicsAdapter = new TopicsAdapter(
							TopicListAboutMeActivity.this, topics);
					topicsList.setAdapter(topicsAdapter);
					// Set after the adapter so a click can only reach positions of the list just
					// bound.
					topicsList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if (!MOCOBasics.isFastDoubleClick()) {
										Bundle b = new Bundle();
										// The topic's InnerID goes to the detail screen under
										// "topicId"; isFastDoubleClick above filters repeated taps
										// before a second screen starts.
										b.putString("topicId",
												topics.get(position).InnerID);
										Util.startActivity(
												TopicListAboutMeActivity.this,
												TopicDetailActivity.class, b,
												false);
									}
								}
							});
				} catch (JSONException e) {
					// On a parse failure the trace is printed and no adapter is set, so the list
					// keeps whatever it showed before; the loading view is already hidden.
					e.printStackTrace();
				}
			} else if (arr[0].equals("network_error")) {
				Util.createToast(TopicListAboutMeActivity.this, "网络连接错误", 1000)
						.show();
			} else {
				// Reached for a non-"true" status other than "network_error", or for a "true"
				// reply whose payload is "[]".
				topicsList.setVisibility(View.GONE);
				topicsText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取关注列表
	 */
	class AsyncGetFcusOrgList extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载进度
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlMyOrgList("2"),
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 关闭加载进度
			loading.setVisibility(View.GONE);

			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			String[] arr = result.split("\\|");
			// Unlike the favourite branch, an empty object "{}" is treated like an empty list
			// here.
			if (arr[0].equals("true") && !arr[1].trim().equals("[]")
					&& !arr[1].trim().equals("{}")) {
				result_content = arr[1];
				try {
					orgInfos = new ArrayList<EntityOrgInfo>();
					JSONArray jsonArray = new JSONArray(result_content);
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						EntityOrgInfo orgInfo = gson.fromJson(
								jsonArray.getString(i), EntityOrgInfo.class);
						orgInfos.add(orgInfo);
					}
					System.err.println(orgInfos.size());
					// A payload that passes the string checks but holds no entries, such as "[ ]",
					// parses to zero items and takes the else branch.
					if (orgInfos.size() != 0) {
						// Visibility is restored because this task runs again after an unfollow,
						// and an earlier run may have hidden the list.
						topicsText.setVisibility(View.GONE);
						topicsList.setVisibility(View.VISIBLE);
						System.err.println("关注：" + orgInfos.size());
						MyConcernOrgAdapter myOrgsAdapter = new MyConcernOrgAdapter(
								TopicListAboutMeActivity.this, orgInfos);
						topicsList.setAdapter(myOrgsAdapter);
						topicsList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Bundle b = new Bundle();
										b.putString("orgId",
												orgInfos.get(position).TagID);
										b.putString("orgName",
												orgInfos.get(position).OrgName);
										Util.startActivity(
												TopicListAboutMeActivity.this,
												OrganizationNoticeActivity.class,
												b, false);

									}
								});
					}
					else if(orgInfos.size() == 0){
						topicsList.setVisibility(View.GONE);
						topicsText.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (arr[0].equals("network_error")) {
				Util.createToast(TopicListAboutMeActivity.this, "网络连接错误", 1000)
						.show();
			} else {
				topicsList.setVisibility(View.GONE);
				topicsText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds followed organizations to rows and gives each row an unfollow button; the list it gets
	 * is the activity's orgInfos.
	 */
	public class MyConcernOrgAdapter extends BaseAdapter {
		private ArrayList<EntityOrgInfo> orgInfoList = new ArrayList<EntityOrgInfo>();
		private LayoutInflater inflater;
		private AsyncImageLoaderBitmap asyncImageLoaderBitmap;
		private Activity activity;
		private String result;

		public MyConcernOrgAdapter(Activity activity,
				ArrayList<EntityOrgInfo> orgInfoList) {
			// Replaces the empty list from the field initializer, so the adapter holds the
			// caller's list rather than a copy.
			this.orgInfoList = orgInfoList;

			this.activity = activity;
			
			// 优化LayoutInflater
			inflater = activity.getLayoutInflater();

			// 优化图片显示，使用独立线程异步加载
			asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();

		}

		@Override
		public int getCount() {
			return orgInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past getCount() give null instead of throwing.
			if (position >= getCount()) {
				return null;
			} else {
				return orgInfoList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so an id only has meaning against the list bound at the
			// time.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as is; every child view is looked up and rewritten
			// below, so no text from the earlier row stays.
			if (convertView == null) {
				// 获得list中每一个item的视图
				convertView = inflater.inflate(R.layout.listview_my_concern,
						null);
			}
			// 设置tag参数
			convertView.setTag(position);
			// 获取适配的实体类
			final EntityOrgInfo orgInfo = (EntityOrgInfo) getItem(position);
			// Each lookup writes into the activity's public fields rather than locals.
			org_title = (TextView) convertView
					.findViewById(R.id.organization_title);
			org_image = (ImageView) convertView
					.findViewById(R.id.organization_ico);
			org_userCount = (TextView) convertView
					.findViewById(R.id.organization_user_count);
			org_topic = (TextView) convertView
					.findViewById(R.id.organization_topic);
			org_imageButton = (ImageButton) convertView
					.findViewById(R.id.organization_attention);
			org_title.setText(orgInfo.OrgName);
			org_userCount.setText(orgInfo.UserCount);
			org_topic.setText(orgInfo.Description);

			// When a bitmap comes back at once it is set below. Otherwise the callback sets the
			// image of this row when loading completes.
			final ImageView rowImage = org_image;
			Bitmap bm = asyncImageLoaderBitmap.loadDrawable(orgInfo.LogoName,
					new AsyncImageLoaderBitmap.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								rowImage.setImageBitmap(imageDrawable);
							}
						}
					}, true);
			if (bm != null) {
				org_image.setImageBitmap(bm);
			}
			// A new listener is attached on every bind, replacing the one from the row this view
			// showed before, so it always sends the current row's TagID.
			org_imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TagID becomes params[0] of the unfollow task.
					new AsyncRemoveFcusOrgList().execute(orgInfo.TagID);
					// Starts the list refresh right after the unfollow is queued; both tasks show
					// and hide the same loading view.
					new AsyncGetFcusOrgList().execute();
				}
			});
			return convertView;
		}

		/**
		 * 取消关注组织
		 */
		class AsyncRemoveFcusOrgList extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// 显示加载进度
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... params) {
				// Writes the adapter's own result field, not the activity's.
				result = HttpUtil.getURLContent(
						WebUrlFactory.GetUrlRemoveUser(params[0]), null, null);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// 关闭加载进度
				loading.setVisibility(View.GONE);

				result = DecodeUnicode.decodeUnicode(result);
				System.err.println("result:" + result);
				// Only the status before the first "|" is checked; any status other than "true",
				// including "network_error", shows the failure toast.
				if (result.split("\\|")[0].equals("true")) {
					Util.createToast(MyConcernOrgAdapter.this.activity, "操作成功",
							1000).show();
				} else {
					Util.createToast(MyConcernOrgAdapter.this.activity, "操作失败",
							1000).show();
				}
			}
		}
	}
	
	/**
	 * Declared with String params, but it is started with none and doInBackground does not read
	 * them.
	 */
	class AsyncGetMyTickets extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载进度
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// The reply has the same "status|json" shape the other list tasks parse.
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlTicketDownload("2"), null,null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
			// 关闭加载进度
			loading.setVisibility(View.GONE);

			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("TicketDownload:" + result);
			String[] arr = result.split("\\|");
			// Same empty-array rule as the favourites list; "{}" is not checked here.
			if (arr[0].equals("true")&&!arr[1].trim().equals("[]")) {
				result_content = arr[1];
				try {
					tickets = new ArrayList<Ticket>();
					JSONArray jsonArray = new JSONArray(result_content);
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						Ticket ticket = gson.fromJson(jsonArray.getString(i),
								Ticket.class);
						tickets.add(ticket);
					}
					TicketsAdapter ticketsAdapter = new TicketsAdapter(
							TopicListAboutMeActivity.this, tickets);
					topicsList.setAdapter(ticketsAdapter);
					topicsList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if (!MOCOBasics.isFastDoubleClick()) {
										Bundle b = new Bundle();
										// The ticket's organization, time, bar code and topic text
										// are passed to BarCodeActivity under these four keys.
										b.putString("orgName", tickets.get(position).OrgName);
										b.putString("time", tickets.get(position).OccurTime);
										b.putString("barCode", tickets.get(position).BarCode);
										b.putString("content", tickets.get(position).Topic);
										Util.startActivity(TopicListAboutMeActivity.this,
												BarCodeActivity.class, b, false);
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else if(arr[0].equals("network_error")){
				Util.createToast(TopicListAboutMeActivity.this, "网络连接错误", 1000).show();
			}else{
				topicsList.setVisibility(View.GONE);
				topicsText.setVisibility(View.VISIBLE);
				
			}
		}
	}

	/**
	 * 收藏话题列表适配器
	 */
	class TopicsAdapter extends BaseAdapter {

		private ArrayList<Topic> topics = new ArrayList<Topic>();
		private LayoutInflater inflater;
		private AsyncImageLoaderBitmap asyncImageLoaderBitmap;

		/**
		 * Keeps the given list as is, so rows reflect the activity's topics list.
		 */
		public TopicsAdapter(Activity activity, ArrayList<Topic> topics) {
			this.topics = topics;
			inflater = activity.getLayoutInflater();

			// 优化图片显示，使用独立线程异步加载
			asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= getCount()) {
				return null;
			} else {
				return topics.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// 获得list中每一个item的视图
				convertView = inflater.inflate(
						R.layout.listview_school_notices, null);
			}
			// 设置tag参数
			convertView.setTag(position);

			// 获取适配的实体类
			final Topic topic = (Topic) getItem(position);
			// A fresh holder is built on every call and never stored on the view; the row's tag
			// holds its position instead.
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.org_name = (TextView) convertView
					.findViewById(R.id.org_name);
			viewHolder.logo_name = (ImageView) convertView
					.findViewById(R.id.logo_name);
			viewHolder.topic = (TextView) convertView
					.findViewById(R.id.topic_content);
			viewHolder.occur_time = (TextView) convertView
					.findViewById(R.id.occur_time);
			viewHolder.comment_count = (TextView) convertView
					.findViewById(R.id.comment_count);
			viewHolder.admire_count = (TextView) convertView
					.findViewById(R.id.admire_count);
			viewHolder.relay_count = (TextView) convertView
					.findViewById(R.id.relay_count);
			viewHolder.layout_comment = (LinearLayout) convertView
					.findViewById(R.id.layout_comment);
			viewHolder.layout_admire = (LinearLayout) convertView
					.findViewById(R.id.layout_admire);

			viewHolder.org_name.setText(topic.OrgName);
			viewHolder.topic.setText(topic.Topic);
			viewHolder.occur_time.setText(topic.OccurTime);
			viewHolder.admire_count.setText(topic.AdmireCount);
			viewHolder.comment_count.setText(topic.CommentCount);
			viewHolder.relay_count.setText(topic.RelayCount);
			// Comment and admire taps only print to standard error; they do not change the counts
			// shown.
			viewHolder.layout_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.err.println("点击了");
				}
			});

			viewHolder.layout_admire.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.err.println("点击了222");
				}
			});
			// 显示图片
			Bitmap bm = asyncImageLoaderBitmap.loadDrawable(
					topic.LogoName, new AsyncImageLoaderBitmap.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// The callback writes through the holder captured for this call, so a
							// late image lands on the ImageView found during this bind.
							if (imageDrawable != null) {
								viewHolder.logo_name
										.setImageBitmap(imageDrawable);
							}
						}
					}, true);
			if (bm != null) {
				viewHolder.logo_name.setImageBitmap(bm);
			}
			return convertView;
		}
	}

	/**
	 * 列表项视图持有者
	 */
	static class ViewHolder {
		/**
		 * All fields are filled by TopicsAdapter.getView from the listview_school_notices row
		 * layout.
		 */
		public TextView org_name;
		public ImageView logo_name;
		public TextView topic;
		public TextView occur_time;
		public TextView admire_count;
		public TextView comment_count;
		public TextView relay_count;
		public LinearLayout layout_comment;
		public LinearLayout layout_admire;
	}
}
