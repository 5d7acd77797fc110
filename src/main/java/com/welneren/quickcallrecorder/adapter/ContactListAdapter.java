/*
 * Keeps a flat list of contacts read from a cursor and shows each one as a row with name, number,
 * photo and a checkbox. The checkbox state lives in the contact objects, not in the views.
 * loadFromCursor replaces the list, and setAllChecked sets every item. getView writes checkbox
 * changes straight back into the item at that row's position, so selection survives row recycling.
 */
package com.welneren.quickcallrecorder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.model.CallInfo2;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Backing list for every adapter call. Positions index into it, and it is cleared before each
	 * reload.
	 */
	private ArrayList<CallInfo2> contacts;
	private LayoutInflater inflater = null;
	
	public ContactListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		contacts = new ArrayList<>();
	}
	
	/**
	 * Clears the list and reads contactname, number and _id from every row; the cursor stays
	 * open for its loader to close.
	 */
	public void loadFromCursor(Cursor cursor){
		if (cursor == null){
			contacts.clear();
			notifyDataSetChanged();
		}else{
			contacts.clear();
			if (cursor.moveToFirst()){
				do{
					CallInfo2 c = new CallInfo2();
					c.setName(cursor.getString(cursor.getColumnIndex("contactname")));
					c.setNumber(cursor.getString(cursor.getColumnIndex("number")));
					c.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					contacts.add(c);
				}while(cursor.moveToNext());
			}
			notifyDataSetChanged();
		}	
	}
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public CallInfo2 getContact(int position){
		return contacts.get(position);
	}
	
	/**
	 * Sets the flag on every contact and then redraws, so the visible checkboxes take the new
	 * state through getView.
	 */
	public void setAllChecked(boolean checked){
		for (int i = 0; i < contacts.size(); i++){
			contacts.get(i).setChecked(checked);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured for the listener below. It ties the checkbox to the position this row was bound
		// to on this call.
		final int p = position;
		View v;
		final ContactViewHolder holder;
		if (convertView == null){
			holder = new ContactViewHolder();
			v = inflater.inflate(R.layout.listcontact_record_listview_row, null);
			holder.nameView = (TextView) v.findViewById(R.id.list_contact_layout_listview_row_contactname_txt);
			holder.numberView = (TextView) v.findViewById(R.id.list_contact_layout_listview_row_phonenumber_txt);
			holder.photoView = (ImageView) v.findViewById(R.id.list_contact_layout_listview_row_photocontact_img);
			holder.checkBox = (CheckBox) v.findViewById(R.id.list_contact_layout_listview_row_checkbox_img);
			v.setTag(holder);
		}else {
			v = convertView;
			holder = (ContactViewHolder) v.getTag();
		}

		holder.nameView.setText(contacts.get(position).getName());
		holder.numberView.setText(contacts.get(position).getNumber());
		// Detach the recycled row's listener so it is not fired for another position
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(contacts.get(position).isChecked());	
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// If the captured position no longer exists in the list, the exception is printed
				// and the change is dropped.
				try{
				contacts.get(p).setChecked(isChecked);
				Log.d("ContactAdapter", "isCheck = "+isChecked); 
				}
				catch (IndexOutOfBoundsException e){
					e.printStackTrace();
				}
			}
		});
		try {
			// The photo URI comes from the contact's note. An empty note, or a
			// StringIndexOutOfBoundsException while reading it, shows the default picture.
			if (contacts.get(position).getNote().compareTo("") != 0) {
				holder.photoView.setImageURI(Uri.parse(contacts.get(position).getNote()));
			} else {
				holder.photoView.setImageResource(R.drawable.ic_contact_picture);
			}
		} catch (StringIndexOutOfBoundsException e) {
			holder.photoView.setImageResource(R.drawable.ic_contact_picture);
		}

		return v;
	}
	
	private class ContactViewHolder{
		TextView nameView;
		TextView numberView;
		ImageView photoView;
		CheckBox checkBox;
	}

}
