/*
 * Draws a grouped bar chart of monthly sell, purchase, cost and margin on a dark background. It
 * first lets ChartBox refresh the shared size and scale fields, then lays out the title, a
 * four-colour legend, five scale lines and one bar group per month. All positions are 450x345
 * reference coordinates multiplied by W_SCALE and H_SCALE. Month totals come from GraphDBStore and
 * texts from Localer.
 */
package meldavo.ibiztool.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Total;
import meldavo.ibiztool.store.GraphDBStore;

public class PerfChart extends ChartBox {
	Paint paint = new Paint();

	public PerfChart(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// This must run first, because every coordinate below uses the scale fields it sets.
		super.onDraw(canvas);
		canvas.drawColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(TTL_FONT_SIZE);
		paint.setTextAlign(Align.CENTER);
		int cx = canvas.getWidth() / 2;
		
		// Draw title
		canvas.drawText(Localer.getInstance().strByKey("perftitle"), cx, 28 * H_SCALE, paint);
		
		// Draw legend
		paint.setColor(SELL_COLOR);
		canvas.drawRect(30 * W_SCALE, 37 * H_SCALE, 45 * W_SCALE, 52 * H_SCALE, paint);
		paint.setColor(PURC_COLOR);
		canvas.drawRect(120 * W_SCALE, 37 * H_SCALE, 135 * W_SCALE, 52 * H_SCALE, paint);
		paint.setColor(COST_COLOR);
		canvas.drawRect(250 * W_SCALE, 37 * H_SCALE, 265 * W_SCALE, 52 * H_SCALE, paint);
		paint.setColor(MARG_P_COLOR);
		canvas.drawRect(340 * W_SCALE, 37 * H_SCALE, 355 * W_SCALE, 52 * H_SCALE, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(LBL_FONT_SIZE); paint.setTextAlign(Align.LEFT);
		canvas.drawText(Localer.getInstance().strByKey("sell"), 48 * W_SCALE, 52 * H_SCALE, paint);
		canvas.drawText(Localer.getInstance().strByKey("purchase"), 138 * W_SCALE, 52 * H_SCALE, paint);
		canvas.drawText(Localer.getInstance().strByKey("cost"), 268 * W_SCALE, 52 * H_SCALE, paint);
		canvas.drawText(Localer.getInstance().strByKey("margin"), 358 * W_SCALE, 52 * H_SCALE, paint);
		
		// Data: the last 12 months at most
		ArrayList<Total> totals = GraphDBStore.getInstance(context).getPerfChartData();
		int size = totals.size(), j;
		// Picks at most the last 12 entries. With 15 totals s is 3 and e is 14; with 5 totals s is
		// 0 and e is 4; with none e is -1, so the loops do nothing.
		int s = size - 12, e = size - 1;
		if(s < 0) {s = 0; e = size - 1;}
		float max = 0;
		for(j = s; j <= e; j++)
		{
			Total total = totals.get(j);
			if(total.getSell() > max) max = (float)total.getSell();
			// Purchase and cost are tested as one sum because they are drawn stacked in one bar.
			if((total.getPurchase() + total.getCost()) > max) max = (float)(total.getPurchase() + total.getCost());
		}
		// 兼容两位数
		if(max < 40) max = 40f;
		float pillar = max / 4f;
		// 兼容十万以上数字
		if(max >= 100000) pillar = Math.round(pillar / 10) * 10;
		for(int i = 5; i > 0; --i)
		{
			paint.setColor(Color.GRAY);
			// Step k = 5 - i runs from 0 to 4, and lines sit 55 units apart above a baseline 30
			// pixels from the bottom. The top line is 220 units up, the height a value equal to
			// max gets.
			float y = HEIGHT - (5 - i) * 55 * H_SCALE - 30;
			canvas.drawLine(10, y, WIDTH - 10, y, paint);
			paint.setColor(Color.WHITE); paint.setTextSize(SCL_FONT_SIZE);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(String.format("%1.0f", (5 - i) * pillar), 75 * W_SCALE, y - 3, paint);
		}
		int i = 0;
		if(max > 0)
		{
			for(j = s; j <= e; j++)
			{
				Total total = totals.get(j);
				float h_margin = (float)(total.getSell() - total.getPurchase() - total.getCost());
				// Each month takes a 30-unit slot starting at 76, holding three 8-unit bars: sell,
				// purchase with cost on top, and margin.
				float start = (30 * i + 76) * W_SCALE;
				// Height is value / max * 220: sell 40000 with max 80000 gives 110, which reaches
				// the third scale line.
				float h = (float)(total.getSell() / max * 220);
				paint.setColor(SELL_COLOR);
				canvas.drawRect(start, HEIGHT - h * H_SCALE - 30, start + 8 * W_SCALE, HEIGHT - 30, paint);
				start += 8 * W_SCALE;
				float hp = (float)(total.getPurchase() / max * 220);
				paint.setColor(PURC_COLOR);
				canvas.drawRect(start, HEIGHT - hp * H_SCALE - 30, start + 8 * W_SCALE, HEIGHT - 30, paint);
				// Cost is stacked on top of purchase
				h = (float)(total.getCost() / max * 220);
				paint.setColor(COST_COLOR);
				canvas.drawRect(start, HEIGHT - h * H_SCALE - hp * H_SCALE - 30, start + 8 * W_SCALE, HEIGHT - hp * H_SCALE - 30, paint);
				start += 8 * W_SCALE;
				h = h_margin / max * 220;
				// A negative margin is drawn in red at its absolute height, so it still rises from
				// the baseline.
				if(h < 0) { h = -h; paint.setColor(Color.RED); }
				else paint.setColor(MARG_P_COLOR);
				canvas.drawRect(start, HEIGHT - h * H_SCALE - 30, start + 8 * W_SCALE, HEIGHT - 30, paint);
				paint.setColor(Color.WHITE); paint.setTextAlign(Align.CENTER);
				// Like the bars' base 30 pixels up, the month sits 10 pixels up at any height.
				canvas.drawText(String.valueOf(total.getMonth()), (30 * i + 86) * W_SCALE, HEIGHT - 10, paint);
				i++;
			}
		}
		// No month has totals yet, so the bars above are made up.
		if(GraphDBStore.getInstance(context).isSample()) {
			paint.setColor(Color.WHITE); paint.setTextSize(TTL_FONT_SIZE); paint.setTextAlign(Align.CENTER);
			canvas.drawText(Localer.getInstance().strByKey("samplechart"), cx, 90 * H_SCALE, paint);
		}
	}
}
