/*
 * The home screen that opens each business module and shows a performance chart. onCreate first
 * creates every store singleton with the application context and loads all data. It then sets the
 * localized labels and routes taps on each module's layout and icon, by module code, to
 * selectView, which starts the matching list, report or settings screen. onStart sizes the chart's
 * margins to the screen width, sets the shared chart font sizes and replaces any earlier chart
 * with a new one. buildDummyData fills the stores with a hundred days of random customers,
 * suppliers, sells and purchases.
 */
package meldavo.ibiztool;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Random;

import meldavo.ibiztool.graph.PerfChart;
import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class MainActivity extends BaseActivity {

    /**
     * Module codes given to selectView; the values set in the constructor must match the case
     * labels there, or a tap starts nothing.
     */
    private final byte sellModule;
    private final byte purchaseModule;
    private final byte reportModule;
    private final byte inventoryModule;
    private final byte settingsModule;
    
    /**
     * Kept between starts so onStart can remove the chart it added last time before adding a new
     * one.
     */
    PerfChart chart;

    public MainActivity() {
        sellModule = 1;
        purchaseModule = 2;
        reportModule = 3;
        inventoryModule = 4;
        settingsModule = 6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingsDBStore.getInstance(getApplicationContext());
        // The stores reach each other with getInstance(null), so each is created here first.
        SellDBStore.getInstance(getApplicationContext());
        PurchaseDBStore.getInstance(getApplicationContext());
        CommodityDBStore.getInstance(getApplicationContext());
        GlobalDBStore gs = GlobalDBStore.getInstance(getApplicationContext());
        // Runs only after every store has been created with the application context just above.
        gs.loadAllData();
        
        setContentView(R.layout.activity_main);

        // Labels take their text from Localer at runtime, so they follow the chosen language
        // instead of the layout's text.
        TextView sellLbl = (TextView) findViewById(R.id.sellLbl);
        sellLbl.setText(Localer.getInstance().strByKey("sell"));

        TextView purcLbl = (TextView) findViewById(R.id.purchaseLbl);
        purcLbl.setText(Localer.getInstance().strByKey("purchase"));

        TextView invLbl = (TextView) findViewById(R.id.inventoryLbl);
        invLbl.setText(Localer.getInstance().strByKey("inventory"));

        TextView settLbl = (TextView) findViewById(R.id.settingsLbl);
        settLbl.setText(Localer.getInstance().strByKey("settings"));

        TextView repoLbl = (TextView) findViewById(R.id.reportsLbl);
        repoLbl.setText(Localer.getInstance().strByKey("reports"));

        // Each module has a layout and an icon button inside it. The clickable ImageButton takes
        // its own taps, so both need a listener, and both route to the same code.
        RelativeLayout sellBut = (RelativeLayout) findViewById(R.id.sellBut);
        sellBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, sellModule);
            }
        });
        ImageButton sellImg = (ImageButton) findViewById(R.id.sellImg);
        sellImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, sellModule);
            }
        });

        RelativeLayout purchaseBut = (RelativeLayout) findViewById(R.id.purchaseBut);
        purchaseBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, purchaseModule);
            }
        });
        ImageButton purchaseImg = (ImageButton) findViewById(R.id.purchaseImg);
        purchaseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, purchaseModule);
            }
        });

        RelativeLayout reportsBut = (RelativeLayout) findViewById(R.id.reportsBut);
        reportsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, reportModule);
            }
        });
        ImageButton reportsImg = (ImageButton) findViewById(R.id.reportsImg);
        reportsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, reportModule);
            }
        });

        RelativeLayout inventoryBut = (RelativeLayout) findViewById(R.id.inventoryBut);
        inventoryBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, inventoryModule);
            }
        });
        ImageButton inventoryImg = (ImageButton) findViewById(R.id.inventoryImg);
        inventoryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, inventoryModule);
            }
        });

        RelativeLayout settingsBut = (RelativeLayout) findViewById(R.id.settingsBut);
        settingsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, settingsModule);
            }
        });
        ImageButton settingsImg = (ImageButton) findViewById(R.id.settingsImg);
        settingsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v, settingsModule);
            }
        });
        
        TextView txtGAd = (TextView)findViewById(R.id.txtGAd);
        txtGAd.setText(Localer.getInstance().strByKey("adbar"));
        RelativeLayout gAd = (RelativeLayout)findViewById(R.id.gAd);
        this.attachAdView(gAd, null, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Margins step down with the screen width in pixels, and each test is strict. A 600 px
        // width gives 20 px margins, and a width of exactly 400 falls to the last branch with no
        // margin.
        int width = this.getScreenWidth();
        ViewGroup parent = (ViewGroup) findViewById(R.id.chartView);
        // The cast requires chartView's parent to be a RelativeLayout; with any other parent this
        // line throws ClassCastException.
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)parent.getLayoutParams();
        if (width > 700) {
            llp.setMargins(30, 30, 30, 30);
        } else if (width > 500) {
        	llp.setMargins(20, 20, 20, 20);
        } else if (width > 400) {
        	llp.setMargins(10, 10, 10, 10);
        } else {
        	llp.setMargins(0, 0, 0, 0);
        }
        // Setting the changed params again is what applies the new margins to the view.
        parent.setLayoutParams(llp);
        
        // These are static, so they are shared by every PerfChart. They are set before the chart
        // is built so the new chart draws with sizes converted for this display.
        PerfChart.TTL_FONT_SIZE = FormatHelper.getPixles(this.getWindowManager(), 17);
        PerfChart.LBL_FONT_SIZE = FormatHelper.getPixles(this.getWindowManager(), 15);
        PerfChart.SCL_FONT_SIZE = FormatHelper.getPixles(this.getWindowManager(), 14);
        // The chart of an earlier start gives way, so coming back shows one chart with fresh data.
        parent.removeView(chart);
        // Built with the application context, so it holds no reference to this activity.
        chart = new PerfChart(this.getApplicationContext());
        parent.addView(chart);
    }

    // pop: 1 sell, 2 purchase, 3 report, 4 inventory, 6 settings
    private void selectView(View v, byte pop) {
        // A code other than those listed matches no case and does nothing.
        switch (pop) {
            case 1:
                Intent sell = new Intent(getApplicationContext(),
                        ListSellActivity.class);
                startActivity(sell);
                break;

            case 2:
                Intent purchase = new Intent(getApplicationContext(),
                        ListPurchaseActivity.class);
                startActivity(purchase);
                break;

            case 3:
                Intent report = new Intent(getApplicationContext(),
                        ReportActivity.class);
                startActivity(report);
                break;

            case 4:
                Intent comm = new Intent(getApplicationContext(),
                        ListCategoryActivity.class);
                startActivity(comm);
                break;

            case 6:
                Intent settings = new Intent(getApplicationContext(),
                        SettingsActivity.class);
                startActivity(settings);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @SuppressWarnings("unused")
    private void buildDummyData() {
        // Maps a commodity name to its saved row id, so each name is saved once and later draws of
        // the same name reuse the id.
        HashMap<String, Long> commDict = new HashMap<String, Long>();

        // Customer and supplier names both come from this list.
        String[] customers = { "不记名", "钱小雨", "谢广坤", "刘能", "赵四", "谢大脚", "张柏芝",
                "孙一平", "汤唯", "黄公望", "白娘子", "西风吹雪", "杜十娘", "黄蓉", "一个老外",
                "阿里巴巴", "令狐冲", "贾宝玉" };

        // Commodities and cates are parallel arrays of 19 entries, so one index from nextInt(19)
        // gives a name and its category.
        String[] commodities = { "10寸巧克力蛋糕 个", "11寸摩丝蛋糕 个", "9寸摩丝蛋糕 个",
                "12寸花篮 个", "18枝百合 束", "99枝玫瑰 束", "9枝玫瑰 束", "花1111", "花222222",
                "花3333333", "花44444444", "花55", "花6666", "花777777",
                "花88888888", "花99999999", "花1000000", "iPhone 5", "iPad 第三代" };

        String[] cates = { "蛋糕", "蛋糕", "蛋糕", "花", "花", "花", "花", "花", "花", "花",
                "花", "花", "花", "花", "花", "花", "花", "电子产品", "电子产品" };

        // Prices and quantities have 8 entries each, matching the nextInt(8) draws below.
        double[] prices = { 11.99, 12.99, 3.49, 14.99, 15.19, 16.49, 7.99, 8.09}; 

        double[] quantities = { 1, 2, 3.5, 4, 5, 6.3, 7.99, 8.0 }; 

        long oneDay = FormatHelper.ONE_DAY_MILL_SEC;
        long now = FormatHelper.getCurrentTime();
        // The window covers 100 days and steps a quarter day, so the loop runs 400 times. Each
        // pass saves one customer, sell, supplier and purchase, with its created time set to that
        // step.
        long start = now - 100 * oneDay;

        int index = 0;
        String commName;
        String commCate;
        long rCommodity;
        // Commodity data
        for (long days = start; days < now; days += oneDay / 4) {
            Random rand = new Random();
            
            index = rand.nextInt(19);
            commName = commodities[index];
            commCate = cates[index];
            
            // First time this name is drawn: the commodity is saved and its new id is recorded.
            if (commDict.get(commName) == null) {
                Commodity c = new Commodity();
                c.setName(commName);
                c.setCategory(commCate);
                rCommodity = CommodityDBStore
                        .getInstance(getApplicationContext()).saveCommodity(c);
                
                commDict.put(commName, new Long(rCommodity));
            } else {
            	rCommodity = commDict.get(commName).longValue();
            }
                
            // Customer data
            index = rand.nextInt(17);
            Customer cus = new Customer();            
            cus.setName(customers[index]);
            cus.setPhoneNo("123-456-7890");
            cus.setEmailAddr("demo@mail.example");
            cus.setCost(1.9);
            cus.setCreated(days);

            // The customer is saved first because the sell stores its id in rCustomer.
            long rCustomer = SellDBStore.getInstance(getApplicationContext())
                    .saveCustomer(cus);

            // Sell data
            Sell sell = new Sell();
            sell.setCategory(commCate);
            sell.setName(commName);
            sell.setrCustomer(rCustomer);
            sell.setrCommodity(rCommodity);
            
            index = rand.nextInt(8);
            sell.setPrice(prices[index]);
            
            index = rand.nextInt(8);
            sell.setQuantity(quantities[index]);
            
            sell.setTaxRate(10.0);
            
            sell.setCreated(days);
            // saveSell is given the customer object as well as the sell that refers to it by id.
            SellDBStore.getInstance(getApplicationContext()).saveSell(sell, cus);
            
            // The purchase draws its own name and category, while rCommodity keeps the id from the
            // sell's draw.
            index = rand.nextInt(19);
            commName = commodities[index];
            commCate = cates[index];
            
            // Supplier data
            index = rand.nextInt(17);
            Supplier sup = new Supplier();            
            sup.setName(customers[index]);
            sup.setPhoneNo("123-456-7890");
            sup.setEmailAddr("demo@mail.example");
            sup.setCost(1.9);
            sup.setCreated(days);

            // The supplier is saved first so the purchase can store its id in rSupplier.
            long rSupplier = PurchaseDBStore.getInstance(getApplicationContext())
                    .saveSupplier(sup);

            // Purchase data
            Purchase purchase = new Purchase();
            purchase.setCategory(commCate);
            purchase.setName(commName);
            purchase.setrSupplier(rSupplier);
            purchase.setrCommodity(rCommodity);
            
            index = rand.nextInt(8);
            // Purchase prices are the sell price table less 1.5, so 3.49 becomes 1.99 and 11.99
            // becomes 10.49.
            purchase.setPrice(prices[index] - 1.5);
            
            index = rand.nextInt(8);
            purchase.setQuantity(quantities[index]);
            
            // Purchases use a 5 percent tax rate, against 10 for sells.
            purchase.setTaxRate(5.0);
            
            purchase.setCreated(days);
            PurchaseDBStore.getInstance(getApplicationContext()).savePurchase(purchase, sup);
        }
    }

}
