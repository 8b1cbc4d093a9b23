/*
 * Hosts a bottom bar of three image buttons above a frame that holds one TabMeActivity fragment.
 * onCreate reads the "login" extra, starts Baidu push with the API key from the app metadata,
 * wires the buttons and selects tab 1. setTabSelection first resets all three buttons and hides
 * the fragment, then highlights the chosen button. Index 0 launches ActivityMyOrg as its own
 * screen; any other index adds the fragment on first use and shows it afterwards. The fragment is
 * created once and reused, so its state lasts across tab switches.
 */
package com.mirerio.moco.activity.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.service.PushUtils;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;

public class MainActivity extends BaseActivity implements OnClickListener {
	private ImageButton foot_school, foot_group, foot_i;
	private FragmentManager fragmentManager;

	private TabMeActivity tabMeActivity;
	private ActivityMyOrg tabMyOrgActivity;
	private ImageView img_arrow_up;
	/**
	 * Starts at 1 to match the tab that initViews selects.
	 */
	private int selectedTab = 1;
	/**
	 * Holds the "login" extra from the launching intent, or null when the intent has none.
	 */
	String isWhere = "";
	private boolean isLeftVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; Android throws if it is called
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MOCOBasics.isDirExist(MOCOBasics.DIR_NAME);
		isWhere = getIntent().getStringExtra("login");
		initPush();
		initViews();
	}

	private void initPush() {
		// Push: 无账号初始化，用api key绑定
		// The key is looked up under the name BAIDU_PUSH_API_KEY. Per the note above, this binds
		// by API key without an account.
		PushManager.startWork(getApplicationContext(),
				0,
				PushUtils.getMetaValue(this, "BAIDU_PUSH_API_KEY"));
	}

	private void initViews() {
		fragmentManager = getFragmentManager();
		foot_school = (ImageButton) findViewById(R.id.foot_school);
		foot_group = (ImageButton) findViewById(R.id.foot_group);
		foot_i = (ImageButton) findViewById(R.id.foot_i);
		foot_school.setOnClickListener(this);
		foot_group.setOnClickListener(this);
		foot_i.setOnClickListener(this);

		// Each touch listener paints its button as highlighted on any touch event and returns
		// false, so the event still reaches the click listener. That listener's setTabSelection
		// then resets all buttons and highlights only the chosen one.
		foot_school.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				foot_school.setImageResource(R.drawable.icon_school_02);
				foot_school.setBackgroundResource(R.drawable.bottom_02);
				return false;
			}
		});
		foot_i.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				foot_i.setImageResource(R.drawable.icon_i_02);
				foot_i.setBackgroundResource(R.drawable.bottom_02);
				return false;
			}
		});
		foot_group.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				foot_group.setImageResource(R.drawable.icon_mygroup_02);
				foot_group.setBackgroundResource(R.drawable.bottom_02);
				return false;
			}
		});

		img_arrow_up = (ImageView) findViewById(R.id.img_arrow_up);

		// The first call with index 1 adds TabMeActivity to frame_layout.
		setTabSelection(1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.foot_group:
			setTabSelection(0);
			// The last chosen tab is kept in selectedTab so onResume(int) can reselect it.
			selectedTab = 0;
			break;
		case R.id.foot_school:
			setTabSelection(1);
			selectedTab = 1;
			break;
		case R.id.foot_i:
			setTabSelection(2);
			selectedTab = 2;
			break;
		default:
			break;
		}

	}

	public void setTabSelection(int index) {
		// Resetting every button first leaves exactly one highlighted after the switch below.
		// Hiding the fragment and then showing it again happen in the same transaction, committed
		// once at the end.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			foot_group.setImageResource(R.drawable.icon_mygroup_02);
			foot_group.setBackgroundResource(R.drawable.bottom_02);
			if (tabMyOrgActivity == null) {
				tabMyOrgActivity = new ActivityMyOrg();
			}
			Util.startActivity(this, ActivityMyOrg.class, false);
			// The group screen is an activity of its own; the frame keeps showing the fragment.
			if (tabMeActivity != null) {
				transaction.show(tabMeActivity);
			}
			break;
		case 2:
		// Index 1 shares the fragment of 2, but highlights the school button.
		default: {
			ImageButton foot = index == 1 ? foot_school : foot_i;
			foot.setImageResource(index == 1 ? R.drawable.icon_school_02 : R.drawable.icon_i_02);
			foot.setBackgroundResource(R.drawable.bottom_02);
			// Only the first call with an index other than 0 adds the fragment; later calls show
			// the same instance.
			if (tabMeActivity == null) {
				tabMeActivity = new TabMeActivity();
				transaction.add(R.id.frame_layout, tabMeActivity);
			} else {
				transaction.show(tabMeActivity);
			}
			break;
		}
		}
		transaction.commit();
	}

	private void clearSelection() {
		foot_group.setImageResource(R.drawable.icon_mygroup_01);
		// 0x00ffffff has alpha zero, so the background becomes fully transparent.
		foot_group.setBackgroundColor(0x00ffffff);
		foot_school.setImageResource(R.drawable.icon_school_01);
		foot_school.setBackgroundColor(0x00ffffff);
		foot_i.setImageResource(R.drawable.icon_i_01);
		foot_i.setBackgroundColor(0x00ffffff);
	}

	public void onResume(int index) {
		super.onResume();
		// For example, after a tap on foot_i selectedTab is 2, so this highlights foot_i again and
		// shows the fragment.
		setTabSelection(selectedTab);
	}

	private void hideFragments(FragmentTransaction transaction) {
		// The fragment stays null until its first add, so there is nothing to hide before then.
		if (tabMeActivity != null) {
			transaction.hide(tabMeActivity);
		}
	}

	// 首页手势一些参数
	private float xDown, xUp, xMove; // 点下，抬起，move时横坐标
	private float yDown, yUp, yMove; // .......纵坐标
	int leftX, leftY; // .......左侧位置
	private VelocityTracker mVelocityTracker;

	/**
	 * 方法描述 ：处理触摸手势
	 */
	private Boolean RollingAround(View v, MotionEvent event) {
		// 获取手指触屏状态
		createVelocityTracker(event);
		// Every event is fed to the tracker; the raw screen coordinates of down, up and move are
		// stored in the fields, and true is returned for every action.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.err.println("down");
			xDown = event.getRawX();
			yDown = event.getRawY();

			break;
		case MotionEvent.ACTION_UP:
			System.err.println("up");
			// 抬起时
			xUp = event.getRawX();
			yUp = event.getRawY();
			System.err.println("y移动:" + (yUp - yDown));

			// A negative difference means the finger was lifted above where it went down;
			// translate_out is then loaded with fill-after off.
			if ((yUp - yDown) < 0) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.translate_out);
				animation.setFillAfter(false);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			System.err.println("move");
			// 滑动监听时move
			xMove = event.getRawX();
			yMove = event.getRawY();
			// Vertical travel since the last down, positive downward; a down at y=300 and a move
			// at y=420 give 120.
			int distanceY = (int) (yMove - yDown);
			System.err.println("|y|:" + distanceY);

			int[] locationLeft = new int[2];
			leftX = locationLeft[0]; // 获取左侧点X坐标
			leftY = locationLeft[1]; // 获取左侧点Y坐标
			System.err.println("x:" + leftX + ";y:" + leftY);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 创建一个VelocityTracker对象,并将触摸事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		// The tracker is obtained once and reused, and every later event is added to it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}
}
