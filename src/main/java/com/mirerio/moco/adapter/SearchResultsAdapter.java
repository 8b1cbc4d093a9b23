/*
 * Lists organizations found by a search, each with its name, member count, description, code and
 * rounded logo, plus a button to join. A click starts a worker thread that fetches the join URL
 * for the organization's tag id, decodes the reply and sends the handler a message code. Code 1
 * follows a "true" reply, which also broadcasts "refresh_org" through the application. Code 2
 * carries the reply after "false", and 99 covers anything else. The handler turns each code into a
 * short toast on its own thread, and logos come from a loader owned by the adapter and are rounded
 * with radius 15.
 */
package com.mirerio.moco.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.EntityOrgInfo;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.ImageUtil;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

public class SearchResultsAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Written only by the handler in case 2; each worker thread keeps its own local reply.
	 */
	private String result;
	/**
	 * Holds the thread from the latest click; earlier threads keep running after this field is
	 * replaced.
	 */
	private Thread thread;
	/**
	 * Built without an explicit Looper, so it is bound to the looper of the thread that creates
	 * the adapter. Its toasts run there, and that thread must have a looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent after a reply whose first field is "true".
			case 1:
				Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Reads the decoded reply that the worker thread sent with the message. Case 2
				// expects at least two "|" fields; for example, "false|reason" toasts "操作失败,reason".
				result = (String) msg.obj;
				String[] arr = result.split("\\|");
				Toast.makeText(activity, "操作失败," + arr[1], Toast.LENGTH_SHORT)
						.show();
				break;
			// Reached by code 99, which is sent when the first field is neither "true" nor
			// "false".
			default:
				Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public SearchResultsAdapter(Activity activity,
			ArrayList<EntityOrgInfo> orgInfoList) {
		super();
		this.orgInfoList = orgInfoList;
		inflater = activity.getLayoutInflater();
		this.activity = activity;
		asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	}

	private LayoutInflater inflater;
	private ArrayList<EntityOrgInfo> orgInfoList = new ArrayList<EntityOrgInfo>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;

	@Override
	public int getCount() {
		return this.orgInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < this.getCount()) {
			return this.orgInfoList.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listview_search_result,
					null);
		// The tag holds the position; the holder is rebuilt on every call.
		convertView.setTag(position);

		// Final, so the click listener and its thread use the organization this row shows at bind
		// time.
		final EntityOrgInfo orgInfo = (EntityOrgInfo) this.getItem(position);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) convertView
				.findViewById(R.id.search_result_title);
		viewHolder.image = (ImageView) convertView
				.findViewById(R.id.search_result_ico);
		viewHolder.userCount = (TextView) convertView
				.findViewById(R.id.search_result_userCount);
		viewHolder.description = (TextView) convertView
				.findViewById(R.id.search_result_description);
		viewHolder.add = (ImageButton) convertView
				.findViewById(R.id.search_result_add);
		viewHolder.search_result_org_no = (TextView) convertView
				.findViewById(R.id.search_result_org_no);

		viewHolder.title.setText(orgInfo.getOrgName());
		viewHolder.userCount.setText(orgInfo.getUserCount());
		viewHolder.description.setText(orgInfo.Description);

		viewHolder.search_result_org_no.setText(orgInfo.OrgCode);
		// Each bind sets a new listener that replaces the old one, so a reused row's button joins
		// the organization it now shows.
		viewHolder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts its own thread, which keeps its own reply and hands it to the
				// handler with the message.
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on the worker thread, so the blocking fetch stays off the thread
						// that owns the handler.
						String result = HttpUtil.getURLContent(
								WebUrlFactory.GetUrlOrgJoin(orgInfo.getTagID()),
								null, null);
						// Decoding comes before logging and splitting, so the handler receives the
						// decoded text.
						result = DecodeUnicode.decodeUnicode(result);
						System.err.println("result_org:" + result);
						String[] arr = result.split("\\|");
						if (arr[0].equals("true")) {
							// Sent through the application context with the action "refresh_org",
							// before the success message is queued.
							SearchResultsAdapter.this.activity
									.getApplication().sendBroadcast(
											new Intent("refresh_org"));
							handler.sendEmptyMessage(1);
						} else if (arr[0].equals("false")) {
							// obtainMessage(2, result) attaches the whole decoded reply as obj for
							// case 2 to split.
							handler.sendMessage(handler.obtainMessage(2, result));
						} else {
							handler.sendEmptyMessage(99);
						}
					}
				});
				thread.start();
			}
		});
		// Both the immediate bitmap and the one delivered later are rounded with radius 15. Either
		// is skipped when null, and a late one for the row's earlier organization is dropped; the
		// placeholder shows meanwhile.
		viewHolder.image.setTag(orgInfo.getLogoName());
		viewHolder.image.setImageResource(R.drawable.pic_group);
		Bitmap bm = asyncImageLoaderBitmap.loadDrawable(
				orgInfo.getLogoName(), new AsyncImageLoaderBitmap.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (null != imageDrawable && imageUrl.equals(viewHolder.image.getTag())) {
							viewHolder.image.setImageBitmap(ImageUtil
									.toRoundCorner(imageDrawable, 15));
						}
					}
				}, true);
		if (null != bm) {
			viewHolder.image.setImageBitmap(ImageUtil.toRoundCorner(bm, 15));
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView title;
		public ImageView image;
		public TextView userCount;
		public TextView description;
		public TextView search_result_org_no;
		public ImageButton add;
	}

}
