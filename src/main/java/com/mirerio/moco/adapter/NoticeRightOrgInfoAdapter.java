/*
 * Binds organization records to rows that show a name and a logo. Each bind looks up the views
 * again, tags the logo view with the logo name and requests the bitmap from a loader owned by this
 * adapter. A ready bitmap is shown at once; otherwise a placeholder shows until the callback
 * delivers one. Each bind also prints the position and logo name to standard error.
 */
package com.mirerio.moco.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;

import java.util.ArrayList;

public class NoticeRightOrgInfoAdapter extends BaseAdapter {
	public NoticeRightOrgInfoAdapter(Activity activity,
			ArrayList<EntityOrgInfo> orgInfoList) {
		super();
		this.orgInfoList = orgInfoList;
		inflater = activity.getLayoutInflater();
		asyncImageLoaderBitmap=new AsyncImageLoaderBitmap();
	}

	private LayoutInflater inflater;
	/**
	 * The constructor replaces this list with its argument, so the adapter reads the caller's list
	 * directly.
	 */
	private ArrayList<EntityOrgInfo> orgInfoList = new ArrayList<EntityOrgInfo>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;

	@Override
	public int getCount() {
		return orgInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null rather than an exception.
		if (position < this.getCount()) {
			return orgInfoList.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listview_organization_names,
					null);
		// The tag holds the position. The holder is rebuilt on every call and captured by the logo
		// callback.
		convertView.setTag(position);
		EntityOrgInfo orgInfo = (EntityOrgInfo) getItem(position);
		final ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.organization_name);
		holder.logo=(ImageView)convertView.findViewById(R.id.organization_img);
		
		holder.name.setText(orgInfo.OrgName);
		System.err.println(position+".LOGO:"+orgInfo.LogoName);
		// A non-null return is shown at once. Otherwise pic_01 stands in until the callback
		// delivers a non-null bitmap for the organization the row still shows.
		holder.logo.setTag(orgInfo.LogoName);
		Bitmap bm=asyncImageLoaderBitmap.loadDrawable(orgInfo.LogoName,new AsyncImageLoaderBitmap.ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (imageDrawable!=null && imageUrl.equals(holder.logo.getTag())) {
					holder.logo.setImageBitmap(imageDrawable);
				}
			}
		},true);
		if (null!=bm) {
			holder.logo.setImageBitmap(bm);
		} else {
			holder.logo.setImageResource(R.drawable.pic_01);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView name;
		public ImageView logo;
	}

}
