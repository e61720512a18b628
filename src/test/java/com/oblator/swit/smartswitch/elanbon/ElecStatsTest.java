package com.oblator.swit.smartswitch.elanbon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/** Electricity statistics and prices (ShowEQActivity, EQPriceSetting, EQSPecialPriceSetting) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElecStatsTest {
	private static final String MAC = "ACCF2300000D"; // the stand-in's kind-33 device

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startElecServer();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** Opens a screen as its caller does: a kind-33 device's menu gives ShowEQActivity the "mac". */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// With i null the intent carries only the "mac" extra; otherwise the given intent, such as
		// one taken from getNextStartedActivityForResult, is used unchanged.
		return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c).putExtra("mac", MAC) : i)
				.setup().get();
	}

	private static void awaitLoad() throws Exception {
		// Up to 8 s for the screen's server round trip; the screen must already have assigned
		// loadingDialog before this runs.
		TestEnv.waitFor("the loading dialog to end", 8000, () -> !LoadingDialog.loadingDialog.isShowing());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static View page(ShowEQActivity a, int i) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so page i
		// is found without a reference to the adapter.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.chart_view_pager + ":" + i).getView();
	}

	/** Entries shown by mode page i: list rows, filled kWh columns, price points, watt points. */
	private static int[] shown(ShowEQActivity a, int i) {
		View v = page(a, i);
		ComboLineColumnChartData combo = ((ComboLineColumnChartView) v.findViewById(R.id.show_eq_comboline_chartview))
				.getComboLineColumnChartData();
		// The adapter count less one is counted as rows, so the list must hold exactly one item
		// beyond its entries.
		int[] n = { ((RecyclerView) v.findViewById(R.id.show_eq_rv)).getAdapter().getItemCount() - 1, 0, 0, 0 };
		// Only labelled values count as filled: each column's first value, the price line's points
		// and the watt chart's points. At 09:40 on today's day page, all four must come to 10.
		for (Column c : combo.getColumnChartData().getColumns())
			n[1] += c.getValues().get(0).getLabelAsChars() != null ? 1 : 0;
		for (PointValue p : combo.getLineChartData().getLines().get(0).getValues())
			n[2] += p.getLabelAsChars() != null ? 1 : 0;
		for (PointValue p : ((LineChartView) v.findViewById(R.id.show_eq_line_chartview)).getLineChartData().getLines().get(0).getValues())
			n[3] += p.getLabelAsChars() != null ? 1 : 0;
		// Each page must also show a positive total kWh, so a load that brought no usage fails
		// here.
		assertTrue(Float.parseFloat(text(v, R.id.show_eq_total_kwh)) > 0);
		return n;
	}

	private static void assertShown(ShowEQActivity a, int i, int n) {
		assertArrayEquals(new int[] { n, n, n, n }, shown(a, i));
	}

	private static float totalPrice(ShowEQActivity a) {
		return Float.parseFloat(text(page(a, 0), R.id.show_eq_total_price));
	}

	@Test
	public void statisticsFillChartsTotalsAndListPerPeriod() throws Exception {
		ShowEQActivity a = open(ShowEQActivity.class, null);
		awaitLoad();
		Calendar now = Calendar.getInstance();
		String today = String.format("%tY/%<tm/%<td", now);
		assertEquals(today, text(a, R.id.show_eq_time_select));
		// Today's day page has one entry per started hour: at 14:20 HOUR_OF_DAY is 14, giving 15
		// entries (00 to 14). The full previous day below gives 24.
		assertShown(a, 0, now.get(Calendar.HOUR_OF_DAY) + 1);
		a.findViewById(R.id.show_eq_select_time_decrease_btn).performClick();
		awaitLoad();
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(String.format("%tY/%<tm/%<td", day), text(a, R.id.show_eq_time_select));
		assertShown(a, 0, 24);
		a.findViewById(R.id.show_eq_select_time_up_btn).performClick();
		awaitLoad();
		assertEquals(today, text(a, R.id.show_eq_time_select));
		// Week, month and year are pages 1 to 3. They expect 7, the days so far this month (12 on
		// the 12th) and 12; stepping back a year on page 3 must still give 12.
		int[] ids = { R.id.show_week, R.id.show_month, R.id.show_year }, counts = { 7, now.get(Calendar.DAY_OF_MONTH), 12 };
		for (int i = 0; i < 3; i++) {
			a.findViewById(ids[i]).performClick();
			awaitLoad();
			assertShown(a, i + 1, counts[i]);
		}
		a.findViewById(R.id.show_eq_select_time_decrease_btn).performClick();
		awaitLoad();
		assertShown(a, 3, 12);
	}

	@Test
	public void statisticsAreShownAgainWhenTheScreenIsRecreated() throws Exception {
		ActivityController<ShowEQActivity> c = Robolectric.buildActivity(ShowEQActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowEQActivity.class).putExtra("mac", MAC)).setup();
		awaitLoad();
		// recreate rebuilds the activity, which must load again; later the same step must keep the
		// week period rather than falling back to today.
		c.recreate();
		awaitLoad();
		assertShown(c.get(), 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
		c.get().findViewById(R.id.show_week).performClick();
		awaitLoad();
		String week = text(c.get(), R.id.show_eq_time_select);
		c.recreate();
		awaitLoad();
		assertEquals(week, text(c.get(), R.id.show_eq_time_select));
	}

	@Test
	public void priceIsSavedAndStatisticsRedrawn() throws Exception {
		ShowEQActivity a = open(ShowEQActivity.class, null);
		awaitLoad();
		float before = totalPrice(a);
		a.findViewById(R.id.right_btn).performClick();
		// Item 0 of the menu dialog must start EQPriceSetting for a result with request code 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, next.requestCode);
		EQPriceSetting p = open(EQPriceSetting.class, next.intent);
		awaitLoad();
		TextView edit = (TextView) p.findViewById(R.id.show_eq_price_edit);
		// The server's stored price starts at 0.5; an empty field and "1.2.5" are each refused
		// with a toast, and the count of 2 proves the second refusal toasted again.
		assertEquals("0.5", edit.getText().toString());
		edit.setText("");
		p.findViewById(R.id.right_btn).performClick();
		assertEquals("Incorrect price format", ShadowToast.getTextOfLatestToast());
		edit.setText("1.2.5");
		p.findViewById(R.id.right_btn).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Incorrect price format", ShadowToast.getTextOfLatestToast());
		edit.setText("1.25");
		p.findViewById(R.id.right_btn).performClick();
		TestEnv.waitFor("the price screen to close", 8000, p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		awaitLoad();
		// Raising the price from 0.5 to 1.25 multiplies it by 2.5, so the redrawn total price must
		// be over twice the old one; the message shows both values.
		assertTrue(before + " -> " + totalPrice(a), totalPrice(a) > before * 2);
	}

	private static void drag(View wheel, int rows) {
		// The wheel shows 7 rows (the default visible count), so one row is height/7. Moving the
		// finger up rows rows from the middle gives a negative offset, and the wheel steps forward
		// rows items: 8 from 00 selects 08.
		float y = wheel.getHeight() / 2f, to = y - rows * wheel.getHeight() / 7f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** Opens the special price screen from the price screen, as its link does. */
	private static EQSPecialPriceSetting special(EQPriceSetting p) {
		p.findViewById(R.id.show_eq_special_time_price_url).performClick();
		IntentForResult next = shadowOf(p).getNextStartedActivityForResult();
		// The special price screen is opened for a result with request code 2, which save hands
		// back to the price screen.
		assertEquals(2, next.requestCode);
		return open(EQSPecialPriceSetting.class, next.intent);
	}

	/** Saves, and hands the result back to the price screen, which reloads the prices. */
	private static void save(EQSPecialPriceSetting s, EQPriceSetting p) throws Exception {
		s.findViewById(R.id.right_btn).performClick();
		TestEnv.waitFor("the special price screen to close", 8000, s::isFinishing);
		// The special screen's own intent stands for the request; the price screen reloads its
		// prices on the result, hence awaitLoad.
		shadowOf(p).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		awaitLoad();
	}

	@Test
	public void specialPriceIsStoredAndCleared() throws Exception {
		EQPriceSetting p = open(EQPriceSetting.class, null);
		awaitLoad();
		EQSPecialPriceSetting s = special(p);
		View times = s.findViewById(R.id.show_eq_time_value_layout);
		assertEquals(View.INVISIBLE, times.getVisibility());
		s.findViewById(R.id.enable_layout).performClick();
		assertEquals(View.VISIBLE, times.getVisibility());
		// With only the start moved to 08 the end lies before it, so save is refused. That time
		// check comes before the price check, since the bad price "1.2.5" is already in place.
		drag(s.findViewById(R.id.main_wheel_left), 8);
		((TextView) s.findViewById(R.id.show_eq_sp_price)).setText("1.2.5");
		s.findViewById(R.id.right_btn).performClick();
		assertEquals("Start time cannot be greater than end time", ShadowToast.getTextOfLatestToast());
		// Moving the end wheel to 18 gives 08:00~18:00; now only the price format stops the save.
		drag(s.findViewById(R.id.main_wheel_right), 18);
		s.findViewById(R.id.right_btn).performClick();
		assertEquals("Incorrect price format", ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.show_eq_sp_price)).setText("0.8");
		assertEquals("08:00~18:00", text(s, R.id.show_eq_sp_time));
		save(s, p);
		s = special(p);
		assertEquals("08:00~18:00", text(s, R.id.show_eq_sp_time));
		assertEquals("0.8", text(s, R.id.show_eq_sp_price));
		assertEquals(View.VISIBLE, s.findViewById(R.id.show_eq_time_value_layout).getVisibility());
		((TextView) s.findViewById(R.id.show_eq_sp_price)).setText("12345678901");
		save(s, p);
		s = special(p);
		// Clicking enable again turns the special price off; saved and reopened, it shows
		// 00:00~00:00 with the times hidden.
		s.findViewById(R.id.enable_layout).performClick();
		save(s, p);
		s = special(p);
		assertEquals("00:00~00:00", text(s, R.id.show_eq_sp_time));
		assertEquals(View.INVISIBLE, s.findViewById(R.id.show_eq_time_value_layout).getVisibility());
	}

	@Test
	public void unreachableServerEndsLoadingWithMessage() throws Exception {
		// Stopping before any screen opens leaves no server. Each screen must still end its
		// loading dialog and show its own failure toast.
		TestEnv.stop();
		open(ShowEQActivity.class, null);
		awaitLoad();
		assertEquals("failed to connect the server", ShadowToast.getTextOfLatestToast());
		EQPriceSetting p = open(EQPriceSetting.class, null);
		awaitLoad();
		assertEquals("query failed", ShadowToast.getTextOfLatestToast());
		EQSPecialPriceSetting s = special(p);
		s.findViewById(R.id.right_btn).performClick();
		awaitLoad();
		assertEquals("cannot connect the server", ShadowToast.getTextOfLatestToast());
	}
}
