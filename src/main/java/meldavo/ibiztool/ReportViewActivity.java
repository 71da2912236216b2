/*
 * Shows one generated report as HTML in a WebView, titled with RPT_NAME. The caller fills both
 * static fields before it starts this screen.
 */
package meldavo.ibiztool;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReportViewActivity extends BaseActivity {
	public static String HTML, RPT_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.report_view);
		getResources();
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(RPT_NAME);

		Button butBack = (Button) findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReportViewActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));

		TextView txtGAd = (TextView) findViewById(R.id.txtGAd);
		txtGAd.setText(Localer.getInstance().strByKey("adbar"));

		RelativeLayout gAd = (RelativeLayout) findViewById(R.id.gAd);
		attachAdView(gAd, rootLayout, true);
		// The ad container is attached and then hidden, so no ad shows on this screen.
		gAd.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Display the report

		String mimeType = "text/html";
		String encoding = "utf-8";

		WebView rptView = (WebView) findViewById(R.id.webRpt);
		rptView.getSettings().setJavaScriptEnabled(true);
		// Loading happens in onStart, so whatever is in HTML is loaded again each time the screen
		// comes back into view. No base URL is given.
		rptView.loadDataWithBaseURL(null, HTML, mimeType, encoding, null);
	}
}
