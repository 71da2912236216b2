/*
 * Shows one page of the commodities in the category held in SearchHelper's keyword, with stock
 * levels colored against each item's low limit. Every start reloads the page through
 * CommodityDBStore.loadCommodities4Cate and then reads it back with getAllCommodities. Paging
 * changes SearchHelper's page number, reloads, and refreshes the row list, the range label and the
 * adapter. Tapping an item, or adding one, opens CommodityActivity by setting its static COMMODITY
 * field before the start.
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
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.SearchHelper;

public class ListInventoryActivity extends ExpandableListActivity {
	
	/**
	 * Current page of commodities, indexed by group position; re-read from the store after every
	 * reload.
	 */
	private ArrayList<Commodity> parents;
	private ExpandableListView listView;
	
    private int ChildClickStatus = -1; 
    /**
     * Shows the numeric range of the rows on screen, or stays empty when there are none.
     */
    private TextView lblRange;
    private Button butMenu;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_inv);
		
		Drawable devider =  getResources().getDrawable(R.drawable.line);	
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.rootLayout);
		listView = getExpandableListView();
		listView.setGroupIndicator(null);
		listView.setDivider(devider);
		listView.setChildDivider(devider);
		listView.setDividerHeight(1);   
		
		lblRange = (TextView) findViewById(R.id.lblRange);
		
		butMenu = (Button) findViewById(R.id.butMenu);
		butMenu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	finish();            	
            }
    	});        	
		butMenu.setText(Localer.getInstance().strByKey("back"));
		
		TextView lblOld50 = (TextView) findViewById(R.id.lblOld50);
		lblOld50.setText(Localer.getInstance().strByKey("older50"));
		TextView lblNew50 = (TextView) findViewById(R.id.lblNew50);
		lblNew50.setText(Localer.getInstance().strByKey("newer50"));
		
        ImageButton butAdd = (ImageButton) findViewById(R.id.butAdd);
        butAdd.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		Commodity cmd = new Commodity();
        		// A new item is prefilled with the category being browsed.
        		cmd.setCategory(SearchHelper.getInstance().getKeyword());
        		
        		Intent intent = new Intent(getApplicationContext(), CommodityActivity.class);
        		CommodityActivity.COMMODITY = cmd;
        		
        		startActivity(intent);
        	}
        });
        
        ImageButton butNew50 = (ImageButton) findViewById(R.id.butNew50);
        butNew50.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Type 2 moves one page back toward page 1. The adapter is notified afterwards
        		// because prevNextPage has replaced parents.
        		prevNextPage(2);
	        	((MyExpandableListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
        	}
        });
        
        ImageButton butOld50 = (ImageButton) findViewById(R.id.butOld50);
        butOld50.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {   
        		// Type 1 moves to the next, older page, but only when one exists.
        		prevNextPage(1);
	        	((MyExpandableListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
        	}
        });
               
        // Starts at the first page but keeps the keyword, which is the category chosen on the
        // previous screen.
        SearchHelper.getInstance().setSearchBy(0);
        SearchHelper.getInstance().setPageNo(1);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		// The title is the category taken from the search keyword.
		lblTitle.setText(SearchHelper.getInstance().getKeyword());
		
		// Reloaded on every start, so edits made in CommodityActivity show on return.
		CommodityDBStore.getInstance(getApplicationContext()).loadCommodities4Cate();  
		parents = CommodityDBStore.getInstance(getApplicationContext()).getAllCommodities();
		
		RelativeLayout pageNavi = (RelativeLayout) findViewById(R.id.pageNavi); 
		
		if (getExpandableListAdapter() == null) {
			MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();
			setListAdapter(mAdapter);
		}else{
			((MyExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
		}
		
		// The page navigation bar is hidden when the current page has no rows.
		if (parents == null || parents.size() == 0) {
			pageNavi.setVisibility(View.GONE);
		}else{
			pageNavi.setVisibility(View.VISIBLE);
		}
		
		setNaviBarTitle();
	}
	
	/**
	 * Builds "[from-to]" from the page number and the row count. On page 3 with 12 rows and a page
	 * size P, from = 2P+1 and to = 2P+12. With no rows the label is cleared.
	 */
	private void setNaviBarTitle() {
		String info = "";
		
		// Reads the size straight from the store, which after a reload holds the same list as
		// parents.
		int size = CommodityDBStore.getInstance(getApplicationContext()).getAllCommodities().size();
		
		if (size != 0) {
			int pageNo = SearchHelper.getInstance().getPageNo();		
			int from = (pageNo - 1) * Constants.PAGE_SIZE + 1;
			int to = from + size - 1 ;
			info = "["+from+"-"+to+"]";
		}		
		
		lblRange.setText(info);
	}
	
	/**
	 * naviType 1 moves to an older page and 2 to a newer one; other values only refresh. The
	 * caller must notify the adapter afterwards.
	 */
	private void prevNextPage(int naviType) {
		int currNo = SearchHelper.getInstance().getPageNo();
		
		if (naviType == 1) {
			int size = CommodityDBStore.getInstance(getApplicationContext()).getAllCommodities().size();
			
			// Only a full page can have another page after it. A shorter page means the last page
			// is already showing, and nothing changes.
			if (size == Constants.PAGE_SIZE) {
				SearchHelper.getInstance().setPageNo(currNo+1);
				
				CommodityDBStore.getInstance(getApplicationContext()).loadCommodities4Cate();
				
				size = CommodityDBStore.getInstance(getApplicationContext()).getAllCommodities().size();
				
				if (size == 0) {
					// no older page: go back to the current one
					SearchHelper.getInstance().setPageNo(currNo);
					
					CommodityDBStore.getInstance(getApplicationContext()).loadCommodities4Cate();
				}
            }			
		}else if (naviType == 2) {
			// The page number never drops below 1; on page 1 it stays at 1 and the page is simply
			// reloaded.
			if (currNo > 1) {
				SearchHelper.getInstance().setPageNo(currNo-1);
            }else if (currNo == 1) {
            	SearchHelper.getInstance().setPageNo(1);
            }
			
			CommodityDBStore.getInstance(getApplicationContext()).loadCommodities4Cate(); 
		}
		
		// Every path ends here, so parents, the range label and the scroll position always match
		// the page now loaded.
		parents = CommodityDBStore.getInstance(getApplicationContext()).getAllCommodities();
		setNaviBarTitle();
		listView.smoothScrollToPosition(0);
	}
	
	private class MyExpandableListAdapter extends BaseExpandableListAdapter{
		private int lastExpandedGroupPosition = -1;
        private LayoutInflater inflater;
        
		public MyExpandableListAdapter() {
			inflater = LayoutInflater.from(ListInventoryActivity.this);			
		}
		
		@Override
		public void onGroupExpanded(int groupPosition) {
			if (groupPosition != lastExpandedGroupPosition) {
				// Collapses the previously expanded group so only one stays open.
				listView.collapseGroup(lastExpandedGroupPosition);
			}
			
			super.onGroupExpanded(groupPosition);
			lastExpandedGroupPosition = groupPosition;
		}
		
		@Override  
	    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {
			final Commodity parent = parents.get(groupPosition);
	        View view = inflater.inflate(R.layout.row, parentView, false);
	        view.setBackgroundColor(Color.rgb(255,235,235));
	        
	        int gPosition = groupPosition;
	        
	        TextView lblName = (TextView) view.findViewById(R.id.lblItemName); 	        
	        lblName.setText(parent.getName());
	        lblName.setTextColor(Color.BLACK);
	        lblName.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		editCommodity(gPosition);
	        	}
	        });	        
	         
	        double instock = parent.getInventory();
	        double lLimit = parent.getLowLimit();	        
	        
	        // Text shows the localized "in stock" label and the quantity, and gains "/limit" when
	        // a low limit is set.
	        String ins = Localer.getInstance().strByKey("instock")+" "+FormatHelper.QUANTITY.format(instock);	        
	        
	        int insColor = Color.BLACK;
	        
	        // A limit of 0 means none is set: the text stays black and no limit is shown. With a
	        // limit of 10, stock of 10 or less is red, 10.5 is orange (below 11.0), and 11 or more
	        // stays black.
	        if(lLimit != 0){            	
            	if(instock <= lLimit){
            		insColor = Color.RED;
            	}else if(instock < lLimit * 1.1){
            		insColor = Color.rgb(255,100,0);
            	}	            	
            	
            	ins += "/"+FormatHelper.QUANTITY.format(lLimit);
            }
	        
	        TextView lblItemOther = (TextView) view.findViewById(R.id.lblItemOther);	        
	        lblItemOther.setText(ins);	        
	        lblItemOther.setTextColor(insColor);
	        lblItemOther.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		editCommodity(gPosition);
	        	}
	        });
	        
	        return view;
	    }	
		
		/**
		 * Hands the list's own Commodity object to CommodityActivity, so edits made there act on
		 * the same instance.
		 */
		private void editCommodity(int gPosition) {
			Intent intent = new Intent(getApplicationContext(), CommodityActivity.class);
			CommodityActivity.COMMODITY = parents.get(gPosition);
			startActivity(intent);	
	    }	
		
		@Override  
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView) {  
			return null;
	    }  
	      
		@Override  
	    public Object getChild(int groupPosition, int childPosition) {  
	        // Children are the entries of the item's getSells list.
	        return parents.get(groupPosition).getSells().get(childPosition);
	    }  
	  
	    @Override  
	    public long getChildId(int groupPosition, int childPosition) {  
	    	if(ChildClickStatus!= childPosition){
	    		ChildClickStatus = childPosition;	        
		    }  
	        return childPosition;  
	    }  
	  
	    @Override  
	    public int getChildrenCount(int groupPosition) {
	    	int size = 0;
	    	
	    	// A null sells list counts as zero children rather than failing.
	    	if(parents.get(groupPosition).getSells() != null)
	    		size = parents.get(groupPosition).getSells().size();
	    	
	        return size;  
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
	        // True when nothing is loaded yet or the page is empty.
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
