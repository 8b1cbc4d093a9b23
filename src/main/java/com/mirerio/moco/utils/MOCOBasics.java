/*
 * Acts as a process-wide store held in public static fields: the signed-in user, push identifiers,
 * current selections, cached lists, storage names and version info. Any code can read or write
 * these fields. setMOCOBasicsUserInfo fills the USER_ fields from a server JSON object, and
 * VersionUtil writes CUR_VERSION_NAME and CUR_VERSION_CODE. The remaining static methods are small
 * UI helpers that act only on the views passed in. isFastDoubleClick keeps one timestamp shared by
 * every caller.
 */
package com.mirerio.moco.utils;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.EntityNotice;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.entity.EntityRemind;
import com.mirerio.moco.entity.NoticeFeeback;
import com.mirerio.moco.entity.OrgDetail;
import com.mirerio.moco.entity.School;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @ClassName: MOCOBasics.java
 * @Description: 存储常量和公共方法
 */
public class MOCOBasics {
	// 获取推送信息
	public static String PUSH_USERID = "";
	/**
	 * Both stay empty strings until other code assigns them; nothing in this class sets them.
	 */
	public static String PUSH_CHANNELID = "";
	
	// 获取用户信息
	public static String USER_InnerID = "";
	public static String USER_UserID = "";
	public static String USER_UserName = "";
	public static String USER_Password = "";
	public static String USER_Telephone = "";
	public static String USER_Email = "";
	public static String USER_Description = "";
	public static String USER_Sex = "";
	public static String USER_Birthday = "";
	public static String USER_LastLogin = "";
	public static String USER_NavigationUrl = "";
	public static String USER_SchoolName = "";
	public static String USER_SchoolID = "";
	public static String USER_MajorName = "";
	public static String USER_ClassName = "";
	public static String USER_Hobby = "";
	public static String USER_Desire = "";
	public static String USER_Add_Time = "";
	public static String USER_Update_Time = "";
	/**
	 * The three counts are held as strings. Callers must parse them before doing arithmetic, and
	 * optString gives a numeric JSON value as its text.
	 */
	public static String USER_FocusOrgCount = "";
	public static String USER_JoinOrgCount = "";
	public static String USER_ManageOrgCount = "";
	/**
	 * A key missing from userJson leaves its field at the current value, so a partial object only
	 * overwrites the keys it carries. The key spellings here must match the KEY_USER_* names below
	 * if either side changes.
	 */
	public static void setMOCOBasicsUserInfo(JSONObject userJson) {
		USER_Add_Time = userJson.optString("Add_Time",USER_Add_Time);
		USER_Birthday = userJson.optString("Birthday",USER_Birthday);
		USER_ClassName = userJson.optString("ClassName",USER_ClassName);
		USER_Description = userJson.optString("Description",USER_Description);
		USER_Desire = userJson.optString("Desire",USER_Desire);
		USER_Email = userJson.optString("Email",USER_Email);
		USER_Hobby = userJson.optString("Hobby",USER_Hobby);
		USER_InnerID = userJson.optString("InnerID",USER_InnerID);
		USER_LastLogin = userJson.optString("LastLogin",USER_LastLogin);
		USER_MajorName = userJson.optString("MajorName",USER_MajorName);
		USER_NavigationUrl = userJson.optString("NavigationUrl",USER_NavigationUrl);
		USER_Password = userJson.optString("Password",USER_Password);
		USER_SchoolName = userJson.optString("SchoolName",USER_SchoolName);
		USER_Sex = userJson.optString("Sex",USER_Sex);
		USER_Telephone = userJson.optString("Telephone",USER_Telephone);
		USER_Update_Time = userJson.optString("Update_Time",USER_Update_Time);
		USER_UserID = userJson.optString("UserID",USER_UserID);
		USER_UserName = userJson.optString("UserName",USER_UserName);
		USER_FocusOrgCount = userJson.optString("FocusOrgCount",USER_FocusOrgCount);
		USER_JoinOrgCount = userJson.optString("JoinOrgCount",USER_JoinOrgCount);
		USER_ManageOrgCount = userJson.optString("ManageOrgCount",USER_ManageOrgCount);
		USER_SchoolID = userJson.optString("SchoolID",USER_SchoolID);
	}
	
	// 存储当前状态
	public static String CUR_ORG_ID="";
	/**
	 * These start as empty instances rather than null, so readers can touch them before any
	 * organisation or notice is chosen. CUR_NOTICE_INDEX starts at 0.
	 */
	public static EntityOrgInfo CUR_ORG = new EntityOrgInfo();
	public static EntityNotice CUR_NOTICE = new EntityNotice();
	public static int CUR_NOTICE_INDEX = 0;
	// 存储广播信息
	public static final String BROADCAST_ACTION_REFRESH_USER_ICON = "refresh_user_icon";
	public static final String BROADCAST_ACTION_REFRESH_ORG = "refresh_org";
	public static final String BROADCAST_CLOSE = "close";
	public static final String BROADCAST_ACTION_REFRESH_NOTICE="refresh_notice";
	public static final String BROADCAST_ACTION_REFRESH_NOTICE_AFTER_SEND="refresh_notice_after_send";
	
	// 存储组织列表
	public static ArrayList<EntityOrgInfo> orgInfos_join = new ArrayList<EntityOrgInfo>();
	/**
	 * These lists are created once and shared. Code that reloads them has to clear or replace
	 * them, or new items pile up after the old ones.
	 */
	public static ArrayList<EntityOrgInfo> orgInfos_manage = new ArrayList<EntityOrgInfo>();
    public static ArrayList<EntityOrgInfo> orgSearchResultList = new ArrayList<EntityOrgInfo>();
	public static ArrayList<School> schools = new ArrayList<School>();
	
	// 公告列表
    public static ArrayList<EntityNotice> listNotice = new ArrayList<EntityNotice>();
    public static ArrayList<NoticeFeeback> listQA = new ArrayList<NoticeFeeback>();
    public static ArrayList<EntityRemind> listRemind = new ArrayList<EntityRemind>();
    
    // 组织详情
    public static OrgDetail orgDetail = new OrgDetail();
	
	/**
	 * Computed the same way as Constant.ROOT_SRC, so both classes point at the same storage root.
	 */
	public static final String ROOT_SRC=Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * These cover the JSON keys read by setMOCOBasicsUserInfo except the three org counts, which
	 * have no key constant here.
	 */
	public static String KEY_USER_InnerID = "InnerID";
	public static String KEY_USER_UserID = "UserID";
	public static String KEY_USER_UserName = "UserName";
	public static String KEY_USER_Password = "Password";
	public static String KEY_USER_Telephone = "Telephone";
	public static String KEY_USER_Email = "Email";
	public static String KEY_USER_Description = "Description";
	public static String KEY_USER_Sex = "Sex";
	public static String KEY_USER_Birthday = "Birthday";
	public static String KEY_USER_LastLogin = "LastLogin";
	public static String KEY_USER_NavigationUrl = "NavigationUrl";
	public static String KEY_USER_SchoolName = "SchoolName";
	public static String KEY_USER_SchoolID = "SchoolID";
	public static String KEY_USER_MajorName = "MajorName";
	public static String KEY_USER_ClassName = "ClassName";
	public static String KEY_USER_Hobby = "Hobby";
	public static String KEY_USER_Desire = "Desire";
	public static String KEY_USER_Add_Time = "Add_Time";
	public static String KEY_USER_Update_Time = "Update_Time";

	public static String DIR_NAME="moco";
	public static String DIR_NAME_USER = "user";
	public static String PIC_NAME_USER = "moco.jpg";
	public static String PIC_NAME_TEMP = "moco_temp.jpg";
	/**
	 * SAVE_PATH is fixed from DIR_NAME when the class loads. Reassigning DIR_NAME later changes
	 * the path isDirExist builds, but not SAVE_PATH or SDCARD_IMAGE_DIR.
	 */
	public static final String SAVE_PATH = ROOT_SRC+"/"+DIR_NAME+"/";
	public static final String SDCARD_IMAGE_DIR = SAVE_PATH + "image/";
	public static String URL_NEW_VERSION = "";
	/**
	 * These defaults stand until other code fills them. CUR_VERSION_CODE defaults to 1, the same
	 * default InitVersionInfo uses.
	 */
	public static boolean IS_LATEST_VERSION = true;
	public static String CUR_VERSION_NAME = "";
	public static int CUR_VERSION_CODE = 1;
	
	/**
	 * Starts at 0, so the first call sees a huge gap and returns false.
	 */
	private static long lastClickTime;
	/**
	 * Returns true when called less than 1500 ms after the last call that returned false. The
	 * timestamp moves only on a false result, so taps at 0, 1000 and 1400 ms give false, true,
	 * true, and a tap at 1600 ms gives false. A zero or negative gap, such as a clock set back,
	 * also gives false and resets the timestamp.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 1500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	/**
	 * mkdir creates only the final level, so the "moco" folder under the storage root must already
	 * exist for this to create anything.
	 */
	public static void isDirExist(String dirname){
		File dir = new File(MOCOBasics.ROOT_SRC+"/"+MOCOBasics.DIR_NAME+"/"+dirname+"/");
		if (!dir.exists()){
			dir.mkdir();
		}
	}
	
	/**
	 * This is the counterpart of hideArrowDownMenu, which plays the opposite animations.
	 * setFillAfter keeps each view at its animation's last frame once it ends.
	 */
	public static void showArrowDownMenu(Activity context, View menu, View menu_bg){
		Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.translate_in);
		anim1.setFillAfter(true);
		Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
		anim2.setFillAfter(true);
		menu.startAnimation(anim1);
		menu.setVisibility(View.VISIBLE);
		menu_bg.startAnimation(anim2);
		menu_bg.setVisibility(View.VISIBLE);
	}
	
	public static void hideArrowDownMenu(Activity context, View menu, View menu_bg){
		Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.translate_out);
		anim1.setFillAfter(true);
		Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
		anim2.setFillAfter(true);
		menu.startAnimation(anim1);
		menu.setVisibility(View.GONE);
		menu_bg.startAnimation(anim2);
		menu_bg.setVisibility(View.GONE);
	}
	// 根据子项高度设置ListView高度
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
        // With no adapter the list keeps its current height.
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {   
            return;
        }
        int totalHeight = 0;   
        int len = listAdapter.getCount();   
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目       
            // Passing a null convertView builds a fresh view for every item. measure(0, 0) uses an
            // UNSPECIFIED spec in both directions, so each item reports its natural size, not a
            // size bounded by the list width.
            View listItem = listAdapter.getView(i, null, listView);   
            listItem.measure(0, 0);  // 计算子项View 的宽高       
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度       
        }   
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        // Dividers sit only between items. Three 40 px items with a 2 px divider give 120 + 2 * 2
        // = 124 px; no items give 0.
        params.height = totalHeight+ (len == 0 ? 0 : listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);  
    }
	/**
	 * Sets the TextView's width to half the screen width in pixels, e.g. 540 px on a 1080 px
	 * screen. The height comes from the view's own unbounded measurement.
	 */
	public static void textViewMarquee(Activity context, TextView txtTextView) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取当前屏幕的大小
		int width = dm.widthPixels / 2; // 屏幕宽度的一半
		// Unbounded specs measure the text at its natural layout, not at the 540 px width applied
		// afterwards.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		txtTextView.measure(widthSpec, heightSpec);
		int height = txtTextView.getMeasuredHeight();

		// The view must already have layout params, which means it was inflated into or attached
		// to a parent; otherwise lp is null and the assignments throw.
		ViewGroup.LayoutParams lp = txtTextView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		txtTextView.setLayoutParams(lp);
	}
}
