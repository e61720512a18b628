/*
 * Shows a localized series of help pictures as swipeable full-screen pages, plus a zoomable view
 * of the current page. onCreate chooses the picture set from the default language (zh, tr, ru,
 * else English). It copies each raw resource into a folder on external storage and builds the
 * matching list of file paths. That list sizes the gallery adapter and feeds decodeScaledBitmap.
 * Gallery pages decode at screen size, while showZoomView decodes the current page at three times
 * screen size and resets the ZoomState that ImageZoomView draws from and SimpleZoomListener
 * changes.
 */
package com.oblator.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblator.swit.smartswitch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ImageSwitcher extends Activity {
	private Button closeButton;
	private FlingGallery gallery;
	private ArrayList<String> imagePaths;
	private int position;

	/**
	 * Enables touch on the gallery only when the given visibility is 8, the value of View.GONE.
	 * Any other value, including View.VISIBLE (0), disables it.
	 */
	public void setGalleryEnabled(int visibility) {
		boolean canTouch = visibility == 8;
		gallery.setCanTouch(canTouch);
	}

	/**
	 * One gallery page: a vertical layout filling its parent, holding a single ImageView. Its
	 * bitmap is decoded each time a page is built, at scale 1 so it fits the screen. An index
	 * outside imagePaths, or a file that fails to decode, gives a page with no image.
	 */
	private class PageView extends LinearLayout {
		public PageView(Context context, int index) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(decodeScaledBitmap(index, 1));
			addView(imageView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Entry i is saved as oblator(i+1).jpg, and the path list is built from the same array length,
	 * so array order is page order. The sets differ in size: 22 here and for English, 26 for
	 * Russian, 11 for Turkish.
	 */
	private int[] zhImageIds = { R.raw.oblator1, R.raw.oblator2, R.raw.oblator3,
			R.raw.oblator4, R.raw.oblator5, R.raw.oblator6, R.raw.oblator7,
			R.raw.oblator8, R.raw.oblator9, R.raw.oblator10, R.raw.oblator11,
			R.raw.oblator12, R.raw.oblator13, R.raw.oblator14, R.raw.oblator15,
			R.raw.oblator16, R.raw.oblator17, R.raw.oblator18, R.raw.oblator19,
			R.raw.oblator20, R.raw.oblator21, R.raw.oblator22 };

	/**
	 * The English set, which is also used for any language not matched in onCreate.
	 */
	private int[] enImageIds = { R.raw.elanbon1, R.raw.elanbon2,
			R.raw.elanbon3, R.raw.elanbon4, R.raw.elanbon5, R.raw.elanbon6,
			R.raw.elanbon7, R.raw.elanbon8, R.raw.elanbon9, R.raw.elanbon10,
			R.raw.elanbon11, R.raw.elanbon12, R.raw.elanbon13,
			R.raw.elanbon14, R.raw.elanbon15, R.raw.elanbon16,
			R.raw.elanbon17, R.raw.elanbon18, R.raw.elanbon19,
			R.raw.elanbon20, R.raw.elanbon21, R.raw.elanbon22 };
	private int[] ruImageIds = { R.raw.rlanbon1, R.raw.rlanbon2, R.raw.rlanbon3,
			R.raw.rlanbon4, R.raw.rlanbon5, R.raw.rlanbon6, R.raw.rlanbon7,
			R.raw.rlanbon8, R.raw.rlanbon9, R.raw.rlanbon10, R.raw.rlanbon11,
			R.raw.rlanbon12, R.raw.rlanbon13, R.raw.rlanbon14, R.raw.rlanbon15,
			R.raw.rlanbon16, R.raw.rlanbon17, R.raw.rlanbon18, R.raw.rlanbon19,
			R.raw.rlanbon20, R.raw.rlanbon21, R.raw.rlanbon22, R.raw.rlanbon23,
			R.raw.rlanbon24, R.raw.rlanbon25, R.raw.rlanbon26 };
	private int[] trImageIds = { R.raw.tlanbon1, R.raw.tlanbon2, R.raw.tlanbon3,
			R.raw.tlanbon4, R.raw.tlanbon5, R.raw.tlanbon6, R.raw.tlanbon7,
			R.raw.tlanbon8, R.raw.tlanbon9, R.raw.tlanbon10, R.raw.tlanbon11 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen size in pixels is captured before any decoding, because decodeScaledBitmap
		// sizes every bitmap against these two fields.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Only the language code is compared, so every regional variant of zh, tr or ru selects
		// the same set.
		String lang = Locale.getDefault().getLanguage();
		String localPath = Environment.getExternalStorageDirectory().getPath();
		imagePaths = new ArrayList<String>();
		if (lang.equals("zh")) {
			for (int i = 0; i < zhImageIds.length; i++) {
				// Every folder names its files oblatorN.jpg whichever raw set they come from, so
				// the four path builders share one naming rule. Files already present are not
				// copied again, so only a first run pays the copy cost.
				copyRawResource("TESTPICzh", zhImageIds[i], "oblator"
						+ (i + 1) + ".jpg");
			}
			addZhPaths(localPath + "/TESTPICzh/");
			// Start index handed to the gallery adapter. All four branches start at the first
			// picture.
			position = 0;
		} else if (lang.equals("tr")) {
			for (int i = 0; i < trImageIds.length; i++) {
				copyRawResource("TESTPICtr", trImageIds[i], "oblator" + (i + 1)
						+ ".jpg");
			}
			addTrPaths(localPath + "/TESTPICtr/");
			position = 0;
		} else if (lang.equals("ru")) {
			for (int i = 0; i < ruImageIds.length; i++) {
				copyRawResource("TESTPICru", ruImageIds[i], "oblator" + (i + 1)
						+ ".jpg");
			}
			addRuPaths(localPath + "/TESTPICru/");
			position = 0;
		} else {
			logError("\u04e2\ufffd\ufffd");
			for (int i = 0; i < enImageIds.length; i++) {
				copyRawResource("TESTPICen", enImageIds[i], "oblator" + (i + 1)
						+ ".jpg");
			}
			addEnPaths(localPath + "/TESTPICen/");
			position = 0;
		}
		// The layout must be set before the findViewById calls that follow, or they find nothing.
		setContentView(R.layout.myhorizontalview);

		this.overlayView = ((ImageView) findViewById(R.id.removed));
		this.gallery = ((FlingGallery) findViewById(R.id.horizontalview));
		this.zoomView = ((ImageZoomView) findViewById(R.id.zoomview));
		this.zoomState = new ZoomState();
		// The listener and the zoom view share one ZoomState: the listener changes it on drags and
		// notifies, and the view, registered as an observer, redraws. The gesture detector sees
		// each touch first, so a double tap can leave the zoom view.
		this.zoomListener = new SimpleZoomListener();
		this.zoomListener
				.setGestureDetector(new GestureDetector(this,
						new DoubleTapListener()));
		this.zoomListener.setZoomState(zoomState);
		this.zoomListener.setControlType(SimpleZoomListener.ControlType.ZOOM);
		this.zoomView.setZoomState(zoomState);
		this.zoomView.setOnTouchListener(zoomListener);
		// getView ignores convertView and builds a new PageView, with a newly decoded bitmap, for
		// every request. The path strings only supply the item count.
		this.gallery
				.setAdapter(
						new ArrayAdapter<String>(this.getApplicationContext(),
								android.R.layout.simple_list_item_1, imagePaths) {
							public View getView(int index,
									View convertView,
									ViewGroup parent) {
								return new ImageSwitcher.PageView(
										getApplicationContext(),
										index);
							}
						}, position);
		// The close button simply ends the activity.
		closeButton = (Button) findViewById(R.id.button1);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageSwitcher.this.finish();
			}
		});

	}

	private void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private class DoubleTapListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Returning true marks the double tap as handled, so SimpleZoomListener.onTouch returns
		 * before treating the event as a drag.
		 */
		public boolean onDoubleTap(MotionEvent event) {
			ImageSwitcher.this.showGallery();
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		// currentBitmap, the zoom copy, is the one bitmap this class keeps a reference to, so it
		// is the one freed here.
		if (currentBitmap != null) {
			currentBitmap.recycle();
		}
		super.onDestroy();
	}

	// Copies a raw resource to external storage unless the file already exists
	private void copyRawResource(String filePath, int rawId, String fileName) {
		InputStream input = null;
		FileOutputStream output = null;
		// Files land under external storage/filePath/fileName. mkdir creates only that one folder
		// level, which is enough here because its parent is the storage root.
		String fullPath = Environment.getExternalStorageDirectory() + "/"
				+ filePath;
		try {
			String fullFileName = fullPath + "/" + fileName;
			File dir = new File(fullPath);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File pathFile = new File(fullFileName);
			// An existing file is kept as it is, even if the raw resource has since changed.
			if (!pathFile.exists()) {
				input = getResources().openRawResource(rawId);
				output = new FileOutputStream(fullFileName);
				byte[] buffer = new byte[8192];

				while (true) {
					int read = input.read(buffer);
					// read returns -1 at end of stream. Stopping on 0 as well also ends the copy
					// on an empty read.
					if (read <= 0) {
						break;
					}
					output.write(buffer, 0, read);
				}
				output.close();
				input.close();
			}
		} catch (Exception ex) {
			// Any failure, such as unavailable storage or a write error, is logged under the EHOME
			// tag and swallowed. onCreate carries on, and the page for that file then decodes to
			// null.
			logError("EHOME" + ex.getMessage());
		} finally {
			// These closes matter when an exception skipped the ones in the try block. Errors from
			// close are ignored.
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private void logError(String message) {
		Log.d("EHOME", message);
	}

	/**
	 * The path must end with a slash, because the file name is appended to it directly.
	 */
	private void addZhPaths(String path) {
		for (int i = 0; i < zhImageIds.length; i++) {
			imagePaths.add(path + "oblator" + (i + 1) + ".jpg");
		}
	}

	private void addEnPaths(String path) {
		for (int i = 0; i < enImageIds.length; i++) {
			imagePaths.add(path + "oblator" + (i + 1) + ".jpg");
		}
	}

	private void addTrPaths(String path) {
		for (int i = 0; i < trImageIds.length; i++) {
			imagePaths.add(path + "oblator" + (i + 1) + ".jpg");
		}
	}

	private void addRuPaths(String path) {
		for (int i = 0; i < ruImageIds.length; i++) {
			imagePaths.add(path + "oblator" + (i + 1) + ".jpg");
		}
	}

	/**
	 * Returns a bitmap that fits the screen, times scale, with its aspect ratio kept, or null for
	 * a bad index or an undecodable file. The first decode reads only the bounds. The sample size
	 * then doubles until the image is at most twice the target. Example: a 2000x1500 file, a
	 * 480x800 screen and scale 1 give limits of 960x1600. Sample 2 still leaves width 1000, so
	 * sample 4 decodes about 500x375.
	 */
	private Bitmap decodeScaledBitmap(int index, int scale) {
		if ((index < 0) || (index >= imagePaths.size())) {
			return null;
		}
		String path = imagePaths.get(index);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int desiredWidth = options.outWidth;
		int desiredHeight = options.outHeight;
		// Halve the sample size until the image fits within twice the scaled screen
		int simpleSize = 1;
		while ((desiredWidth / simpleSize > screenWidth * 2 * scale)
				|| (desiredHeight / simpleSize > screenHeight * 2 * scale)) {
			simpleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha. inPurgeable lets
		// older Android versions reclaim the pixel memory.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = false;
		options.inSampleSize = simpleSize;
		options.inPurgeable = true;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		int bitHeight = decoded.getHeight();
		int bitWidth = decoded.getWidth();
		float bitAspect = (float) bitWidth / bitHeight;
		float screenAspect = (float) screenWidth / screenHeight;

		// A bitmap whose shape is wider than the screen is pinned to the screen width, otherwise
		// to its height. Continuing the example: aspect 1.33 is at least 0.6, so the width is 480
		// and the height about 360, both ratios 0.96, and the filtered createBitmap resamples to
		// that size.
		int widthScale = bitAspect >= screenAspect ? (screenWidth * scale)
				: (int) (scale * screenHeight * bitAspect);
		int heightScale = bitAspect >= screenAspect ? (int) (screenWidth
				* scale / bitAspect) : scale * screenHeight;
		float widthRatio = widthScale / (float) bitWidth;
		float heightRatio = heightScale / (float) bitHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(widthRatio, heightRatio);
		Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0,
				bitWidth, bitHeight, matrix, true);
		return scaled;
	}

	/**
	 * Frees the previous zoom bitmap before decoding the current page at scale 3. It then centres
	 * the view (pan 0.5, 0.5) at zoom 3 and sets drags back to zoom. notifyObservers only reaches
	 * ImageZoomView if a setter actually changed a value, but setImage has already asked for a
	 * redraw.
	 */
	private void updateZoomImage() {
		int currentPosition = this.gallery.getCurrentPosition();
		if (this.currentBitmap != null) {
			this.currentBitmap.recycle();
		}
		this.currentBitmap = decodeScaledBitmap(currentPosition, 3);
		this.zoomView.setImage(this.currentBitmap);
		this.zoomListener.setControlType(SimpleZoomListener.ControlType.ZOOM);
		this.zoomState.setPanX(0.5F);
		this.zoomState.setPanY(0.5F);
		this.zoomState.setZoom(3.0F);
		this.zoomState.notifyObservers();
	}

	/**
	 * Sits over the zoom view. It is transparent (colour 0) in zoom mode and gets a highlight
	 * drawable while pan mode is on.
	 */
	private ImageView overlayView;
	/**
	 * True while drags pan instead of zoom. showZoomView resets it to false to match
	 * updateZoomImage setting ZOOM.
	 */
	private boolean panMode;
	private Bitmap currentBitmap;
	private ImageZoomView zoomView;
	private ZoomState zoomState;
	private SimpleZoomListener zoomListener;
	private int screenHeight;
	private int screenWidth;

	/**
	 * Visibility 8 and 0 are View.GONE and View.VISIBLE: the gallery hides, and the zoom view and
	 * a transparent overlay appear.
	 */
	public void showZoomView() {
		updateZoomImage();
		this.gallery.setVisibility(8);
		panMode = false;
		this.zoomView.setVisibility(0);
		this.overlayView.setBackgroundColor(0);
		this.overlayView.setVisibility(View.VISIBLE);
	}

	public void showGallery() {
		this.overlayView.setVisibility(View.GONE);
		this.gallery.setVisibility(View.VISIBLE);
		this.zoomView.setVisibility(View.GONE);
	}

	/**
	 * Each call flips between pan and zoom and changes the overlay background to show the mode.
	 * The View argument is not read.
	 */
	public void movedClick(View view) {
		panMode = !panMode;
		if (panMode) {
			this.zoomListener
					.setControlType(SimpleZoomListener.ControlType.PAN);
			this.overlayView
					.setBackgroundResource(R.drawable.pressed_application_background);
		} else {
			this.zoomListener
					.setControlType(SimpleZoomListener.ControlType.ZOOM);
			this.overlayView.setBackgroundColor(0);
		}
	}

	public void noOp() {
	}
}
