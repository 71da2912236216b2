/*
 * Base view for the charts. On each draw it records the canvas size in static fields and derives
 * scale factors against a 450 by 345 layout, so subclasses can place shapes in reference units.
 */
package meldavo.ibiztool.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ChartBox extends View {
	public final static int MARG_N_COLOR = Color.RED,
			MARG_P_COLOR = Color.rgb(115, 218, 20), SELL_COLOR = Color.rgb(0, 178, 230),
			COST_COLOR = Color.rgb(235, 102, 128), PURC_COLOR = Color.YELLOW;
	/**
	 * These are static and so shared by every chart; they hold the size of whichever chart drew
	 * last, so a subclass must call super.onDraw before reading them.
	 */
	public static int WIDTH = 450, HEIGHT = 345;
	public static float W_SCALE = 1, H_SCALE = 1;
	public static int TTL_FONT_SIZE = 25, LBL_FONT_SIZE = 23, SCL_FONT_SIZE = 21;
	Paint paint = new Paint();
	Context context;
	
	public ChartBox(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Scale factors relative to the 450x345 reference layout
		WIDTH = canvas.getWidth(); HEIGHT = canvas.getHeight();
		W_SCALE = WIDTH / 450f; H_SCALE = HEIGHT / 345f;
	}
}
