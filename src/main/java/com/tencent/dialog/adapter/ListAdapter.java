/*
 * Adapter behind ListDialog's list that turns each string into one row. Each row is inflated from
 * a layout found by name and gets a background drawable chosen by position, so the first row, the
 * last row and the middle rows each use their own selector. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.tencent.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.ads.DialogResources;
import com.tencent.dialog.ListDialog;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter{
	private ArrayList<String> items;
	private Context context;
	
	public ListAdapter(Context context,ArrayList<String> items){
		this.items=items;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated, and its label cached in the tag, only when the list offers no
		// recycled view to reuse.
		if(convertView==null){
			holder=new ViewHolder();
			LayoutInflater lf=LayoutInflater.from(context);
			convertView=lf.inflate(
					ListDialog.getResourceId(context, DialogResources.getItemDialogLayout(),"layout")
					, null);
			holder.label=convertView.findViewById(
					ListDialog.getResourceId(
							context
							, DialogResources.getDialogTextId(),"id"));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// The background is set on every call because a recycled row may still carry another
		// position's background. Position 0 is tested before the last-row case, so a one-item list
		// gets the top selector. With three items, positions 0, 1 and 2 get top, middle and
		// bottom.
		if(position==0){
			holder.label.setBackgroundResource(
					ListDialog.getResourceId(
							context
							, DialogResources.getTopSelector(),"drawable"));	
		}else if(position==getCount()-1){
			holder.label.setBackgroundResource(
					ListDialog.getResourceId(
							context
							, DialogResources.getBottomSelector(),"drawable"));	
		}else{
			holder.label.setBackgroundResource(
					ListDialog.getResourceId(
							context
							, DialogResources.getDialogSelector(),"drawable"));
		}
		
		holder.label.setText(items.get(position));
		
		return convertView;
	
	}
	
	class ViewHolder{
		TextView label;
	}
}
