/*
 * Turns call records from a database cursor into date-titled groups for an expandable list, and
 * draws each group header and call row. loadFromCursor reads every row into CallInfo objects,
 * works out the group dates, and replaces the shared groups list before telling the list to
 * redraw. Every other method reads whatever the last load built. Child rows show the name or
 * number, photo, time, number, duration and a direction icon. Headers show Today or Yesterday when
 * the title matches those dates.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.model.CallInfo;
import com.welneren.quickcallrecorder.model.CheckableList;
import com.welneren.quickcallrecorder.util.AppConstants;
import com.welneren.quickcallrecorder.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class CallLogExpAdapter2 extends BaseExpandableListAdapter{
	/**
	 * Rebuilt in place by loadFromCursor. The indices the list view passes to getChild,
	 * getChildView and getChildrenCount point into it, so they are valid only for the current
	 * load.
	 */
	private ArrayList<CheckableList> groups;
	private LayoutInflater inflater;
	private Context context;
	
	public CallLogExpAdapter2(Context context, ArrayList<CheckableList> groups){
		this.context = context;
		// Starts empty whatever list is passed in, so no rows appear until loadFromCursor runs.
		this.groups = new ArrayList<CheckableList>();
		this.inflater = LayoutInflater.from(context);
	}
	
	
	/**
	 * Rebuilds every group from the cursor, which stays open for its loader to close.
	 * A null cursor just empties the groups, and the list is told.
	 */
	public void loadFromCursor(Cursor cursor){
		if (cursor == null){
			groups.clear();
			notifyDataSetChanged();
			return;
		}
		// Each column is looked up by name on every row, so the cursor must supply call_number,
		// call_name, call_date, call_type, call_time, _id, call_duration and photouri.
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
				callInfo.setDuration(cursor.getString(cursor.getColumnIndex("call_duration")));
				callInfo.setPhotoUri(cursor.getString(cursor.getColumnIndex("photouri")));
				callRecords.add(callInfo);
			}while(cursor.moveToNext());
		}
		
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
		
		// For each title, this pass gathers every record whose date equals it. Dates A, A, B give
		// group A with two records and group B with one. A date that comes back after another, as
		// in A, B, A, gives a third group that again holds both A records, so equal dates are
		// expected to sit next to each other.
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
		
		// The new groups are swapped in only after they are fully built, and then the list is told
		// to redraw.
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
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = new ChildHolder();
		if (convertView == null){
			convertView = inflater.inflate(R.layout.call_log_child_row, null);
			childHolder.nameView = (TextView) convertView.findViewById(R.id.person_name_txt);
			childHolder.timeView = (TextView) convertView.findViewById(R.id.call_time_txt);
			childHolder.numberView = (TextView) convertView.findViewById(R.id.call_number_txt);
			childHolder.lengthView = (TextView) convertView.findViewById(R.id.call_length_txt);
			childHolder.photoView = (ImageView) convertView.findViewById(R.id.person_icon_img);
			childHolder.statusIcon = (ImageView) convertView.findViewById(R.id.call_status_icon_img);
			convertView.setTag(childHolder);
		}else{
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		// A call with an empty name shows its number in the name slot.
		if (groups.get(groupPosition).getItems().get(childPosition).getName().compareTo("") == 0){
			childHolder.nameView.setText(groups.get(groupPosition).getItems().get(childPosition).getNumber());
		}else{
			childHolder.nameView.setText(groups.get(groupPosition).getItems().get(childPosition).getName());
		}
		String uri = groups.get(groupPosition).getItems().get(childPosition).getPhotoUri();

		// A non-empty stored photo URI is loaded directly. An empty one falls back to the default
		// contact picture.
		if (uri.compareTo("") != 0){
			childHolder.photoView.setImageURI(Uri.parse(uri));
		}else {
			childHolder.photoView.setImageResource(R.drawable.ic_contact_picture);
		}
		Log.d("CallLogExpAdapter", "Photo Uri = " + uri);
		
		// call_time holds epoch milliseconds as text. Long.parseLong turns it into a Date, which
		// AppConstants.timeFormat formats. A non-numeric value throws NumberFormatException here.
		childHolder.timeView.setText(AppConstants.timeFormat.format(new Date (Long.parseLong(groups.get(groupPosition).getItems().get(childPosition).getTime()))));
		childHolder.numberView.setText(groups.get(groupPosition).getItems().get(childPosition).getNumber());
		childHolder.lengthView.setText(groups.get(groupPosition).getItems().get(childPosition).getDuration());
		
		String strCallType = groups.get(groupPosition).getItems().get(childPosition).getType();
		Log.d("CallLogExpAdapterNew", "CallType = " + strCallType);
		
		// Only the exact strings OUTGOING and INCOMING set an icon. For any other type no icon is
		// set, so a recycled row keeps whatever icon it last had.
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
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are just positions and change on every reload, and hasStableIds returns false
		// to match.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		View v;
		CheckableList item = (CheckableList) getGroup(groupPosition);
		if (convertView == null){
			v = inflater.inflate(R.layout.call_log_group_row, null);
			v.setTag(item);
		}else {
			v = convertView;
			item = (CheckableList) v.getTag();
		}
		TextView titleTextView = (TextView) v.findViewById(R.id.call_log_group_row_title_txt);
		// The title is compared with the long-form dates for today and yesterday from AppUtils. A
		// match is shown as Today or Yesterday plus the short date. Anything else is shown as the
		// raw title.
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
	 * position1 picks the group and position picks the call within it. Both must be in range for
	 * the current groups.
	 */
	public CallInfo getRecord(int position1, int position){
		return groups.get(position1).getItems().get(position);
	}

	/**
	 * Holds the six child views looked up once per inflated row. It is stored as the row's tag and
	 * read back when the row is recycled.
	 */
	public class ChildHolder{
		private TextView nameView;
		private ImageView photoView;
		private TextView timeView;
		private TextView numberView;
		private TextView lengthView;
		private ImageView statusIcon;
	}
}
