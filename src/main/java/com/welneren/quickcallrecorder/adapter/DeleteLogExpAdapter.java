/*
 * Builds the same date-grouped call list as the call log view, but each call row has a checkbox
 * for choosing records, and the chosen state is kept per child in the CheckableList groups.
 * loadFromCursor reads every row, including the recording file path, closes the cursor, groups the
 * records by date and swaps them in. getChildView binds a row and wires its checkbox to setChecked
 * on its group. setAllChecked and isChildChecked let callers select everything or ask about each
 * child, and getRecord returns the CallInfo with its file path.
 */
package com.welneren.quickcallrecorder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.model.CallInfo;
import com.welneren.quickcallrecorder.model.CheckableList;
import com.welneren.quickcallrecorder.util.AppConstants;
import com.welneren.quickcallrecorder.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class DeleteLogExpAdapter extends BaseExpandableListAdapter{
	/**
	 * Replaced as a whole by loadFromCursor. Each CheckableList holds both its calls and their
	 * checked flags, which getChildView and isChildChecked read by child index.
	 */
	private ArrayList<CheckableList> groups;
	private LayoutInflater inflater;
	private Context context;
	
	public DeleteLogExpAdapter(Context context, ArrayList<CheckableList> groups){
		this.context = context;
		// Starts empty whatever list is passed in, so no rows appear until loadFromCursor runs.
		this.groups = new ArrayList<>();
		this.inflater = LayoutInflater.from(context);
	}
	
	public void loadFromCursor(Cursor cursor){
		// A null cursor just clears the groups and returns.
		if (cursor == null){
			groups.clear();
			return;
		}
		ArrayList<CallInfo> callRecords = new ArrayList<CallInfo>();
		if (cursor.moveToFirst()){
			do{
				CallInfo callInfo = new CallInfo();
				callInfo.setNumber(cursor.getString(cursor.getColumnIndex("call_number")));
				callInfo.setName(cursor.getString(cursor.getColumnIndex("call_name")));
				callInfo.setDate(cursor.getString(cursor.getColumnIndex("call_date")));
				callInfo.setType(cursor.getString(cursor.getColumnIndex("call_type")));
				callInfo.setTime(cursor.getString(cursor.getColumnIndex("call_time")));
				callInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				// call_filePath is stored on each record, so callers of getRecord get the
				// recording path.
				callInfo.setFilePath(cursor.getString(cursor.getColumnIndex("call_filePath")));
				callInfo.setDuration(cursor.getString(cursor.getColumnIndex("call_duration")));
				callInfo.setPhotoUri(cursor.getString(cursor.getColumnIndex("photouri")));
				callRecords.add(callInfo);
			}while(cursor.moveToNext());
		}
		// The cursor is closed here once it has been read, so the caller must not read from it
		// afterward.
		cursor.close();
		
		// Collect distinct consecutive dates as group titles
		ArrayList<String> groupDateList = new ArrayList<String>();
		for (int i=0; i < callRecords.size(); i++) {
			String strDate = callRecords.get(i).getDate();
			if (groupDateList.size() > 0){
				String lastGroup = groupDateList.get(groupDateList.size()-1);
				if (lastGroup.compareTo(strDate) !=0){
					groupDateList.add(strDate);
				}
			}else{
				groupDateList.add(strDate);
			}
		}
		
		ArrayList<CheckableList> listGroup = new ArrayList<CheckableList>();
		
		// For each title, every record with an equal date is gathered. Dates A, A, B give group A
		// with two records and group B with one.
		for (int i = 0; i < groupDateList.size(); i++){
			CheckableList group = new CheckableList();
			group.setTitle(groupDateList.get(i));
			
			ArrayList<CallInfo> listItems = new ArrayList<CallInfo>();
			for (int j = 0; j < callRecords.size(); j++){
				if (groupDateList.get(i).compareTo(callRecords.get(j).getDate()) == 0){
					listItems.add(callRecords.get(j));
				}
			}
			group.setItems(listItems);
			listGroup.add(group);
		}
		
		groups.clear();
		groups.addAll(listGroup);
		notifyDataSetChanged();
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getRecord(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DeleteChildHolder childHolder = new DeleteChildHolder();
		if (convertView == null){
			convertView = inflater.inflate(R.layout.delete_log_child_row, null);
			childHolder.nameView = (TextView) convertView.findViewById(R.id.delele_layout_person_name_txt);
			childHolder.timeView = (TextView) convertView.findViewById(R.id.delele_layout_call_time_txt);
			childHolder.lengthView = (TextView) convertView.findViewById(R.id.delele_layout_call_length_txt);
			childHolder.photoView = (ImageView) convertView.findViewById(R.id.delele_layout_person_icon_img);
			childHolder.statusIcon = (ImageView) convertView.findViewById(R.id.delele_layout_call_status_icon_img);
			childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.delele_layout_checbox);
			convertView.setTag(childHolder);
		}else{
			childHolder = (DeleteChildHolder) convertView.getTag();
		}

		// A call with an empty name shows its number in the name slot.
		if (groups.get(groupPosition).getItems().get(childPosition).getName().compareTo("") == 0){
			childHolder.nameView.setText(groups.get(groupPosition).getItems().get(childPosition).getNumber());
		}else{
			childHolder.nameView.setText(groups.get(groupPosition).getItems().get(childPosition).getName());
		}
		
		// Detach the recycled row's listener so it is not fired for another position
		childHolder.checkBox.setOnCheckedChangeListener(null);
		// The checked state comes from the group's per-child flags, so it follows the data rather
		// than the recycled view.
		childHolder.checkBox.setChecked(groups.get(groupPosition).isChecked(childPosition));
		childHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// groupPosition and childPosition are final copies of the positions this row
					// was bound for. An ArrayIndexOutOfBoundsException from a position that is no
					// longer valid is printed and ignored.
					groups.get(groupPosition).setChecked(childPosition, isChecked);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
		
		String uri = groups.get(groupPosition).getItems().get(childPosition).getPhotoUri();

		// A non-empty photo URI is loaded directly. An empty one shows the default contact
		// picture.
		if (uri.compareTo("") != 0){
			childHolder.photoView.setImageURI(Uri.parse(uri));
		}else {
			childHolder.photoView.setImageResource(R.drawable.ic_contact_picture);
		}
		Log.d("CallLogExpAdapter", "Photo Uri = " + uri);

		// call_time is epoch milliseconds stored as text. A non-numeric value throws
		// NumberFormatException from Long.parseLong.
		childHolder.timeView.setText(AppConstants.timeFormat.format(new Date (Long.parseLong(groups.get(groupPosition).getItems().get(childPosition).getTime()))));

		childHolder.lengthView.setText(groups.get(groupPosition).getItems().get(childPosition).getDuration());

		String strCallType = groups.get(groupPosition).getItems().get(childPosition).getType();

		// Only OUTGOING and INCOMING set an icon. Other types leave whatever icon a recycled row
		// last had.
		if (strCallType.compareTo("OUTGOING") == 0){
			childHolder.statusIcon.setImageResource(R.drawable.out_call_small);
		}else if (strCallType.compareTo("INCOMING") == 0){
			childHolder.statusIcon.setImageResource(R.drawable.in_call_small);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}
	
	/**
	 * Sets or clears every child flag in every group, then redraws so all visible checkboxes show
	 * the change.
	 */
	public void setAllChecked(boolean checked){
		for (int i = 0; i < groups.size(); i++){
			groups.get(i).setAllChecked(checked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Reads the same flag that getChildView shows. Both indices must be valid for the current
	 * groups.
	 */
	public boolean isChildChecked(int groupPosition, int childPosition){
		return groups.get(groupPosition).isChecked(childPosition);
	}
	
	public CheckableList getGroupItem(int position){
		return groups.get(position);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		View v;
		CheckableList item = getGroupItem(groupPosition);
		if (convertView == null){
			v = inflater.inflate(R.layout.call_log_group_row, null);
			v.setTag(item);
		}else {
			v = convertView;
			item = (CheckableList) v.getTag();
		}
		TextView titleTextView = (TextView) v.findViewById(R.id.call_log_group_row_title_txt);
		// A title equal to today's or yesterday's long-form date is shown as Today or Yesterday
		// plus the short date. Other titles are shown as they are.
		if (groups.get(groupPosition).getTitle().compareTo(AppUtils.getTodayLongDate())== 0){
			titleTextView.setText("Today "+ AppUtils.getTodayDate());
		}else if (groups.get(groupPosition).getTitle().compareTo(AppUtils.getYesterdayLongDate()) == 0){
			titleTextView.setText("Yesterday "+ AppUtils.getYesterdayDate());
		}else {
		titleTextView.setText(groups.get(groupPosition).getTitle());
		}
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the stored CallInfo, including the file path read in loadFromCursor.
	 */
	public CallInfo getRecord(int position1, int position){
		return groups.get(position1).getItems().get(position);
	}

	/**
	 * Holds the six views found once per inflated child row. It is kept as the row's tag and
	 * reused on recycle.
	 */
	public class DeleteChildHolder{
		private TextView nameView;
		private ImageView photoView;
		private TextView timeView;
		private TextView lengthView;
		private ImageView statusIcon;
		private CheckBox checkBox;
	}
}
