/*
 * Lists organizations the user follows, each row showing the name, member count, description and
 * logo, plus a button that asks the server to remove that organization. getView binds the row and
 * loads the logo by LogoName through the adapter's own AsyncImageLoaderBitmap. The button starts
 * AsyncRemoveFcusOrgList with the row's TagID. That task only shows a toast and leaves orgInfoList
 * unchanged, so the organization stays listed until the caller replaces the data.
 */
package com.mirerio.moco.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

public class MyConcernOrgAdapter extends BaseAdapter
{

	/**
	 * The constructor replaces this empty list with the caller's list rather than a copy.
	 */
	private ArrayList<EntityOrgInfo> orgInfoList = new ArrayList<EntityOrgInfo>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;
	private LayoutInflater inflater;
	/**
	 * Written by each removal task's background step and shared by every task; onPostExecute reads
	 * its own parameter instead.
	 */
	private String result;
	/**
	 * Kept so the removal task, which runs after getView returns, has a context for its toasts.
	 */
	private Activity activity;
	
	public MyConcernOrgAdapter(Activity activity, ArrayList<EntityOrgInfo> orgInfoList) {
		super();
		this.orgInfoList = orgInfoList;
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	}

	@Override
	public int getCount() {
		return orgInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < getCount() ? orgInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_my_concern, null);
		}
		
		convertView.setTag(position);
		
		// Final so the button listener can still read TagID when the button is tapped, long after
		// getView returns.
		final EntityOrgInfo orgInfo = (EntityOrgInfo) getItem(position);
		
		final ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.title = (TextView)convertView.findViewById(R.id.organization_title);
		viewHolder.image = (ImageView)convertView.findViewById(R.id.organization_ico);
		viewHolder.userCount = (TextView)convertView.findViewById(R.id.organization_user_count);
		viewHolder.topic = (TextView)convertView.findViewById(R.id.organization_topic);
		viewHolder.imageButton = (ImageButton)convertView.findViewById(R.id.organization_attention);
		viewHolder.title.setText(orgInfo.OrgName);
		viewHolder.userCount.setText(orgInfo.UserCount);
		viewHolder.topic.setText(orgInfo.Description);
		// The logo can arrive as the return value or later through the callback, so both paths set
		// the image. A recycled row shows the placeholder meanwhile, and a logo that arrives for
		// the row's earlier organization is dropped.
		viewHolder.image.setTag(orgInfo.LogoName);
		// Uses the group placeholder rather than the person placeholder the other adapters show.
		viewHolder.image.setImageResource(R.drawable.pic_group);
		Bitmap bm = asyncImageLoaderBitmap.loadDrawable(orgInfo.LogoName, new AsyncImageLoaderBitmap.ImageCallback() 
		{
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) 
			{
				// e.g. a row rebound from organization A to B holds B's LogoName as tag, so A's
				// late logo fails the equals check.
				if(imageDrawable != null && imageUrl.equals(viewHolder.image.getTag()))
				{
					viewHolder.image.setImageBitmap(imageDrawable);
				}
			}
		}, true);
		
		if(bm != null)
		{
			viewHolder.image.setImageBitmap(bm);
		}
		// Each bind sets a new listener that replaces the old one, so a recycled row removes the
		// organization it shows now.
		viewHolder.imageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts its own task, so repeated taps send repeated requests.
				new AsyncRemoveFcusOrgList().execute(orgInfo.TagID);
				
			}
		});
		return convertView;
	}
	
	/**
	 * 异步删除关注组织
	 *
	 */
	class AsyncRemoveFcusOrgList extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params) {
			// Sends the TagID in the URL built by GetUrlRemoveUser; the raw response also goes
			// into the shared result field.
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlRemoveUser(params[0]), null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String myResult = DecodeUnicode.decodeUnicode(result);
			System.err.println("result:" + myResult);
			// Only a first bar-separated field of exactly "true" counts as success; e.g.
			// "true|..." shows the success toast, and "false|..." or any other text shows the
			// failure toast.
			String[] arr = myResult.split("\\|");
			if(arr[0].equals("true")){
				Util.createToast(activity, "操作成功", 1000).show();
			}else{
				Util.createToast(activity, "操作失败", 1000).show();
			}

		}
		
	}
	/**
	 * Holds view references for a single bind only; getView builds a new one each time.
	 */
	static class ViewHolder
	{
		public ImageView image;
		public TextView title;
		public TextView userCount;
		public TextView topic;
		public ImageButton imageButton;
		
	}
}
