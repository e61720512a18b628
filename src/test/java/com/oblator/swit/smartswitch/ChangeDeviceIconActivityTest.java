/*
 * Checks the icon picker in ChangeDeviceIconActivity and the preview in PicCutDemoActivity. The
 * picker returns the picked grid position as its result extra. Back returns 26, the grid's item
 * count. The crop screen shows a picture when a stored crop file exists.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceIconActivityTest {

	private ChangeDeviceIconActivity open() {
		Intent intent = new Intent().putExtra("true", true);
		ActivityController<ChangeDeviceIconActivity> c = Robolectric.buildActivity(ChangeDeviceIconActivity.class, intent);
		ChangeDeviceIconActivity a = c.setup().get();
		GridView grid = (GridView) a.findViewById(R.id.pinpai_gridview);
		// The grid is measured and laid out at 480 by 4000 pixels so that its items have a size
		// and can be clicked.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 4000);
		return a;
	}

	@Test
	public void pickedIconIsReturned() {
		ChangeDeviceIconActivity a = open();
		GridView grid = (GridView) a.findViewById(R.id.pinpai_gridview);
		assertEquals(26, grid.getAdapter().getCount());
		// getView builds the view for position 4 with the grid as its parent. Clicking its select
		// layout and then save returns 4 with RESULT_OK.
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.pic_select_relatilayout).performClick();
		a.findViewById(R.id.pinpai_save).performClick();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
		assertEquals(4, org.robolectric.Shadows.shadowOf(a).getResultIntent().getIntExtra("result", -1));
	}

	@Test
	public void backReturnsNoIcon() {
		ChangeDeviceIconActivity a = open();
		a.findViewById(R.id.pinpai_back).performClick();
		// Back gives 26, one past the last position of the 26 items (0 to 25), so it matches no
		// icon.
		assertEquals(26, org.robolectric.Shadows.shadowOf(a).getResultIntent().getIntExtra("result", -1));
	}

	@Test
	public void cropScreenShowsTheLastCrop() throws Exception {
		// A 4 by 4 JPEG saved as AMYPIC/mypic_1.jpg on external storage is the crop the screen
		// must load into imageView1.
		File dir = new File(Environment.getExternalStorageDirectory(), "AMYPIC");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "mypic_1.jpg"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PicCutDemoActivity a = Robolectric.buildActivity(PicCutDemoActivity.class).setup().get();
		assertNotNull(((ImageView) a.findViewById(R.id.imageView1)).getDrawable());
	}
}
