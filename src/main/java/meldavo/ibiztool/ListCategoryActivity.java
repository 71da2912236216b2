/*
 * Lists the product categories as one row each, with no child rows, reloaded from GlobalDBStore
 * every time the screen starts. Each row offers two actions. Tapping the name opens
 * CateNameActivity to rename that category. The select button puts the category into
 * SearchHelper's keyword and opens ListInventoryActivity for it. The add button opens
 * CommodityActivity with a fresh Commodity. Data moves to the next screen through static fields
 * and the SearchHelper singleton rather than Intent extras, so each field is set before
 * startActivity.
 */
package meldavo.ibiztool;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.utility.Item4Search;
import meldavo.ibiztool.utility.SearchHelper;

public class ListCategoryActivity extends ExpandableListActivity {
	
	/**
	 * Categories shown as groups, indexed by group position in the adapter; replaced on each
	 * onStart, and null until the first onStart runs.
	 */
	private ArrayList<Item4Search> parents;
	private ExpandableListView listView;
	
    private int ChildClickStatus = -1; 
    private Button butMenu;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_cat);
		
		Drawable devider =  getResources().getDrawable(R.drawable.line);	
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.rootLayout);		
		
		listView = getExpandableListView();
		// No group ever has children (getChildrenCount returns 0), so the expand arrow is hidden
		// and rows behave as plain list entries.
		listView.setGroupIndicator(null);
		listView.setDivider(devider);
		listView.setChildDivider(devider);
		listView.setDividerHeight(1);
		
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("selectcate"));
		
		butMenu = (Button) findViewById(R.id.butMenu);
		// Closes this screen and returns to the one that started it.
		butMenu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	finish();            	
            }
    	});        	
		butMenu.setText(Localer.getInstance().strByKey("menu"));
		
        ImageButton butAdd = (ImageButton) findViewById(R.id.butAdd);
        butAdd.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// The new, empty Commodity reaches CommodityActivity through its static COMMODITY
        		// field, which must be assigned before the activity starts.
        		Commodity cmd = new Commodity();
        		Intent intent = new Intent(getApplicationContext(), CommodityActivity.class);
        		CommodityActivity.COMMODITY = cmd;
        		
        		startActivity(intent);
        	}
        });        
        
        // Resets shared search state to mode 0, page 1 and no keyword, so the inventory list
        // starts from its first page; the select button fills in the keyword later.
        SearchHelper.getInstance().setSearchBy(0);
        SearchHelper.getInstance().setPageNo(1);
        SearchHelper.getInstance().setKeyword("");	
        
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Reloaded on every start so renames or additions made in other screens appear on return;
		// the adapter is created once and afterwards only notified.
		parents = GlobalDBStore.getInstance(getApplicationContext()).getCategories4Search();
		
		if (getExpandableListAdapter() == null) {
			MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();
			setListAdapter(mAdapter);
		}else{
			((MyExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
		}		
		
	}	
	
	private class MyExpandableListAdapter extends BaseExpandableListAdapter{
		/**
		 * -1 means no group has been expanded yet.
		 */
		private int lastExpandedGroupPosition = -1;
        private LayoutInflater inflater;
        
		public MyExpandableListAdapter() {
			inflater = LayoutInflater.from(ListCategoryActivity.this);			
		}
		
		@Override
		public void onGroupExpanded(int groupPosition) {
			// Collapsing the previously open group keeps at most one group expanded at a time.
			if (groupPosition != lastExpandedGroupPosition) {
				listView.collapseGroup(lastExpandedGroupPosition);
			}
			
			super.onGroupExpanded(groupPosition);
			lastExpandedGroupPosition = groupPosition;
		}
		
		@Override  
	    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {
			final Item4Search parent = parents.get(groupPosition);
	        // A new row is inflated on every call; convertView is not reused.
	        View view = inflater.inflate(R.layout.row_cat, parentView, false);
	        view.setBackgroundColor(Color.rgb(255,235,235));
	        
	        // Plain copy of the position that the click listeners below capture.
	        int gPosition = groupPosition;
	        
	        TextView lblName = (TextView) view.findViewById(R.id.lblItemName); 	        
	        lblName.setText(parent.getValue());
	        lblName.setTextColor(Color.BLACK);
	        lblName.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		editCategory(gPosition);
	        	}
	        });	        
	         
	        ImageButton butSelCat = (ImageButton) view.findViewById(R.id.butSelCat);
	        butSelCat.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		// The chosen category's value becomes the search keyword, which
	        		// ListInventoryActivity shows as its title and uses to prefill new items.
	        		SearchHelper.getInstance().setKeyword(parents.get(gPosition).getValue());
	        		
	        		Intent intent = new Intent(getApplicationContext(), ListInventoryActivity.class);
	        		startActivity(intent);
	        	}
	        });	
	        
	        return view;
	    }	
		
		private void editCategory(int gPosition) {
			Intent intent = new Intent(getApplicationContext(), CateNameActivity.class);
			// The current name is handed over through a static field before the rename screen
			// starts.
			CateNameActivity.OLD_CATE_NAME = parents.get(gPosition).getValue();
			startActivity(intent);	
	    }	
		
		@Override  
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView) {  
			return null;  
	    }  
	      
		@Override  
	    public Object getChild(int groupPosition, int childPosition) {  
	        return null;  
	    }  
	  
	    @Override  
	    public long getChildId(int groupPosition, int childPosition) {  
	    	// Remembers the child position most recently asked for; the returned id is just that
	    	// position.
	    	if(ChildClickStatus!= childPosition){
	    		ChildClickStatus = childPosition;	        
		    }  
	        return childPosition;  
	    }  
	  
	    @Override  
	    public int getChildrenCount(int groupPosition) {
	        // Zero children, so the list never asks for child views or child objects.
	        return 0;  
	    }  
	  
	    @Override
	    public Object getGroup(int groupPosition) {
	        return parents.get(groupPosition);  
	    }  
	  
	    @Override  
	    public int getGroupCount() {  
	        return parents.size();  
	    }  
	  
	    @Override  
	    public long getGroupId(int groupPosition) {  
	        return groupPosition;  
	    }  
	  
	    @Override  
	    public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();  
	    }  
	  
	    @Override  
	    public boolean isEmpty() {  
	        // Also true while parents is still null, before onStart has loaded it.
	        return ((parents == null) || parents.isEmpty());  
	    }  
	  
	    @Override  
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;  
	    }  
	  
	    @Override  
	    public boolean hasStableIds() {  
	        return true;  
	    }  
	  
	    @Override  
	    public boolean areAllItemsEnabled() {  
	        return true;  
	    } 
		
	}	
}
