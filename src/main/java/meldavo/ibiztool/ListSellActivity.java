/*
 * Shows one page of customers as expandable groups, with each customer's sells as child rows.
 * Customers are loaded through the SellDBStore singleton for the page number kept in SearchHelper.
 * onStart reloads the page, shows or hides the page navigation, and reopens whichever group the
 * store records as the current section. The paging buttons go through prevNextPage, which reloads
 * and clears the expansion. Each group row works out a taxed total and draws it onto a bitmap with
 * a fill bar for the paid share. Other screens get their data through static fields such as
 * SellActivity.CUSTOMER, which are set just before startActivity.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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

import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.SearchHelper;

public class ListSellActivity extends ExpandableListActivity {
	private TextView lblRange;

	private TextView lblTitle;

	private ExpandableListView listView;

	/**
	 * The current page of customers. It is replaced in onStart and prevNextPage, and the adapter
	 * reads it directly, so every group position is an index into this list.
	 */
	private ArrayList<Customer> parents;

	/**
	 * Index of the group shown as expanded, or -1 for none. It is copied into the store's current
	 * section so onStart can restore it after returning from another screen.
	 */
	private int expandedGroup = -1;

	/**
	 * Holds the last child position passed to getChildId.
	 */
	private int ChildClickStatus = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.list);

		Drawable devider = this.getResources().getDrawable(R.drawable.line);
		listView = this.getExpandableListView();
		// The default arrow is removed because each group row draws its own down/right icon on
		// butExpand.
		listView.setGroupIndicator(null);
		listView.setDivider(devider); // color or Drawable
		listView.setChildDivider(devider);
		listView.setDividerHeight(1); // Pixel

		Button butMenu = (Button) findViewById(R.id.butMenu);
		butMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		butMenu.setText(Localer.getInstance().strByKey("menu"));

		lblRange = (TextView) findViewById(R.id.lblRange);

		TextView lblOld50 = (TextView) findViewById(R.id.lblOld50);
		lblOld50.setText(Localer.getInstance().strByKey("older50"));

		TextView lblNew50 = (TextView) findViewById(R.id.lblNew50);
		lblNew50.setText(Localer.getInstance().strByKey("newer50"));

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("selllist"));

		ImageButton butAdd = (ImageButton) findViewById(R.id.butAdd);
		butAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						CustomerActivity.class);

				// A new customer, named with the localized anonymous string, is handed to
				// CustomerActivity through its static field before the activity starts.
				Customer customer = new Customer();
				customer.setName(Localer.getInstance().strByKey("anonymous"));
				CustomerActivity.CUSTOMER = customer;
				startActivity(intent);
			}
		});
		ImageButton butNew50 = (ImageButton) findViewById(R.id.butNew50);
		butNew50.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// naviType 2 moves to the newer page, meaning a lower page number. The notify
				// makes the adapter redraw from the replaced parents list.
				prevNextPage(2);

				((MyExpandableListAdapter) getExpandableListAdapter())
						.notifyDataSetChanged();
			}

		});
		ImageButton butOld50 = (ImageButton) findViewById(R.id.butOld50);
		butOld50.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// naviType 1 moves to the older page, meaning a higher page number.
				prevNextPage(1);

				((MyExpandableListAdapter) getExpandableListAdapter())
						.notifyDataSetChanged();
			}

		});

		ImageButton butSearch = (ImageButton) findViewById(R.id.butSearch);
		butSearch.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.SEARCH_TYPE = 1;
				Intent intent = new Intent(getApplicationContext(),
						SearchActivity.class);
				ListSellActivity.this.startActivity(intent);
			}
		});

		// Each new instance resets to search mode 0 and page 1 and clears the current section, so
		// the first onStart loads the first page with nothing expanded.
		SearchHelper.getInstance().setSearchBy(0);
		SearchHelper.getInstance().setPageNo(1);

		SellDBStore.getInstance(getApplicationContext()).setCurrSection(-1);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The page is reloaded here, not in onCreate, so changes made in other screens show up
		// when the user returns.
		SellDBStore.getInstance(getApplicationContext()).loadCustomers();

		parents = SellDBStore.getInstance(getApplicationContext())
				.getAllCustomers();

		RelativeLayout pageNavi = (RelativeLayout) findViewById(R.id.pageNavi);
		// With no customers, the page navigation is hidden. Once an adapter exists, it is only
		// notified and never replaced, also when the list comes back empty.
		if (parents == null || parents.size() == 0) {
			pageNavi.setVisibility(View.GONE);
		} else {
			pageNavi.setVisibility(View.VISIBLE);
		}

		if (getExpandableListAdapter() == null) {
			MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();
			setListAdapter(mAdapter);
		} else {
			((MyExpandableListAdapter) getExpandableListAdapter())
					.notifyDataSetChanged();
		}

		TextView lblSearCri = (TextView) findViewById(R.id.lblSearCri);
		lblSearCri.setText(SellDBStore.getInstance(getApplicationContext())
				.getListTitle());

		setNaviBarTitle();
		// The expansion is restored from the store's current section. For example, after the
		// additem choice sets section 2, returning collapses the old group and expands group 2.
		// After New Deal the store holds 0, so the first group opens.
		if (expandedGroup != SellDBStore.getInstance(getApplicationContext())
				.getCurrSection()) {
			listView.collapseGroup(expandedGroup);

			expandedGroup = SellDBStore.getInstance(getApplicationContext())
					.getCurrSection();

			if (expandedGroup != -1) {
				listView.expandGroup(expandedGroup);
			}
		}
	}

	/**
	 * Older-page moves only advance when the current page is full. If the next page turns out
	 * empty, the old page number is restored and reloaded. Newer-page moves decrement the page but
	 * never go below 1, and they reload even when already on page 1.
	 */
	private void prevNextPage(int naviType) {
		int currNo = SearchHelper.getInstance().getPageNo();

		if (naviType == 1) {
			if (SellDBStore.getInstance(getApplicationContext())
					.getAllCustomers().size() == Constants.PAGE_SIZE) {
				SearchHelper.getInstance().setPageNo(currNo + 1);

				SellDBStore.getInstance(getApplicationContext())
						.loadCustomers();

				if (SellDBStore.getInstance(getApplicationContext())
						.getAllCustomers().size() == 0) {
					SearchHelper.getInstance().setPageNo(currNo);
					SellDBStore.getInstance(getApplicationContext())
							.loadCustomers();
				}
			}
		} else if (naviType == 2) {
			if (currNo > 1) {
				SearchHelper.getInstance().setPageNo(currNo - 1);
			} else if (currNo == 1) {
				SearchHelper.getInstance().setPageNo(1);
			}
			SellDBStore.getInstance(getApplicationContext()).loadCustomers();
		}

		// Both directions end the same way: refresh parents, clear the expansion in both the
		// activity and the store, update the range label and scroll to the top.
		parents = SellDBStore.getInstance(getApplicationContext())
				.getAllCustomers();
		SellDBStore.getInstance(getApplicationContext()).setCurrSection(-1);
		listView.collapseGroup(expandedGroup);
		expandedGroup = -1;

		setNaviBarTitle();
		listView.smoothScrollToPosition(0);
	}

	/**
	 * Builds the range label from the page number and the row count. For example, on page 3 with a
	 * page size of 50 and 12 customers, from = 2*50+1 = 101 and to = 101+12-1 = 112, giving
	 * "[101-112]". An empty page gives an empty label.
	 */
	private void setNaviBarTitle() {
		int count = SellDBStore.getInstance(getApplicationContext())
				.getAllCustomers().size();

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
	 * Toggles a single group when its expand button is clicked. It records the choice in the store
	 * first, then expands or collapses the list, then notifies the adapter so the expand icons
	 * redraw.
	 */
	private final class SelectCustListener implements OnClickListener {
		private final int gPosition;

		private SelectCustListener(int groupPosition) {
			this.gPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			// Clicking the group that is already expanded clears the selection to -1.
			if (expandedGroup == gPosition) {
				expandedGroup = -1;
			} else {
				expandedGroup = gPosition;
			}

			SellDBStore.getInstance(getApplicationContext()).setCurrSection(
					expandedGroup);

			if (listView.isGroupExpanded(gPosition)) {
				listView.collapseGroup(gPosition);
			} else {
				listView.expandGroup(gPosition);
			}

			((MyExpandableListAdapter) getExpandableListAdapter())
					.notifyDataSetChanged();
		}
	}

	/**
	 * Confirms adding to a customer whose date is before today. Additem keeps this customer and
	 * its group as the current section. New Deal adds to a clone made by the store and marks group
	 * 0 as current. Cancel does nothing.
	 */
	private void showAlert(int type, String message, final int groupPosition) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("");

		alertDialog.setMessage(message);

		// The customer is captured when the dialog is built, so the buttons act on that object
		// even if parents is replaced while the dialog is open.
		final Customer customer = parents.get(groupPosition);
		final int gPosition = groupPosition;

		// click Additem
		alertDialog.setPositiveButton(
				Localer.getInstance().strByKey("additem"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SellDBStore.getInstance(getApplicationContext())
								.setCurrSection(gPosition);
						addSell(customer);
					}
				});
		// click New Deal
		alertDialog.setNeutralButton(
				Localer.getInstance().strByKey("newdeal"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Customer newCust = SellDBStore.getInstance(
								getApplicationContext()).cloneCustomer(
								customer);
						SellDBStore.getInstance(getApplicationContext())
								.setCurrSection(0);
						addSell(newCust);
					}
				});
		// click No
		alertDialog.setNegativeButton(
				Localer.getInstance().strByKey("cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();
	}

	/**
	 * Opens SellActivity with a fresh empty Sell for the customer. editSell below passes an
	 * existing sell instead.
	 */
	private void addSell(Customer customer) {
		Intent intent = new Intent(getApplicationContext(), SellActivity.class);

		SellActivity.CUSTOMER = customer;
		Sell sell = new Sell();
		SellActivity.SELL = sell;

		startActivity(intent);
	}

	private void editSell(Customer customer, Sell sell) {
		Intent intent = new Intent(getApplicationContext(), SellActivity.class);

		SellActivity.CUSTOMER = customer;
		SellActivity.SELL = sell;

		startActivity(intent);
	}

	/**
	 * Every view is inflated fresh on each call and convertView is not reused, so each row gets
	 * its own listeners bound to its position.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		private int lastExpandedGroupPosition = -1;

		public MyExpandableListAdapter() {
			// Create layout inflater
			inflater = LayoutInflater.from(ListSellActivity.this);
		}

		// keep only one group expanded at a time
		@Override
		public void onGroupExpanded(int groupPosition) {
			// Collapsing the previously expanded group keeps at most one group open.
			if (groupPosition != lastExpandedGroupPosition) {
				listView.collapseGroup(lastExpandedGroupPosition);
			}

			super.onGroupExpanded(groupPosition);
			lastExpandedGroupPosition = groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parentView) {
			// Get Parent item
			final Customer parent = parents.get(groupPosition);

			int groupLayout = R.layout.group;
			// A customer with a non-empty memo uses the group2 layout, which has the lblMemo view
			// filled in below.
			if (parent.getMemo() != null && parent.getMemo().length() > 0) {
				groupLayout = R.layout.group2;
			}
			final View groupView = inflater.inflate(groupLayout, parentView,
					false);

			int txtColor = Color.BLACK;

			// future entries: blue up to three days after tomorrow, gray
			// beyond that
			if (parent.getCreated() >= FormatHelper.getTomorrowTime()) {
				// For example, a customer dated two days after the start of tomorrow is 2 days
				// past it, so it shows blue. At four days past it shows gray. Anything before
				// tomorrow stays black.
				if (parent.getCreated() - FormatHelper.getTomorrowTime() > 3
						* FormatHelper.ONE_DAY_MILL_SEC) {
					txtColor = Color.GRAY;
				} else {
					txtColor = Color.BLUE;
				}
			}
			final int gPosition = groupPosition;
			TextView lblName = (TextView) groupView
					.findViewById(R.id.lblNamePhoNo);
			lblName.setTextColor(txtColor);
			if (parent.getMemo() != null && parent.getMemo().length() > 0) {
				TextView lblMemo = (TextView) groupView
						.findViewById(R.id.lblMemo);
				lblMemo.setTextColor(txtColor);
				lblMemo.setText(parent.getMemo());
				lblMemo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						editCustomer(gPosition);
					}

				});
			}
			lblName.setText(parent.getName() + " " + parent.getPhoneNo());
			lblName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editCustomer(gPosition);
				}

			});

			TextView lblDate = (TextView) groupView
					.findViewById(R.id.lblDateTime);
			lblDate.setTextColor(txtColor);
			lblDate.setText(FormatHelper.M_D_HH_MM.format(parent.getCreated()));
			lblDate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editCustomer(gPosition);
				}

			});

			TextView lblCount = (TextView) groupView
					.findViewById(R.id.lblCount);
			lblCount.setText(String.valueOf(parent.getSells().size()));
			if (parent.getSells().size() == 0) {
				// The count text is still set when there are no sells, but the label is hidden.
				lblCount.setVisibility(View.INVISIBLE);
			}

			ImageButton butExpand = (ImageButton) groupView
					.findViewById(R.id.butExpand);
			// The icon is looked up by resource name: "down" for the group equal to expandedGroup,
			// "right" for every other group.
			butExpand.setImageResource(getResources().getIdentifier(
					"meldavo.ibiztool:drawable/"
							+ ((expandedGroup == groupPosition) ? "down"
									: "right"), null, null));
			butExpand.setOnClickListener(new SelectCustListener(groupPosition));

			ImageButton butAddComm = (ImageButton) groupView
					.findViewById(R.id.butAddComm);
			butAddComm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Customer customer = parents.get(gPosition);

					// New items are added directly only for customers dated today or later. Older
					// customers get the confirmation dialog instead.
					if (FormatHelper.IS_TODAY(customer.getCreated())
							|| (customer.getCreated() >= FormatHelper
									.getTomorrowTime())) {
						SellDBStore.getInstance(getApplicationContext())
								.setCurrSection(gPosition);
						addSell(customer);
					} else {
						showAlert(0, Localer.getInstance().strByKey(
								"dealnottoday"), gPosition);
					}
				}
			});

			ImageButton butPayment = (ImageButton) groupView
					.findViewById(R.id.butPayment);
			// Price, quantity and rate are formatted to strings and parsed into BigDecimal so the
			// arithmetic avoids double rounding. The amount is rounded half-up to 2 places, the
			// tax is rate × amount / 100, also rounded, and the two are added. For example, 10.00
			// × 3 at rate 8 gives 30.00 + 2.40 = 32.40.
			BigDecimal total = new BigDecimal("0");
			for (Sell sell : parent.getSells()) {
				String p = FormatHelper.MONEY_4_CAL.format(sell.getPrice());
				String q = FormatHelper.QUANTITY_4_CAL.format(sell
						.getQuantity());
				String tr = FormatHelper.QUANTITY_4_CAL.format(sell
						.getTaxRate());

				BigDecimal amount = new BigDecimal(p).multiply(new BigDecimal(q));
				amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);

				BigDecimal tax = new BigDecimal(tr).multiply(amount).movePointLeft(2);
				tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);

				amount = amount.add(tax);

				total = total.add(amount);
			}

			// Dividing a double by a zero total gives Infinity or NaN, not an exception, so the
			// zero case is overridden afterwards. The ratio is then capped at 1. For example, a
			// balance of 16.20 against 32.40 gives 0.5.
			double balanceRatio = parent.getBalance() / total.doubleValue();
			if (total.doubleValue() == 0) {
				balanceRatio = 0;
			}
			if (balanceRatio > 1) {
				balanceRatio = 1;
			}
			// The bitmap takes its size from the button's layout params, so the layout must give a
			// positive pixel width and height. createBitmap throws on sizes of zero or less.
			Bitmap bmResult = Bitmap
					.createBitmap(butPayment.getLayoutParams().width,
							butPayment.getLayoutParams().height,
							Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmResult);

			// Ratios of 0.01 or less, including zero and negative balances, draw no bar.
			if (balanceRatio > 0.01) {
				Paint paint = new Paint();
				paint.setColor(Color.rgb(135, 206, 250));
				// The bar fills from the bottom, inset by 1 pixel. With a height of 60 and a ratio
				// of 0.5, the top is 31 and the bottom is 59.
				Rect rect = new Rect(1, (int) (bmResult.getHeight() * (1 - balanceRatio)) + 1, bmResult
						.getWidth() - 1, bmResult.getHeight() - 1);
				RectF rectF = new RectF(rect);
				canvas.drawRoundRect(rectF, 5, 5, paint);
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setTextSize(FormatHelper.getPixles(getWindowManager(), 17));
			paint.setTextAlign(Align.CENTER);
			int xPos = (canvas.getWidth() / 2);
			// The ascent is negative and the descent positive, so subtracting half their sum from
			// the centre line puts the baseline where the text box is vertically centred.
			int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint
					.ascent()) / 2));
			canvas.drawText(
					FormatHelper.MONEY_SIGN.format(total.doubleValue()), xPos,
					yPos, paint);

			butPayment.setImageBitmap(bmResult);
			butPayment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Customer customer = parents.get(gPosition);
					editPayment(customer);
				}
			});

			return groupView;
		}

		/**
		 * Passes the customer now at this position to CustomerActivity through its static field.
		 */
		private void editCustomer(int gPosition) {
			Intent intent = new Intent(getApplicationContext(),
					CustomerActivity.class);

			CustomerActivity.CUSTOMER = parents.get(gPosition);
			startActivity(intent);
		}

		/**
		 * Each child row shows the item name and "price x quantity", adds "@ rate" when the rate
		 * is non-zero, and adds the undelivered quantity in red when quantity exceeds shipped. For
		 * example, quantity 5 with 3 shipped shows undelivered 2.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parentView) {
			// Get Child item
			View rowView = inflater.inflate(R.layout.row, parentView, false);

			TextView lblItemName = (TextView) rowView
					.findViewById(R.id.lblItemName);

			TextView lblItemOther = (TextView) rowView
					.findViewById(R.id.lblItemOther);

			final Customer parent = parents.get(groupPosition);
			final Sell child = parent.getSells().get(childPosition);

			String price = FormatHelper.MONEY_SIGN.format(child.getPrice());
			String quantity = FormatHelper.QUANTITY.format(child.getQuantity());
			String taxRate = FormatHelper.QUANTITY.format(child.getTaxRate());
			String other = price + " x " + quantity;
			if (child.getTaxRate() != 0.0) {
				other += " @ " + taxRate;
			}
			if (child.getQuantity() - child.getShipped() > 0.0) {
				other += " "
						+ Localer.getInstance().strByKey("undelivered")
						+ " "
						+ FormatHelper.QUANTITY.format(child.getQuantity()
								- child.getShipped());
				lblItemOther.setTextColor(Color.rgb(255, 0, 0));
			}
			lblItemName.setText(child.getName());
			lblItemName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editSell(parent, child);
				}
			});

			lblItemOther.setText(other);
			lblItemOther.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editSell(parent, child);
				}

			});

			return rowView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return parents.get(groupPosition).getSells().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is simply its position. The position is also recorded in
			// ChildClickStatus.
			if (ChildClickStatus != childPosition) {
				ChildClickStatus = childPosition;
			}

			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;

			// A customer whose sells list is null counts as having no children.
			if (parents.get(groupPosition).getSells() != null) {
				size = parents.get(groupPosition).getSells().size();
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
			// Group ids are list positions, so after a page change an id refers to a different
			// customer.
			return groupPosition;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			// Also reports empty when parents has not been loaded yet.
			return ((parents == null) || parents.isEmpty());
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * Opens ReceivableActivity for the customer, which it receives through its static field.
	 */
	private void editPayment(Customer customer) {

		Intent intent = new Intent(getApplicationContext(),
				ReceivableActivity.class);

		ReceivableActivity.CUSTOMER = customer;
		startActivity(intent);
	}
}
