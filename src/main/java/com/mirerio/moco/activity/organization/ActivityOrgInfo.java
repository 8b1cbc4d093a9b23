/*
 * Shows one group's profile page, loaded by the id passed in the launching intent, and lets the
 * viewer join, leave or follow the group, and lets its creator edit it. Each network action runs
 * off the main thread and gets back a pipe-separated reply whose first part is "true", "false" or
 * "network_error". The detail load and the join request report to the shared handler by message
 * code, while the other tasks update the views in their own onPostExecute. A finished detail load
 * decides which buttons show and fills the member list adapter, and a successful member removal
 * runs the same load again.
 */
package com.mirerio.moco.activity.organization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.MainActivity;
import com.mirerio.moco.activity.qr.TwoDimensionalCodeActivity;
import com.mirerio.moco.entity.OrgDetail;
import com.mirerio.moco.entity.Org_Topic;
import com.mirerio.moco.entity.Org_User;
import com.mirerio.moco.utils.AsyncImageLoader;
import com.mirerio.moco.utils.AsyncImageLoader.ImageCallback;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.ImageUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;
import com.mirerio.moco.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class ActivityOrgInfo extends BaseActivity {
	
	/**
	 * Group id read from the "orgId" intent extra; every request on this page is built from it.
	 */
	private String orgId = "";
	private ListView lv_members;
	private TextView org_name;
	private TextView org_code;
	private TextView tv_org_member_count;
	private ImageView iv_org;
	private TextView tv_quick_response_code;
	private ImageButton ib_focus_org;	
	private EditText et_desc;
	private TextView tv_desc;
	/**
	 * Which of these three buttons shows is decided after the details load, from the current
	 * user's row in the member list.
	 */
	private Button btn_join, btn_cancel_org,btn_save_info;
	private LinearLayout layout_other_members;//控制收起Listview
	private TextView tv_other_members, group_class;	
	private ImageView upordown;
	/**
	 * True while the member list shows at most three rows; each tap on the expand area flips it.
	 */
	private Boolean membersCollapsed = true;
	
	private ImageButton back, more;
	private TextView title;
	
	/**
	 * Holds the cropped avatar picked on this page; it stays null until a crop returns, and the
	 * save task sends image data only when it is non-null.
	 */
	private Bitmap bitmapOrg;
	/**
	 * Shared between background work and the handler: result gets the raw reply, result_content
	 * the JSON part of a successful detail load, and result_false the server message shown for a
	 * refused join.
	 */
	private String result, result_content, result_false;
	private Thread thread,thread_add;
	OrgDetail orgDetail;	
	private OrgUsersAdapter orgUsersAdapter;	
	private LinearLayout loading;
	private CheckBox cb_canbefind;
	
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * "1" lets the viewer tap the avatar to change it and shows delete icons on member rows; it
	 * comes from the "manager" extra and defaults to "0".
	 */
	private String manager = "0";
	
	/**
	 * Used by the save task for the profile update call.
	 */
	private WebServiceCaller userInfoSync = new WebServiceCaller();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, since Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_info);	 
		
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry an extras bundle with the group id; manager falls back
		// to "0" when absent.
		orgId = bundle.getString("orgId");
		manager = bundle.getString("manager", "0");
		init();
	}

	// 控件初始化
	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);	
		
		title = (TextView) findViewById(R.id.title_head);
		title.setText("群组资料");
		back = (ImageButton) findViewById(R.id.title_back);
		more = (ImageButton) findViewById(R.id.title_btn_right);
		more.setVisibility(View.GONE);
		
		org_name = (TextView) findViewById(R.id.org_name);
		org_code = (TextView) findViewById(R.id.org_code);
		tv_org_member_count = (TextView) findViewById(R.id.tv_org_member_count);
		iv_org = (ImageView)findViewById(R.id.org_img);
		tv_quick_response_code = (TextView) findViewById(R.id.tv_quick_response_code);
		ib_focus_org = (ImageButton) findViewById(R.id.ib_focus_org);				
		
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		et_desc = (EditText) findViewById(R.id.et_desc);
		lv_members = (ListView) findViewById(R.id.listview_members);
		tv_other_members = (TextView) findViewById(R.id.tv_other_members);
		layout_other_members = (LinearLayout) findViewById(R.id.layout_other_members);
		upordown = (ImageView) findViewById(R.id.up_or_down);
		group_class = (TextView) findViewById(R.id.group_class);
		btn_join = (Button) findViewById(R.id.btn_join);
	
		btn_cancel_org = (Button) findViewById(R.id.btn_cancel_org);
		btn_save_info= (Button) findViewById(R.id.btn_save_info);
		cb_canbefind= (CheckBox) findViewById(R.id.cb_canbefind);
		
		// The loading overlay stays up until the handler gets an outcome from the detail load.
		loading.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		ib_focus_org.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//群组关注
				System.err.println("focus");
				// Starts the follow request and, without waiting for it, opens the main screen;
				// the task still shows its toast when the reply arrives.
				new AsyncFocusOrg().execute();
				Util.startActivity(ActivityOrgInfo.this, MainActivity.class, true);
			}
		});
		
		//退出群组
		btn_cancel_org.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityOrgInfo.this);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setNegativeButton("取消", null);
				dialogBuilder.setTitle("操作信息");
				dialogBuilder.setMessage("确定要退出群组吗?");
				
				dialogBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AsyncDelOrgUser delOrgUser=new AsyncDelOrgUser();
						// IsCancel marks this removal as the viewer leaving, so on success the
						// task closes the page instead of reloading it.
						delOrgUser.IsCancel=true;
						// Leaving is done by kicking the current user's own id, through the same
						// endpoint used to remove other members.
						delOrgUser.execute(MOCOBasics.USER_InnerID);
					}
				});
				
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();			
				
			}
		});
		
		//保存资料
		btn_save_info.setOnClickListener(new OnClickListener() {
			
			// Sends the current description text and bitmapOrg; when no new avatar was cropped,
			// bitmapOrg is null and the task sends a placeholder instead of image data.
			@Override
			public void onClick(View v) {
				
				//保存资料
				new AsyncUpdateOrg().execute(bitmapOrg);				
			}
		});
		
		//更改群头像
		iv_org.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only managers can open the picture source dialog; for others the tap does
				// nothing.
				if (manager.equals("1"))
				{
					Util.createPicDialog(ActivityOrgInfo.this).show();
				}
			}
		});
		
		cb_canbefind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AsyncUpdateOrgCanbefind sync=new AsyncUpdateOrgCanbefind();
				// The checkbox has already toggled when onClick runs, so isChecked gives the new
				// state, sent as "1" or "0".
				sync.canbefind=cb_canbefind.isChecked()?"1":"0";
				sync.execute();
			}
		});
		
		// Starts the first detail load; the handler sets up the join, member list and QR listeners
		// once it arrives.
		BindOrgInfo();
	}	

	private static final int PHOTO_REQUEST_GALARY = 1;// 从相册中选择
	private static final int PHOTO_REQUEST_CAREMA = 2;// 从相机中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 调用系统剪切功能
	
	/**
	 * Handles the avatar pick in two steps: a gallery or camera result is passed on to cropping,
	 * and the crop result is shown and kept for saving.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST_GALARY: // 从相册中选择
			if (data != null) {
				// The picked image's URI goes to the crop step; a pick that returns no data stops
				// here.
				Util.startPhotoZoom(data.getData(), this);
			}
			break;
		case PHOTO_REQUEST_CAREMA: // 从相机中选择
			if (resultCode == RESULT_OK) {
				// The camera image is read from the fixed user picture path under the app
				// directory rather than from data, so only resultCode is checked.
				File temp = new File(MOCOBasics.ROOT_SRC + "/" + MOCOBasics.DIR_NAME + "/"
						+ MOCOBasics.DIR_NAME_USER + "/" + MOCOBasics.PIC_NAME_USER);
				Util.startPhotoZoom(Uri.fromFile(temp), this);
			}
			break;
		case PHOTO_REQUEST_CUT: // 从系统剪切功能选择
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The crop returns the image as the "data" parcelable extra; it is kept as returned,
			// and only the displayed copy gets rounded corners with radius 15.
			bitmapOrg = extras.getParcelable("data");	
			//保存图片赋予圆角显示
			iv_org.setImageBitmap(ImageUtil.toRoundCorner(bitmapOrg, 15));			
		}
	}

	/**
	 * 界面数据的绑定
	 */
	private void BindOrgInfo() {				
		// Also runs again after a member is removed; each run rebuilds orgDetail and the adapter
		// from a fresh reply.
		new AsyncBindOrgInfo().execute();
	}

	// 执行加载群组详细信息
	class AsyncBindOrgInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			// Also stores the raw reply in the shared result field; onPostExecute works from its
			// own parameter.
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlOrgDetail(orgId), null, null);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String result_org = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_org:" + result_org);
			// The reply is split on the literal pipe; a reply with no pipe gives a single part,
			// which is why the success test checks the length before reading the second part.
			String[] result_parts = result_org.split("\\|");

			// Success needs "true" plus a non-blank second part holding the group JSON; for
			// example "true|{...}" sends code 1, while "true|" falls through to code 99.
			if (result_parts[0].equals("true") && result_parts.length > 1 && !result_parts[1].trim().equals("")) {
				result_content = result_parts[1];
				handler.sendEmptyMessage(1);
			} else if (result_parts[0].equals("false")) {
				
				handler.sendEmptyMessage(2);
			} else if (result_parts[0].equals("network_error")) {

				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(99);
			}
		}
	}

	/**
	 * Runs on the main thread and dispatches by code: 1 fills the page from result_content, 2 and
	 * 3 report a refused or unreachable load, 4 closes the page after a successful join, 5 shows
	 * the server's refusal text, and any other code shows a generic failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				loading.setVisibility(View.GONE);
				orgDetail = new OrgDetail();
				try {
					JSONObject jsonObject = new JSONObject(result_content);
					// Gson fills the flat fields of OrgDetail from the whole object; the nested
					// Topic and the User array are then parsed separately below.
					Gson gson = new Gson();
					//解析群详情
					orgDetail = gson.fromJson(jsonObject.toString(), OrgDetail.class);
					// Also stored in the app-wide MOCOBasics, so other screens can read the last
					// loaded group.
					MOCOBasics.orgDetail = orgDetail;
					// Topic是群的公告
					JSONObject topicObject = jsonObject.getJSONObject("Topic");
					System.err.println("topicObject:" + topicObject);
					// The Topic object must be present; if it is missing, getJSONObject throws and
					// the catch below skips the rest of the parsing.
					orgDetail.Topic = gson.fromJson(topicObject.toString(), Org_Topic.class);
					
					cb_canbefind.setChecked(orgDetail.CanBeFind.trim().equals("1"));
					
					// 加载群成员列表
					JSONArray user = jsonObject.getJSONArray("User");
					// Each array element is parsed one by one into Org_User and appended to
					// orgDetail.org_Users, the list the adapter later shows directly.
					for (int i = 0; i < user.length(); i++) {
						Org_User org_User = gson.fromJson(user.getString(i),
								Org_User.class);
						orgDetail.org_Users.add(org_User);
					}
					tv_org_member_count.setText("群组成员(" + orgDetail.org_Users.size() + ")");
					System.err.println(orgDetail.org_Users.size());
				} catch (JSONException e) {
					// A parse failure is only logged; the code below still runs on whatever
					// orgDetail holds at that point.
					e.printStackTrace();
				}
				
				// 设置群组名称
				org_name.setText(orgDetail.OrgName);
				// 设置群组号
				org_code.setText("群组号:" + orgDetail.OrgCode);
				
				System.err.println(orgDetail.Topic.Content);
				// An empty description leaves the edit box empty but shows a placeholder in the
				// read-only text view.
				if (!orgDetail.Description.equals("")) {
					et_desc.setText(orgDetail.Description);
					tv_desc.setText(orgDetail.Description);
				}else {
					et_desc.setText("");
					tv_desc.setText("没填写群简介");
				}
					
				// 设置群分类
				if (orgDetail.Topic.Content.equals("")) {
					group_class.setText("");
				} else {
					group_class.setText("");
				}							

				// 如果当前用户为群负责人，则设置相应的操作区域的可见性以及功能的实现
				for (int i = 0; i < orgDetail.org_Users.size(); i++) {

					// Walks the members until it finds the current user's InnerID; each earlier
					// row sets the join button to its apply state, and that state remains if no
					// row matches. On a match, OrderIndex "1" marks the creator, who gets the
					// editable description and the save button, while other members get only the
					// leave button.
					if (!orgDetail.org_Users.get(i).InnerID.equals(MOCOBasics.USER_InnerID)) {
						
						// 如果当前用户不在群成员列表中
						btn_join.setText("申请加入");
						btn_join.setEnabled(true);

					} else {					
						// 如果当前用户在群成员列表中，且OrderIndex的值为1
						// 则为此群的创建者，此群为他创建的群
						if (orgDetail.org_Users.get(i).OrderIndex.equals("1")) 
						{
							//群头像和群描述可编辑
							tv_desc.setVisibility(View.GONE);
							et_desc.setVisibility(View.VISIBLE);
							btn_save_info.setVisibility(View.VISIBLE);
							
							btn_join.setVisibility(View.GONE);
							btn_cancel_org.setVisibility(View.GONE);
						} 
						else 
						{
							btn_save_info.setVisibility(View.GONE);
							btn_join.setVisibility(View.GONE);
							btn_cancel_org.setVisibility(View.VISIBLE);
						}
						// Stops at the first match, so later rows cannot reset the buttons back to
						// the join state.
						break;
					
					}
					
				}
				
				// 申请加入群组事件
				btn_join.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each detail load sets a new listener on the join button, replacing the
						// earlier one; a tap first shows the loading overlay.
						loading.setVisibility(View.VISIBLE);
						
						// A tap too soon after the previous one shows a toast instead of sending
						// another join request.
						if (MOCOBasics.isFastDoubleClick()) {
			    			Util.createToast(ActivityOrgInfo.this, "正在操作，请勿多次点击...", 1000).show();						
						} else {
							// The join request runs on a plain thread, keeps its reply in a local and
							// writes the shared result_false field. The view update then goes through
							// the handler with code 4, 5, 3 or 99.
							thread_add = new Thread(new Runnable() {
								public void run() {
									String result= HttpUtil.getURLContent(WebUrlFactory.GetUrlOrgJoin(orgId), null, null);// 执行请求
									result = DecodeUnicode.decodeUnicode(result);
									System.err.println("result_org:" + result);
									
									String[] result_parts = result.split("\\|");
									// Any reply whose first part is "true" counts as joined and
									// sends code 4, which toasts and closes the page.
									if (result_parts[0].equals("true")) {
										handler.sendEmptyMessage(4);
									} else if (result_parts[0].equals("false")&& result_parts.length > 1 && !result_parts[1].equals("")) {
										
										// A refusal uses code 5 only when the server sent a
										// non-empty message; a bare "false" falls through to code
										// 99.
										result_false = result_parts[1];
										handler.sendEmptyMessage(5);
									} else if (result_parts[0].equals("network_error")) {
										handler.sendEmptyMessage(3);
									} else {
										handler.sendEmptyMessage(99);
									}
								}
							});
							thread_add.start();
						}						
					}
				});
								
				// 加载群成员列表
				if (orgDetail.org_Users.size() != 0) {
					orgUsersAdapter = new OrgUsersAdapter(ActivityOrgInfo.this,orgDetail.org_Users);
					lv_members.setAdapter(orgUsersAdapter);
					// The member list starts collapsed to at most three rows. membersCollapsed
					// stays true while collapsed, so the next tap on layout_other_members expands
					// it and flips the flag.
					fixListViewHeight(lv_members, false); // listview的收起和展开
					layout_other_members.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 控制listview的收起和展开
								if (membersCollapsed) {
									// The flag is also the showAll argument: true here measures
									// every row, and the else branch passes false to shrink back
									// to three.
									fixListViewHeight(lv_members, membersCollapsed);
									tv_other_members.setText("收起成员列表");
									upordown.setImageResource(R.drawable.arrow_up_02);
									membersCollapsed = false;
								} else {
									fixListViewHeight(lv_members, membersCollapsed);
									tv_other_members.setText("其他群组成员");
									upordown.setImageResource(R.drawable.arrow_down_02);
									membersCollapsed = true;
								}
							}
						});
					lv_members.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							System.err.println("arg2:" + arg2);
						}

					});
				}
				
				//点击事件，转到二维码页
				tv_quick_response_code.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The QR page receives the group id under the key "org".
						bundle.putString("org", orgId);
						Util.startActivity(ActivityOrgInfo.this,TwoDimensionalCodeActivity.class, bundle, false);
					}
				});
				
				// 设置群组头像
				if (!orgDetail.LogoName.equals("")) {
					// loadDrawable's return value is used when non-null, and the callback also
					// sets the avatar; both paths round the corners the same way.
					Bitmap bitmap = asyncImageLoader.loadDrawable(orgDetail.LogoName, new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								final String imageUrl) {
							iv_org.setImageBitmap(ImageUtil.toRoundCorner(imageDrawable, 15));
						
						}
					});
					if (bitmap != null) {
						iv_org.setImageBitmap(ImageUtil.toRoundCorner(bitmap, 15));						
					} 
				}
				break;
			
			case 2:
				loading.setVisibility(View.GONE);
				Util.createToast(ActivityOrgInfo.this, "信息读取失败", 1000)
						.show();
				break;
			case 3:
				loading.setVisibility(View.GONE);
				Util.createToast(ActivityOrgInfo.this, "网络连接错误", 1000).show();
				break;
			case 4:
				loading.setVisibility(View.GONE);
				Util.createToast(ActivityOrgInfo.this, "操作成功", 1000).show();
				finish();
				break;
			case 5:
				loading.setVisibility(View.GONE);
				Util.createToast(ActivityOrgInfo.this, result_false, 1000).show();
				break;
			default:
				loading.setVisibility(View.GONE);
				Util.createToast(ActivityOrgInfo.this, "操作失败", 1000).show();
				break;
			}
		}
	};

	// 群组成员列表控制
	public void fixListViewHeight(ListView listView, Boolean showAll) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。

		ListAdapter listAdapter = listView.getAdapter();

		// Sets the ListView's layout height to the summed measured height of the rows to show plus
		// the dividers between them; showAll picks every row, otherwise at most three. Without an
		// adapter the layout is left untouched.
		int totalHeight = 0;
		if (listAdapter != null) {
			int number = 0;
			if (showAll) {
				number = listAdapter.getCount();
			} else {
				// Collapsed shows the smaller of count and three: two members give two rows, five
				// give three.
				if (listAdapter.getCount() < 3) {
					number = listAdapter.getCount();
				} else {
					number = 3;
				}
			}
			for (int i = 0; i < number; i++) {
				// Each row is built fresh through the adapter, with no recycled view, and measured
				// with a zero spec, which Android treats as unspecified, so the row reports its
				// natural height.
				View listViewItem = listAdapter.getView(i, null, listView);
				listViewItem.measure(0, 0);

				totalHeight += listViewItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Row heights and dividers are counted only over the rows shown. For example, 5 rows of
			// 60px with a 1px divider, collapsed, give 3*60 + 1*(3-1) = 182.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (number - 1));
			listView.setLayoutParams(params);
		}
	}	
	
	/**
	 * Binds each Org_User to a member row and wires the row's delete icon to a confirm dialog that
	 * kicks that member.
	 */
	class OrgUsersAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Org_User> org_Users = new ArrayList<Org_User>();
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		private Activity activity;
		
		public OrgUsersAdapter(Activity ac, ArrayList<Org_User> org_Users) {
			// Keeps the caller's list itself, which is the same list held by orgDetail.
			this.org_Users = org_Users;
			this.inflater = ac.getLayoutInflater();
			this.activity = ac;
		}

		@Override
		public int getCount() {
			return org_Users.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null rather than throwing.
			if (position >= getCount())
				return null;
			return org_Users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;			
			
			// Rows are inflated once and their child views are cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.listview_member_info,null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.member_info_name);
				viewHolder.image = (CircleImageView) convertView.findViewById(R.id.member_info_img);
				viewHolder.position = (TextView) convertView.findViewById(R.id.member_info_position);
				viewHolder.iv_delete=(ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Org_User org_User=(Org_User) getItem(position);
			try {
				viewHolder.name.setText(org_User.UserName);
				viewHolder.position.setText("");
				// The delete icon shows only for managers and never on the creator's row
				// (OrderIndex "1"); INVISIBLE keeps the row layout unchanged.
				if(manager.equals("1"))
				{
					//群主，设置删除按钮
					if(org_User.OrderIndex.equals("1"))
					{
						viewHolder.iv_delete.setVisibility(View.INVISIBLE);
					}
					else
					{
						viewHolder.iv_delete.setVisibility(View.VISIBLE);
					}
						
				}
				else
					viewHolder.iv_delete.setVisibility(View.INVISIBLE);
				// The member is stored on the icon, so a click reads the member bound to the row
				// at that moment, since recycled views get a new tag on each bind.
				viewHolder.iv_delete.setTag(org_User);
				viewHolder.iv_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Org_User org_User_tmp=(Org_User) v.getTag();
				    	
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityOrgInfo.this);
						dialogBuilder.setCancelable(true);
						dialogBuilder.setNegativeButton("取消", null);
						dialogBuilder.setTitle("操作信息");
						dialogBuilder.setMessage("确定要删除"+org_User_tmp.UserName+"吗?");
						
						dialogBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A normal kick with IsCancel false reloads the page on success,
								// so the list drops the member.
								new AsyncDelOrgUser().execute(org_User_tmp.InnerID);				    							    	
							}
						});
						
						AlertDialog dialog = dialogBuilder.create();
						dialog.show();					    	
					    	
					   
					}
				});
				
				// Tags the avatar view with its URL so the async callback can find it with
				// findViewWithTag; if the row has since been rebound to a member with a different
				// URL, the lookup fails and the image is not applied.
				viewHolder.image.setTag(org_User.NavigationUrl);
				if(!org_User.NavigationUrl.equals(""))
				{
					Bitmap bitmap = asyncImageLoader.loadDrawable(
							org_User.NavigationUrl,
							new ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
										final String imageUrl) {
									ImageView imageViewByTag = (ImageView) lv_members
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageDrawable != null) {

										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
								}
							});
					// Uses a bitmap returned right away; otherwise the group placeholder shows
					// until the callback replaces it.
					if (bitmap != null) {

						viewHolder.image.setImageBitmap(bitmap);

					} else
						viewHolder.image.setImageResource(R.drawable.pic_group);
				}
				else
					viewHolder.image.setImageResource(R.drawable.pic_group);
				

				
				
			}
			catch(Exception e)
			{
				// Any exception while binding is only logged, and the row is returned filled as
				// far as binding got.
				e.printStackTrace();
			}
			
			return convertView;	
		}

		class ViewHolder {
			public TextView name;
			public TextView position;
			public CircleImageView image;
			public ImageView iv_delete;
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.organization_info, menu);
		// Returning true makes the inflated organization_info menu show.
		return true;
	}
	
	//删除群成员
	class AsyncDelOrgUser extends AsyncTask<String, Void, String>
	{
		/**
		 * Set to true only by the leave dialog; the same task kicks the InnerID passed as
		 * params[0] from this group.
		 */
		public boolean IsCancel=false;
		@Override
		protected String doInBackground(String... params) {
			return HttpUtil.getURLContent(WebUrlFactory.GetUrlKickUserOut(orgId,params[0]), null, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			String result_org = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_org:" + result_org);
			
			String[] result_parts = result_org.split("\\|");
			// Unlike the follow task, success here also needs a non-blank second part after
			// "true".
			if (result_parts[0].equals("true") && result_parts.length > 1 && !result_parts[1].trim().equals("")) {
				Util.createToast(ActivityOrgInfo.this, "操作成功!", 3000).show();
				// When the viewer left, the "refresh_org" broadcast goes out before finishing so
				// receivers can reload their group lists; otherwise the page reloads itself.
				if(IsCancel)
				{
					//刷新群组列表
					getApplication().sendBroadcast(new Intent("refresh_org"));
					finish();
				}
				else
				{
					BindOrgInfo();
				}
			}
			else
			{
				Util.createToast(ActivityOrgInfo.this, "操作失败!", 3000).show();
			}
		}
				
	}
	
	/*
	 * 群组关注
	*/
	class AsyncFocusOrg extends AsyncTask<Void, Void, String> {
		/**
		 * The follow task shows the loading overlay while it runs and reports the outcome only by
		 * toast.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {		
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlFocusOrg(orgId), null, null); 		
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);					
			loading.setVisibility(View.GONE);									
			
			String result_org = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result_org);
			String[] result_parts = result_org.split("\\|");
			if (result_parts[0].equals("true")) 
			{
				Util.createToast(ActivityOrgInfo.this, "操作成功", 1000).show();
			}
			else if (result_parts[0].equals("false")&& result_parts.length > 1 && !result_parts[1].equals(""))
			{
				// A "false" reply shows the server's own message when one is present.
				Util.createToast(ActivityOrgInfo.this, result_parts[1], 1000).show();
			} else if (result_parts[0].equals("network_error")) 
			{
				Util.createToast(ActivityOrgInfo.this, "网络连接错误", 1000).show();						
			} else 
			{
				Util.createToast(ActivityOrgInfo.this, "操作失败，请重试", 1000).show();			
			}
									
		}
	}
	
	/*
	 * 保存群资料
	*/
	class AsyncUpdateOrg extends AsyncTask<Bitmap, String, String>	
	{
		/**
		 * The save task uploads the edited description and, when present, the new avatar; its
		 * single Bitmap parameter is bitmapOrg from the save button.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(Bitmap... params) {
			
			// "0" is what is sent when no new avatar was cropped.
			String uploadBuffer = "0";
			
			if(params[0]!=null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				// The avatar is compressed to JPEG at quality 100 and Base64 encoded into a
				// string, matching the "jpg" type passed to UpdateOrg.
				params[0].compress(Bitmap.CompressFormat.JPEG, 100, baos);  
				
				byte[] b= baos.toByteArray();
				
				try {
					baos.flush();
					baos.close();
					// If flushing or closing the stream throws, encoding is skipped and "0" is
					// sent.
					uploadBuffer = Base64.encode(b);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
			
			// The second argument is sent empty and the description is trimmed; the call runs on
			// the background thread.
			String result = userInfoSync.UpdateOrg(orgId, "", et_desc.getText().toString().trim() , uploadBuffer, "jpg", MOCOBasics.USER_InnerID);			
			System.err.println("更新组织:"+result);
			
			String[] arrResult = result.split("\\|");
			// Only the first pipe part matters: "true|..." becomes "success", anything else
			// "fail".
			return arrResult[0].equals("true")?"success":"fail";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			if (result.equals("success")) {
				//刷新群组列表
				getApplicationContext().sendBroadcast(new Intent("refresh_org"));
				// On success the "refresh_org" broadcast tells listeners to reload their group
				// lists; this page itself is not reloaded.
				Util.createToast(ActivityOrgInfo.this, "操作成功!", 3000).show();
			} else {
				Util.createToast(ActivityOrgInfo.this, "操作失败!", 3000).show();
			}
		}
	}
		
	
	/**
	 * Sends the discoverable flag for this group along with the current user's id.
	 */
	class AsyncUpdateOrgCanbefind extends AsyncTask<Void, Void, String>{
		/**
		 * Set by the checkbox listener before execute, to "1" or "0".
		 */
		String canbefind="0";
		@Override
		protected String doInBackground(Void... params) {
		
			result = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlUpdateOrgCanbefind(MOCOBasics.USER_InnerID,orgId,canbefind), null, null);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			String result_org = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_org:" + result_org);
			// Success is any decoded reply containing "true" anywhere, a looser test than the
			// split on the first part used by the other tasks.
			if(result_org.contains("true"))
			{
				Util.createToast(ActivityOrgInfo.this, "操作成功!", 2000).show();
			}
			else
			{
				Util.createToast(ActivityOrgInfo.this, "操作失败!", 2000).show();
			}
			
		}
	}

}
