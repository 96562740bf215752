/*
 * Shows a centered, cancellable AlertDialog whose layout, background and list view are looked up
 * by resource name at runtime through getResourceId, then fills the list with strings through
 * ListAdapter. show must run before setItemClickListener or dismiss, because show creates both the
 * dialog and the list view that those methods use.
 */
package com.tencent.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.ads.DialogResources;
import com.tencent.dialog.adapter.ListAdapter;

import java.util.ArrayList;

public class ListDialog{
	private AlertDialog dialog;
	
	private ListView listView;
	
	public void show(Context context,ArrayList<String> items){
		dialog=new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
		
		LayoutInflater lf=LayoutInflater.from(context);
		View customView=lf.inflate(
				getResourceId(context, DialogResources.getPhotoPagerLayout(),"layout"),null);
		
        dialog.show();
        dialog.setContentView(customView);
        
		dialog.getWindow().setGravity(Gravity.CENTER);

		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(getResourceId(context, DialogResources.getBgDialog(),"drawable"));
		
		// The list is looked up inside the inflated custom view, so the id name must exist in that
		// layout.
		listView=customView.findViewById(getResourceId(context, DialogResources.getDialogListId(),"id"));
		ListAdapter la=new ListAdapter(context,items);
		
		listView.setAdapter(la);
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener itemClick){
		listView.setOnItemClickListener(itemClick);
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
   
    /**
  	 * 按名称查找资源ID
  	 * **/
  	public static int getResourceId(Context context, String name, String type) {
  		// Gives 0 both when getIdentifier finds no resource of that name and type, and when the
  		// lookup throws. Callers pass that 0 straight on to inflate, findViewById or setBackground
  		// calls.
  		int id = 0;
  		try {
  			id = context.getApplicationContext().getResources().getIdentifier(name, type, context.getPackageName());
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		return id;
  	}
}
