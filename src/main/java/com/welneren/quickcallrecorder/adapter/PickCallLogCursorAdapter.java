/*
 * Binds rows of a system call log cursor for a picking list. Each row shows the cached name or a
 * No name placeholder, the number, the date and time from the call timestamp, and an icon for the
 * call type. The CursorAdapter base walks the cursor, calling newView to inflate a row and
 * bindView to fill it at the cursor's current position. View lookups are cached in a ViewHolder
 * tag that is created the first time a row is bound.
 */
package com.welneren.quickcallrecorder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.util.AppConstants;

import java.util.Date;

public class PickCallLogCursorAdapter extends android.support.v4.widget.CursorAdapter{
	private final LayoutInflater inflater;
	private Context context;
	
	public PickCallLogCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		
		inflater = LayoutInflater.from(context);
		
		this.context = context;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		// newView sets no tag, so the holder is built the first time a fresh row is bound and
		// reused on every later bind.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.pick_calllog_call_name_txt);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.pick_calllog_phone_number_txt);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.pick_calllog_call_date_txt);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.pick_calllog_call_time_txt);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.pick_calllog_call_type_icon_img);

			convertView.setTag(holder);
		}

		String name = cursor.getString(cursor
				.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));

		// TextUtils.isEmpty treats both a null and an empty cached name as missing.
		if (TextUtils.isEmpty(name)) {
			holder.nameView.setText("No name");
		} else {
			holder.nameView.setText(name);
		}

		holder.numberView.setText(
				cursor.getString(cursor
						.getColumnIndex(android.provider.CallLog.Calls.NUMBER)
		));


		// Calls.DATE holds epoch milliseconds. The same value is formatted twice, once with
		// dateFormat for the date and once with timeFormat for the time. A non-numeric value
		// throws NumberFormatException.
		holder.dateView.setText(AppConstants.dateFormat.format(
				new Date(Long.parseLong(
						cursor.getString(cursor.
								getColumnIndex(android.provider.CallLog.Calls.DATE))
				))
		));

		holder.timeView.setText(AppConstants.timeFormat
				.format(new Date(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(android.provider.CallLog.Calls.DATE))))));

		String strCallType = cursor.getString(cursor
				.getColumnIndex(android.provider.CallLog.Calls.TYPE));
		try {
			// Other types, and non-numeric ones caught below, leave the icon unchanged.
			int callType = Integer.parseInt(strCallType);
			// The parsed type is matched against the platform's CallLog.Calls type constants.
			switch (callType) {
			case android.provider.CallLog.Calls.INCOMING_TYPE:
				holder.typeIcon.setImageResource(R.drawable.in_call_small);
				break;
			case android.provider.CallLog.Calls.OUTGOING_TYPE:
				holder.typeIcon.setImageResource(R.drawable.out_call_small);
				break;
			case android.provider.CallLog.Calls.MISSED_TYPE:
				holder.typeIcon.setImageResource(R.drawable.missed_call_ic);
				break;
			default:break;
			}
		} catch (NumberFormatException e) {

		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with no parent, so the row root's layout parameters from XML are not applied
		// against the list.
		final View view = inflater.inflate(R.layout.pick_call_log_listview_row, null, false);
		return view;
	}

	private class ViewHolder{
		private TextView nameView;
		private TextView numberView;
		private TextView dateView;
		private TextView timeView;
		private ImageView typeIcon;
	}

}
