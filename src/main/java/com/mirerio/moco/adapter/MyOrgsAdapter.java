/*
 * Binds a list of organization records to rows that show the name, the member count and the logo.
 * The constructor keeps the caller's own list, so later edits to that list show once the list view
 * is told the data changed. Each getView call looks up the row's views again and asks the bitmap
 * loader for the logo. It either shows a bitmap that is ready at once or waits for the loader's
 * callback.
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

public class MyOrgsAdapter extends BaseAdapter{
	public MyOrgsAdapter(Activity activity,ArrayList<EntityOrgInfo> orgInfoList) {
		super();
		this.orgInfoList=orgInfoList;
		inflater = activity.getLayoutInflater();
		asyncImageLoaderBitmap=new AsyncImageLoaderBitmap();
	}
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list, which then backs getCount
	 * and getItem.
	 */
	private ArrayList<EntityOrgInfo> orgInfoList = new ArrayList<EntityOrgInfo>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;

	@Override
	public int getCount() {
		return this.orgInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the size gives null rather than throwing; a negative position
		// still reaches ArrayList.get.
		if (position < this.getCount()) {
			return this.orgInfoList.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so an item's id changes when rows move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater
					.inflate(R.layout.listview_my_organization, null);
		// The tag holds the position, not a holder, so every bind finds the child views again.
		convertView.setTag(position);
		
		EntityOrgInfo orgInfo=(EntityOrgInfo)this.getItem(position);
		// A fresh holder is made on each call, and it is final so the image callback can reach
		// this row's ImageView.
		final ViewHolder viewHolder=new ViewHolder();
		viewHolder.title=(TextView)convertView.findViewById(R.id.my_organization_name);
		viewHolder.image=(ImageView)convertView.findViewById(R.id.my_organization_img);
		viewHolder.userCount=(TextView)convertView.findViewById(R.id.my_organization_number);
		
		
		viewHolder.title.setText(orgInfo.OrgName);
		viewHolder.userCount.setText(orgInfo.UserCount);
		
		// A non-null return is shown at once. A null return leaves the logo to the callback, which
		// ignores a null bitmap and one for the row's earlier organization; the placeholder shows
		// meanwhile. The final true puts the loaded logo in the cache.
		viewHolder.image.setTag(orgInfo.LogoName);
		// The placeholder is set before loading so that a reused row does not keep the previous
		// organization's logo while the new one loads.
		viewHolder.image.setImageResource(R.drawable.pic_group);
		Bitmap bm=asyncImageLoaderBitmap.loadDrawable(orgInfo.LogoName, new AsyncImageLoaderBitmap.ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (null!=imageDrawable && imageUrl.equals(viewHolder.image.getTag())) {
					viewHolder.image.setImageBitmap(imageDrawable);
				}
			}
		},true);
		if (null!=bm) {
			viewHolder.image.setImageBitmap(bm);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView title;
		public ImageView image;
		public TextView userCount;
	}

}
