/*
 * Binds organization members to rows with a name, a cleared position label and a round-cornered
 * avatar. The avatar comes from a loader that may return a bitmap at once. The callback passed to
 * it leaves the row unchanged, so a row shows either that bitmap or the rounded placeholder from
 * resources. Any exception while binding is printed, and the row is still returned.
 */
package com.mirerio.moco.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.Org_User;
import com.mirerio.moco.utils.AsyncImageLoader;
import com.mirerio.moco.utils.ImageUtil;

import java.util.ArrayList;

public class OrgUsersAdapter extends BaseAdapter {

	private ArrayList<Org_User> org_Users = new ArrayList<Org_User>();
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Package-private and created with the adapter; every row of this adapter uses this one
	 * loader.
	 */
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public OrgUsersAdapter(Activity activity, ArrayList<Org_User> org_Users) {
		super();
		this.org_Users = org_Users;
		inflater = activity.getLayoutInflater();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return org_Users.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < this.getCount()) {
			return org_Users.get(position);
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
			convertView = inflater.inflate(R.layout.listview_member_info, null);
		convertView.setTag(position);

		Org_User org_User = (Org_User) getItem(position);
		ViewHolder viewHolder = new ViewHolder();
		try {
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.member_info_name);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.member_info_img);
			viewHolder.position = (TextView) convertView
					.findViewById(R.id.member_info_position);
			viewHolder.name.setText(org_User.UserName);
			// The position label is set to empty text on every bind.
			viewHolder.position.setText("");

			viewHolder.image.setTag(org_User.NavigationUrl);
			// An empty NavigationUrl skips the whole image step, so no load request is made for
			// that member.
			if (!org_User.NavigationUrl.equals("")) {
				Bitmap cachedImage = asyncImageLoader.loadDrawable(
						org_User.NavigationUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
							}
						});
				if (null != cachedImage) {
					// Both the loaded bitmap and the placeholder pass through toRoundCorner with
					// 90, so avatars and the placeholder share one shape.
					viewHolder.image.setImageBitmap(ImageUtil.toRoundCorner(
							cachedImage, 90));
				} else {
					viewHolder.image
							.setImageBitmap(ImageUtil.toRoundCorner(
									BitmapFactory
											.decodeResource(activity
													.getResources(),
													R.drawable.pic_group), 90));
				}
			}
		} catch (Exception e) {
			// A null record, URL or view ends up here. The stack trace is printed and the row is
			// returned, possibly only partly filled.
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView name;
		public ImageView image;
		public TextView position;
	}

}
