/*
 * Adapts a list of MainListItem entries, kept in insertion order, for a ListView. Each row is
 * inflated from mainlist_item once and then reused through a ViewHolder. It shows a received or
 * sent icon, the contact name, the time and the content of its item.
 */
package com.sl.qmess.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sl.qmess.R;
import com.sl.qmess.bean.MainListItem;
import com.sl.qmess.control.SmsTextView;

import java.util.LinkedList;

public class MainListAdapter extends BaseAdapter {
	private LinkedList<MainListItem> values;
	private Activity ac;

	public MainListAdapter(Activity a) {
		ac = a;
		values = new LinkedList<MainListItem>();
	}

	/**
	 * Neither this nor clear() notifies the ListView, so callers must call notifyDataSetChanged()
	 * for the change to appear.
	 */
	public void addItem(final MainListItem item) {
		values.add(item);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	public void clear() {
		values.clear();// 清除所有数据
	}

	@Override
	public MainListItem getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are added or cleared.
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView imgv_reciveOrSend;
		TextView txtv_contactName;
		TextView txtv_time;
		SmsTextView txtv_content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is stored as the tag. Otherwise the stored holder is reused.
		if (convertView == null) {
			convertView = ac.getLayoutInflater().inflate(
					R.layout.mainlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgv_reciveOrSend = (ImageView) convertView
					.findViewById(R.id.imgv_reciveOrSend);
			viewHolder.txtv_contactName = (TextView) convertView
					.findViewById(R.id.txtv_contactName);
			viewHolder.txtv_time = (TextView) convertView
					.findViewById(R.id.txtv_time);
			viewHolder.txtv_content = (SmsTextView) convertView
					.findViewById(R.id.txtv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		boolean isRecive = values.get(position).isRecive();
		// Both branches set the icon so a recycled row never keeps the previous item's image.
		if (isRecive) {
			viewHolder.imgv_reciveOrSend.setImageResource(R.drawable.back_icon);
		} else {
			viewHolder.imgv_reciveOrSend.setImageResource(R.drawable.send_icon);
		}
		viewHolder.txtv_contactName.setText(values.get(position)
				.getContactName());
		viewHolder.txtv_time.setText(values.get(position).getTime());
		viewHolder.txtv_content.setText(values.get(position).getContent());
		return convertView;
	}
}
