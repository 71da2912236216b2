/*
 * Shows one page of suppliers as an expandable list, with each supplier's purchases as its child
 * rows. The supplier data lives in the shared PurchaseDBStore singleton, and the page number lives
 * in SearchHelper. onStart and prevNextPage reload the store and copy its list into parents, which
 * the inner adapter reads on every call. The open group is mirrored in the store's current
 * section, so when the user comes back from another screen, onStart can reopen the group chosen
 * there. Every screen this activity opens gets its data through static fields that are set just
 * before startActivity.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.SearchHelper;

public class ListPurchaseActivity extends ExpandableListActivity {
    /**
     * Current page of suppliers. It is reassigned from the store in onStart and prevNextPage. The
     * adapter reads this field directly on every call, so reassigning it and then notifying the
     * adapter is enough to redraw the rows.
     */
    private ArrayList<Supplier> parents;
    private ExpandableListView listView;
    /**
     * Position of the open group, or -1 when none is open. SelectCustListener and onStart keep it
     * equal to the store's current section. getGroupView reads it to choose the down or right
     * arrow.
     */
    private int expandedGroup = -1;
    private int ChildClickStatus = -1;
    private TextView lblRange;
    private TextView lblTitle;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list);
        Drawable devider = getResources().getDrawable(R.drawable.line);
        
        listView = this.getExpandableListView();
        // The platform group indicator is turned off because each group row draws its own expand
        // button with a matching arrow image.
        listView.setGroupIndicator(null);
        listView.setDivider(devider);
        listView.setChildDivider(devider);
        listView.setDividerHeight(1);
        
        Button butMenu = (Button) this.findViewById(R.id.butMenu);
        butMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	ListPurchaseActivity.this.finish();
            }
        });
        butMenu.setText(Localer.getInstance().strByKey("menu"));
        
        lblRange = (TextView) this.findViewById(R.id.lblRange);
        
        TextView lblOld50 = (TextView) this.findViewById(R.id.lblOld50);
        lblOld50.setText(Localer.getInstance().strByKey("older50"));
        
        TextView lblNew50 = (TextView) this.findViewById(R.id.lblNew50);
        lblNew50.setText(Localer.getInstance().strByKey("newer50"));
        
        lblTitle = (TextView) this.findViewById(R.id.lblTitle);
        lblTitle.setText(Localer.getInstance().strByKey("purchaselist"));
        
        
        ImageButton butAdd = (ImageButton) this.findViewById(R.id.butAdd);
		butAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The new supplier is handed over through a static field rather than through the
				// intent, so the field has to be assigned before startActivity.
				Intent intent = new Intent(getApplicationContext(), SupplierActivity.class);
				Supplier supplier = new Supplier();
				supplier.setName(Localer.getInstance().strByKey("anonymous"));
				SupplierActivity.SUPPLIER = supplier;
				startActivity(intent);
			}
		});
		
		
		ImageButton butNew50 = (ImageButton) this.findViewById(R.id.butNew50);
        butNew50.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 moves to a lower page number, stopping at 1. The refresh is needed
				// because prevNextPage only swaps the parents field and the navigation labels.
				prevNextPage(2);
				((MyExpandableListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
			}
		});
        
        ImageButton butOld50 = (ImageButton) this.findViewById(R.id.butOld50);
        butOld50.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 moves to the next page only if the current page is full. See
				// prevNextPage.
				prevNextPage(1);
				((MyExpandableListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
			}
		});
		
		
		ImageButton butSearch = (ImageButton) this.findViewById(R.id.butSearch);
		butSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchActivity.SEARCH_TYPE = 2;
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				startActivity(intent);
			}
		});
		
		
		// Starts each visit on page 1 with the search criterion reset. Clearing the remembered
		// section means onStart opens the list with no group expanded.
		SearchHelper.getInstance().setSearchBy(0);
		SearchHelper.getInstance().setPageNo(1);
		PurchaseDBStore.getInstance(this.getApplicationContext()).setCurrSection(-1);
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	
    	// onStart runs on the first show and again on every return from an opened screen, so edits
    	// made there appear here because the data is reloaded each time.
    	PurchaseDBStore.getInstance(this.getApplicationContext()).loadSuppliers();
    	parents = PurchaseDBStore.getInstance(this.getApplicationContext()).getAllSuppliers();
    	
    	RelativeLayout pageNavi = (RelativeLayout) this.findViewById(R.id.pageNavi);
    	// With no suppliers the page navigation is hidden. The adapter reads the parents field on
    	// each call, so reassigning it and notifying is enough to refresh, also when it is empty.
    	if (parents == null || parents.size() == 0) {
    		pageNavi.setVisibility(View.GONE);
    	} else {
    		pageNavi.setVisibility(View.VISIBLE);
    	}

        // The adapter is created only once. On later starts the existing adapter is notified, so
        // the list keeps its view state.
        if (this.getExpandableListAdapter() == null) {
            MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();
            this.setListAdapter(mAdapter);
        } else {
            ((MyExpandableListAdapter)this.getExpandableListAdapter()).notifyDataSetChanged();
        }
    	
    	TextView lblSearCri = (TextView) this.findViewById(R.id.lblSearCri);
        lblSearCri.setText(PurchaseDBStore.getInstance(this.getApplicationContext()).getListTitle());
        
        setNaviBarTitle();
        
        // Reopens the group chosen elsewhere. For example, after "newdeal2" in showAlert the
        // store's section is 0, so on return the old group is collapsed and group 0 is expanded. A
        // section of -1 only collapses.
        if (expandedGroup != PurchaseDBStore.getInstance(this.getApplicationContext()).getCurrSection()) {
        	listView.collapseGroup(expandedGroup);
        	expandedGroup = PurchaseDBStore.getInstance(this.getApplicationContext()).getCurrSection();
        	if (expandedGroup != -1) {
        		listView.expandGroup(expandedGroup);
        	}
        }
    }
    
    /**
     * naviType 1 advances only when the current page holds exactly PAGE_SIZE rows. If the next
     * page then loads empty, the page number is put back and the old page is reloaded. For
     * example, a full page 3 tries page 4, finds no rows, and returns to page 3. naviType 2 steps
     * down to page 1 at the lowest, and always reloads.
     */
    private void prevNextPage(int naviType) {
    	int currNo = SearchHelper.getInstance().getPageNo();
    	if (naviType == 1) {
    		if (PurchaseDBStore.getInstance(this.getApplicationContext()).getAllSuppliers().size() == Constants.PAGE_SIZE) {
    			
    			SearchHelper.getInstance().setPageNo(currNo+1);
    			
    			PurchaseDBStore.getInstance(this.getApplicationContext()).loadSuppliers();
    			if (PurchaseDBStore.getInstance(this.getApplicationContext()).getAllSuppliers().size() == 0) {
    				SearchHelper.getInstance().setPageNo(currNo);
    				PurchaseDBStore.getInstance(this.getApplicationContext()).loadSuppliers();
    			}
    		}
    	} else if (naviType == 2) {
    		if (currNo > 1) {
    			SearchHelper.getInstance().setPageNo(currNo-1);
    		} else if (currNo == 1) {
    			// Page 1 stays at 1, but the reload below still runs, so the first page is
    			// refreshed.
    			SearchHelper.getInstance().setPageNo(1);
    		}
    		PurchaseDBStore.getInstance(this.getApplicationContext()).loadSuppliers();
    	}
    	
    	// Read back even when nothing was reloaded, so parents always matches the store.
    	parents = PurchaseDBStore.getInstance(this.getApplicationContext()).getAllSuppliers();
    	// Group positions belong to the previous page, so the expansion is cleared both in the
    	// store and in the view before the new rows are shown.
    	PurchaseDBStore.getInstance(this.getApplicationContext()).setCurrSection(-1);
    	listView.collapseGroup(expandedGroup);
    	expandedGroup = -1;
    	
    	setNaviBarTitle();
    	
    	listView.smoothScrollToPosition(0);
    }
    
    /**
     * Builds the 1-based position range for the navigation bar. For example, with a page size of
     * 50, page 3 holding 12 suppliers gives from = 2*50+1 = 101 and to = 101+12-1 = 112, shown as
     * "[101-112]". An empty page gives an empty label.
     */
    private void setNaviBarTitle() {
    	int count = PurchaseDBStore.getInstance(this.getApplicationContext()).getAllSuppliers().size();
    	String range = "";
    	if (count != 0) {
    		int pageNo = SearchHelper.getInstance().getPageNo();
    		int from = (pageNo - 1) * Constants.PAGE_SIZE + 1;
    		int to = from + count - 1;
    		range = "[" + from + "-" + to + "]";
    	} 
    	lblRange.setText(range);
    }
    
    /**
     * Offers three choices for a supplier whose record is not from today. "additem" adds a
     * purchase to this supplier and remembers its group. "newdeal2" asks the store for a clone of
     * the supplier, adds the purchase to the clone, and sets section 0. Cancel does nothing. The
     * supplier is taken from parents when the dialog is built.
     */
    private void showAlert(int type, String message, int groupPosition) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("");
		alertDialog.setMessage(message);
		
		final int gPosition = groupPosition;
		final Supplier supplier = parents.get(groupPosition);
		alertDialog.setPositiveButton(Localer.getInstance().strByKey("additem"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PurchaseDBStore.getInstance(getApplicationContext()).setCurrSection(gPosition);
				addPurchase(supplier);
			}
		});
		alertDialog.setNeutralButton(Localer.getInstance().strByKey("newdeal2"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Supplier newCust = PurchaseDBStore.getInstance(getApplicationContext()).cloneSupplier(supplier);
				PurchaseDBStore.getInstance(getApplicationContext()).setCurrSection(0);
				addPurchase(newCust);
			}
		});
		alertDialog.setNegativeButton(Localer.getInstance().strByKey("cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Opens PurchaseActivity with the given supplier and a fresh Purchase, both passed through
	 * static fields.
	 */
	private void addPurchase(Supplier supplier) {
		Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
		PurchaseActivity.SUPPLIER = supplier;
		Purchase sell = new Purchase();
		PurchaseActivity.PURCHASE = sell;
		startActivity(intent);
	}
	
	/**
	 * Same as addPurchase, but passes an existing purchase so that PurchaseActivity edits it.
	 */
	private void editPurchase(Supplier supplier, Purchase purchase) {
		Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
		PurchaseActivity.SUPPLIER = supplier;
		PurchaseActivity.PURCHASE = purchase;
		startActivity(intent);
	}
	
	private void editPayment(Supplier supplier) {
		// Suppliers whose name starts with "501" are treated as cost entries and open
		// MemoCostSuppActivity, while all others open PayableActivity. getGroupView uses the same
		// prefix test to hide the expand and add buttons and to draw the cost.
		if (supplier.getName().startsWith("501")) {
			Intent intent = new Intent(getApplicationContext(), MemoCostSuppActivity.class);
			MemoCostSuppActivity.SUPPLIER = supplier;
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(), PayableActivity.class);
			PayableActivity.SUPPLIER = supplier;
			startActivity(intent);
		}
	}

    /**
     * Serves groups and children straight from the activity's parents field. It ignores
     * convertView and inflates a new row on every call.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private int lastExpandedGroupPosition = -1;
 
        public MyExpandableListAdapter() {
            inflater = LayoutInflater.from(ListPurchaseActivity.this);
        }
 
        /**
         * Allows only one open group at a time: opening a different group first collapses the one
         * that was open before.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            if(groupPosition != lastExpandedGroupPosition){
                listView.collapseGroup(lastExpandedGroupPosition);
            }
            super.onGroupExpanded(groupPosition);
            lastExpandedGroupPosition = groupPosition;
        }
 
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return parents.get(groupPosition).getPurchases().get(childPosition);
        }
 
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            if(ChildClickStatus!=childPosition) {
                ChildClickStatus = childPosition;
            }
            return childPosition;
        }
 
        @Override
        public int getChildrenCount(int groupPosition) {
        	int size = 0;
        	if (parents.get(groupPosition).getPurchases() != null) {
        		size = parents.get(groupPosition).getPurchases().size();
        	}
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
        public boolean hasStableIds() {
            return true;
        }
       
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            Supplier parent2 = parents.get(groupPosition);
            boolean isCost = parent2.getName().startsWith("501");
            
            // The layout with a memo line (group2) is used only when the memo is non-empty, and
            // lblMemo is looked up only in that case.
            View rowView = inflater.inflate((parent2.getMemo() == null || parent2.getMemo().length() <= 0) ? R.layout.group : R.layout.group2, parent, false);
            
            int txtColor = Color.BLACK;
            // Text colour comes from the created time compared with the start of tomorrow. Past
            // and today are black. Up to three days past that point is blue, for example two days
            // after it. Later than that is grey, for example five days after it.
            if (parent2.getCreated() >= FormatHelper.getTomorrowTime()) {
            	if (parent2.getCreated() - FormatHelper.getTomorrowTime() > 3L * FormatHelper.ONE_DAY_MILL_SEC) {
            		txtColor = Color.GRAY;
            	} else {
            		txtColor = Color.BLUE;
            	}
			}
            
            final int gPosition = groupPosition;
            
            TextView lblName = (TextView) rowView.findViewById(R.id.lblNamePhoNo);
            lblName.setTextColor(txtColor);
            
            if (parent2.getMemo() != null && parent2.getMemo().length() > 0) {
	            TextView lblMemo = (TextView) rowView.findViewById(R.id.lblMemo);
	            lblMemo.setTextColor(txtColor);
	            lblMemo.setText(parent2.getMemo());
	            lblMemo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						editSupplier(gPosition);
					}
	            });
            }
            
            lblName.setText(parent2.getName() + " " + parent2.getPhoneNo());
            lblName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					editSupplier(gPosition);
				}
            });
            
            TextView lblDate = (TextView) rowView.findViewById(R.id.lblDateTime);
            lblDate.setTextColor(txtColor);
            lblDate.setText(FormatHelper.M_D_HH_MM.format(parent2.getCreated()));
            lblDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					editSupplier(gPosition);
				}
            });
            
            TextView lblCount = (TextView) rowView.findViewById(R.id.lblCount);
            lblCount.setText(String.valueOf(parent2.getPurchases().size()));
            if (parent2.getPurchases().size() == 0) {
            	lblCount.setVisibility(View.INVISIBLE);
            }
            
            ImageButton butExpand = (ImageButton) rowView.findViewById(R.id.butExpand);
            if (isCost) {
            	butExpand.setVisibility(View.INVISIBLE);
            } else {
	            // The arrow drawable is looked up by name: "down" for the group stored in
	            // expandedGroup and "right" for every other group.
	            butExpand.setImageResource(ListPurchaseActivity.this.getResources().getIdentifier("meldavo.ibiztool:drawable/"+(expandedGroup==groupPosition ? "down" : "right"), null,null));
	            butExpand.setOnClickListener(new SelectCustListener(groupPosition));
            }
            
            ImageButton butAddComm = (ImageButton) rowView.findViewById(R.id.butAddComm);
            if (isCost) {
            	butAddComm.setVisibility(View.INVISIBLE);
            } else {
	            butAddComm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Supplier supplier = parents.get(gPosition);
						// A supplier created today or later gets a new purchase straight away. An
						// older one goes through showAlert, which lets the user add to this
						// supplier or start a cloned deal.
						if (FormatHelper.IS_TODAY(supplier.getCreated()) || supplier.getCreated() >= FormatHelper.getTomorrowTime()) {
							PurchaseDBStore.getInstance(getApplicationContext()).setCurrSection(gPosition);
							addPurchase(supplier);
						} else {
							showAlert(0, Localer.getInstance().strByKey("dealnottoday"), gPosition);
						}
					}
	            });
            }
            
            ImageButton butPayment = (ImageButton) rowView.findViewById(R.id.butPayment);
            
            // Each purchase is formatted to text by the calculation formats and then parsed into
            // BigDecimal, so the total uses decimal arithmetic. The amount is rounded half-up to 2
            // places, and then tax = rate × amount / 100, also rounded. For example, 3.33 × 3 =
            // 9.99, and at rate 8 the tax is 0.7992, which rounds to 0.80, giving a line of 10.79.
            BigDecimal total = new BigDecimal("0");
            for (Purchase sell : parent2.getPurchases()) {
            	String p = FormatHelper.MONEY_4_CAL.format(sell.getPrice());
            	String q = FormatHelper.QUANTITY_4_CAL.format(sell.getQuantity());
            	String tr = FormatHelper.QUANTITY_4_CAL.format(sell.getTaxRate());
            	BigDecimal amount = new BigDecimal(p).multiply(new BigDecimal(q));
            	amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
            	BigDecimal tax = new BigDecimal(tr).multiply(amount).movePointLeft(2);
            	tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
            	amount = amount.add(tax);
            	
            	total = total.add(amount);
            }
            
            // Fraction of the total covered by the balance. A zero total would give Infinity or
            // NaN, so the ratio is forced to 0. Ratios above 1 are capped at 1. For example, a
            // balance of 5 against 10.79 gives about 0.463.
            double balanceRatio = parent2.getBalance() / total.doubleValue();
            if (total.doubleValue() == 0) {
            	balanceRatio = 0;
            }
            if (balanceRatio > 1) {
            	balanceRatio = 1;
            }
            
	        // The button's layout width and height become the bitmap size, so the layout must give
	        // the button fixed pixel dimensions.
	        Bitmap bmResult = Bitmap.createBitmap(butPayment.getLayoutParams().width, butPayment.getLayoutParams().height, Config.ARGB_8888);
	        Canvas canvas = new Canvas(bmResult);
	        
	        // The fill rises from the bottom in proportion to the ratio, and ratios of 0.01 or
	        // less draw nothing. For example, with height 60 and ratio 0.5, the rectangle spans
	        // from top 31 to bottom 59, inset 1 pixel on each side.
	        if (balanceRatio > 0.01d) {
	        	Paint paint = new Paint();
	 	        paint.setColor(Color.rgb(135,206,250));
	 	        Rect rect = new Rect(1, (int)((double)bmResult.getHeight() * (1.0d - balanceRatio)) + 1, bmResult.getWidth()-1, bmResult.getHeight()-1); 
	 	        RectF rectF = new RectF(rect);  
	 	        canvas.drawRoundRect(rectF, 5.0f, 5.0f, paint);
	        }
			
			Paint paint = new Paint();
	        paint.setAntiAlias(true); 
	        paint.setTextSize(FormatHelper.getPixles(ListPurchaseActivity.this.getWindowManager(), 17));
	        paint.setTextAlign(Paint.Align.CENTER);
	        int xPos = (canvas.getWidth() / 2); 
			// ascent is negative and descent is positive, so subtracting their average from the
			// centre line places the text's baseline so the glyphs sit vertically centred.
			int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ; 

			// Cost suppliers show their stored cost in red. All other suppliers show the purchase
			// total computed above.
			if (isCost) {
				paint.setColor(Color.rgb(235, 102, 128));
				canvas.drawText(FormatHelper.MONEY_SIGN.format(parent2.getCost()), xPos, yPos, paint);
			} else {
				paint.setColor(Color.BLACK);
				canvas.drawText(FormatHelper.MONEY_SIGN.format(total.doubleValue()), xPos, yPos, paint);
			}

	        butPayment.setImageBitmap(bmResult);
	        
	        butPayment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Supplier supplier = parents.get(gPosition);
					editPayment(supplier);
				}
	        });
            
            return rowView;
        }
        
        /**
         * Expand button handler for a single group position, captured when the row was built.
         */
        private final class SelectCustListener implements OnClickListener {
            private final int gPosition;
 
            private SelectCustListener(int groupPosition) {
                this.gPosition = groupPosition;
            }
 
            @Override
            public void onClick(View v) {
                // Clicking the open group clears the selection to -1, and clicking any other group
                // selects it. The choice is written to the store so that onStart can restore it.
                // Notifying the adapter redraws every row, so the arrow images follow
                // expandedGroup.
                expandedGroup = ((expandedGroup == gPosition) ? -1 : gPosition);
                PurchaseDBStore.getInstance(getApplicationContext()).setCurrSection(expandedGroup);
                
                if(listView.isGroupExpanded(gPosition)) {
                    listView.collapseGroup(gPosition);
                } else {
                    listView.expandGroup(gPosition);
                }
 
                ((MyExpandableListAdapter) ListPurchaseActivity.this.getExpandableListAdapter()).notifyDataSetChanged();
            }
        } 

        /**
         * Opens SupplierActivity on the supplier at this position, passed through the static
         * field.
         */
        private void editSupplier(int gPosition) {
        	Intent intent = new Intent(getApplicationContext(), SupplierActivity.class);
        	SupplierActivity.SUPPLIER = parents.get(gPosition);
        	startActivity(intent);
        }
 
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The detail line reads "price x quantity", adds "@ rate" only when the tax rate is
            // non-zero, and adds the unreceived amount in red when quantity exceeds received. For
            // example, quantity 10 with 6 received appends "unreceived 4".
            View rowView = inflater.inflate(R.layout.row, parent, false);
            TextView lblItemName = (TextView) rowView.findViewById(R.id.lblItemName);
            TextView lblItemOther = (TextView) rowView.findViewById(R.id.lblItemOther);
            
            final Supplier parent2 = parents.get(groupPosition);
            final Purchase child = parent2.getPurchases().get(childPosition);
            
            String price = FormatHelper.MONEY_SIGN.format(child.getPrice());
            String quantity = FormatHelper.QUANTITY.format(child.getQuantity());
            String taxRate = FormatHelper.QUANTITY.format(child.getTaxRate());
            
            String other = price + " x " + quantity;
            if (child.getTaxRate() != 0) {
            	other += " @ " + taxRate;
            }
            
            if (child.getQuantity() - child.getReceived() > 0) {
            	other += " " + Localer.getInstance().strByKey("unreceived") + " " + FormatHelper.QUANTITY.format(child.getQuantity() - child.getReceived());
            	lblItemOther.setTextColor(Color.rgb(255, 0, 0));
            }
            
            lblItemName.setText(child.getName());
            // Tapping the name or the detail line opens this existing purchase for editing.
            lblItemName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					editPurchase(parent2, child);
				}
            });
            lblItemOther.setText(other);
            lblItemOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					editPurchase(parent2, child);
				}
            });
            
            return rowView;
        }
 
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
 
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
 
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
        
        @Override
        public boolean isEmpty() {
            // Treats a null parents field and an empty list the same way, as no data.
            return ((parents == null) || parents.isEmpty());
        }
    }
}
