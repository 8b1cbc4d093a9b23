/*
 * Binds a list of Topic_Admire entries to rows that show each user's name and avatar. getView
 * reuses or inflates a row, looks up its two views and fills the name. It then asks the adapter's
 * own AsyncImageLoaderBitmap for the avatar at NavigationUrl, showing a placeholder until a bitmap
 * arrives.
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
import com.mirerio.moco.entity.Topic_Admire;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;

import java.util.ArrayList;

public class AdmiresAdapter extends BaseAdapter 
{
	/**
	 * The constructor replaces this empty list with the caller's list rather than a copy, so the
	 * caller's later edits show on the next redraw.
	 */
	private ArrayList<Topic_Admire> admires = new ArrayList<Topic_Admire>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;
	private LayoutInflater inflater;
	
	public AdmiresAdapter(Activity activity,ArrayList<Topic_Admire> admires)
	{
		this.admires = admires;
		this.inflater = activity.getLayoutInflater();
		this.asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	}
	
	@Override
	public int getCount() {
		return admires.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null rather than an exception; getView reads
		// admire.UserName without a null check, so it needs positions below getCount.
		return position < getCount() ? admires.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_notice_good, null);
		}
		
		// The row's tag is overwritten with its current position on each bind.
		convertView.setTag(position);
		
		Topic_Admire admire = (Topic_Admire) getItem(position);
		
		// A fresh holder is built on every call and kept only by the callback; it is never stored
		// on the row.
		final ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.name = (TextView) convertView.findViewById(R.id.good_name);
		viewHolder.logo = (ImageView) convertView.findViewById(R.id.good_img);
		
		viewHolder.name.setText(admire.UserName);
		
		// The avatar can arrive as the return value or later through the callback, so both paths
		// set the image. A recycled row shows the placeholder meanwhile, and an avatar that
		// arrives for the row's earlier user is dropped.
		viewHolder.logo.setTag(admire.NavigationUrl);
		viewHolder.logo.setImageResource(R.drawable.pic_01);
		// The final true is passed straight to the loader; a non-null return is shown at once
		// below.
		Bitmap bm = asyncImageLoaderBitmap.loadDrawable(admire.NavigationUrl, new AsyncImageLoaderBitmap.ImageCallback() 
		{
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) 
			{
				// e.g. a row bound first to URL A and then to URL B holds tag B, so a late
				// callback for A fails the equals check.
				if(imageDrawable != null && imageUrl.equals(viewHolder.logo.getTag()))
				{
					viewHolder.logo.setImageBitmap(imageDrawable);
				}
			}
		}, true);
		
		if(bm != null)
		{
			viewHolder.logo.setImageBitmap(bm);
		}
		
		return convertView;
	}

	static class ViewHolder
	{
		public TextView name;
		public ImageView logo;
	}
}
