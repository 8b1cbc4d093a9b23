/*
 * Binds tickets to rows that show the organization name, the topic and the time. Like the other
 * adapters here, it reads the caller's list directly, reports the row index as the item id and
 * finds the row's views again on every bind.
 */
package com.mirerio.moco.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.Ticket;
import com.mirerio.moco.utils.AsyncImageLoaderBitmap;

import java.util.ArrayList;

public class TicketsAdapter extends BaseAdapter {
	public TicketsAdapter(Activity activity, ArrayList<Ticket> tickets) {
		super();
		this.tickets = tickets;
		inflater = activity.getLayoutInflater();
		asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	}

	private LayoutInflater inflater;
	/**
	 * The constructor replaces this list with its argument, so getCount and getItem read the
	 * caller's list.
	 */
	private ArrayList<Ticket> tickets = new ArrayList<Ticket>();
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the size return null.
		if (position < this.getCount()) {
			return tickets.get(position);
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
			convertView = inflater.inflate(R.layout.listview_tickets, null);
		// The tag holds the position. The holder built below is not stored, so the lookups repeat
		// on every bind.
		convertView.setTag(position);
		Ticket ticket = (Ticket) getItem(position);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) convertView.findViewById(R.id.tv_org_name);
		viewHolder.content = (TextView) convertView
				.findViewById(R.id.tv_org_content);
		viewHolder.time = (TextView) convertView
				.findViewById(R.id.tickets_time);

		viewHolder.name.setText(ticket.OrgName);
		viewHolder.content.setText(ticket.Topic);
		// OccurTime is shown as stored, with no formatting here.
		viewHolder.time.setText(ticket.OccurTime);
		
		return convertView;
	}

	static class ViewHolder {
		public TextView name;
		public TextView content;
		public TextView time;
	}

}
