/*
 * Binds Topic_Comment entries to rows showing the commenter's name, the comment text, its time and
 * an avatar. getView reuses or inflates a row, looks up four views and fills the three text fields
 * directly. The avatar comes from the adapter's own AsyncImageLoaderBitmap, either as the return
 * value or through the callback.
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
import com.mirerio.moco.entity.Topic_Comment;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter 
{
	/**
	 * The constructor replaces this empty list with the caller's list, not a copy, so the caller's
	 * later edits show on the next redraw.
	 */
	private ArrayList<Topic_Comment> comments = new ArrayList<Topic_Comment>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;
	private LayoutInflater inflater;
	
	public CommentsAdapter(Activity activity,ArrayList<Topic_Comment> comments)
	{
		this.comments = comments;
		this.inflater = activity.getLayoutInflater();
		this.asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end yield null; getView reads comment fields without a null
		// check, so it needs positions below getCount.
		return position < getCount() ? comments.get(position) : null;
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
			convertView = inflater.inflate(R.layout.listview_notice_forward, null);
		}
		
		convertView.setTag(position);
		
		Topic_Comment comment = (Topic_Comment) getItem(position);
		
		// A new holder is built on each call instead of being cached on the row, so the four
		// lookups run on every bind.
		final ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.name = (TextView) convertView.findViewById(R.id.forward_name);
		viewHolder.logo = (ImageView) convertView.findViewById(R.id.forward_img);
		viewHolder.comment = (TextView) convertView.findViewById(R.id.forward_content);
		viewHolder.time = (TextView) convertView.findViewById(R.id.forward_time);
		
		viewHolder.name.setText(comment.UserName);
		viewHolder.comment.setText(comment.Comment);
		viewHolder.time.setText(comment.OccurTime);
		//用户头像加载: 重用的行先显示占位图, 只收本行用户的头像
		viewHolder.logo.setTag(comment.NavigationUrl);
		viewHolder.logo.setImageResource(R.drawable.pic_01);
		// The true flag goes to the loader unchanged; a bitmap it returns right away is set below,
		// one that comes later is set by the callback.
		Bitmap bm = asyncImageLoaderBitmap.loadDrawable(comment.NavigationUrl, new AsyncImageLoaderBitmap.ImageCallback() 
		{
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) 
			{
				// e.g. a row bound to comment A's URL and then rebound to comment B's holds B's
				// URL as tag, so A's late bitmap fails the equals check.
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
		public TextView comment;
		public ImageView logo;
		public TextView time;
	}
	
}
