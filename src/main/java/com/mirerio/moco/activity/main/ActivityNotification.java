/*
 * Main screen that lists the user's organizations and the notices of the selected one, with a left
 * sliding menu showing the user's name, description and avatar, and that checks for and installs
 * app updates. onCreate registers one broadcast receiver, starts push and runs AsyncGetOrgList and
 * AsyncGetSchoolList. The org task picks the current org in MOCOBasics and chains
 * AsyncGetOrgNoticeList, which fills MOCOBasics.listNotice for AdapterNotice. Both adapters, the
 * tasks and other activities share state through static MOCOBasics fields, and broadcasts such as
 * refresh_org or close re-run the tasks or clear that state. AsyncCheckUpdate can show a dialog
 * whose confirm button enqueues a DownloadManager download; the same receiver catches its
 * completion and opens the installer only for an APK whose package name and signatures match the
 * installed app.
 */
package com.mirerio.moco.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.me.ActivityMyInfo;
import com.mirerio.moco.activity.me.ActivitySetting;
import com.mirerio.moco.activity.organization.AcitivtySendNotice;
import com.mirerio.moco.activity.organization.ActivityAddOrg;
import com.mirerio.moco.activity.organization.ActivityNoticeRemind;
import com.mirerio.moco.activity.organization.ActivityNoticeReply;
import com.mirerio.moco.activity.organization.ActivityOrgInfo;
import com.mirerio.moco.activity.organization.ActivitySearchOrg;
import com.mirerio.moco.entity.EntityNotice;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.service.PushUtils;
import com.mirerio.moco.utils.AsyncImageLoader;
import com.mirerio.moco.utils.AsyncImageLoader.ImageCallback;
import com.mirerio.moco.utils.Constant;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.FileUtil;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.ImageUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.utils.VersionUtil;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNotification extends SlidingActivity implements OnClickListener {
	
	/**
	 * Written from VersionUtil.getCurrentVerCode each time the update dialog is built; nothing in
	 * this class reads it back.
	 */
	public static int nowApk_Code = 0 ;
	/**
	 * Holds the most recent update dialog created by showUpdateApkDialog.
	 */
	public Dialog dialog ;
	
	private ImageButton btn_me, btn_send_notice , btn_resource , btn_remind , btn_set;
	private ImageView iv_user;
	private TextView tv_username , tv_description;
	private TextView tv_query_org;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	private LinearLayout layout_org_manage, layout_org_join;
	private LinearLayout loading;
	private ListView lv_org , lv_notice;
	private SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * Four entries; its length bounds the unread-count check in AdapterOrg.getView.
	 */
	private int[] arrNoticeBgDrawable = new int[] {
			R.drawable.selector_notice_bg_0 ,
			R.drawable.selector_notice_bg_1 , 
			R.drawable.selector_notice_bg_2 ,
			R.drawable.selector_notice_bg_3}; 
	
	/**
	 * Indexed as length minus countUnReadNotice, so 1 unread picks index 3 and 3 unread picks
	 * index 1; the guard in AdapterOrg only lets counts 1 to 3 through, keeping the index within
	 * 1..3.
	 */
	private int[] arrNoticeBgColor = new int[]{
			R.color.color_notice_bg_0,
			R.color.color_notice_bg_1,
			R.color.color_notice_bg_2,
			R.color.color_notice_bg_3} ; 
	
	/**
	 * Popup of send, keyword and add-org buttons that btn_send_notice toggles between visible and
	 * gone.
	 */
	private LinearLayout layout_setting;
	private ImageView layout_setting_send , layout_setting_keyword  , layout_setting_add_org ;
	
	/**
	 * First-run overlay, shown while the "user" preferences lack the "login" key and hidden for
	 * good after one tap.
	 */
	private RelativeLayout layout_guide;
	
	//侧拉布局
	private SlidingMenu menu;
	//我加入的团队列表适配器
	private AdapterOrg adapterOrg;
	
	private AdapterNotice adapterNotice ;
	
	/**
	 * Number of notices with IsRead 0 in the current org. AsyncGetOrgNoticeList sets it on its
	 * background thread, an org tap resets it to zero and AdapterOrg.getView reads it.
	 */
	private int countUnReadNotice = 0 ; 
	
	 @Override 
     protected void onDestroy() { 
         super.onDestroy(); 
         Util.LogE("unregisterReceiver");
         // This undoes the registrations made in init and startDownloadApk.
         unregisterReceiver(mFinishReceiver); 
     }

	@Override 
	public void onCreate(Bundle savedInstanceState) {

		
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		 		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// The main layout goes in front and the left-menu layout behind it; both must be set
		// before init looks up their views.
		setContentView(R.layout.activity_notification); 
		
		//侧拉初始化
        setBehindContentView(R.layout.activity_notification_leftmenu);
		
		// init runs first because it registers the receiver and creates both adapters, which the
		// tasks and the broadcasts use afterwards.
		init();
		
		initPush();
		
		checkUpdateApk();
	}
	
	private void checkUpdateApk(){
		// execute() runs AsyncTasks one at a time on the serial executor, so the thread pool keeps
		// the update check from waiting behind the org and school downloads started in init.
		new AsyncCheckUpdate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Starts the push service with the API key read via PushUtils.getMetaValue under the name
	 * BAIDU_PUSH_API_KEY.
	 */
	private void initPush(){
		 // Push: 初始化Push服务
		PushManager.startWork(getApplicationContext(),
                0,
                PushUtils.getMetaValue(this, "BAIDU_PUSH_API_KEY"));
	}
	
	private void init() {
		VersionUtil.InitVersionInfo(this);
		// Five custom actions all go to mFinishReceiver; the download-complete action is added by
		// a second registration in startDownloadApk.
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_notice");
		filter.addAction("refresh_notice_after_send");
		filter.addAction("refresh_user_icon");
		filter.addAction("refresh_org");
		filter.addAction("close") ; 
		registerReceiver(mFinishReceiver, filter);
		
		btn_me = (ImageButton) findViewById(R.id.btn_me);
		btn_send_notice= (ImageButton) findViewById(R.id.btn_send_notice);
		iv_user = (ImageView) findViewById(R.id.iv_user) ;
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_query_org= (TextView) findViewById(R.id.tv_query_org); 
		btn_resource= (ImageButton) findViewById(R.id.btn_resource);
		btn_remind= (ImageButton) findViewById(R.id.btn_remind);
		btn_set= (ImageButton) findViewById(R.id.btn_set);
		layout_org_manage = (LinearLayout) findViewById(R.id.layout_org_manage);
		layout_org_join = (LinearLayout) findViewById(R.id.layout_org_join);
		loading = (LinearLayout) findViewById(R.id.loading);
		lv_org = (ListView) findViewById(R.id.lv_org);
		lv_notice = (ListView) findViewById(R.id.lv_notice) ;
		
		layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
		layout_setting_send = (ImageView) findViewById(R.id.layout_setting_send);
		layout_setting_keyword = (ImageView) findViewById(R.id.layout_setting_keyword);
		layout_setting_add_org = (ImageView) findViewById(R.id.layout_setting_add_org);
		layout_guide = (RelativeLayout) findViewById(R.id.layout_guide);
		
		final SharedPreferences sharedPreferences  = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		// Only the presence of the key matters, so any stored value counts as having seen the
		// guide.
		if(!sharedPreferences.contains("login")){
			layout_guide.setVisibility(View.VISIBLE);
		}
		
		layout_guide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_guide.setVisibility(View.GONE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
		 		editor.putString("login", "1");
		 		// commit writes synchronously, so the flag is stored before the tap handler
		 		// returns.
		 		editor.commit();	
		 	}
		});
		
		//按钮点击事件注册
		btn_me.setOnClickListener(this);
		btn_send_notice.setOnClickListener(this);
		btn_resource.setOnClickListener(this);
		btn_remind.setOnClickListener(this);
		btn_set.setOnClickListener(this);
		tv_query_org.setOnClickListener(this);
		layout_setting_send.setOnClickListener(this);
		layout_setting_keyword.setOnClickListener(this);
		layout_setting_add_org.setOnClickListener(this);
		
		//侧拉页用户基本信息赋值
		tv_username.setText(MOCOBasics.USER_UserName);
		tv_description.setText(MOCOBasics.USER_Description);
		// An empty avatar URL leaves the layout's default image. A non-null return is shown at
		// once; otherwise the callback sets the image once it loads.
		if (!MOCOBasics.USER_NavigationUrl.equals("")) {
			Bitmap cacheImg = asyncImageLoader.loadDrawable(
					MOCOBasics.USER_NavigationUrl, new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							iv_user.setImageBitmap(imageDrawable);
						}
					});
			if (cacheImg != null) {
				iv_user.setImageBitmap(cacheImg);
			}
		}
		
		//初始化侧拉控件
		menu = this.getSlidingMenu();
		// Opens from the left, and TOUCHMODE_MARGIN starts the drag only from the screen edge, so
		// swipes on the lists are not taken as menu drags.
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		
		lv_org.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// AdapterOrg.getView stores the org TagID as this view's tag, so the id is read
				// straight from the tapped row.
				View tv_org_name = view.findViewById(R.id.tv_org_name); 
				// Cleared before the new org's notices are counted, so the selected row is not
				// drawn with the old org's unread count.
				countUnReadNotice = 0 ;
				MOCOBasics.CUR_ORG_ID = tv_org_name.getTag().toString();
				// Redraws the list so the row whose TagID now equals CUR_ORG_ID gets the selected
				// background and the others turn gray.
				adapterOrg.notifyDataSetChanged();
				// Linear search that stops at the first TagID match; if none matches, CUR_ORG
				// keeps its earlier value.
				for(int i = 0 ;i<MOCOBasics.orgInfos_join.size() ; i++){
					if(MOCOBasics.orgInfos_join.get(i).TagID.equals(MOCOBasics.CUR_ORG_ID)){
						MOCOBasics.CUR_ORG = MOCOBasics.orgInfos_join.get(i);
						break ; 
					}
				}
				// Notices are fetched for the CUR_ORG_ID just set, since AsyncGetOrgNoticeList
				// reads it when it runs.
				new AsyncGetOrgNoticeList().execute();
			}
		});
		
		lv_notice.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes adapterNotice.mList, which after a fetch is the same list
				// object as MOCOBasics.listNotice; the index is kept so the reply screen can refer
				// back to the row.
				MOCOBasics.CUR_NOTICE = adapterNotice.mList.get(position);
				MOCOBasics.CUR_NOTICE_INDEX = position ; 
				Util.startActivity(ActivityNotification.this, ActivityNoticeReply.class, false);			
			}
		});
		
		//初始化适配器
		adapterOrg = new AdapterOrg(MOCOBasics.orgInfos_join);
		lv_org.setAdapter(adapterOrg);
		
		adapterNotice = new AdapterNotice(MOCOBasics.listNotice) ;
		lv_notice.setAdapter(adapterNotice);
		
		//获取团队列表
		new AsyncGetOrgList().execute();
		new AsyncGetSchoolList().execute();
	}
	
	/*初始化布局部分控件事件注册*/
	public void onClick(View v) {
		Bundle b;
		switch (v.getId()) {
		
		case R.id.btn_me : 
			menu.showMenu();
			break;
		
		case R.id.btn_send_notice : 
			// Any state other than GONE, including INVISIBLE, is treated as shown and switched to
			// GONE.
			if(layout_setting.getVisibility() == View.GONE){
				layout_setting.setVisibility(View.VISIBLE);
			}else{
				layout_setting.setVisibility(View.GONE);
			}
			break; 
			
		case R.id.layout_setting_send : 
			b = new Bundle();
			b.putString("type", "receive");
			Util.startActivity(this, AcitivtySendNotice.class, b, false);
			break; 
		
		case R.id.layout_setting_keyword :
			b = new Bundle();
			b.putString("type", "reply");
			Util.startActivity(this, AcitivtySendNotice.class, b, false);
			break; 
		case R.id.layout_setting_add_org : 
			Util.startActivity(this, ActivityAddOrg.class, false);
			break; 
			
		case R.id.tv_query_org : 
			Util.startActivity(this, ActivitySearchOrg.class, false);
			break ; 
	
		case R.id.btn_resource : 
			Util.startActivity(this, ActivityMyInfo.class, false);
			break ; 
			
		case R.id.btn_remind: 
			Util.startActivity(this, ActivityNoticeRemind.class, false);
			break;
			
		case R.id.btn_set : 
			Util.startActivity(this, ActivitySetting.class, false);
			break ; 
			
		default:  
			break ; 
		}
	}
	
	 @Override 
	    protected void onResume() { 
	        super.onResume(); 
	    }

	    @Override 
	    protected void onRestart() { 
	        super.onRestart(); 
	        System.err.println("onRestart");
	    }
	
	/**
	 * Runs on the main thread for every action registered in init and for DownloadManager
	 * completions registered in startDownloadApk.
	 */
	public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			System.err.println("receiver:"+intent.getAction());
			if("refresh_notice".equals(intent.getAction())){
				Util.LogE("refresh_notice");
				new AsyncGetOrgNoticeList().execute();
			}else if("refresh_notice_after_send".equals(intent.getAction())){
				Util.LogE("refresh_notice_after_send");
				// keepOrgId makes the org a notice was just sent to stay current after the reload.
				// If the extra is absent it is null, equals(null) is false for every TagID and the
				// first org is chosen.
				AsyncGetOrgList task = new AsyncGetOrgList();
				task.keepOrgId = intent.getStringExtra("org_id");
				task.execute();
			}else if("refresh_org".equals(intent.getAction())){
				Util.LogE("refresh_org");
				new AsyncGetOrgList().execute();
			}else if("refresh_user_icon".equals(intent.getAction())){
				if (!MOCOBasics.USER_NavigationUrl.equals("")) {
					Bitmap cacheImg = asyncImageLoader.loadDrawable(
							MOCOBasics.USER_NavigationUrl, new ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									iv_user.setImageBitmap(imageDrawable);
								}
							});
					if (cacheImg != null) {
						iv_user.setImageBitmap(cacheImg);
					}
				}
			}else if("close".equals(intent.getAction())){ 
				 // Empties the shared lists and refreshes both adapters before finishing, so the
				 // static MOCOBasics state holds nothing from this session.
				 MOCOBasics.orgInfos_join.clear(); 
				 MOCOBasics.orgInfos_manage.clear() ;
				 MOCOBasics.listNotice.clear();
				 adapterNotice.notifyDataSetChanged();
				 adapterOrg.notifyDataSetChanged();
		         Util.LogE("close");
				 ActivityNotification.this.finish();  

			}else if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
				
				// -1 is returned when the extra is missing and then fails the id comparison below.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Ignores completions of other downloads and any arriving before a download was
				// started or after it was handled.
				if (downloadmanager == null || apkDownloadId == -1 || downloadId != apkDownloadId) {
					return;
				}
				int status = queryDownloadStatusSingle(downloadId) ; 
				Util.LogE("最终下载状态:"+status);
				Util.LogE("8");
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					// Resetting the id before installing makes a repeated broadcast for the same
					// download return early at the check above.
					apkDownloadId = -1;
					updateAndInstall() ; 
				}
			}
		}
	};
	
	//组装布局 管理与加入的团队
	private void assembleOrg(){
	    
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		// Clearing first keeps repeated calls after each org reload from stacking duplicate rows.
		layout_org_manage.removeAllViews();
		layout_org_join.removeAllViews();
		
		//管理的团队放入列表中
		for(int i = 0 ;i<MOCOBasics.orgInfos_manage.size() ; i++){
			View convertView = mInflater.inflate(R.layout.item_listview_org, null);
			TextView tv_org_name= (TextView) convertView.findViewById(R.id.tv_org_name);
			LinearLayout layout_org = (LinearLayout) convertView.findViewById(R.id.layout_org);
			tv_org_name.setText(MOCOBasics.orgInfos_manage.get(i).OrgName);
			final ImageView iv_org  = (ImageView) convertView.findViewById(R.id.iv_org);
			// An empty LogoName skips loading, so the row keeps the image from item_listview_org.
			if (!MOCOBasics.orgInfos_manage.get(i).LogoName
					.equals("")) {
				Bitmap cacheImg = asyncImageLoader.loadDrawable(
						MOCOBasics.orgInfos_manage.get(i).LogoName,
						new ImageCallback() {
							public void imageLoaded(
									Bitmap imageDrawable,
									String imageUrl) {
								iv_org.setImageBitmap(ImageUtil.toRoundCorner(
										imageDrawable, 15));
							}
						});
				if (cacheImg != null) {
					iv_org.setImageBitmap(ImageUtil.toRoundCorner(
							cacheImg, 15));
				}
			}
			// The id rides on the view tag so the shared click listener reads it from the tapped
			// view rather than capturing the loop index.
			layout_org.setTag(MOCOBasics.orgInfos_manage.get(i).TagID);
	         layout_org.setOnClickListener(new OnClickListener() {
		   		public void onClick(View v) {
	         		Bundle b = new Bundle();
	         		b.putString("orgId",v.getTag().toString());
	        		b.putString("manager","1");
	         		Util.startActivity(ActivityNotification.this, ActivityOrgInfo.class,  b, false);
				}
			});
			layout_org_manage.addView(convertView);
		}
		
		//加入的团队放入列表中
		for(int i = 0 ;i<MOCOBasics.orgInfos_join.size() ; i++){
			// orgInfos_manage takes any org whose MasterFlag is not "0", so flag "0" lands only
			// here, "1" only in the managed panel, and any other value in both panels.
			if(!MOCOBasics.orgInfos_join.get(i).MasterFlag.equals("1")){
				View convertView = mInflater.inflate(R.layout.item_listview_org, null);
				final TextView tv_org_name= (TextView) convertView.findViewById(R.id.tv_org_name);
				tv_org_name.setText(MOCOBasics.orgInfos_join.get(i).OrgName);
				final LinearLayout layout_org = (LinearLayout) convertView.findViewById(R.id.layout_org);
				final ImageView iv_org  = (ImageView) convertView.findViewById(R.id.iv_org);
				if (!MOCOBasics.orgInfos_join.get(i).LogoName
						.equals("")) {
					Bitmap cacheImg = asyncImageLoader.loadDrawable(
							MOCOBasics.orgInfos_join.get(i).LogoName,
							new ImageCallback() {
								public void imageLoaded(
										Bitmap imageDrawable,
										String imageUrl) {
									iv_org.setImageBitmap(ImageUtil.toRoundCorner(
											imageDrawable, 15));
								}
							});
					
					if (cacheImg != null) {
						iv_org.setImageBitmap(ImageUtil.toRoundCorner(
								cacheImg, 15));
					}
				}
				layout_org.setTag(MOCOBasics.orgInfos_join.get(i).TagID);
	        	layout_org.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("orgId",v.getTag().toString());
						b.putString("manager","0");
						Util.startActivity(ActivityNotification.this, ActivityOrgInfo.class,  b, false);
					}
				});
				layout_org_join.addView(convertView);
			}
		}
		
	}
	
	/**
	 * Fetches the school list into MOCOBasics.schools in the background; nothing on the UI thread
	 * depends on when it finishes.
	 */
	class AsyncGetSchoolList extends AsyncTask<Void, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = WebUrlFactory.GetUrlSchoolList();
			result = HttpUtil.getURLContent(url, null, null);
			// Responses have the form "flag|payload". The pipe is escaped because split takes a
			// regular expression, and index 1 is the JSON payload. A failed request keeps the list.
			String[] arr = result.split("\\|");
			if (arr.length < 2 || !arr[0].equals("true")) {
				return result;
			}
			result = arr[1];
			MOCOBasics.schools.clear();
			Type myType = new TypeToken<ArrayList<School>>() {}.getType();
			Gson gson = new Gson();
			// Gson builds a new list, so MOCOBasics.schools now refers to a different object than
			// before the clear.
			MOCOBasics.schools = gson.fromJson(result, myType);
			return result;
		}
		
	}
	
	/**
	 * Caches the three views of a notice row in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolderNotice{
		private TextView tv_notice_time , tv_notice_title ; 
		private LinearLayout layout_notice_bg ; 
	}
	
	/**
	 * Starts on MOCOBasics.listNotice, but AsyncGetOrgNoticeList replaces that field with a new
	 * list from Gson and then re-points mList at it, which is why mList is reassigned rather than
	 * refilled.
	 */
	class AdapterNotice extends BaseAdapter {
		private ArrayList<EntityNotice> mList = null;
		private LayoutInflater mInflater;

		public AdapterNotice(ArrayList<EntityNotice> mList) {
			this.mList = mList;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Guards against binding with an empty list; the ListView itself asks for no rows when
			// the count is zero.
			if (getCount() == 0)
				return null;
			// Any failure while binding, such as an OccurTime that the pattern cannot parse, is
			// printed and yields a null row.
			try {
				if (null == mInflater) {
					mInflater = LayoutInflater
							.from(ActivityNotification.this);
				}
				ViewHolderNotice holderNotice;
				

				if (null == convertView) {
					convertView = mInflater.inflate(
							R.layout.listview_notice, null);
					holderNotice = new ViewHolderNotice();
					holderNotice.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
					holderNotice.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
					holderNotice.layout_notice_bg = (LinearLayout) convertView.findViewById(R.id.layout_notice_bg);
					convertView.setTag(holderNotice);
				} else {
					holderNotice = (ViewHolderNotice) convertView.getTag();
				}
				holderNotice.tv_notice_title.setText(mList.get(position).SourceUserName+"："+mList.get(position).Content);
				// parse reads from the start of OccurTime and ignores trailing text such as
				// seconds, and format rewrites it as "yyyy-MM-dd HH:mm"; substring(5) then drops
				// the "yyyy-" part and leaves "MM-dd HH:mm".
				Date dt = sDateFormat.parse(mList.get(position).OccurTime);
				String str = sDateFormat.format(dt);
				holderNotice.tv_notice_time.setText(str.substring(5));
				// Stores the notice's InnerID on the title view.
				holderNotice.tv_notice_title.setTag(mList.get(position).InnerID) ; 
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	};
	
	/**
	 * Caches the four views of an org row in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		private TextView tv_org_name  ;
		private LinearLayout layout_bg ; 
		private ImageView iv_org_selected , iv_org; 
	}
	
	//侧拉列表：我加入的团队列表项
		class AdapterOrg extends BaseAdapter {

			/**
			 * Starts as MOCOBasics.orgInfos_join and is re-pointed at it by AsyncGetOrgList after
			 * each reload, so both names refer to the same list.
			 */
			private ArrayList<EntityOrgInfo> mList = null;
			
			public boolean SCROLL_STATE_FLING = false ;
			
			
			/**
			 * Placeholder logo loaded once on the first getView and reused for every row.
			 */
			public Drawable drawableDefault = null ; 
			
			private LayoutInflater mInflater;

			public AdapterOrg(ArrayList<EntityOrgInfo> mList) {
				this.mList = mList;
			}

			/*
			 * 获得项数
			 */
			public int getCount() {
				return mList.size();
			}

			/*
			 * 获得项
			 */
			public Object getItem(final int index) {

				return mList.get(index);
			}

			/*
			 * 获得指定项的ID，这里指listview 的 index
			 */
			public long getItemId(final int index) {
				return index;
			}

			/*
			 * 获得指定项的视图，即listview的item
			 */
			@Override
			public View getView(final int position, View convertView, final ViewGroup viewgroup) {
			
				if (getCount() == 0)
					return null;
				
				if(drawableDefault == null){
					drawableDefault = getResources().getDrawable(R.drawable.pic_group);
				}
				
				
				try {
					if (null == mInflater) {
						mInflater = LayoutInflater.from(ActivityNotification.this);
					}

					ViewHolder holder;

					if (null == convertView) {
						convertView = mInflater.inflate(R.layout.listview_notice_org,
							null);

						//把各个控件放入holder中
						holder = new ViewHolder();
						holder.iv_org_selected = (ImageView)convertView.findViewById(R.id.iv_org_selected);
						holder.iv_org = (ImageView) convertView.findViewById(R.id.iv_org) ;
						holder.tv_org_name = (TextView)convertView.findViewById(R.id.tv_org_name);
						holder.layout_bg = (LinearLayout) convertView.findViewById(R.id.layout_bg); 
						convertView.setTag(holder);
						
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					// The row of the current org, compared by TagID against CUR_ORG_ID, gets the
					// normal selector and every other row the gray one.
					if(mList.get(position).TagID.equals(MOCOBasics.CUR_ORG_ID)){
						holder.layout_bg.setBackground(getResources().getDrawable(R.drawable.selector_common_layout));
						if(countUnReadNotice > 0 && countUnReadNotice < arrNoticeBgDrawable.length){
							int nColor = arrNoticeBgColor[arrNoticeBgDrawable.length - countUnReadNotice] ; 
						}
					}else{
						holder.layout_bg.setBackground(getResources().getDrawable(R.drawable.selector_common_layout_gray));
					}
					

					holder.tv_org_name.setText(mList.get(position).OrgName);
					holder.tv_org_name.setTag(mList.get(position).TagID); 
					final String imageUrl = mList.get(position).LogoName;
					
					//团队图片加载
					holder.iv_org.setTag(imageUrl);
					// The placeholder is set first so a recycled row never shows the previous
					// org's logo while the new one loads.
					holder.iv_org.setImageDrawable(drawableDefault);
					// A URL without a file name skips loading and keeps the placeholder.
					if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
						Bitmap cacheImg = asyncImageLoader.loadDrawable(imageUrl,
								new ImageCallback() {
									public void imageLoaded(Bitmap imageDrawable,
											String imageUrl) {
										ImageView imageViewByTag = (ImageView) lv_org.findViewWithTag(imageUrl) ; 
										if (imageViewByTag != null && imageDrawable != null)
										{
											imageViewByTag.setImageBitmap(ImageUtil.toRoundCorner(imageDrawable, 15));
										}
									}
								});
						if (cacheImg != null) {
							holder.iv_org.setImageBitmap(ImageUtil.toRoundCorner(cacheImg, 15));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return convertView;
			}
		};
	
	//获取我加入的团队列表
	class AsyncGetOrgList extends AsyncTask<Void, Void, String> {
		/**
		 * Reloads the user's orgs, splits them into joined and managed lists in MOCOBasics,
		 * chooses the current org, fetches its notices and rebuilds the org panels.
		 */
		String result = "";
		// 发送通知后刷新时, 这个团队仍为当前团队
		String keepOrgId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread, so the lists are emptied and the list view redrawn before the
			// request goes out; adapterOrg.mList may be the same object as orgInfos_join, and
			// clearing it twice does no harm.
			loading.setVisibility(View.VISIBLE);
			MOCOBasics.orgInfos_join.clear();
			MOCOBasics.orgInfos_manage.clear();
			adapterOrg.mList.clear();
			adapterOrg.notifyDataSetChanged();
			
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = WebUrlFactory.GetUrlMyOrgList("1");
			result = HttpUtil.getURLContent(url, null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// Unicode escapes are decoded before splitting so the JSON payload holds plain
			// characters.
			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			String[] arr = result.split("\\|");
			// Only a response whose first "|"-separated field is "true" replaces the org data; any
			// other leaves the lists empty from onPreExecute.
			if (arr[0].equals("true")) { // 成功
				MOCOBasics.orgInfos_join.clear();
				MOCOBasics.orgInfos_manage.clear();
				String OrgStr = arr[1];
				try {
					JSONArray jsonArray = new JSONArray(OrgStr);
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						EntityOrgInfo org = gson.fromJson(jsonArray.getString(i), 
								EntityOrgInfo.class);
						MOCOBasics.orgInfos_join.add(org);
							// Any MasterFlag other than "0" counts as managed; every org, managed
							// or not, is also added to the joined list.
							if(!org.MasterFlag.equals("0")){//我管理的团队	
								MOCOBasics.orgInfos_manage.add(org);
							}
					}
					// The first org becomes the current one, unless keepOrgId names an org of the
					// list, and its notices are fetched. With no orgs, CUR_ORG_ID and CUR_ORG keep
					// their earlier values.
					if(MOCOBasics.orgInfos_join.size() > 0){
						MOCOBasics.CUR_ORG_ID = MOCOBasics.orgInfos_join.get(0).TagID;
						MOCOBasics.CUR_ORG = MOCOBasics.orgInfos_join.get(0);
						for(int i = 0 ;i<MOCOBasics.orgInfos_join.size() ; i++){
							if(MOCOBasics.orgInfos_join.get(i).TagID.equals(keepOrgId)){
								MOCOBasics.CUR_ORG_ID = keepOrgId;
								MOCOBasics.CUR_ORG = MOCOBasics.orgInfos_join.get(i);
							}
						}
						new AsyncGetOrgNoticeList().execute();
					}
					// Re-pointing the adapter at the filled shared list makes the ListView show
					// the new data.
					adapterOrg.mList = MOCOBasics.orgInfos_join;
					adapterOrg.notifyDataSetChanged();
					// Runs after both lists are filled, since it reads them to build the panels.
					assembleOrg();
				} catch (Exception e) {
					e.printStackTrace();
					// On a parse failure the lists may be partly filled, and neither the adapter
					// nor the panels are refreshed.
					return;
				}
			}
		}
		
	}
	
	//获取公告列表
	class AsyncGetOrgNoticeList extends AsyncTask<Void, Void, String> {
		/**
		 * Fetches the notices of MOCOBasics.CUR_ORG_ID, stores them in MOCOBasics.listNotice and
		 * counts unread ones for the org list.
		 */
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
			// Emptied on the UI thread before the request so the notice list shows no rows of the
			// previous org while loading.
			MOCOBasics.listNotice.clear();
			adapterNotice.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// CUR_ORG_ID is read when the task runs, so it must be set before execute.
				String url = WebUrlFactory.GetUrlNoticeByOrgID(MOCOBasics.CUR_ORG_ID);
				result = HttpUtil.getURLContent(url, null, null);
				System.err.println(result);
				// Index 1 is the JSON payload after the "flag|" prefix; a response without "|",
				// bad JSON or a failed request throws and ends in "network_error" with the list
				// left cleared.
				result = result.split("\\|")[1];
				Type myType = new TypeToken<ArrayList<EntityNotice>>() {}.getType();
				Gson gson = new Gson(); 
				MOCOBasics.listNotice = gson.fromJson(result, myType);
				countUnReadNotice = 0 ;
				// Counts notices whose IsRead is 0; for three notices with IsRead 0, 1 and 0 the
				// count is 2.
				for(int i = 0 ; i<MOCOBasics.listNotice.size() ; i++){
					if(MOCOBasics.listNotice.get(i).IsRead == 0){
						countUnReadNotice++ ; 
					}
				}
			} catch (Exception e) {
				return "network_error";
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute ignores the result string, so it runs the same way after
			// "network_error".
			loading.setVisibility(View.GONE);
			// Re-points the adapter at the list Gson created, or at the cleared list if the fetch
			// failed.
			adapterNotice.mList = MOCOBasics.listNotice;
			// The org list is redrawn too because its selected row reads countUnReadNotice.
			adapterOrg.notifyDataSetChanged();
			adapterNotice.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Asks the server for the latest version and its download URL, and offers the update dialog
	 * when the version name differs from the running one.
	 */
	class AsyncCheckUpdate extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String result  ;
			// Without a connection no request is made and the result is "fail".
			if(Util.hasInternet(ActivityNotification.this)){
				String urlUpdate = WebUrlFactory.GetUrlCheckVersion();
				String rlt = HttpUtil.getURLContent(urlUpdate , null, null);
				try {
					String[] arr = rlt.split("\\|");
					JSONObject jsonUpdate = new JSONObject(arr[1]);
					String strServerVer = jsonUpdate.optString("Version");
					// Exact string match with CUR_VERSION_NAME; any difference, in either
					// direction, counts as not the latest.
					MOCOBasics.IS_LATEST_VERSION = strServerVer
							.equals(MOCOBasics.CUR_VERSION_NAME);
					MOCOBasics.URL_NEW_VERSION = jsonUpdate
							.optString("DownloadUrl");
					result = "success" ; 
				} catch (JSONException | ArrayIndexOutOfBoundsException e) {
					e.printStackTrace(); 
					result = "fail" ; 
				}
			}else{
				result = "fail" ; 
			}
			return result ; 
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println(result);
			// The decision uses IS_LATEST_VERSION alone, so after a failed check it keeps whatever
			// value it had before.
			if (!MOCOBasics.IS_LATEST_VERSION) {
				showUpdateApkDialog() ; 
			}
		}
	}
	
	/**
	 * Builds and shows a two-button dialog; only the confirm button starts the APK download.
	 */
	private void showUpdateApkDialog() {
		nowApk_Code = VersionUtil.getCurrentVerCode(this);
		StringBuffer sb = new StringBuffer();
		sb.append(this.getString(R.string.welcome_dialog_version_msg));
		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.welcome_dialog_version_title)
				.setMessage(sb.toString())
				.setPositiveButton(
						R.string.welcome_dialog_version_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startDownloadApk();
							}
						})
				.setNegativeButton(R.string.welcome_dialog_version_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();// 创建
		//设置对话框的外围是否可取消      
		dialog.setCanceledOnTouchOutside(false);  
		// 显示对话框
		dialog.show();
	}
	
	/**
	 * Stays null until the first download starts, and the receiver returns early while it is null.
	 */
	DownloadManager downloadmanager  ;
	
	/**
	 * -1 means no download is pending; it holds the id from enqueue until the matching completion
	 * arrives.
	 */
	private long apkDownloadId = -1 ;
	
	private void startDownloadApk(){
		
		//删除以前的apk文件
		if(new File(Constant.SAVE_PATH+"moco.apk").exists()){
			new File(Constant.SAVE_PATH+"moco.apk").delete() ; 
		}
		
		//监听下载广播  
		registerReceiver(mFinishReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) ; 
		
		downloadmanager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(MOCOBasics.URL_NEW_VERSION));
		
		//设置允许使用的网络类型
		req.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
		req.setAllowedOverRoaming(false) ;
		//在通知栏中显示
		req.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		// Saved at the same path that updateAndInstall reads.
		req.setDestinationUri(Uri.fromFile(new File(Constant.SAVE_PATH+"moco.apk")));
		
		//将下载请求加入下载队列  
		  apkDownloadId = downloadmanager.enqueue(req);
		
	}
	
	/**
	 * 查询下载状态 
	 */
	private int queryDownloadStatusSingle(long downloadId){  
        // Looks up the single row for this download id; status stays -1 when the cursor is null or
        // has no rows.
        DownloadManager.Query query = new DownloadManager.Query();  
        query.setFilterById(downloadId);  
        Cursor c = downloadmanager.query(query);  
        int status = -1;  
        if (c != null && c.moveToFirst()) {  
            // The status is compared with DownloadManager.STATUS_SUCCESSFUL by the caller.
            status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) ;  
        }  
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }
        return status ; 
    } 
	
	/**
	 * Returns true only when the APK parses, names this app's package and has a signature array
	 * equal element by element, in the same order, to the installed app's; any exception gives
	 * false.
	 */
	private boolean isApkFromSamePublisher(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse as an APK.
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 更新安装apk
	 */
	private void updateAndInstall(){
		File apkFile = new File(Constant.SAVE_PATH+"moco.apk");
		// Returns without installing when the file is missing or fails the package and signature
		// match.
		if (!apkFile.exists() || !isApkFromSamePublisher(apkFile)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK starts the installer in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This MIME type routes the intent to the system package installer for the downloaded
		// file.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		ActivityNotification.this.startActivity(intent);
		
	}

}
