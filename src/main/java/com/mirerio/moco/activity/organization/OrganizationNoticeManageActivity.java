/*
 * Shows one organisation's notices to its managers and lets them read and answer the feedback on
 * each notice. The screen has three parts: a sliding timeline panel on the left, the notice
 * content and its feedback list in the middle, and the managed organisations on the right.
 * onCreate reads orgId and orgName from the intent extras and opens the DAOs. init wires the
 * views, starts AsyncGetNotice and calls getNotice, which rebuilds every list from the local
 * message cache. Picking a time loads that notice and starts AsyncGetFeeback. Picking a feedback
 * opens the answer form, whose send button starts AsyncAnswer. The panel slides by changing
 * layout_left's leftMargin between minus its width and zero, which both the touch handling and
 * ScrollTask write.
 */
package com.mirerio.moco.activity.organization;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.adapter.NoticeFeebackManageAdapter;
import com.mirerio.moco.adapter.NoticeRightOrgInfoAdapter;
import com.mirerio.moco.dao.BaseDao;
import com.mirerio.moco.dao.EntityMessage;
import com.mirerio.moco.dao.EntityMessageDao;
import com.mirerio.moco.entity.NoticeFeeback;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 组织通知以及通知反馈(只针对管理层)
 */
public class OrganizationNoticeManageActivity extends BaseActivity {

	/** 返回按钮 **/
	private ImageButton back;

	/** 标题控件 **/
	private TextView title;

	/** 更多按钮 **/
	private ImageButton more;

	/** 向下的气泡菜单 **/
	private LinearLayout layout_menu;

	/**
	 * Background behind the drop-down bubble menu; touching it while it is visible hides the menu.
	 */
	private RelativeLayout layout_menu_bg;

	/** 显示全部组织的按钮 **/
	private ImageButton iv_bottom_org;

	/** 选中的组织ID **/
	private String orgID;

	/** 选中的组织名字 **/
	private String orgName;

	/** 同步按钮 **/
	private LinearLayout layout_sync;

	/** 左侧时间轴 **/
	private ListView lv_left;

	/** 通知内容 **/
	private TextView content;

	/** 右侧组织区 **/
	private ListView lv_right;

	/** 左侧时间轴在屏幕上的X坐标 **/
	int leftX;

	/** 左侧时间轴在屏幕上的Y坐标 **/
	int leftY;

	/** 答复按钮 **/
	private Button btn_reply;

	/** LayoutParams **/
	private LinearLayout.LayoutParams left_LayoutParams;

	/** 主布局 **/
	private LinearLayout layout_main;

	/** LinearLayout左侧组件 **/
	private LinearLayout layout_left;

	/** 反馈列表 **/
	private ListView lv_question;

	/** 反馈回答 **/
	private LinearLayout layout_question;

	/** 答复内容 **/
	private EditText ed_questions_answer;

	/** 发送答复按钮 **/
	private Button btn_question_send;

	/** webservice返回的结果 **/
	private String result;

	/** 消息实体 **/
	EntityMessage entityMessage = new EntityMessage();

	/** 通知反馈实体 **/
	private NoticeFeeback noticeFeeback = new NoticeFeeback();

	/** 所有组织集合 **/
	ArrayList<EntityMessage> orgList;

	/** 时间集合 **/
	ArrayList<EntityMessage> timeList;

	/** feebacks集合 **/
	private ArrayList<NoticeFeeback> feebacks;

	/**
	 * Owns the database sessions that both DAOs come from; onDestroy closes it.
	 */
	BaseDao baseDao;

	/** 记录当前时间轴显示的是哪一条 **/
	private int curMessageIndex = 0;

	/** 左侧列表Adapter **/
	TimeListAdapter timeListAdapter;

	/** 加载动画 **/
	private LinearLayout loading;

	/** ScrollView **/
	private ScrollView scroll_view;

	/** 用来处理滑动效果的VelocityTracker对象 **/
	private VelocityTracker mVelocityTracker;

	/** 屏幕宽、高 像素值 **/
	private int window_Width;
	private int window_Height;

	/** 定义手指按下的X,Y坐标值 **/
	private float xDown;
	private float yDown;

	/** 定义手指移动的X,Y坐标值 **/
	private float xMove;
	private float yMove;

	/** 定义手指抬起的X坐标值 **/
	private float xUp;

	/** 左侧展示面板Layout是否是可见的，默认为不可见 **/
	private boolean isLeftVisible = false;

	/** 当UI组件滑动时的最小速度 **/
	public static final int SNAP_VELOCITY = 200;

	/**
	 * DAO from the write session; getNotice queries it and AsyncGetNotice both queries and inserts
	 * through it.
	 */
	EntityMessageDao messageDao;

	EntityMessageDao messageDaoRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_organization_notice_manage);

		// The starting intent must carry extras with orgId and orgName; without extras, bundle is
		// null and the getString call throws NullPointerException.
		Bundle bundle = getIntent().getExtras();

		orgID = bundle.getString("orgId");

		orgName = bundle.getString("orgName");

		baseDao = new BaseDao(this);

		messageDao = baseDao.getDaoSession().getEntityMessageDao();

		messageDaoRead = baseDao.getDaoSessionRead().getEntityMessageDao();

		// 初始化控件
		init();
	}

	/** 初始化控件，添加对应的事件监听器 */
	private void init() {

		loading = (LinearLayout) findViewById(R.id.loading);

		back = (ImageButton) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_head);

		title.setText(orgName);

		more = (ImageButton) findViewById(R.id.title_btn_right);
		more.setImageResource(R.drawable.icon_syn_01);

		btn_reply = (Button) findViewById(R.id.btn_reply);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrganizationNoticeManageActivity.this.finish();
			}
		});

		// The screen size in pixels is kept for sizing the content area and for the snap test in
		// shouldScrollToContent.
		DisplayMetrics metric = getResources().getDisplayMetrics();
		window_Width = metric.widthPixels;
		window_Height = metric.heightPixels; // 屏幕高度（像素）

		scroll_view = (ScrollView) findViewById(R.id.scroll_view);

		layout_left = (LinearLayout) findViewById(R.id.layout_left);

		layout_main = (LinearLayout) findViewById(R.id.layout_main);

		left_LayoutParams = (LinearLayout.LayoutParams) layout_left
				.getLayoutParams();

		// Content width is the screen width minus the left panel's width, so content and panel fit
		// side by side when the panel is shown; for example, 720 px minus 200 px leaves 520 px.
		scroll_view.getLayoutParams().width = window_Width
				- left_LayoutParams.width;

		layout_main.getLayoutParams().width = window_Width
				- left_LayoutParams.width;

		layout_main.getLayoutParams().height = window_Height + 100;

		layout_menu_bg = (RelativeLayout) findViewById(R.id.arrow_down_menu_bg);

		layout_menu = (LinearLayout) findViewById(R.id.arrow_down_menu); // 向下的气泡菜单

		iv_bottom_org = (ImageButton) findViewById(R.id.iv_bottom_org);

		layout_sync = (LinearLayout) findViewById(R.id.layout_sync);

		lv_left = (ListView) findViewById(R.id.organization_times);

		lv_right = (ListView) findViewById(R.id.organization_names);

		content = (TextView) findViewById(R.id.tab_organize_notice_content);

		lv_question = (ListView) findViewById(R.id.lv_question);

		layout_question = (LinearLayout) findViewById(R.id.layout_question);

		ed_questions_answer = (EditText) findViewById(R.id.ed_answer);

		btn_question_send = (Button) findViewById(R.id.btn_question);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrganizationNoticeManageActivity.this.finish();
			}
		});

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title's right button and the sync item both fetch with "2", while init's
				// first fetch uses "1".
				new AsyncGetNotice().execute("2");
			}
		});

		btn_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the BatchID and OrgID of the notice now in entityMessage; before
				// getNotice picks a notice this is the empty default entity.
				Bundle b = new Bundle();

				b.putString("batchId", entityMessage.BatchID);

				b.putString("orgId", entityMessage.OrgID);

				Util.startActivity(OrganizationNoticeManageActivity.this,
						ActivityNoticeSimpleReplyStatistics.class, b, false);

			}
		});

		iv_bottom_org.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scrollToContent();
			}
		});

		layout_menu_bg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (layout_menu_bg.getVisibility() == View.VISIBLE) {
					more.setImageResource(R.drawable.icon_arrow_01);
					MOCOBasics.hideArrowDownMenu(OrganizationNoticeManageActivity.this,
							layout_menu, layout_menu_bg);
				}
				// Returning false leaves the touch unconsumed, so it still reaches the views
				// handling it after this one.
				return false;
			}
		});

		layout_sync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new AsyncGetNotice().execute("2");
				more.setImageResource(R.drawable.icon_arrow_01);
				MOCOBasics.hideArrowDownMenu(OrganizationNoticeManageActivity.this,
						layout_menu, layout_menu_bg);
			}
		});

		btn_question_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v_question) {
				System.err.println("id:" + noticeFeeback.InnerID);
				final String answer = ed_questions_answer.getText().toString()
						.trim();
				// An empty or whitespace-only answer only shows a toast. Otherwise the answer is
				// sent for the feedback last picked in lv_question, and the feedback list is
				// requested again.
				if (!answer.equals("")) {
					new AsyncAnswer().execute(noticeFeeback.InnerID, answer);
					new AsyncGetFeeback().execute();
				} else {
					Util.createToast(OrganizationNoticeManageActivity.this,
							"答复内容有误，请确认后重试", 1000).show();
				}
				System.err.println("a" + answer);
			}
		});

		// Tapping a different feedback selects it and opens the answer form; tapping the selected
		// one again toggles the form. In both cases the send button reads "答复" when the tapped
		// feedback has no answer yet and "修改" when it has one.
		lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.err.println("noti:" + noticeFeeback.InnerID);
				System.err.println("back:" + feebacks.get(position).InnerID);
				if (noticeFeeback.equals(null)) {
					noticeFeeback = feebacks.get(position);
				} else if (!feebacks.get(position).InnerID
						.equals(noticeFeeback.InnerID)) {
					layout_question.setVisibility(View.VISIBLE);
					noticeFeeback = feebacks.get(position);
					System.err.println("!=");
				} else {
					System.err.println("==");
					if (layout_question.getVisibility() == View.GONE) {
						layout_question.setVisibility(View.VISIBLE);
					} else {
						layout_question.setVisibility(View.GONE);
					}
				}
				// AnswerContent must be non-null here, or equals throws.
				if (feebacks.get(position).AnswerContent.equals("")) {
					btn_question_send.setText("答复");
				} else {
					btn_question_send.setText("修改");
				}
			}
		});

		// The network fetch starts first, but getNotice below fills the screen from the cache at
		// once; when the fetch returns, getNotice runs again with the new rows included.
		new AsyncGetNotice().execute("1");

		slidingMenu();

		getNotice();
	}

	private void slidingMenu() {
		// layout_main consumes every touch because RollingAround returns true. lv_question runs
		// the same slide logic but returns false, so the list still scrolls and handles item
		// clicks.
		layout_main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return RollingAround(v, event);
			}
		});

		lv_question.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RollingAround(v, event);
				return false;
			}
		});
	}

	/**
	 * Every event is fed to the velocity tracker before the switch, and this method returns true
	 * for all actions. ACTION_DOWN records the start point. ACTION_MOVE makes the panel follow the
	 * finger. ACTION_UP decides which side to snap to and then recycles the tracker.
	 */
	private Boolean RollingAround(View v, MotionEvent event) {
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.err.println("down");
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();
			// 滑动的距离
			int distanceX = (int) (xMove - xDown);
			float float_distanceX = xMove - xDown;

			float float_distanceY = yMove - yDown;

			if (isLeftVisible) {
				// The margin is measured from where the panel rests: from 0 when shown and from
				// minus its width when hidden. With a 200 px panel that is hidden, an 80 px drag
				// to the right gives -200 + 80 = -120.
				left_LayoutParams.leftMargin = distanceX;
			} else {
				left_LayoutParams.leftMargin = -left_LayoutParams.width
						+ distanceX;
			}

			// Clamps the margin to the range from minus the panel width to 0, so the panel never
			// goes past fully hidden or fully shown.
			if (left_LayoutParams.leftMargin < -left_LayoutParams.width) {
				left_LayoutParams.leftMargin = -left_LayoutParams.width;
			} else if (left_LayoutParams.leftMargin > 0) {
				left_LayoutParams.leftMargin = 0;
			}

			layout_left.setLayoutParams(left_LayoutParams);

			int[] location = new int[2];
			lv_left.getLocationOnScreen(location);

			leftX = location[0];
			leftY = location[1];

			System.err.println("x:" + leftX + ";y:" + leftY);

			// The angle between the drag and the horizontal, in degrees; dx 30 and dy 10 give
			// about 18 degrees. Below 45 degrees the drag counts as horizontal, and the parent is
			// told not to intercept the touch so it cannot take over as a vertical scroll.
			double angle = Math.atan2(Math.abs(float_distanceY),
					Math.abs(float_distanceX));
			angle = angle * 180 / Math.PI;

			// 横向滑动为主时，禁止父控件拦截触摸事件
			if (angle < 45) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}

			break;
		case MotionEvent.ACTION_UP:
			System.err.println("up");
			xUp = event.getRawX();
			// Only a rightward release while the panel is hidden, or a leftward release while it
			// is shown, starts a snap. Other releases, including a tap with no horizontal
			// movement, leave the margin where the last move put it.
			if (wantToShowMenu()) {
				if (shouldScrollToMenu()) {
					scrollToMenu();
				} else {
					scrollToContent();
				}
			} else if (wantToShowContent()) {
				if (shouldScrollToContent()) {
					scrollToContent();
				} else {
					scrollToMenu();
				}
			}
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	/**
	 * 回收VelocityTracker对象
	 */
	private void recycleVelocityTracker() {
		// Setting the field to null makes createVelocityTracker obtain a fresh tracker for the
		// next gesture instead of adding to a recycled one.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 将菜单图标置为“菜单展开”状态，并开始执行滚动任务。
	 */
	private void scrollToMenu() {
		iv_bottom_org.setImageResource(R.drawable.icon_group_01);
		iv_bottom_org.setBackgroundColor(0x00FFFFFF);
		// A positive step grows the margin until it reaches 0, which is fully shown; the -30 step
		// in scrollToContent hides the panel three times faster.
		new ScrollTask().execute(10);
	}

	/**
	 * 将菜单图标置为“菜单隐藏”状态，并开始执行滚动任务。
	 */
	private void scrollToContent() {
		iv_bottom_org.setImageResource(R.drawable.icon_group_02);
		iv_bottom_org.setBackgroundResource(R.drawable.bottom_02);
		new ScrollTask().execute(-30);
	}

	/**
	 * 根据手指的滚动距离来判断是否应该滚动到菜单界面，判断的标准是滚动过左侧面板宽度的1/2，或者手指的移动速度大于
	 * SNAP_VELOCITY。 当手指抬起时，根据当前的滚动值来判断应该滚动到哪个界面。
	 */
	private boolean shouldScrollToMenu() {
		// With a 200 px panel, a drag of 120 px passes the 100 px half-width test. A faster fling
		// also passes, because the speed limit is 200 px per second.
		return xUp - xDown > left_LayoutParams.width / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否想要显示菜单界面。 当手指向右滑动，并且内容界面处于显示状态的时候，认为是想要显示菜单界面。
	 */
	private boolean wantToShowMenu() {
		return xUp - xDown > 0f && !isLeftVisible;
	}

	/**
	 * 创建VelocityTracker对象，并将滑动事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 *            引入创建VelocityTracker对象时所滑动的事件。
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 判断是否想要显示内容界面。 当手指向左滑动，并且菜单界面处于显示状态的时候，认为是想要显示内容界面。
	 */
	private boolean wantToShowContent() {
		return xUp - xDown < 0f && isLeftVisible;
	}

	/**
	 * 根据手指的滚动距离来判断是否应该滚动到内容界面，或者手指的移动速度大于
	 * SNAP_VELOCITY。 当手指抬起时，根据当前的滚动值来判断应该滚动到哪个界面。
	 */
	private boolean shouldScrollToContent() {
		// The distance test simplifies to xDown - xUp > (3 * panel width - window width) / 2,
		// using integer halving. With a 720 px screen and a 200 px panel the right side is -60, so
		// any leftward release passes.
		return xDown - xUp + window_Width - left_LayoutParams.width > (window_Width + left_LayoutParams.width) / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 获取手指在X轴上的滑动速度（每秒像素数），取绝对值。
	 */
	private int getScrollVelocity() {
		// The argument 1000 gives the velocity in pixels per second. Taking the absolute value
		// ignores direction, so -350 becomes 350, which beats SNAP_VELOCITY.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 异步任务。 这个类继承自AsyncTask，参数类型为Integer，Integer，Integer。
	 * 其中：参数1代表执行异步任务时传入的参数类型（一般是int），参数2代表刷新界面的时候传入的参数类型
	 * ，参数3代表异步任务完成时所返回的结果类型。
	 * 
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			// Starts from the panel's current margin and adds the step in a background loop,
			// publishing each value and sleeping 5 ms between steps. From -200 with step 10, it
			// publishes -190 through 0, then clamps 10 back to 0 and stops. isLeftVisible is set
			// from the step's sign, not from where the loop stopped.
			int leftMargin = left_LayoutParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				leftMargin = leftMargin + speed[0];
				if (leftMargin > 0) {
					leftMargin = 0;
					break;
				}
				if (leftMargin < -left_LayoutParams.width) {
					leftMargin = -left_LayoutParams.width;
					break;
				}
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠5毫秒，这样肉眼才能够看到滚动动画。
				sleep(5);
			}
			if (speed[0] > 0) {
				isLeftVisible = true;
			} else {
				isLeftVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			// Changing the shared params object and setting it again makes the panel lay out at
			// the new margin on the UI thread.
			left_LayoutParams.leftMargin = leftMargin[0];
			layout_left.setLayoutParams(left_LayoutParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			left_LayoutParams.leftMargin = leftMargin;
			layout_left.setLayoutParams(left_LayoutParams);
		}
	}

	/** 使当前线程睡眠指定的毫秒数。 */
	private void sleep(long millis) {
		// An interrupt is printed and swallowed, so the scroll loop carries on with its next step.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the timeline from the local cache of DataType "1" messages, newest first, lists the
	 * managed organisations on the right, and shows the newest message of the selected
	 * organisation.
	 */
	private void getNotice() {
		// Reads every cached message newest first by OccurTime, keeps those whose DataType equals
		// "1", and builds orgList with one message per OrgID. Because of the ordering, that kept
		// message is the newest one for its organisation.
		Boolean isHave = false;
		QueryBuilder<EntityMessage> qb = messageDao.queryBuilder();
		List<EntityMessage> megs = qb.orderDesc(
				EntityMessageDao.Properties.OccurTime).list();

		final ArrayList<EntityMessage> megs_datatype1 = new ArrayList<EntityMessage>();

		orgList = new ArrayList<EntityMessage>();

		for (int i = 0; i < megs.size(); i++) {
			if (megs.get(i).DataType.equals("1")) {
				megs_datatype1.add(megs.get(i));
			}
		}

		// Dedupe trace: for messages from orgs A, B, A, the first A is added because orgList is
		// empty. B differs from A and is added. The second A matches at j = 0, clears the flag and
		// is skipped.
		for (int i = 0; i < megs_datatype1.size(); i++) {
			if (orgList.size() != 0) {
				for (int j = 0; j < orgList.size(); j++) {
					if (megs_datatype1.get(i).OrgID
							.equals(orgList.get(j).OrgID)) {
						isHave = false;
						break;
					} else {
						isHave = true;
					}
				}
				if (isHave) {
					orgList.add(megs_datatype1.get(i));
				}
			} else {
				orgList.add(megs_datatype1.get(i));
			}
		}
		System.err.println("org:" + orgList.size());

		// The right-hand list shows the managed organisations held in MOCOBasics.orgInfos_manage,
		// matched to orgID by TagID.
		NoticeRightOrgInfoAdapter orgInfoAdapter = new NoticeRightOrgInfoAdapter(
				OrganizationNoticeManageActivity.this,
				MOCOBasics.orgInfos_manage);
		lv_right.setAdapter(orgInfoAdapter);

		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Switching organisation reloads the notices from the cache only; the replies to the
				// newest one are still fetched.
				orgID = MOCOBasics.orgInfos_manage.get(position).TagID;

				title.setText(MOCOBasics.orgInfos_manage.get(position).OrgName);

				getNotice();
			}
		});

		// Searches orgInfos_manage for a TagID equal to the selected orgID and stops at the first
		// match.
		for (int i = 0; i < MOCOBasics.orgInfos_manage.size(); i++) {
			if (MOCOBasics.orgInfos_manage.get(i).TagID.equals(orgID)) {
				isHave = true;
				break;
			} else {
				isHave = false;
			}
		}

		if (isHave) {

			// The timeline holds the selected organisation's messages, newest first. A new adapter
			// resets selectedPosition to -1, so row 0 is drawn as selected.
			timeList = new ArrayList<EntityMessage>();

			for (int i = 0; i < megs_datatype1.size(); i++) {
				if (megs_datatype1.get(i).OrgID.equals(orgID)) {
					timeList.add(megs_datatype1.get(i));
				}
			}

			getTimeList(timeList);

			// Each rebuild slides the timeline panel open.
			scrollToMenu();

			if (timeList.size() > 0) {
				// The newest notice becomes current, its content is shown and its feedback is
				// fetched.
				entityMessage = timeList.get(0);
				content.setText(entityMessage.Content);
				new AsyncGetFeeback().execute();
			} else {
				Util.createToast(OrganizationNoticeManageActivity.this, "您选择的组织暂无消息",
						1000).show();
				content.setText("");
			}
		} else {
			Util.createToast(OrganizationNoticeManageActivity.this, "您选择的组织暂无消息",
					1000).show();
		}

		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				curMessageIndex = position;
				// getChildAt only returns the rows on screen, so only those are reset to gray
				// here; the invalidate call below redraws every row through getView with the new
				// selection.
				for (int i = 0; i < lv_left.getChildCount(); i++) {
					ImageView iv_time = (ImageView) lv_left.getChildAt(i)
							.findViewById(R.id.iv_time);
					iv_time.setBackgroundResource(R.drawable.pic_gray);
				}
				timeListAdapter.setSelectedPosition(position);
				timeListAdapter.notifyDataSetInvalidated();
				// Clears and hides the answer form, so an answer typed for one notice's feedback
				// is not carried over to another notice.
				ed_questions_answer.setText("");
				layout_question.setVisibility(View.GONE);
				entityMessage = timeList.get(position);
				content.setText(entityMessage.Content);
				new AsyncGetFeeback().execute();
			}
		});
	}

	private void getTimeList(ArrayList<EntityMessage> times) {
		timeListAdapter = new TimeListAdapter(this, times);
		lv_left.setAdapter(timeListAdapter);
	}

	/**
	 * Lists the OccurTime of each message. selectedPosition -1 means nothing has been tapped yet,
	 * and row 0 is then drawn as selected.
	 */
	class TimeListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private ArrayList<EntityMessage> entityMessages = new ArrayList<EntityMessage>(); // 要显示的时间

		private int selectedPosition = -1;// 选中的位置

		public TimeListAdapter(Activity activity,
				ArrayList<EntityMessage> entityMessages) {
			this.entityMessages = entityMessages;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return entityMessages.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			if (position >= getCount())
				return null;
			return entityMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Recycled row views are reused. No holder is stored on the view, so each call looks
			// up the child views again.
			if (convertView == null)
				view = inflater.inflate(R.layout.listview_times, null);
			view.setTag(position);

			EntityMessage entityMessage = (EntityMessage) getItem(position);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.date = (TextView) view.findViewById(R.id.date);

			viewHolder.iv_time = (ImageView) view.findViewById(R.id.iv_time);

			viewHolder.list_time_bg = (ImageView) view
					.findViewById(R.id.list_time_bg);
			viewHolder.list_time_bg.setVisibility(View.INVISIBLE);

			viewHolder.date.setText(entityMessage.OccurTime);

			// The selected row's marker gets a white background and the others get the gray
			// drawable; all rows are marked selected and pressed.
			if (selectedPosition == -1 && position == 0) {
				viewHolder.iv_time.setSelected(true);
				viewHolder.iv_time.setPressed(true);
				viewHolder.iv_time
						.setBackgroundColor(getResources().getColor(
								R.color.white));

			} else if (selectedPosition == position) {
				viewHolder.iv_time.setSelected(true);
				viewHolder.iv_time.setPressed(true);
				viewHolder.iv_time
						.setBackgroundColor(getResources().getColor(
								R.color.white));
			} else {
				viewHolder.iv_time.setSelected(true);
				viewHolder.iv_time.setPressed(true);
				viewHolder.iv_time.setBackgroundResource(R.drawable.pic_gray);
			}
			entityMessage.DataType.equals("1");
			return view;
		}
	}

	static class ViewHolder {

		public TextView date;

		public ImageView iv_time;

		public ImageView list_time_bg;

	}

	/**
	 * Sizes the list to show every row at once, so it can sit inside the ScrollView without
	 * scrolling by itself. Three 100 px rows with a 2 px divider give 300 + 2 * 2 = 304 px. Here
	 * it is called only after an adapter with at least one feedback has been set.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listViewItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			listViewItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.organization_notice_manage, menu);
		return true;
	}

	// 答复
	class AsyncAnswer extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlAnswer(params[0], params[1]), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println("result:" + result);
			// The response is split on "|" and the status comes first. "true" shows a success
			// toast and clears and hides the form; "network_error" and any other status only show
			// a toast.
			String[] arr = result.split("\\|");
			if (arr[0].equals("true")) {
				Util.createToast(OrganizationNoticeManageActivity.this, "已答复提问",
						1000).show();
				ed_questions_answer.setText("");
				layout_question.setVisibility(View.GONE);
			} else if (arr[0].equals("network_error")) {
				Util.createToast(OrganizationNoticeManageActivity.this, "网络连接错误",
						1000).show();
			} else {
				Util.createToast(OrganizationNoticeManageActivity.this, "答复失败，请重试",
						1000).show();
			}
		}

	}

	/** 读取反馈 AsyncTask<Params, Progress, Result> **/
	class AsyncGetFeeback extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Reads entityMessage.BatchID when the background work runs, so it uses whatever
			// notice is current at that moment.
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlFeeback(entityMessage.BatchID), null,
					null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The body is decoded with DecodeUnicode before it is split and parsed.
			String s = DecodeUnicode.decodeUnicode(result);

			System.err.println("result:" + s);

			// When the status is "true", arr[1] must hold a JSON array. A JSONException leaves
			// feebacks empty and hides the list.
			String[] arr = s.split("\\|");

			if (arr[0].equals("true")) {

				feebacks = new ArrayList<NoticeFeeback>();

				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(arr[1]);

					Gson gson = new Gson();

					for (int i = 0; i < jsonArray.length(); i++) {
						NoticeFeeback feeback = gson.fromJson(
								jsonArray.getString(i), NoticeFeeback.class);

						// Only feedback whose ReceiveFlag equals "-1" is listed; the rest are
						// dropped.
						if (feeback.ReceiveFlag.equals("-1")) {
							feebacks.add(feeback);
						}
					}

					if (feebacks.size() > 0) {
						lv_question.setVisibility(View.VISIBLE);
						NoticeFeebackManageAdapter feebackManageAdapter = new NoticeFeebackManageAdapter(
								OrganizationNoticeManageActivity.this, feebacks);
						lv_question.setAdapter(feebackManageAdapter);
						fixListViewHeight(lv_question);
					} else {
						lv_question.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lv_question.setVisibility(View.GONE);
				}

			} else if (arr[0].equals("network_error")) {
				Util.createToast(OrganizationNoticeManageActivity.this, "网络连接错误",
						1000).show();
			} else if (arr[0].equals("false")) {
				// A "false" status shows the server's text when one follows it. Any other unknown
				// status changes nothing on screen.
				if (arr.length > 1 && !arr[1].equals("")) {
					Util.createToast(OrganizationNoticeManageActivity.this, arr[1],
							1000).show();
				}
			}
		}
	}

	/** 读取通知 **/
	class AsyncGetNotice extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view is shown here and hidden in onPostExecute, whatever the status.
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlNotice(params[0]), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			String s = DecodeUnicode.decodeUnicode(result);

			System.err.println("result:" + s);

			String[] arr = s.split("\\|");

			if (arr[0].equals("true")) {

				// All cached messages are read once, before the loop; each incoming message is
				// checked only against this snapshot.
				QueryBuilder<EntityMessage> qb = messageDao.queryBuilder();
				List<EntityMessage> megs = qb.orderDesc(
						EntityMessageDao.Properties.OccurTime).list();

				Boolean isNew = true;

				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(arr[1]);

					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						EntityMessage msg = gson.fromJson(
								jsonArray.getString(i), EntityMessage.class);

						// A message is inserted only when no cached message has the same InnerID;
						// an empty cache inserts every one.
						if (megs.size() != 0) {

							for (int j = 0; j < megs.size(); j++) {
								if (msg.InnerID.equals(megs.get(j).InnerID)) {
									isNew = false;
									break;
								} else {
									isNew = true;
								}
							}

							if (isNew) {
								messageDao.insert(msg);
							}
						} else {
							messageDao.insert(msg);
						}
					}

				} catch (JSONException e) {
					// A JSONException stops parsing the remaining elements, but messages already
					// inserted stay, and getNotice still runs.
					e.printStackTrace();
				}

				getNotice();

			} else if (arr[0].equals("network_error")) {
				Util.createToast(OrganizationNoticeManageActivity.this, "网络连接错误",
						1000).show();
			} else {
				Util.createToast(OrganizationNoticeManageActivity.this, "信息读取失败，请重试",
						1000).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database sessions behind messageDao and messageDaoRead.
		baseDao.close();
	}

}
