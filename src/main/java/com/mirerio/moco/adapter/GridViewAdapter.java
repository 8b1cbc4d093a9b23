/*
 * Fills grid cells with a user's name and avatar from a list of EntityUser. getView reuses or
 * inflates a cell, sets the name and requests the avatar at NavigationUrl from the adapter's own
 * AsyncImageLoaderBitmap. A placeholder shows until the bitmap is returned directly or through the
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
import com.mirerio.moco.entity.EntityUser;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this empty list with the caller's list rather than a copy, so the
	 * caller's later edits show on the next redraw.
	 */
	private ArrayList<EntityUser> userList = new ArrayList<EntityUser>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;
	private LayoutInflater inflater;
	
	public GridViewAdapter(Activity activity, ArrayList<EntityUser> userList) 
	{
		this.userList = userList;
		this.inflater = activity.getLayoutInflater();
		this.asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	}
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions at or past the end yield null; getView reads user.UserName
		// directly, so it needs positions below getCount.
		return position < getCount() ? userList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.gridview_query_result, null);
		}
		// Each bind overwrites the cell's tag with its current position.
		convertView.setTag(position);
		EntityUser user = (EntityUser) getItem(position);
		// The holder is new on every call and captured only by the callback, not stored on the
		// cell.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView)convertView.findViewById(R.id.gridview_query_name);
		viewHolder.image = (ImageView)convertView.findViewById(R.id.gridview_query_img);
		viewHolder.name.setText(user.UserName);
		
		// The avatar can arrive as the return value or later through the callback, so both paths
		// set the image. A recycled cell shows the placeholder meanwhile, and an avatar that
		// arrives for the cell's earlier user is dropped.
		viewHolder.image.setTag(user.NavigationUrl);
		viewHolder.image.setImageResource(R.drawable.pic_01);
		// A non-null return is set on the cell right below; otherwise the callback sets the bitmap
		// once it loads.
		Bitmap bm = asyncImageLoaderBitmap.loadDrawable(user.NavigationUrl, new AsyncImageLoaderBitmap.ImageCallback() 
		{
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) 
			{
				// e.g. a cell showing URL B ignores a late bitmap for its earlier URL A, because
				// its tag now equals B.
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
		
		return convertView;
	}
	
	static class ViewHolder
	{
		public ImageView image;
		public TextView name;
	}
}
