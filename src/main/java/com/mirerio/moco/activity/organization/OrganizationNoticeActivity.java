/*
 * Shows one organization's notices with a left panel of message times, a right list of
 * organizations, the notice text, fill-in keyword rows, and actions to confirm receipt, ask a
 * question and submit keywords. AsyncGetNotice fetches messages from the server and merges new
 * messages and keywords into the local greenDAO tables by InnerID. It then calls getNotice, which
 * rebuilds every list from the database and selects the newest message for the current orgID. The
 * selected message is held in entityMessage, and the receive, question, feedback and keyword tasks
 * all read it when they run. keyword_affirm follows the keyword rows by index, with "1" meaning
 * unconfirmed and "2" meaning confirmed. RollingAround turns drags into left-panel margins, and
 * ScrollTask animates the panel fully open or closed.
 */
package com.mirerio.moco.activity.organization;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.adapter.NoticeFeebackAdapter;
import com.mirerio.moco.adapter.NoticeRightOrgInfoAdapter;
import com.mirerio.moco.dao.BaseDao;
import com.mirerio.moco.dao.EntityMessage;
import com.mirerio.moco.dao.EntityMessageDao;
import com.mirerio.moco.dao.EntityMessageKeyword;
import com.mirerio.moco.dao.EntityMessageKeywordDao;
import com.mirerio.moco.entity.NoticeFeeback;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的组织-消息（部门通知）
 * 
 */
public class OrganizationNoticeActivity extends BaseActivity {

	private TextView title;
	private ImageButton back, more;
	private ListView lv_left, lv_right, lv_question, lv_keyword;
	private String orgID, orgName;
	private TextView content;
	private Button btn_send_keyword;
	private ImageButton ib_question, ib_receive;
	private ImageButton ib_toquestion;
	/**
	 * Written by whichever task's doInBackground ran last; each task also returns its value to its
	 * own onPostExecute.
	 */
	private String result;
	private LinearLayout loading;
	// 存放时间列表 // 存放组织列表
	ArrayList<EntityMessage> timeList, orgList;
	private LinearLayout layout_menu;
	private RelativeLayout layout_menu_bg;
	private LinearLayout layout_sync;
	private LinearLayout layout_keyword;
	private LinearLayout ll_question;
	TimeListAdapter timeListAdapter;
	private ImageButton iv_bottom_org;
	private VelocityTracker mVelocityTracker;
	/**
	 * Raw screen coordinates from the current gesture: down, latest move and release. The menu
	 * decisions compare these values.
	 */
	private float xDown, xUp, xMove, yDown, yMove;
	/**
	 * On-screen position of lv_left, recorded on each move event.
	 */
	int leftX, leftY;
	/**
	 * 数据库操作dao
	 */
	EntityMessageDao messageDao, messageDaoRead;
	/**
	 * Keyword rows are stored apart from messages and linked back to a message through BatchID.
	 */
	EntityMessageKeywordDao keywordDao;
	/**
	 * Owns the database sessions that the DAOs come from, and is closed in onDestroy.
	 */
	BaseDao baseDao;
	/**
	 * 侧滑动相关
	 */
	private LinearLayout layout_main, layout_main_father, layout_left;
	/**
	 * Screen width in pixels. It sizes the main layout and enters the close-threshold formula in
	 * shouldScrollToContent.
	 */
	private int window_Width;
	/**
	 * 记录整个左边布局的当前的状态,左边布局是否已经显示
	 */
	private boolean isLeftVisible = false;
	/**
	 * 左边布局的LayoutParams属性
	 */
	private LinearLayout.LayoutParams left_LayoutParams;
	/** 定义手指滑动的速度 */
	public static final int SNAP_VELOCITY = 200;
	private EditText ed_question;
	/**
	 * 左边list选择
	 */
	EntityMessage entityMessage = new EntityMessage();
	/**
	 * Set to the tapped position when a time row is selected.
	 */
	int curMessageIndex = 0; // 当前消息序号
	/**
	 * One entry per keyword row at the same index as entityMessage.Keywords. Submitting requires
	 * every entry to be "2".
	 */
	ArrayList<String> keyword_affirm = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_organization_notice);
		// Both extras are required. Without extras, getExtras returns null and this line throws.
		orgID = getIntent().getExtras().getString("orgId");
		orgName = getIntent().getExtras().getString("orgName");
		baseDao = new BaseDao(this);
		messageDao = baseDao.getDaoSession().getEntityMessageDao();
		// A second DAO is taken from the read session, next to the write-session messageDao used
		// for inserts.
		messageDaoRead = baseDao.getDaoSessionRead().getEntityMessageDao();
		keywordDao = baseDao.getDaoSession().getEntityMessageKeywordDao();
		init();
	}

	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		// 获取手机屏幕分辨率
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Full display width in pixels. It is used with the left panel's fixed width, e.g. 1080 px
		// screen and 300 px panel.
		window_Width = metric.widthPixels;
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		layout_main_father = (LinearLayout) findViewById(R.id.layout_main_father);
		left_LayoutParams = (LinearLayout.LayoutParams) layout_left
				.getLayoutParams();
		// 重置layout_main的布局宽度
		ViewGroup.LayoutParams mParams = layout_main_father
				.getLayoutParams();
		// The main content is sized to what the panel leaves: 1080 - 300 = 780 px. The params
		// object is changed in place, before the first layout pass.
		mParams.width = window_Width - left_LayoutParams.width;
		back = (ImageButton) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_head);
		title.setText(orgName);
		more = (ImageButton) findViewById(R.id.title_btn_right);
		more.setImageResource(R.drawable.icon_syn_01);
		layout_menu_bg = (RelativeLayout) findViewById(R.id.arrow_down_menu_bg);
		layout_menu = (LinearLayout) findViewById(R.id.arrow_down_menu);
		iv_bottom_org=(ImageButton) findViewById(R.id.iv_bottom_org);
		ib_receive=(ImageButton) findViewById(R.id.ib_receive);
		ib_toquestion=(ImageButton) findViewById(R.id.ib_toquestion);
		ll_question=(LinearLayout) findViewById(R.id.tab_organize_notice_putquestion);
		lv_left = (ListView) findViewById(R.id.organization_times);
		lv_right = (ListView) findViewById(R.id.organization_names);
		layout_sync = (LinearLayout) findViewById(R.id.layout_sync);
		content = (TextView) findViewById(R.id.tab_organize_notice_content);
		ib_question = (ImageButton) findViewById(R.id.tab_organize_notice_putquestion_btn);
		ed_question = (EditText) findViewById(R.id.tab_organize_notice_putquestion_edt);
		lv_question = (ListView) findViewById(R.id.lv_question);
		lv_keyword = (ListView) findViewById(R.id.lv_keyword);
		layout_keyword = (LinearLayout) findViewById(R.id.layout_keyword);
		btn_send_keyword = (Button) findViewById(R.id.btn_send_keyword);
		// 异步信息读取
		new AsyncGetNotice().execute("1");
		getNotice();
		slidingMenu();
		
		// 提问点击事件，提示EditText的显示与隐藏
		ib_toquestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the question box. Opening it focuses the EditText, and closing it
				// discards any typed text.
				if (ll_question.getVisibility()==View.GONE) {
					ll_question.setVisibility(View.VISIBLE);
					ed_question.setFocusable(true);
					ed_question.setFocusableInTouchMode(true);
					ed_question.requestFocus();
				} else {
					ed_question.setText("");
					ll_question.setVisibility(View.GONE);
				}
			}
		});
		// Hides the keyboard and feeds the drag to the panel tracker. Returning false leaves the
		// list free to scroll and take clicks.
		lv_keyword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				RollingAround(v, event);
				return false;
			}
		});
		/**
		 * 返回，关闭当前页面
		 */
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 刷新按钮
		 */
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes from the server. On success, getNotice rebuilds the lists from the
				// database.
				new AsyncGetNotice().execute("2");
			}
		});
		/**
		 * 触摸左侧布局时隐藏软键盘
		 */
		layout_left.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false lets the touch continue to the rows of the left panel.
				return false;
			}
		});
		/**
		 * 点击底部组展示控件，展示消息
		 */
		iv_bottom_org.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_question.setText("");
				ll_question.setVisibility(View.GONE);
				scrollToContent();
			}
		});
		/**
		 * 点击空白布局，隐藏同步
		 */
		layout_menu_bg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 判断是否显示右上角的下拉布局
				if (layout_menu_bg.getVisibility() == View.VISIBLE) {
					more.setImageResource(R.drawable.icon_arrow_01);
					MOCOBasics.hideArrowDownMenu(
							OrganizationNoticeActivity.this, layout_menu,
							layout_menu_bg);
				}
				return false;
			}
		});
		/**
		 * 右上角同步按钮
		 */
		layout_sync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same refresh as the title button, and it also closes the drop-down menu.
				new AsyncGetNotice().execute("2");
				more.setImageResource(R.drawable.icon_arrow_01);
				MOCOBasics.hideArrowDownMenu(OrganizationNoticeActivity.this,
						layout_menu, layout_menu_bg);
			}
		});
		/**
		 * 确认收到
		 */
		ib_receive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirms receipt of whatever message entityMessage holds when the task runs in
				// the background.
				new AsyncReceive().execute();
			}
		});
		/**
		 * 提问
		 */
		ib_question.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed text is sent even when empty. A feedback reload is started right
				// after to refresh the question list.
				String question=ed_question.getText().toString().trim();
				new AsyncQuestion().execute(question);
				new AsyncFeeback().execute();
			}
		});
		/**
		 * 回复
		 */
		btn_send_keyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Walks entityMessage.Keywords and reads keyword_affirm at the same index. The
				// first "1" shows a toast naming that keyword and aborts, so nothing is sent.
				// Example: affirm ["2","1","2"] stops at the second keyword.
				int i;
				System.err.println("总数："+entityMessage.Keywords.size());
				JSONArray myJsonArray = new JSONArray();
				for (i=0; i<entityMessage.Keywords.size(); i++) {
					if (keyword_affirm.get(i).equals("1")) {
						Util.createToast(OrganizationNoticeActivity.this, 
								entityMessage.Keywords.get(i).Keyword+"项内容未确认！请确认后重新提交！", 
								1000).show();
						return;
					}
					else {
						// Each keyword becomes one JSON object carrying its ids, order and the
						// user's answer. The array order follows the list order.
						JSONObject json=new JSONObject();
						try {
							json.put("InnerID", entityMessage.Keywords.get(i).InnerID);
							json.put("MessageID", entityMessage.Keywords.get(i).MessageID);
							json.put("OrderIndex", entityMessage.Keywords.get(i).OrderIndex);
							json.put("UserData", entityMessage.Keywords.get(i).UserData);
							json.put("Keyword", entityMessage.Keywords.get(i).Keyword);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						myJsonArray.put(json);
					}
				}
				System.err.println("jsonarry："+myJsonArray.toString());
				new AsyncSendKeyword().execute(myJsonArray.toString());
			}
		});
	}

	/**
	 * 设置滑动
	 */
	private void slidingMenu() {
		// Returns RollingAround's result, which is true, so the main layout consumes all its
		// touches and drags the panel.
		layout_main.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return RollingAround(v, event);
			}
		});
		// Tracks the drag for the panel but returns false, so the question list still scrolls.
		lv_question.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RollingAround(v, event);
				return false;
			}
		});
		
	}
	
	/**
	 * Shared drag handler for several views. It always returns true, and only the main layout
	 * passes that value on. Down records the start, move sets the panel margin live, and up
	 * decides whether to snap open or closed.
	 */
	private Boolean RollingAround(View v,MotionEvent event){
		// Every event is added to the velocity tracker, so a tracker exists whenever ACTION_UP
		// recycles it.
		createVelocityTracker(event);
		switch (event.getAction()) {
		// 手指按下
		case MotionEvent.ACTION_DOWN:
			System.err.println("down");
			// Raw coordinates are used so the distance does not shift while the panel moves the
			// view under the finger.
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		// 手指移动
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();
			// 滑动距离=移动位置-按下位置
			int distanceX = (int) (xMove - xDown);
			float float_distanceX = xMove - xDown;
			float float_distanceY = yMove - yDown;
			// 如果当前左边菜单已经显示，左边界即为滑动距离
			if (isLeftVisible) {
				left_LayoutParams.leftMargin = distanceX;
			} else {
				// 如果当前左边菜单没有显示，将滑动距离减去左边菜单的宽度
				left_LayoutParams.leftMargin = -left_LayoutParams.width + distanceX;
			}
			// 当左边界小于左边菜单的负宽度，将左边侧滑菜单布局的左边界设置为负的左边菜单的宽度
			if (left_LayoutParams.leftMargin < -left_LayoutParams.width) {
				left_LayoutParams.leftMargin = -left_LayoutParams.width;

			}
			// 当左边界大于0，将左边侧滑菜单布局的左边界设置为0
			else if (left_LayoutParams.leftMargin > 0) {
				left_LayoutParams.leftMargin = 0;

			}
			// 实时改变左边界，刷新layout_left布局，将滑动效果显示出来
			layout_left.setLayoutParams(left_LayoutParams);
			//获取组件相对屏幕的位置
			int[] location = new int[2] ; 
			// Fills location with lv_left's screen x and y after the new margin is applied.
			lv_left.getLocationOnScreen(location) ; 
			leftX = location[0] ; 
			leftY = location[1] ; 
			System.err.println("x:"+leftX+";y:"+leftY);
			// 水平方向移动时，不允许父控件拦截触摸事件
			double angle = Math.atan2(Math.abs(float_distanceY),Math.abs(float_distanceX));
			angle = 180.0 * angle / Math.PI;
			if (angle < 45) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		// 手指抬起
		case MotionEvent.ACTION_UP:
			System.err.println("up");
			// The release position decides the outcome. A tap or a drag toward the panel's current
			// side matches neither branch, so the margin is left as the last move set it.
			xUp = event.getRawX();
			// 向右滑动
			if (wantToShowMenu()) {
				// 滑动距离超过左边菜单宽度一半或滑动速度大于设定速度，则向右完全滑动
				if (shouldScrollToMenu()) {
					scrollToMenu();
				} else {
					// 否则移动到原位置
					scrollToContent();
				}
			}
			// 向左滑动
			else if (wantToShowContent()) {
				if (shouldScrollToContent()) {
					scrollToContent();
				} else {
					scrollToMenu();
				}
			}
			// Recycling on up means each gesture starts with a new tracker from
			// createVelocityTracker.
			recycleVelocityTracker();
			break;
		}
		/**
		 * 消费触摸事件
		 */
		return true;
	}
	/**
	 * 滑动速度监测回收
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 滚动显示左边菜单
	 */
	private void scrollToMenu() {
		// The int has no alpha bits, so this background color is fully transparent.
		iv_bottom_org.setImageResource(R.drawable.icon_group_01);
		iv_bottom_org.setBackgroundColor(0xffffff);
		// 滚动
		new ScrollTask().execute(10);
	}

	/**
	 * 滚动隐藏左边菜单，显示内容
	 */
	private void scrollToContent() {
		iv_bottom_org.setImageResource(R.drawable.icon_group_02);
		iv_bottom_org.setBackgroundResource(R.drawable.bottom_02);
		// Closes in steps of -30 px. From 0 to -300 takes about 10 steps, roughly 0.2 s.
		new ScrollTask().execute(-30);
	}

	/**
	 * 计算当前手指水平移动的速度（像素/秒，取绝对值）
	 */
	private int getScrollVelocity() {
		// 1000ms，得到的速度是1s内移动的像素，velocity为正时向右移动，否则向左移动
		mVelocityTracker.computeCurrentVelocity(1000);
		// The units argument of 1000 gives pixels per second. The sign shows direction, and the
		// absolute value is returned.
		int velocity = (int) mVelocityTracker.getXVelocity();

		return Math.abs(velocity);
	}

	/**
	 * 判断是否应该完全向右滚动
	 * 
	 * @return 如果滑动的距离大于左边菜单宽度的一半，或者手指移动的速度大于200，则向右移动，否则重新移动右边
	 */
	private boolean shouldScrollToMenu() {

		// Opens if the drag exceeds half the panel width or the fling speed exceeds 200 px/s. With
		// 300 px, a 160 px drag opens, and so does a 50 px drag at 250 px/s.
		return xUp - xDown > left_LayoutParams.width / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否想要显示左边布局
	 * 
	 * @return 抬起坐标大于按下坐标且左边布局未显示，则为想要显示左边布局
	 */
	private boolean wantToShowMenu() {

		// Only a rightward release while the panel is closed counts.
		return xUp - xDown > 0 && !isLeftVisible;
	}

	/**
	 * 监测并计算手指移动时的速度
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 判断是否想要向左拉显示内容布局
	 * 
	 * @return 抬起坐标小于按下坐标且左边布局已显示，则为想要显示内容布局
	 */
	private boolean wantToShowContent() {
		// Only a leftward release while the panel is open counts.
		return xUp - xDown < 0 && isLeftVisible;
	}

	/**
	 * 判断是否应该滚动到内容
	 * 
	 * @return 如果移动的距离足够大或者移动速度大于200，则向左移动，否则重新移动左边
	 */
	private boolean shouldScrollToContent() {

		// Rearranged, this requires xDown - xUp > (3w - W) / 2. With W = 1080 and w = 300 the
		// right side is -90, so any leftward drag satisfies it and the panel closes.
		return xDown - xUp + window_Width - left_LayoutParams.width > (window_Width + left_LayoutParams.width) / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	private void sleep(long time) {
		try {
			// Runs on ScrollTask's background thread. An interrupt is printed and the animation
			// loop continues.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds every list from the local tables on the UI thread. It runs on creation, after each
	 * successful fetch, and when an organization is tapped. It also replaces entityMessage and
	 * keyword_affirm whenever the current organization has messages.
	 */
	private void getNotice() {
		Boolean isNewOrg = true;
		// 从数据库中获取消息
		QueryBuilder<EntityMessage> qb = messageDao.queryBuilder();
		// Messages are ordered newest first, so index 0 of any list derived below is the latest.
		List<EntityMessage> megs = qb.orderDesc(
				EntityMessageDao.Properties.OccurTime).list();
		QueryBuilder<EntityMessageKeyword> qb_keyword = keywordDao
				.queryBuilder();
		List<EntityMessageKeyword> meg_keywords = qb_keyword.list();

		int i, j, k;
		ArrayList<EntityMessage> megs_datatype2 = new ArrayList<EntityMessage>();
		orgList = new ArrayList<EntityMessage>();

		// 填充关键词列表
		for (i = 0; i < megs.size(); i++) {
			// Only DataType "2" messages are shown. Each gets the stored keywords with its BatchID
			// attached, skipping keywords whose InnerID it already holds.
			if (megs.get(i).DataType.equals("2")) {
				EntityMessage myMessage = megs.get(i);
				for (j = 0; j < meg_keywords.size(); j++) {
					Boolean isNotDouble = true;
					if (myMessage.BatchID.equals(meg_keywords.get(j).BatchID)) {
						if (myMessage.Keywords != null&&myMessage.Keywords.size()!=0) {
							for (k = 0; k < myMessage.Keywords.size(); k++) {
								if (meg_keywords.get(j).InnerID
										.equals(myMessage.Keywords.get(k).InnerID)) {
									isNotDouble = false;
									break;
								} else {
									isNotDouble = true;
								}
							}
						}
						if (isNotDouble) {
							myMessage.Keywords.add(meg_keywords.get(j));
						}
					}
				}
				megs_datatype2.add(myMessage);
			}
		}
		// 按组织去重，得到组织列表
		for (i = 0; i < megs_datatype2.size(); i++) {
			// Keeps the first, and so newest, message of each OrgID. Example: messages from orgs
			// A, B, A give orgList [A, B].
			if (orgList.size() != 0) {
				for (j = 0; j < orgList.size(); j++) {
					if (megs_datatype2.get(i).OrgID
							.equals(orgList.get(j).OrgID)) {
						isNewOrg = false;
						break;
					} else {
						isNewOrg = true;
					}
				}
				if (isNewOrg) {
					orgList.add(megs_datatype2.get(i));
				}
			} else {
				orgList.add(megs_datatype2.get(i));
			}
		}
		System.err.println("org:" + orgList.size());
		// The right list shows MOCOBasics.orgInfos_join rather than orgList. A tap there takes
		// that entry's TagID as the new orgID and reruns this method.
		NoticeRightOrgInfoAdapter orgInfoAdapter = new NoticeRightOrgInfoAdapter(
				OrganizationNoticeActivity.this, MOCOBasics.orgInfos_join);
		lv_right.setAdapter(orgInfoAdapter);
		// 点击右侧列表内容，更换消息
		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(
						view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				orgID = MOCOBasics.orgInfos_join.get(position).TagID;
				title.setText(MOCOBasics.orgInfos_join.get(position).OrgName);
				System.err.println();
				getNotice();
			}
		});
		Boolean isHave = false;
		// isHave ends true only if some DataType "2" message belongs to orgID.
		for (i = 0; i < orgList.size(); i++) {
			if (orgList.get(i).OrgID.equals(orgID)) {
				isHave = true;
				break;
			} else {
				isHave = false;
			}
		}
		if (isHave) {
			// 获取时间列表
			timeList = new ArrayList<EntityMessage>();
			// Collects the current organization's messages, keeping the newest-first order.
			for (i = 0; i < megs_datatype2.size(); i++) {
				if (megs_datatype2.get(i).OrgID.equals(orgID)) {
					timeList.add(megs_datatype2.get(i));
				}
			}
			getTimeList(timeList);
			// Opens the left panel so the time list is visible after each rebuild.
			scrollToMenu();
			if (timeList.size() > 0) {
				// 根据所选择的时间，获取该消息内容
				entityMessage = timeList.get(0);
				if (entityMessage.Keywords != null&&entityMessage.Keywords.size()!=0) {
						ArrayList<EntityMessageKeyword> keywords = new ArrayList<EntityMessageKeyword>();
						Boolean isNewKey = true;
						// 取不相同的项
						for (j = 0; j < entityMessage.Keywords.size(); j++) {
							if (keywords != null&&keywords.size()!=0) {
								for (k = 0; k < keywords.size(); k++) {
									if (entityMessage.Keywords
											.get(j).InnerID.equals(keywords
													.get(k).InnerID)) {
										isNewKey = false;
									} else {
										isNewKey = true;
									}
								}
							}
							if (isNewKey) {
								keywords.add(entityMessage.Keywords
										.get(j));
							}
						}
						keyword_affirm = new ArrayList<String>();
						for (j = 0; j < keywords.size(); j++) {
							keyword_affirm.add("1");
						}
						KeywordListAdapter keywordListAdapter = new KeywordListAdapter(
								OrganizationNoticeActivity.this, keywords);
						lv_keyword.setAdapter(keywordListAdapter);
						fixListViewHeight(lv_keyword);
						layout_keyword.setVisibility(View.VISIBLE);
				} else {
					layout_keyword.setVisibility(View.GONE);
				}
				// Shows the selected message's text. The submit label follows ResFlag, and
				// feedback is loaded for the message's batch.
				content.setText(entityMessage.Content);
				// ResFlag "1" marks a message whose keywords were already submitted.
				// AsyncSendKeyword sets it after a "true" reply.
				if (entityMessage.ResFlag.equals("1")) {
					btn_send_keyword.setText("已提交");
				} else {
					btn_send_keyword.setText("提交");
				}
				new AsyncFeeback().execute();
			} else {
				Util.createToast(OrganizationNoticeActivity.this,
						"您选择的组织暂无消息", 1000).show();
				content.setText("");
				new AsyncFeeback().execute();
			}
		} else {
			Util.createToast(OrganizationNoticeActivity.this,
					"您选择的组织暂无消息", 1000).show();
		}
		// Registered again on each rebuild, replacing the earlier listener. It reads the timeList
		// current at tap time.
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(
						view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				ed_question.setText("");
				ll_question.setVisibility(View.GONE);
				curMessageIndex = position;
				// At this point entityMessage is still the message shown before the tap. That
				// message is marked as read and saved, which hides its marker in the time row.
				entityMessage.DownloadFlag = "1";
				messageDao.insertOrReplace(entityMessage);
				// 同步选择图，无需更新列表
				for (int i = 0; i < lv_left.getChildCount(); i++) {
					View v = lv_left.getChildAt(i);
					ImageView tagView = (ImageView) v
							.findViewById(R.id.iv_time);
					tagView.setBackgroundResource(R.drawable.pic_gray);
				}
				timeListAdapter.setSelectedPosition(position);
				timeListAdapter.notifyDataSetInvalidated();
				// 根据所选择的时间，获取该消息内容
				entityMessage = timeList.get(position);
				if (entityMessage.Keywords != null&&entityMessage.Keywords.size()!=0) {
					// Sized to this message's keyword count, with all rows unconfirmed.
					keyword_affirm = new ArrayList<String>();
					for (int j = 0; j < entityMessage.Keywords.size(); j++) {
						keyword_affirm.add("1");
					}
					KeywordListAdapter keywordListAdapter = new KeywordListAdapter(
							OrganizationNoticeActivity.this, entityMessage.Keywords);
					lv_keyword.setAdapter(keywordListAdapter);
					fixListViewHeight(lv_keyword);
					layout_keyword.setVisibility(View.VISIBLE);
				} else {
					layout_keyword.setVisibility(View.GONE);
				}
				content.setText(entityMessage.Content);
				btn_send_keyword.setText(entityMessage.ResFlag.equals("1") ? "已提交" : "提交");
				new AsyncFeeback().execute();
			}
		});
	}

	/**
	 * 设置左方listview的内容
	 */
	private void getTimeList(ArrayList<EntityMessage> times) {
		// The adapter keeps the passed list itself, so it sees later changes to timeList items.
		timeListAdapter = new TimeListAdapter(this, times);
		lv_left.setAdapter(timeListAdapter);
	}

	/**
	 * 左边布局的滚动
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * @param speed
		 *            速率
		 * @return 最终的左边界
		 */
		@Override
		protected Integer doInBackground(Integer... speed) {
			// Starts from the margin the drag left behind. Each step is published to the UI thread
			// through onProgressUpdate.
			int leftMargin = left_LayoutParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环
			while (true) {
				leftMargin = leftMargin + speed[0];
				// Stops at the open limit 0 or the closed limit -width, clamping overshoot. A
				// final step past the edge is corrected in onPostExecute.
				if (leftMargin > 0) {
					leftMargin = 0;
					break;
				}
				if (leftMargin < -left_LayoutParams.width) {
					leftMargin = -left_LayoutParams.width;
					break;
				}
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
			}
			// The panel state follows the step's sign: positive means opening. It is set before
			// onPostExecute applies the final margin.
			if (speed[0] > 0) {
				isLeftVisible = true;
			} else {
				isLeftVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			left_LayoutParams.leftMargin = leftMargin[0];
			layout_left.setLayoutParams(left_LayoutParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			// Applies the clamped end margin, so the panel rests exactly at 0 or -width.
			left_LayoutParams.leftMargin = leftMargin;
			layout_left.setLayoutParams(left_LayoutParams);
		}
	}

	/**
	 * 时间选择adapter
	 */
	class TimeListAdapter extends BaseAdapter {
		// 填充数据的list
		private ArrayList<EntityMessage> entityMessages = new ArrayList<EntityMessage>();
		// 布局填充器
		private LayoutInflater inflater;
		// 当前选中位置
		private int selectedPosition = -1;
		
		/**
		 * Holds the caller's list, not a copy.
		 */
		public TimeListAdapter(Activity activity,
				ArrayList<EntityMessage> entityMessages) {
			// 获取填充的list
			this.entityMessages = entityMessages;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return entityMessages.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			if (position >= getCount()) {
				return null;
			}
			return entityMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 标注选择位置
		 * @param position
		 */
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 优化listview
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.listview_times, null);
			}
			rowView.setTag(position);

			EntityMessage entityMessage = (EntityMessage) getItem(position);

			// A new holder is filled on every call and not stored in the row.
			ViewHolder viewHolder = new ViewHolder();

			// 得到各个控件的对象
			viewHolder.date = (TextView) rowView.findViewById(R.id.date);
			viewHolder.iv_time = (ImageView) rowView.findViewById(R.id.iv_time);
			viewHolder.list_time_bg=(ImageView) rowView.findViewById(R.id.list_time_bg);

			viewHolder.date.setText(entityMessage.OccurTime);
			// Messages not yet opened show the list_time_bg marker, and opened ones (DownloadFlag
			// "1") hide it.
			if (entityMessage.DownloadFlag.equals("1")) {
				viewHolder.list_time_bg.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.list_time_bg.setVisibility(View.VISIBLE);
			}
			// With no tap yet, row 0 is drawn selected. Otherwise only the tapped position is
			// white and the rest are gray.
			if (selectedPosition == -1&&position==0) {
				viewHolder.iv_time.setSelected(true);
				viewHolder.iv_time.setPressed(true);
				viewHolder.iv_time.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				if (selectedPosition == position) {
					viewHolder.iv_time.setSelected(true);
					viewHolder.iv_time.setPressed(true);
					viewHolder.iv_time.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					viewHolder.iv_time.setSelected(true);
					viewHolder.iv_time.setPressed(true);
					viewHolder.iv_time.setBackgroundResource(R.drawable.pic_gray);
				}
			}
			entityMessage.DataType.equals("1");
			return rowView;
		}
	}

	/**
	 * 存放控件的ViewHolder
	 * 
	 */
	static class ViewHolder {
		public TextView date;
		public ImageView iv_time;
		public ImageView list_time_bg;
	}
	/**
	 * Views of one keyword row: its label, the answer field and the confirm button.
	 */
	static class ViewHolderKeyword {
		public TextView tv_keyword;
		public EditText ed_keyword;
		public ImageButton ib_sure_keyword;
	}

	/**
	 * 部门关键词Adapter
	 * 
	 */
	class KeywordListAdapter extends BaseAdapter {
		// 填充数据的list
		private ArrayList<EntityMessageKeyword> entityMessageKeywords = new ArrayList<EntityMessageKeyword>();
		// 布局填充器
		private LayoutInflater inflater;

		/**
		 * Holds the caller's list, so UserData written by a row edits the same keyword objects
		 * that entityMessage.Keywords refers to when built from it.
		 */
		public KeywordListAdapter(Activity activity,
				ArrayList<EntityMessageKeyword> entityMessageKeywords) {
			// 获取填充的list
			this.entityMessageKeywords = entityMessageKeywords;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return entityMessageKeywords.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= getCount()) {
				return null;
			}
			return entityMessageKeywords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 优化listview
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.listview_keyword, null);
			}
			rowView.setTag(position);

			final EntityMessageKeyword entityMessageKeyword = (EntityMessageKeyword) getItem(position);

			final ViewHolderKeyword viewHolderKeyword = new ViewHolderKeyword();
			// 得到各个控件的对象
			viewHolderKeyword.tv_keyword = (TextView) rowView.findViewById(R.id.list_tv_keyword);
			viewHolderKeyword.ed_keyword = (EditText) rowView.findViewById(R.id.list_et_keyword);
			viewHolderKeyword.ib_sure_keyword = (ImageButton) rowView.findViewById(R.id.ib_sure_keyword);
			// The confirm button is hidden on each bind. The watcher and the click handler only
			// change its image.
			viewHolderKeyword.ib_sure_keyword.setVisibility(View.INVISIBLE);

			viewHolderKeyword.tv_keyword.setText(entityMessageKeyword.Keyword);
			// A row bound again drops the watcher of its earlier binding, so setText confirms and
			// overwrites nothing.
			if (viewHolderKeyword.ed_keyword.getTag() instanceof TextWatcher) {
				viewHolderKeyword.ed_keyword.removeTextChangedListener((TextWatcher) viewHolderKeyword.ed_keyword.getTag());
			}
			// The saved answer is loaded before this binding's watcher is attached, so filling the
			// field does not mark the row confirmed.
			viewHolderKeyword.ed_keyword.setText(entityMessageKeyword.UserData);
			// Forwards drags to the panel handler and returns false so the field still gets focus
			// and cursor touches.
			viewHolderKeyword.ed_keyword.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RollingAround(v, event);
					return false;
				}
			});
			/**
			 * 输入内容变化时更新确认状态和用户填写的数据
			 */
			TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!keyword_affirm.get(position).equals("1")) {
						keyword_affirm.set(position, "1");
					}
					viewHolderKeyword.ib_sure_keyword.setImageResource(R.drawable.icon_ok_01);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The trimmed field text is stored as this keyword's answer.
					entityMessageKeyword.UserData=viewHolderKeyword.ed_keyword.getText().toString().trim();
					
					keyword_affirm.set(position, "2");
					// Writes back by position, so position must match the keyword's index in
					// entityMessage.Keywords.
					entityMessage.Keywords.set(position, entityMessageKeyword);
					viewHolderKeyword.ib_sure_keyword.setImageResource(R.drawable.icon_ok_02);
					System.err.println("userdata:"+entityMessage.Keywords.get(position).UserData);
				}
			};
			viewHolderKeyword.ed_keyword.addTextChangedListener(watcher);
			// The tag keeps this watcher so the next binding of the same row view can remove it.
			viewHolderKeyword.ed_keyword.setTag(watcher);
			viewHolderKeyword.ib_sure_keyword.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirms the row without an edit: stores the current text, hides the
					// keyboard and marks the index "2".
					entityMessageKeyword.UserData=viewHolderKeyword.ed_keyword.getText().toString().trim();
					InputMethodManager imm = (InputMethodManager) 
							getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					keyword_affirm.set(position, "2");
					entityMessage.Keywords.set(position, entityMessageKeyword);
					viewHolderKeyword.ib_sure_keyword.setImageResource(R.drawable.icon_ok_02);
				}
			});
		    return rowView;
		}
	}
	
	/**
	 * 动态设置listView的高度，如果新加入或删除了items,这个方法就要调用一下
	 * 
	 * @param listView
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		// Sizes the list to the full height of its rows so it does not scroll inside the page.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0; // 总高度
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			View listViewItem = listAdapter.getView(index, null, listView);
			// Both measure specs are 0, which is UNSPECIFIED, so each row reports its natural
			// height.
			listViewItem.measure(0, 0); // 计算子项的宽高
			totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus dividers between them. Example: 3 rows of 60 px and 2 px dividers give 180 + 2
		// × 2 = 184 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)); // listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.organization_notice, menu);
		return true;
	}
	class AsyncReceive extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... params) {
			// The receipt request carries the selected message's InnerID.
			System.err.println(entityMessage.InnerID);
			result=HttpUtil.getURLContent(WebUrlFactory.GetUrlReceive(entityMessage.InnerID), 
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:"+s);
			// Replies are parsed as "flag|text". "true" is success, "network_error" gets a fixed
			// toast, and "false" shows its text when the text is present.
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				Util.createToast(OrganizationNoticeActivity.this, 
						"已确认收到", 1000).show();
				ib_receive.setImageResource(R.drawable.btn_receive_01);
				// After a confirmed receipt the button is disabled. A later feedback load sets it
				// clickable again.
				ib_receive.setClickable(false);
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(OrganizationNoticeActivity.this, 
							"网络连接错误", 1000).show();
				}else {
					if (arr[0].equals("false")&&arr.length > 1&&!arr[1].equals("")) {
						Util.createToast(OrganizationNoticeActivity.this, 
								arr[1], 1000).show();
					}
				}
			}
		}
	}
	class AsyncQuestion extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			// Sends the selected message's InnerID with the question text.
			result=HttpUtil.getURLContent(WebUrlFactory.GetUrlAskQuestion(entityMessage.InnerID, 
					params[0]), 
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:"+s);
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				Util.createToast(OrganizationNoticeActivity.this, 
						"已提交提问", 1000).show();
				// On success the question box is cleared and closed. On failure it stays open with
				// the text.
				ed_question.setText("");
				ll_question.setVisibility(View.GONE);
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(OrganizationNoticeActivity.this, 
							"网络连接错误", 1000).show();
				}else {
					if (arr[0].equals("false")&&arr.length > 1&&!arr[1].equals("")) {
						Util.createToast(OrganizationNoticeActivity.this, 
								arr[1], 1000).show();
					}
				}
			}
		}
	}
	class AsyncFeeback extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			// Feedback is looked up by the selected message's BatchID.
			result=HttpUtil.getURLContent(WebUrlFactory.GetUrlFeeback(entityMessage.BatchID), 
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:"+s);
			String[] arr = s.split("\\|");
			ArrayList<NoticeFeeback> feebacks= new ArrayList<NoticeFeeback>();
			// Resets the receive button to its clickable state before the reply is read.
			ib_receive.setImageResource(R.drawable.btn_receive_02);
			ib_receive.setClickable(true);
			// arr[1] is read whenever the flag is "true".
			if (arr[0].equals("true")&&!arr[1].equals("[]")) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(arr[1]);
					Gson gson = new Gson();
					for(int i=0; i<jsonArray.length(); i++){
						NoticeFeeback feeback = gson.fromJson(jsonArray.getString(i), NoticeFeeback.class);
						// Entries with ReceiveFlag "-1" are listed as questions. Any other entry
						// switches the receive button image to its received form.
						if (feeback.ReceiveFlag.equals("-1")) {
							feebacks.add(feeback);
						}else {
							ib_receive.setImageResource(R.drawable.btn_receive_01);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(OrganizationNoticeActivity.this, 
							"网络连接错误", 1000).show();
				}else {
					if (arr[0].equals("false")&&arr.length > 1&&!arr[1].equals("")) {
						Util.createToast(OrganizationNoticeActivity.this, 
								arr[1], 1000).show();
					}
				}
			}
			// The question list shows only when at least one "-1" entry was found, and is hidden
			// otherwise.
			if (feebacks.size()>0) {
				lv_question.setVisibility(View.VISIBLE);
				NoticeFeebackAdapter feebackAdapter=new NoticeFeebackAdapter(
						OrganizationNoticeActivity.this, feebacks);
				lv_question.setAdapter(feebackAdapter);
				fixListViewHeight(lv_question);
			} else {
				lv_question.setVisibility(View.GONE);
			}
		}
	}
	class AsyncGetNotice extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
			
		@Override
		protected String doInBackground(String... params) {
			// The argument from the caller ("1" or "2") is passed to GetUrlNotice.
			result=HttpUtil.getURLContent(WebUrlFactory.GetUrlNotice(params[0]), 
					null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result2:"+s);
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				//把消息填充到数据库
				int i,j;
				// The database snapshot taken here is what new messages are compared against.
				Boolean isNew=true,isNewKeyword=true;
				QueryBuilder<EntityMessage> qb = messageDao.queryBuilder();
				List<EntityMessage> megs = qb.orderDesc(
						EntityMessageDao.Properties.OccurTime).list();
				QueryBuilder<EntityMessageKeyword> qb_keyword = keywordDao.queryBuilder();
				List<EntityMessageKeyword> meg_keywords = qb_keyword.list(); 

				try {
					Type myType = new TypeToken<ArrayList<EntityMessage>>(){}.getType();
					Gson gson = new Gson();
					// arr[1] must be a JSON array of messages.
					ArrayList<EntityMessage> listMsg = gson.fromJson(arr[1], myType);
					// An empty array makes get(0) throw. The catch below absorbs it, so nothing is
					// stored and getNotice still runs.
					listMsg.get(0).getBatchID();
					for (i=0; i<listMsg.size(); i++) {
						EntityMessage msg=listMsg.get(i);
						if ((msg.getKeywords() != null)&&(msg.getKeywords().size() != 0)) {
							for (j=0; j<msg.getKeywords().size(); j++) {
								// Each keyword gets its message's BatchID. getNotice uses that id
								// to reattach keywords to messages.
								msg.getKeywords().get(j).BatchID = msg.BatchID;
								System.err.println("第"+j+"个："+msg.Keywords.get(j).BatchID);
								if ((meg_keywords != null)&&(meg_keywords.size() != 0)) {
									// A keyword is inserted only if its InnerID is not yet stored.
									for (int k = 0; k < meg_keywords.size(); k++) {
										if (msg.Keywords.get(j).InnerID
												.equals(meg_keywords.get(k).InnerID)) {
											isNewKeyword = false;
											break;
										} else {
											isNewKeyword = true;
										}
									}
								}
								if (isNewKeyword) {
									keywordDao.insert(msg.Keywords.get(j));
								}
								// The list is re-read after each keyword, so repeated InnerIDs
								// within the same response are found.
								meg_keywords = qb_keyword.list();
							}
						}
						if (megs.size()!=0) {
							for (j=0; j<megs.size(); j++) {
								// Messages whose InnerID is already stored are skipped rather than
								// updated, which keeps local ResFlag and DownloadFlag values.
								if (msg.InnerID.equals(megs.get(j).InnerID)) {
									isNew = false;
									break;
								} else {
									isNew = true;
								}
							}
						}
						if (isNew) {
							messageDao.insert(msg);
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rebuilds the screen from the database, which now includes the new rows.
				getNotice();
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(OrganizationNoticeActivity.this, 
							"网络连接错误", 1000).show();
				}else {
					Util.createToast(OrganizationNoticeActivity.this, 
							"信息读取失败，请重试", 1000).show();
				}
			}
		}
	}
	class AsyncSendKeyword extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
				
		@Override
		protected String doInBackground(String... params) {
			// Sends the selected message's InnerID with the JSON array built by the submit button.
			result=HttpUtil.getURLContent(WebUrlFactory.GetUrlSendKeyword(
					entityMessage.InnerID, params[0]), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_keyword:"+s);
			String[] arr = s.split("\\|");
			if (arr[0].equals("true")) {
				// Marks the message submitted and saves it with every keyword's answer, so a later
				// getNotice shows "已提交".
				entityMessage.ResFlag="1";
				messageDao.insertOrReplace(entityMessage);
				//重置关键词链表
				for (int i = 0; i < entityMessage.Keywords.size(); i++) {
					keywordDao.insertOrReplace(entityMessage.Keywords.get(i));
				}
				btn_send_keyword.setText("已提交");
				// Rebinds the rows from the saved keywords. keyword_affirm is kept, so the rows
				// stay confirmed.
				KeywordListAdapter keywordListAdapter = new KeywordListAdapter(
						OrganizationNoticeActivity.this, 
						entityMessage.Keywords);
				lv_keyword.setAdapter(keywordListAdapter);
				fixListViewHeight(lv_keyword);
				layout_keyword.setVisibility(View.VISIBLE);
				// Redraws the time rows so the change to the current message shows there.
				timeListAdapter.notifyDataSetInvalidated();
				Util.createToast(OrganizationNoticeActivity.this, 
						"提交成功！", 1000).show();
			} else {
				if (arr[0].equals("network_error")) {
					Util.createToast(OrganizationNoticeActivity.this, 
							"网络连接错误", 1000).show();
				}else {
					if (arr[0].equals("false")&&arr.length > 1&&!arr[1].equals("")) {
						Util.createToast(OrganizationNoticeActivity.this, 
								arr[1], 1000).show();
					}
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database sessions once the activity ends.
		baseDao.close();
	}
}
