/*
 * Tests two list-entry widgets. For EditView, the Enter key should call its enterKeyDo hook and
 * leave the typed text unchanged. For PullToRefreshListView, the last-item listener should fire
 * once when the final row comes into view and not again on later layouts. The calls counter counts
 * hook calls and starts at zero for each test instance.
 */
package com.lordador.myhelper.component;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.lordador.myhelper.component.pullrefresh.PullToRefreshBase;
import com.lordador.myhelper.component.pullrefresh.PullToRefreshListView;
import com.lordador.myhelper.component.view.EditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

	private FragmentActivity activity;
	private final int[] calls = { 0 };

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void editViewEnterCallsEnterKeyDo() {
		EditView ev = new EditView(activity) {
			public void enterKeyDo() {
				calls[0]++;
			}
		};
		EditText et = ev.getEtInput();
		et.setText("buy milk");
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// A real key press sends both down and up. Asserting 1 shows the hook runs once per press,
		// not once per event.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, calls[0]);
		// Enter must not add a newline or clear the text.
		assertEquals("buy milk", et.getText().toString());
	}

	@Test
	public void lastRowScrolledIntoViewCallsListener() {
		PullToRefreshListView plv = new PullToRefreshListView(activity);
		// Pulling to refresh is turned off, since only the last-item callback is under test.
		plv.setPullToRefreshEnabled(false);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		plv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				rows));
		plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				calls[0]++;
			}
		});
		activity.setContentView(plv);
		// Forty rows do not fit in 800 px, so after the first layout the last row is hidden and
		// the listener has not fired.
		layout(plv, 480, 800);
		assertEquals(0, calls[0]);

		// The jump to row 39 only takes effect on the next layout, which brings the last row into
		// view.
		plv.getRefreshableView().setSelection(39);
		layout(plv, 480, 800);
		assertEquals(1, calls[0]);
		// Another layout with the last row still visible must not fire the listener again.
		layout(plv, 480, 800);
		assertEquals(1, calls[0]);
	}
}
