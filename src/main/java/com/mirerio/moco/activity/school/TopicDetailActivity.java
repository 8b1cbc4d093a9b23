/*
 * Shows one discussion topic, fetched by the id passed in the launching intent. It displays the
 * topic's logo, text and counts, plus a list that switches between its comments and its admires.
 * From this screen the user can favourite, admire or comment on the topic, or open a scanner.
 * onCreate reads the extras and calls init, which wires every view and ends by starting
 * AsyncGetTopicDetail. The background tasks share the topicDetail field, and a successful admire
 * or comment starts AsyncGetTopicDetail again so the screen shows fresh data. Every server reply
 * is passed through DecodeUnicode and split on "|"; a first field of "true" means success, and the
 * second field carries the payload.
 */
package com.mirerio.moco.activity.school;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.qr.CaptureActivity;
import com.mirerio.moco.adapter.AdmiresAdapter;
import com.mirerio.moco.adapter.CommentsAdapter;
import com.mirerio.moco.entity.TopicDetail;
import com.mirerio.moco.entity.Topic_Admire;
import com.mirerio.moco.entity.Topic_Comment;
import com.mirerio.moco.entity.Topic_Relay;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.DiscussTopic;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the view references found in init, plus the state shared between the click handlers and
 * the AsyncTask inner classes, which reach it through the outer instance.
 */
public class TopicDetailActivity extends BaseActivity {

	private LinearLayout layout_favourite;
	private LinearLayout layout_bottom_comment;
	private LinearLayout layout_bottom_admire;
	private LinearLayout layout_sliding_down_bg;
	private LinearLayout layout_sliding_down_menu;
	private ImageButton back;
	private ImageButton more;
	private TextView title;
	
	private TextView topic_title;
	private TextView topic_time;
	private TextView topic_content;
	private ImageView topic_logo;
	private TextView comment;
	private TextView comment_count;
	private TextView admire;
	private TextView admire_count;
	private RelativeLayout layout_comment;
	private RelativeLayout layout_admire;
	private ImageButton  topic_arrow_down;
	private EditText ed_comment;
	private Button bt_ed_comment;
			
	private ListView listView;
	private LinearLayout loading;
	private ImageView iv_comment_down;
	private ImageView iv_good_down;
	private ImageView iv_ed_comment;
	private LinearLayout layout_edit;
	private LinearLayout layout2;
	private Button to_scan;
	
	
	/**
	 * Comes from the intent extras and goes into the request URL of the admire, favourite, ticket
	 * and detail tasks, and into the comment call.
	 */
	private String topicId;
	/**
	 * Stays null until AsyncGetTopicDetail parses a reply with a payload; each later successful
	 * reload replaces it with a newly parsed object.
	 */
	private TopicDetail topicDetail;
	private DiscussTopic discussTopic = new DiscussTopic();
	/**
	 * Raw reply strings written on the background thread by their tasks; each one is also
	 * returned, so onPostExecute works from the returned value.
	 */
	private String result_get_ticket;
	private String result_admire;
	private String result_favourite;
	private String result;
	private TextView tv_listview;
	
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	/**
	 * Pending action taken from the intent's "open" extra. It is reset to "" once performed, so
	 * later reloads of the detail do not repeat it.
	 */
	private String open = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this call
		// comes before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		Bundle bundle = this.getIntent().getExtras();
		// The extras bundle is used without a check, so the launching intent must carry extras
		// with a "topicId" entry.
		topicId = bundle.getString("topicId");
		// init has to run before the performClick below, because it finds the views and binds the
		// click listener that performClick triggers.
		init();
		if(bundle.getString("open")!=null){
			open = bundle.getString("open").trim();
			if(open.equalsIgnoreCase("comment")){
				// This runs before the first detail load has finished, so topicDetail is still
				// null. setListView inside the handler throws, the handler's catch absorbs it, and
				// the edit row and keyboard still appear.
				layout_bottom_comment.performClick();
				open = "";
				ed_comment.requestFocus();
				
			}
		}
	}
	@Override
	protected void onStart(){
		super.onStart();
		
	}

	
	/**
	 * Finds every view and attaches the listeners, then, as its last step, starts the detail load.
	 * The views therefore exist before onPostExecute writes to them.
	 */
	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		back = (ImageButton) findViewById(R.id.title_back);
		more = (ImageButton) findViewById(R.id.title_btn_right);
		// The overflow button starts hidden. Its listener below toggles the slide-down menu and
		// swaps between the two "more" icons to match the menu state.
		more.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title_head);
		MOCOBasics.textViewMarquee(this, title);
		
		topic_title = (TextView) findViewById(R.id.topic_title);
		topic_time = (TextView) findViewById(R.id.topic_time);
		topic_content = (TextView) findViewById(R.id.topic_content);
		topic_logo = (ImageView) findViewById(R.id.topic_ico);
		comment_count = (TextView) findViewById(R.id.comment_count);
		comment = (TextView) findViewById(R.id.comment);
		admire_count = (TextView) findViewById(R.id.admire_count);
		admire = (TextView) findViewById(R.id.admire);
		listView = (ListView)findViewById(R.id.listview);
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
		layout_admire = (RelativeLayout) findViewById(R.id.layout_admire);
		tv_listview = (TextView) findViewById(R.id.tv_listview);
		
		iv_comment_down = (ImageView) findViewById(R.id.notice_forward_down);
		
		iv_good_down = (ImageView) findViewById(R.id.notice_good_down);
		layout_bottom_comment = (LinearLayout) findViewById(R.id.layout_bottom_comment);
		layout_bottom_admire = (LinearLayout) findViewById(R.id.layout_bottom_admire);
		layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		iv_ed_comment = (ImageView) findViewById(R.id.iv_ed_comment);
		bt_ed_comment = (Button) findViewById(R.id.bt_ed_comment);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout_favourite = (LinearLayout) findViewById(R.id.sliding_down_favourite);
		layout_sliding_down_bg = (LinearLayout) findViewById(R.id.layout_sliding_down_bg);
		layout_sliding_down_menu = (LinearLayout) findViewById(R.id.layout_sliding_down_menu);
		topic_arrow_down = (ImageButton) findViewById(R.id.topic_arrow_down);
		to_scan = (Button) findViewById(R.id.to_scan);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layout_sliding_down_bg.getVisibility()==View.GONE)
				{
					more.setImageResource(R.drawable.icon_more_02);
					MOCOBasics.showArrowDownMenu(TopicDetailActivity.this,layout_sliding_down_menu,layout_sliding_down_bg);
				}else{
					more.setImageResource(R.drawable.icon_more_01);
					MOCOBasics.hideArrowDownMenu(TopicDetailActivity.this,layout_sliding_down_menu,layout_sliding_down_bg);	
				}
			}
		});
		
		// Touching the dimmed background closes the open menu. Returning false leaves the touch
		// event unconsumed, so it can still reach other handlers.
		layout_sliding_down_bg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(layout_sliding_down_bg.getVisibility()==View.VISIBLE)
				{
					more.setImageResource(R.drawable.icon_more_01);
					MOCOBasics.hideArrowDownMenu(TopicDetailActivity.this,layout_sliding_down_menu,layout_sliding_down_bg);
				}
				return false;
			}
		});
		
		layout_favourite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				more.setImageResource(R.drawable.icon_more_01);
				// A tap counted as a fast double click only gets a "please don't tap repeatedly"
				// toast. The menu is closed only on the other branch.
				if(MOCOBasics.isFastDoubleClick()){
					Util.createToast(TopicDetailActivity.this,
							"正在操作，请勿多次点击...", 1000).show();
				}else{
				// A FavouriteCount of "1" marks the topic as already favourited. While topicDetail
				// is null the check is skipped and the request is sent.
				if(topicDetail != null && topicDetail.FavouriteCount.equals("1")){
					Util.createToast(TopicDetailActivity.this,
							"您已经收藏了", 1000).show();
				}
				else{		
					new AsyncFavouriteTopic().execute();		
				}
				MOCOBasics.hideArrowDownMenu(TopicDetailActivity.this,layout_sliding_down_menu,layout_sliding_down_bg);	
			}}
		});
		
		
		// Performs the same favourite action as the menu entry, but without the fast double-click
		// guard.
		topic_arrow_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the detail has loaded, the tap favours the topic without the check.
				if(topicDetail != null && topicDetail.FavouriteCount.equals("1")){
					Util.createToast(TopicDetailActivity.this,
							"您已经收藏了", 1000).show();
				}else{
				    	new AsyncFavouriteTopic().execute();
				}
			}
		});
		
		// Switches to the comments list, swaps the bottom bar (layout2) for the edit row, and
		// toggles the soft keyboard. If setListView fails, the editor opens anyway.
		layout_bottom_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					setListView(true,topicDetail.Comments);
				} catch (Exception e) {
					e.printStackTrace();
				}
				layout2.setVisibility(View.GONE);
				layout_edit.setVisibility(View.VISIBLE);
				ed_comment.setFocusable(true);
				//自动弹出软键盘
				InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				ims.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
				}
		});
		
		// Closes the editor: hides the keyboard and brings back the bottom bar. The edit row is
		// made INVISIBLE rather than GONE, so it keeps its layout space.
		iv_ed_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_comment.getWindowToken(),0);
				layout2.setVisibility(View.VISIBLE);
				layout_edit.setVisibility(View.INVISIBLE);
			}
		});
		
		// The flag ends as "0" when Admires is empty, "1" when the current user's id appears in
		// it, and "2" otherwise. Only "1" blocks the request. For example, three admires with no
		// match give "2", so AsyncAdmireTopic runs; an empty list gives "0", which also sends it.
		layout_bottom_admire.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String admire = "0";
				for(int i=0;i<topicDetail.Admires.size();i++){
					if(topicDetail.Admires.get(i).UserID.equals(MOCOBasics.USER_InnerID)){
						Util.createToast(TopicDetailActivity.this, "您已经点过赞了", 1000).show();
						admire="1";
						break;
					}else
						admire="2";
				}
				if(!admire.equals("1")){
				    new AsyncAdmireTopic().execute();
				    // When Property is "1", a ticket request is also started alongside the admire
				    // request. Its outcome is reported by its own toast.
				    if(topicDetail.Property.equals("1"))
				        new AsyncGetTicketByAdmire().execute();
				}
				
				try {
					// The list switches to admires straight away, using the data already loaded.
					// Updated counts only appear after a successful admire triggers a reload.
					setListView(false,topicDetail.Admires);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		bt_ed_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only non-blank text, after trimming, is sent. The task reads the field again, in
				// trimmed form, in its onPreExecute.
				if(!ed_comment.getText().toString().trim().equals("")){
					new AsyncDiscussTopic().execute();
				}else{
					Util.createToast(TopicDetailActivity.this, "评论内容不能为空", 1000).show();
				}
			}
		});
		
		
		to_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The scanner receives a type string and the topic's InnerID. The button is
				// visible only when the detail load decided it should be.
				Bundle b = new Bundle();
				b.putString("type","门票");
				b.putString("topicId", topicDetail.InnerID);
				Util.startActivity(TopicDetailActivity.this, CaptureActivity.class, b, false);
			}
		});
		
		// First load of the topic. Its onPostExecute fills the header, icons and list, and
		// performs any deferred "admire" action.
		new AsyncGetTopicDetail().execute();	
		
	}
	
	/**
	 * showComments true shows comments and false shows admires. The chosen tab is drawn black and the
	 * other grey; an empty list swaps the ListView for a placeholder text.
	 */
	private void setListView(boolean showComments,ArrayList datas) {
		
		if(showComments){//评论
			iv_comment_down.setVisibility(View.VISIBLE);
			iv_good_down.setVisibility(View.GONE);
			comment.setTextColor(Color.BLACK);
			comment_count.setTextColor(Color.BLACK);
			admire.setTextColor(0xffa2a2a2);
			admire_count.setTextColor(0xffa2a2a2);
			if(datas.size()==0){
				listView.setVisibility(View.GONE);
				tv_listview.setVisibility(View.VISIBLE);
				tv_listview.setText("暂无评论");
			}else{
				tv_listview.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A new adapter is built on every call from the list passed in, so switching tabs
				// after a reload shows the newest data.
				CommentsAdapter commentsAdapter = new CommentsAdapter(this, datas);
				listView.setAdapter(commentsAdapter);
			}
				
		}else{//点赞
			iv_good_down.setVisibility(View.VISIBLE);
			iv_comment_down.setVisibility(View.GONE);
			admire.setTextColor(Color.BLACK);	
			admire_count.setTextColor(Color.BLACK);
			comment.setTextColor(0xffa2a2a2);
			comment_count.setTextColor(0xffa2a2a2);
			if(datas.size()==0){
				listView.setVisibility(View.GONE);
				tv_listview.setVisibility(View.VISIBLE);
				tv_listview.setText("暂无赞");
			}else{
				tv_listview.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				AdmiresAdapter admiresAdapter = new AdmiresAdapter(this, datas);
				listView.setAdapter(admiresAdapter);
			}
		}
		
		// These listeners are attached again on every call. Each set call replaces the previous
		// listener rather than adding another one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an item only logs its position.
				System.err.println("点击了第"+position+"个");
				
			}
		});
		
		// The tab headers read topicDetail at click time, not when bound, so they pick up the
		// lists from the most recent reload.
		layout_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setListView(true,topicDetail.Comments);
			}
		});
		
		layout_admire.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setListView(false,topicDetail.Admires);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the options menu from R.menu.topic_detail; returning true lets the menu be
		// shown.
		getMenuInflater().inflate(R.menu.topic_detail, menu);
		return true;
	}
	/**
	 * Sends the admire request using topicId and the topic's OrgID. If the reply's first field is
	 * "true", it shows a success toast and reloads the detail; any other reply only hides the
	 * loading view.
	 */
	class AsyncAdmireTopic extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			System.err.println("orgName:"+topicDetail.OrgName);
			result_admire = HttpUtil.getURLContent(WebUrlFactory.GetUrlTopicAdmire(topicId,topicDetail.OrgID),
					null, null);
			return result_admire;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String decodeResult = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_admire:"+decodeResult);
			// The "|" is escaped because split takes a regular expression. For a reply such as
			// "true|x", arr[0] is "true".
			String[] arr = decodeResult.split("\\|");
			if(arr[0].equals("true")){
				Util.createToast(TopicDetailActivity.this, "点赞成功", 1000).show();
				new AsyncGetTopicDetail().execute();	
			}
		}
	}
	
	/**
	 * Posts the comment through DiscussTopic, along with the topic's OrgID and the current user's
	 * id. Both outcomes close the editor and keyboard; only a true result reloads the detail.
	 */
	class AsyncDiscussTopic extends AsyncTask<Void, Void, Boolean> {
		// The comment is read on the UI thread before the request runs.
		String comment;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
			comment = ed_comment.getText().toString().trim();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			System.err.println("topicId:"+topicId);
			// Runs on the background thread and uses the comment text captured in onPreExecute.
			return discussTopic.SaveCompetition(topicId, comment, topicDetail.OrgID, MOCOBasics.USER_InnerID);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			if(result.equals(true)){
				Util.createToast(TopicDetailActivity.this, "评论成功", 1000).show();
				InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_comment.getWindowToken(),0);
				layout2.setVisibility(View.VISIBLE);
				layout_edit.setVisibility(View.INVISIBLE);
				new AsyncGetTopicDetail().execute();	
			}else{
				Util.createToast(TopicDetailActivity.this, "操作失败", 1000).show();
				InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_comment.getWindowToken(),0);
				layout2.setVisibility(View.VISIBLE);
				layout_edit.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Sends the favourite request. On success it changes the icon and marks FavouriteCount as "1"
	 * locally without a reload, so the next tap hits the "already favourited" check.
	 */
	class AsyncFavouriteTopic extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			result_favourite = HttpUtil.getURLContent(WebUrlFactory.GetUrlFavouriteTopic(topicId),
					null, null);
			return result_favourite;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String decodeResult = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_favourite:"+decodeResult);
			String[] arr = decodeResult.split("\\|");
			if(arr[0].equals("true")){
				Util.createToast(TopicDetailActivity.this, "操作成功", 1000).show();
				topic_arrow_down.setImageResource(R.drawable.icon_collection2);
				// This null check is needed because a favourite can be requested before the detail
				// has loaded.
				if (topicDetail != null)
					topicDetail.FavouriteCount = "1";
			}
		}
	}
	
	/**
	 * Requests a ticket for the admired topic. The reply fields decide the toast: "true" alone
	 * means the tickets are gone, "true|x" means one was obtained, "network_error" shows a network
	 * error, and "false|msg" shows msg. A plain "false" shows nothing.
	 */
	class AsyncGetTicketByAdmire extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			result_get_ticket = HttpUtil.getURLContent(WebUrlFactory.GetUrlTicketByAdmire(topicId),
					null, null);
			return result_get_ticket;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String decodeResult = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_get_ticket:"+decodeResult);
			String[] arr = decodeResult.split("\\|");
			if(arr[0].equals("true")){
				if(arr.length==1)
					Util.createToast(TopicDetailActivity.this, "门票已发完了，请去现场试试运气吧", 3000).show();
				else
					Util.createToast(TopicDetailActivity.this, "恭喜您已成功获取本次活动门票，请在我的参与中查看^o^", 3000).show();
			}
			else if(arr[0].equals("network_error")){
				Util.createToast(TopicDetailActivity.this, "网络连接错误", 1000).show();
			}
			else if(arr[0].equals("false") && arr.length!=1){
				Util.createToast(TopicDetailActivity.this, arr[1], 1000).show();
			}
		}
	}
	
	/**
	 * Loads the topic detail and redraws the screen. On the first call it also carries out a
	 * deferred "admire" action.
	 */
	class AsyncGetTopicDetail extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			System.err.println("AsyncGetTopicDetail");
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlTopicDetail(topicId),
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String decodeResult = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:"+decodeResult);
			Gson gson = new Gson();		
			// Gson needs a TypeToken to keep the element type of a generic ArrayList; with a plain
			// ArrayList class, the elements would not be built as the entity types.
			Type typeAdmire = new TypeToken<ArrayList<Topic_Admire>>(){}.getType();
			Type typeComment = new TypeToken<ArrayList<Topic_Comment>>(){}.getType();
			Type typeReplay = new TypeToken<ArrayList<Topic_Relay>>(){}.getType();
			
			String[] arr = decodeResult.split("\\|");
			try {
				if(arr[0].equals("true")){
					// A "true" reply with an empty payload leaves topicDetail unchanged. If
					// nothing was loaded before, the access below throws and the catch shows the
					// failure toast.
					if(arr.length > 1 && !arr[1].trim().equals("")){
						// The payload goes through JSONObject so each nested array can be taken by
						// key as a string. A missing key makes getString throw, which ends in the
						// failure toast.
						JSONObject jsonObject = new JSONObject(arr[1]);
						topicDetail = gson.fromJson(jsonObject.toString(), TopicDetail.class);
						// Admires and Comments are read again from their own keys; Relays is
						// filled only here, from the server key "Replays".
						topicDetail.Admires = gson.fromJson(jsonObject.getString("Admires"), typeAdmire);
						topicDetail.Comments = gson.fromJson(jsonObject.getString("Comments"), typeComment);
						topicDetail.Relays = gson.fromJson(jsonObject.getString("Replays"), typeReplay);
					}
					
					// The scan button appears only when Property is "1" and the topic's OrgName
					// matches an entry in MOCOBasics.orgInfos_join. An empty list hides it.
					if(topicDetail.Property.equals("1")){
						if (MOCOBasics.orgInfos_join.size() != 0) {
							to_scan.setVisibility(View.GONE);
							for (int i = 0; i < MOCOBasics.orgInfos_join.size(); i++) {
								if (MOCOBasics.orgInfos_join.get(i).OrgName
										.equals(topicDetail.OrgName)) {
									to_scan.setVisibility(View.VISIBLE);
									break;
								}
							}
						} else
							to_scan.setVisibility(View.GONE);
					}else
						to_scan.setVisibility(View.GONE);
					
					// The icon is reset to match the server's favourite state on every load.
					if(topicDetail.FavouriteCount.equals("1"))
						topic_arrow_down.setImageResource(R.drawable.icon_collection2);
					else
						topic_arrow_down.setImageResource(R.drawable.icon_collection1);
					
					title.setText(topicDetail.OrgName);
					topic_title.setText(topicDetail.OrgName);
					topic_time.setText(Util.GetTimeDifference(topicDetail.OccurTime));
					topic_content.setText(topicDetail.Topic);
					comment_count.setText(topicDetail.CommentCount);
					admire_count.setText(topicDetail.AdmireCount);
					try {
						// A non-null bitmap returned here is set at once. The callback also sets
						// any non-null bitmap it receives, so either path fills the logo.
						Bitmap bm = asyncImageLoaderBitmap.loadDrawable(
								topicDetail.LogoName,
								new AsyncImageLoaderBitmap.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageDrawable,
											String imageUrl) {
										if (imageDrawable!= null) {
											topic_logo
													.setImageBitmap(imageDrawable);
										}
									}
								},true);
						if(bm!=null){
							topic_logo.setImageBitmap(bm);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Every load resets the list to the comments tab. If "open" holds "admire",
					// the admire bar is then clicked once. Clearing "open" stops the reload that
					// follows a successful admire from clicking again.
					setListView(true,topicDetail.Comments);
					if(open.equalsIgnoreCase("admire")){
						layout_bottom_admire.performClick();
						open="";
						
					}
					
				}else{
					Util.createToast(TopicDetailActivity.this, "信息获取失败，请重新加载", 1000).show();
				}
			} catch (Exception e) {
			   e.printStackTrace();
			   Util.createToast(TopicDetailActivity.this, "信息获取失败，请重新加载", 1000).show();
		    }
		}
		
	}
	

}
