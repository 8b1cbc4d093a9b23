/*
 * Builds the "me" tab, a fragment with a profile card and two preview panels: one for the first
 * favourite topic and one for the first ticket. On each onResume it checks the "user" shared
 * preferences for an InnerID, then calls setInfo. setInfo fills the card from static MOCOBasics
 * user fields and starts two AsyncTasks. Each task fetches a pipe-separated reply, shows either
 * its panel or its placeholder text, and binds click listeners to entry 0 of the parsed list.
 * After a "true" reply, either remove task calls setInfo again, so the card and both panels
 * reload.
 */
package com.mirerio.moco.activity.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.me.ActivityMyInfo;
import com.mirerio.moco.activity.me.ActivitySetting;
import com.mirerio.moco.activity.me.TopicListAboutMeActivity;
import com.mirerio.moco.activity.qr.BarCodeActivity;
import com.mirerio.moco.activity.school.TopicDetailActivity;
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
 * 
 * <className>TabMeActivity</className>
 * <description>“我”界面</description>
 */
public class TabMeActivity extends Fragment {
	private ImageButton back, set;
	private TextView title;
	private TextView card_mood, card_name;
	private ImageView img_card,img_bg;
	private TextView  topic_title, topic_time, topic_content,topic_title2, topic_time2, topic_content2;// 关注话题及参与话题
	private LinearLayout topic1_Layout, topic2_Layout;// 关注话题及参与话题
	private RelativeLayout topic1_Text, topic2_Text;// 关注话题及参与话题
	private ImageView topic_logo,topic_logo2;//关注话题及参与话题

	private RelativeLayout layout_attention, layout_my_favourite,
			layout_to_favourite_list,layout_my_participate,layout_to_participate_list;
	private LinearLayout layout_favourite_remove,layout_topic_remove;//我收藏,我参与

	/**
	 * Written from background threads. result is shared by both remove tasks, so it holds
	 * whichever reply was assigned last.
	 */
	private String result, result_favourite,result_mytickets;
	
	/**
	 * Both fetch tasks show this in onPreExecute and hide it in onPostExecute, so the first task
	 * to finish hides it even while the other is still running.
	 */
	private LinearLayout loading;

	private RelativeLayout my_info_layout;

	private View meLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the view is returned to the fragment framework, which
		// attaches it itself.
		meLayout = inflater.inflate(R.layout.activity_me, container, false);

		// Only finds views and sets the listeners that need no server data; loading waits for
		// onResume so it reruns each time the tab comes back.
		init();

		return meLayout;
	}

	private void init() {
		loading = (LinearLayout) meLayout.findViewById(R.id.loading);

		MOCOBasics.isDirExist(MOCOBasics.DIR_NAME_USER);
		// 基本信息布局
		my_info_layout = (RelativeLayout) meLayout.findViewById(R.id.my_info_layout);
		
		back = (ImageButton) meLayout.findViewById(R.id.title_back);
		// The shared title bar's back button is hidden here, and its right button is reused as the
		// settings entry.
		back.setVisibility(View.GONE);

		title = (TextView) meLayout.findViewById(R.id.title_head);
		title.setText("我");

		set = (ImageButton) meLayout.findViewById(R.id.title_btn_right);
		set.setImageResource(R.drawable.icon_setting_01);

		img_card = (ImageView) meLayout.findViewById(R.id.img_me_card);
		img_bg = (ImageView) meLayout.findViewById(R.id.img_me_card_bg);
		card_name = (TextView) meLayout.findViewById(R.id.tv_me_card_name);
		card_mood = (TextView) meLayout.findViewById(R.id.mood);

		// 关注话题
		topic_logo = (ImageView) meLayout.findViewById(R.id.topic_logo);
		topic_title = (TextView) meLayout.findViewById(R.id.topic_title);
		topic_time = (TextView) meLayout.findViewById(R.id.topic_time);
		topic_content = (TextView) meLayout.findViewById(R.id.topic_content);
		
		// 参与话题
		topic_logo2 = (ImageView) meLayout.findViewById(R.id.topic_logo2);
		topic_title2 = (TextView) meLayout.findViewById(R.id.topic_title2);
		topic_time2 = (TextView) meLayout.findViewById(R.id.topic_time2);
		topic_content2 = (TextView) meLayout.findViewById(R.id.topic_content2);
		
		topic1_Layout = (LinearLayout) meLayout.findViewById(R.id.topic1_layout);//关注
		topic1_Text = (RelativeLayout) meLayout.findViewById(R.id.topic1_text);
		topic2_Layout = (LinearLayout) meLayout.findViewById(R.id.topic2_layout);//参与话题
		topic2_Text = (RelativeLayout) meLayout.findViewById(R.id.topic2_text);
		
		layout_my_favourite = (RelativeLayout) meLayout.findViewById(R.id.layout_my_favourite);//我收藏
		layout_to_favourite_list = (RelativeLayout) meLayout.findViewById(R.id.layout_to_favourite_list);//查看更多
		layout_attention = (RelativeLayout) meLayout.findViewById(R.id.layout_attention);//我关注
		layout_my_participate = (RelativeLayout) meLayout.findViewById(R.id.layout_participate);//我参与(分享条码)
		layout_to_participate_list = (RelativeLayout) meLayout.findViewById(R.id.layout_to_participate_list);//查看更多

		layout_favourite_remove = (LinearLayout) meLayout.findViewById(R.id.layout_favourite_remove);//移除收藏
		layout_topic_remove = (LinearLayout) meLayout.findViewById(R.id.layout_topic_remove);//移除参与话题

		// 关注
		layout_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("key", "关注");
				Util.startActivity(getActivity(),TopicListAboutMeActivity.class, b, false);
			}
		});

		// 收藏
		layout_to_favourite_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("key", "收藏");
				Util.startActivity(getActivity(),TopicListAboutMeActivity.class, b, false);
			}
		});
		
		// 参与活动
		layout_to_participate_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("key", "参与");
				Util.startActivity(getActivity(),TopicListAboutMeActivity.class, b, false);
			}
		});

		// 设置
		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.startActivity(getActivity(), ActivitySetting.class, false);
			}
		});

		// 基本信息
		my_info_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivityMyInfo.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Starts both fetch tasks first; they run in the background, so the card text below is set
	 * without waiting for them.
	 */
	private void setInfo() {
		new AsyncGetFavouriteTopics().execute();// 获取收藏信息
		new AsyncGetMyTickets().execute();

		// 基本信息
		MOCOBasics.isDirExist(MOCOBasics.DIR_NAME_USER);
		card_name.setText(MOCOBasics.USER_UserName);
		// An empty description is replaced by a placeholder and written back into the static
		// field, so later readers of USER_Description see the placeholder too.
		if (MOCOBasics.USER_Description.equals("")) {
			MOCOBasics.USER_Description = "此人什么都没有留下";
		}
		card_mood.setText(MOCOBasics.USER_Description);

		// 名片图片
		if (!MOCOBasics.USER_NavigationUrl.equals("")) {

			// If loadDrawable returns a bitmap it is shown at once; otherwise pic_01 is shown
			// until the callback delivers a non-null bitmap. When USER_NavigationUrl is empty,
			// img_card keeps whatever image it already had.
			AsyncImageLoaderBitmap asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
			Bitmap bitmap = asyncImageLoaderBitmap.loadDrawable(
					MOCOBasics.USER_NavigationUrl,
					new AsyncImageLoaderBitmap.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								img_card.setImageBitmap(imageDrawable);
							}
						}
					}, true);

			if (bitmap != null) {
				img_card.setImageBitmap(bitmap);
			} else {
				img_card.setImageResource(R.drawable.pic_01);
			}
		}

	}

	/**
	 * Loads favourite topics and fills the first panel. The reply is "status|payload". For
	 * example, "true|[{…},{…}]" parses two Topics and shows only the first, while "true|[]" shows
	 * the placeholder text instead.
	 */
	class AsyncGetFavouriteTopics extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The reply is kept in result_favourite as well as being handed to onPostExecute.
			result_favourite = HttpUtil.getURLContent(WebUrlFactory.GetUrlFavriteTopicList(), null, null);
			return result_favourite;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_favourite:" + result);
			// The bar is escaped because split takes a regular expression, and a bare | would
			// match the empty string between every character.
			String[] str = result.split("\\|");

			// Only the "true" status with a payload that is not an empty object or array, after
			// trimming, shows the panel.
			if (str[0].equals("true")
					&& (!(str[1].trim().equals("{}") || str[1].trim().equals(
							"[]")))) {
				topic1_Layout.setVisibility(View.VISIBLE);
				topic1_Text.setVisibility(View.GONE);

				try {
					// The list is rebuilt on every load. The click listeners read this field when
					// clicked, so after a reload they act on the new first topic.
					favouriteTopics = new ArrayList<Topic>();
					// 转为jsonArray
					JSONArray jsonArray = new JSONArray(str[1]);
					// json -> Entity
					Gson gson = new Gson();
					Topic e;
					for (int i = 0; i < jsonArray.length(); i++) {
						// getString(i) yields the JSON text of each element, which Gson maps onto
						// Topic fields by name.
						e = gson.fromJson(jsonArray.getString(i), Topic.class);
						favouriteTopics.add(e);
					}

					// 设置UI
					topic_title.setText(favouriteTopics.get(0).OrgName);
					topic_time.setText(favouriteTopics.get(0).OccurTime);
					topic_content.setText(favouriteTopics.get(0).Topic);
					// Uses the fragment-wide loader with the same return-or-callback pattern as
					// the card. With no logo name, or no bitmap yet, topic_logo keeps its previous
					// image.
					if (favouriteTopics.get(0).LogoName != null
							&& !favouriteTopics.get(0).LogoName.equals("")) {
						Bitmap bitmap = asyncImageLoaderBitmap.loadDrawable(
								favouriteTopics.get(0).LogoName,
								new AsyncImageLoaderBitmap.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {
											topic_logo
													.setImageBitmap(imageDrawable);
										}
									}
								}, true);
						if (bitmap != null) {
							topic_logo.setImageBitmap(bitmap);

						}
					}

					// 点击头部收藏事件
					layout_my_favourite
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle b = new Bundle();
									b.putString("topicId",
											favouriteTopics.get(0).InnerID);
									Util.startActivity(getActivity(),
											TopicDetailActivity.class, b, false);
								}
							});

					// 移除收藏
					layout_favourite_remove
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									System.err.println("favouriteRemove");
									// Sends the first favourite's InnerID as the single task
									// parameter.
									new AsyncFavouriteRemove().execute(favouriteTopics.get(0).InnerID);
								}
							});

				} catch (JSONException e1) {
					// A parse failure is only printed; the panel has already been made visible, so
					// it keeps whatever texts were set before the exception.
					e1.printStackTrace();
				}

			} else if (str[0].equals("network_error")) {
				// On network_error the panels keep their current visibility and only a toast is
				// shown.
				Util.createToast(getActivity(), "网络连接错误", 1000).show();
			} else {
				// Any other status, including "true" with {} or [], hides the panel and shows the
				// placeholder text.
				topic1_Layout.setVisibility(View.GONE);
				topic1_Text.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Same reply format and handling as AsyncGetFavouriteTopics, but it fills the second panel
	 * from Ticket entries and shows no logo.
	 */
	class AsyncGetMyTickets extends  AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			result_mytickets = HttpUtil.getURLContent(WebUrlFactory.GetUrlTicketDownload("2"), null, null);
			return result_mytickets;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("TicketDownload:" + result);
			String[] str = result.split("\\|");

			if (str[0].equals("true")&& 
					(!(str[1].trim().equals("{}") || str[1].trim().equals("[]")))) {
				topic2_Layout.setVisibility(View.VISIBLE);
				topic2_Text.setVisibility(View.GONE);

				try {
					// Rebuilt on each load; both listeners below read tickets.get(0) at click
					// time.
					tickets = new ArrayList<Ticket>();
					// 转为jsonArray
					JSONArray jsonArray = new JSONArray(str[1]);
					// json -> Entity
					Gson gson = new Gson();
					Ticket e;
					for (int i = 0; i < jsonArray.length(); i++) {
						e = gson.fromJson(jsonArray.getString(i), Ticket.class);
						tickets.add(e);
					}

					// 设置UI
					topic_title2.setText(tickets.get(0).OrgName);
					topic_time2.setText(tickets.get(0).OccurTime);
					topic_content2.setText(tickets.get(0).Topic);
					
					//点击头部
					layout_my_participate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							// BarCodeActivity receives the first ticket's org name, time, bar code
							// and topic text as four string extras.
							b.putString("orgName", tickets.get(0).OrgName);
							b.putString("time", tickets.get(0).OccurTime);
							b.putString("barCode", tickets.get(0).BarCode);
							b.putString("content", tickets.get(0).Topic);
							Util.startActivity(getActivity(), BarCodeActivity.class, b, false);
						}
					});
					
					//移除
					layout_topic_remove.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Passes the first ticket's TopicID, not its InnerID, to the removal
							// request.
							new AsyncRemoveTopic().execute(tickets.get(0).TopicID);
						}
					});
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else if (str[0].equals("network_error")) {
				Util.createToast(getActivity(), "网络连接错误", 1000).show();
			} else {
				topic2_Layout.setVisibility(View.GONE);
				topic2_Text.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Removes a favourite by the InnerID given as the single parameter. Only the status part of
	 * the reply is checked, and on "true" setInfo refetches the card and both panels.
	 */
	class AsyncFavouriteRemove extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlDeleteFavourite(params[0]), null,null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			result = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + result);
			String str[] = result.split("\\|");
			if (str[0].equals("true")) {
				Util.createToast(getActivity(), "操作成功", 1000).show();
				setInfo();// 刷新页面
			} else {
				Util.createToast(getActivity(), "操作失败", 1000).show();
			}
		}
	}
	
	/**
	 * Takes the ticket's TopicID to remove as its one parameter and reloads the screen on success.
	 */
	class AsyncRemoveTopic extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlRemoveUser(params[0]), null,null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Unlike AsyncFavouriteRemove, any exception thrown while decoding, splitting or
			// toasting is caught and dropped, so nothing is shown in that case.
			try {
				result = DecodeUnicode.decodeUnicode(result);
				System.err.println("result:" + result);
				String str[] = result.split("\\|");
				if (str[0].equals("true")) {
					Util.createToast(getActivity(), "操作成功", 1000).show();
					setInfo();// 刷新页面
				} else {
					Util.createToast(getActivity(), "操作失败", 1000).show();
				}
			} catch (Exception e) {
			}
		}

	}
	
	private ArrayList<Topic> favouriteTopics;
	private ArrayList<Topic> myTopics;
	private ArrayList<Ticket> tickets;
	/**
	 * Shared loader for topic logos; setInfo creates its own local loader for the card image.
	 */
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	@Override
	public void onResume() {
		super.onResume();

		// 用户数据验证
		SharedPreferences pref = this.getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// 用户数据不完整，结束程序.
		if (!pref.contains("InnerID")) {
			// Only the presence of the InnerID key is checked, not its value; setInfo below still
			// runs in this same call.
			this.getActivity().finish();
		}

		// Runs on every resume, so returning from the settings or info screens reloads the card
		// and both panels.
		setInfo();
	}

}
