/*
 * Feeds an expandable list with recorded calls grouped under their call date, where each child row
 * has a checkbox for selection. loadCursor turns a cursor into CallInfo objects, builds one
 * CheckableList per date title, replaces the groups list and notifies the view. getGroupView
 * renders a date header, swapping today's and yesterday's long dates for labels. getChildView
 * fills a recycled row from the CallInfo at its position and writes checkbox changes back into the
 * owning CheckableList. setAllChecked and isChildChecked let callers drive and read that selection
 * state.
 */
package com.welneren.quickcallrecorder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.model.CallInfo;
import com.welneren.quickcallrecorder.model.CheckableList;
import com.welneren.quickcallrecorder.util.AppConstants;
import com.welneren.quickcallrecorder.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class CallLogExpAdapter extends BaseExpandableListAdapter {

	/**
	 * This is the backing data for every position lookup. It starts empty, so getGroupCount
	 * returns zero until the first loadCursor.
	 */
	private ArrayList<CheckableList> groups;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Caches a LayoutInflater from the given context for inflating rows; groups start as a new
	 * empty list.
	 */
	public CallLogExpAdapter(Context context,
			ArrayList<CheckableList> arrayList) {
		this.context = context;
		groups = new ArrayList<CheckableList>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Rebuilds all groups from the cursor and closes it. The cursor must provide the call_*,
	 * photouri and _ID columns. A null cursor just clears the groups, and the list is told.
	 */
	public void loadCursor(Cursor cursor) {
		if (cursor != null) {
			ArrayList<CallInfo> mCallList = new ArrayList<CallInfo>();
			// moveToFirst returns false for an empty cursor, so no calls are read and the result
			// is zero groups.
			if (cursor.moveToFirst()) {
				do {
					CallInfo mCallInfo = new CallInfo();
					mCallInfo.setNumber(cursor.getString(cursor
							.getColumnIndex("call_number")));
					mCallInfo.setName(cursor.getString(cursor
							.getColumnIndex("call_name")));
					mCallInfo.setDate(cursor.getString(cursor
							.getColumnIndex("call_date")));
					mCallInfo.setType(cursor.getString(cursor
							.getColumnIndex("call_type")));
					mCallInfo.setTime(cursor.getString(cursor
							.getColumnIndex("call_time")));
					mCallInfo.setId(cursor.getInt(cursor
							.getColumnIndex(BaseColumns._ID)));

					mCallInfo.setFilePath(cursor.getString(cursor
							.getColumnIndex("call_filePath")));

					mCallInfo.setDuration(cursor.getString(cursor
							.getColumnIndex("call_duration")));
					mCallInfo.setPhotoUri(cursor.getString(cursor.getColumnIndex("photouri")));
					mCallList.add(mCallInfo);

				} while (cursor.moveToNext());
			}

			// The cursor is closed here, so callers must not use it after this call.
			cursor.close();

			// Distinct call dates, in cursor order
			ArrayList<String> calldateList = new ArrayList<String>();

			// A date is added only when it differs from the last one added, giving one entry per
			// run of adjacent equal dates. For example, dates A, A, B, A give [A, B, A].
			for (int i = 0; i < mCallList.size(); i++) {
				String calldate = mCallList.get(i).getDate();
				if (calldateList.size() > 0) {

					String lastItem = calldateList.get(calldateList.size() - 1);

					if (lastItem.compareTo(calldate) != 0) {
						calldateList.add(calldate);
					}
				} else {
					calldateList.add(calldate);
				}
			}

			// One group per date holding that date's calls
			ArrayList<CheckableList> checkList = new ArrayList<CheckableList>();

			for (int i = 0; i < calldateList.size(); i++) {

				CheckableList checkableList = new CheckableList();
				checkableList.setTitle(calldateList.get(i));

				ArrayList<CallInfo> callLogChildList = new ArrayList<CallInfo>();

				// Each group collects every call whose date equals its title, scanning the whole
				// list, and calls keep cursor order within a group. With titles [A, B, A], both A
				// groups receive all three A calls.
				for (int j = 0; j < mCallList.size(); j++) {
					if (calldateList.get(i).compareTo(
							mCallList.get(j).getDate())  == 0) {
						callLogChildList.add(mCallList.get(j));

					}
				}
				checkableList.setItems(callLogChildList);
				checkList.add(checkableList);
			}
			// Clearing and refilling keeps the same list instance the other methods read.
			// notifyDataSetChanged makes the list query counts and views again.
			groups.clear();
			groups.addAll(checkList);
			notifyDataSetChanged();
		} else {
			groups.clear();
			notifyDataSetChanged();
		}

	}

	/**
	 * Holds a child row's view references. It is stored as the row's tag, so a recycled row skips
	 * the findViewById lookups.
	 */
	public class ChildViewHolder {
		private TextView nameText, timeText, lengthText;
		private ImageView contactImage, statusIcon;
		private CheckBox checkBox;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A fresh holder is built on every call, but it is replaced by the tagged holder when
		// convertView is recycled.
		ChildViewHolder holder = new ChildViewHolder();
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.delete_log_child_row, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.delele_layout_person_name_txt);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.delele_layout_call_time_txt);
			holder.lengthText = (TextView) convertView
					.findViewById(R.id.delele_layout_call_length_txt);
			holder.contactImage = (ImageView) convertView
					.findViewById(R.id.delele_layout_person_icon_img);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.delele_layout_call_status_icon_img);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.delele_layout_checbox);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Show the number when the contact has no name
		if (groups.get(groupPosition).getItems().get(childPosition).getName()
				.compareTo("") == 0) {
			holder.nameText.setText(groups.get(groupPosition).getItems()
					.get(childPosition).getNumber());
		} else {
			holder.nameText.setText(groups.get(groupPosition).getItems()
					.get(childPosition).getName());
		}

		// A recycled row still has the listener of the item it showed before
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(groups.get(groupPosition).isChecked(
				childPosition));

		// The final positions tie the listener to the item this row shows now. The catch covers
		// only an ArrayIndexOutOfBoundsException from setChecked.
		holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					groups.get(groupPosition).setChecked(childPosition,
							isChecked);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}
		});
		
		String uri = groups.get(groupPosition).getItems()
				.get(childPosition).getPhotoUri();
		// An empty photo URI selects the default picture. Any other string is parsed and passed to
		// the ImageView as is.
		if(uri.compareTo("")!=0){
			holder.contactImage.setImageURI(Uri.parse(uri));
		}else{
			holder.contactImage.setImageResource(R.drawable.ic_contact_picture);
		}
		Log.d("CallLogExpAdapter", "Photo Uri = "+uri);
		// call_time holds epoch milliseconds as text: parseLong feeds a Date, which the shared
		// time format renders. Non-numeric text throws NumberFormatException.
		holder.timeText
				.setText(AppConstants.timeFormat.format(new Date(Long
						.parseLong(groups.get(groupPosition).getItems()
								.get(childPosition).getTime()))));

		holder.lengthText
				.setText(groups.get(groupPosition).getItems()
						.get(childPosition).getDuration());

		String status = groups.get(groupPosition).getItems().get(childPosition)
				.getType();
		// Only OUTGOING and INCOMING set an icon. Any other type leaves whatever image the
		// recycled row already showed.
		if (status.compareTo("OUTGOING") == 0) {
			holder.statusIcon.setImageResource(R.drawable.out_call_small);
		} else if (status.compareTo("INCOMING") == 0) {
			holder.statusIcon.setImageResource(R.drawable.in_call_small);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	/**
	 * Delegates to each group's setAllChecked, then notifies the list so visible checkboxes are
	 * rebound from the new state.
	 */
	public void setAllChecked(boolean selected) {
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).setAllChecked(selected);
		}
		this.notifyDataSetChanged();
	}

	public boolean isChildChecked(int groupPosition, int childPosition) {
		return groups.get(groupPosition).isChecked(childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public CheckableList getGroupItem(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child gets id zero, matching hasStableIds returning false, so the list cannot
		// follow children by id across data changes.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		CheckableList group = getGroupItem(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.call_log_group_row, null);
			convertView.setTag(group);

		} else {
			group = (CheckableList) convertView.getTag();

		}
		TextView titleText = (TextView) convertView
				.findViewById(R.id.call_log_group_row_title_txt);
		// The title is compared with AppUtils' long date strings. A match with today or yesterday
		// shows that word plus the short date; any other title is shown unchanged.
		if (groups.get(groupPosition).getTitle()
				.compareTo(AppUtils.getTodayLongDate()) == 0) {
			titleText.setText("Today" + " " + AppUtils.getTodayDate());
		} else if (groups.get(groupPosition).getTitle()
				.compareTo(AppUtils.getYesterdayLongDate()) == 0) {
			titleText.setText("Yesterday" + " " + AppUtils.getYesterdayDate());
		} else {
			titleText.setText(groups.get(groupPosition).getTitle());
		}

		return convertView;
	}

	public CallInfo getChildItem(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}
}
