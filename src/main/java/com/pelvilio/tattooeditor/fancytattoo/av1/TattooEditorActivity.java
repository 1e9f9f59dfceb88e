/*
 * Lets the user stack tattoo images over a photo, recolor or fade the newest one, and export the
 * result as a wallpaper, a saved PNG or a shared file. The photo arrives through the static
 * TattooMainActivity.selectedBitmap, which must be set before this activity starts. Each tattoo
 * picked in TattooImagesActivity comes back through onActivityResult, becomes a TattooImageView
 * child of the frame, and is also appended to the static stickers list. The color slider, opacity
 * bar and undo all act on the last list entry. Every edit resets savedImageFile to null, so save
 * and share write a new PNG only when the picture has changed.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quickcode.adsconfig.AdsConfig;
import com.quickcode.analyticsconfig.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TattooEditorActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The timestamp prefix makes file names sort in time order, which ViewFilesActivity relies on
	 * when it sorts the folder listing by path.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
	/**
	 * Indexed by the "pos" extra returned to onActivityResult, so a valid position is 0 to 12; any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] ids = {R.drawable.tattoo1,
			R.drawable.tattoo2,R.drawable.tattoo3,R.drawable.tattoo4,
			R.drawable.tattoo5,R.drawable.tattoo6,R.drawable.tattoo7,
			R.drawable.tattoo8,R.drawable.tattoo9,R.drawable.tattoo10,
			R.drawable.tattoo11,R.drawable.tattoo12,R.drawable.tattoo13};

	/**
	 * Null means the current composition has no file on disk yet. Because it is static it outlives
	 * this instance, which is why onDestroy resets it.
	 */
	public static File savedImageFile;
	WallpaperManager wallpaperManager;
	Button tattooButton, wallpaperButton, effectButton, shareButton, saveButton,
			undoButton;
	int screenHeight;
	int screenWidth;
	/**
	 * Tattoo views in the order they were added, kept in step with the frame's children; the last
	 * element is the target of color, opacity and undo.
	 */
	public static ArrayList<View> stickers = new ArrayList<View>();
	ImageView previewView;
	/**
	 * Tracks effectLayout's visibility; each toolbar action except the effect toggle closes the
	 * panel first.
	 */
	boolean effectPanelVisible = false;
	ColorSeekBar colorSlider;
	LinearLayout effectLayout;
	SeekBar opacitySeekBar;
	TattooImageView currentTattooView;
	ViewGroup tattooFrame;
private LinearLayout tattooLayout;
	private LinearLayout effectButtonLayout;
	private LinearLayout undoLayout;
	private LinearLayout wallpaperLayout;
	private LinearLayout saveLayout;
	private LinearLayout shareLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tattooeditor);
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "OnCreate Metohd");
		initViews();
		// The bitmap is loaded by TattooMainActivity before it starts this activity; this activity
		// only displays it.
		previewView.setImageBitmap(TattooMainActivity.selectedBitmap);
		colorSlider.setColors(R.array.material_colors);
		colorSlider
				.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

					@Override
					public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
						// the colour is applied to the most recently added tattoo
						if (stickers.size() > 0) {
							int index = stickers.size()-1;
							ImageView view = (ImageView) stickers.get(index);
							// ImageView.setColorFilter(int) tints with SRC_ATOP, so only the
							// tattoo's opaque pixels take the color.
							view.setColorFilter(color);
							savedImageFile = null;
						}
					}
				});

		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (stickers.size() > 0) {
					int index = stickers.size()-1;
					View view = stickers.get(index);
					// Maps progress 0..255 to alpha 0..1; for example, progress 128 gives about
					// 0.50.
					view.setAlpha(progress / 255f);
					savedImageFile = null;
				}
			}
		});
	}

	private void initViews() {
		// The screen size read here is passed to suggestDesiredDimensions when a wallpaper is set.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

		effectLayout = findViewById(R.id.effectLayout);
		tattooFrame = findViewById(R.id.myFrame);
		colorSlider = findViewById(R.id.colorSlider);
		opacitySeekBar = findViewById(R.id.opacity);
		wallpaperManager = WallpaperManager.getInstance(this);
		previewView = findViewById(R.id.imgView);
		tattooButton = findViewById(R.id.btnTattoo);
		effectButton = findViewById(R.id.btnEffect);
		saveButton = findViewById(R.id.btnSave);
		undoButton = findViewById(R.id.btnUndo);
		wallpaperButton = findViewById(R.id.btnSetWallpaper);
		shareButton = findViewById(R.id.btnShare);
		// Both each button and its enclosing layout get this listener, and onClick maps each pair
		// to the same action, so a tap on either one works.
		tattooButton.setOnClickListener(this);
		effectButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		wallpaperButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		tattooLayout=findViewById(R.id.lltattoo);
		effectButtonLayout=findViewById(R.id.lleffect);
		undoLayout=findViewById(R.id.llundo);
		wallpaperLayout=findViewById(R.id.llsetwallpaper);
		saveLayout=findViewById(R.id.llsave);
		shareLayout=findViewById(R.id.llshare);
		tattooLayout.setOnClickListener(this);
		effectButtonLayout.setOnClickListener(this);
		undoLayout.setOnClickListener(this);
		wallpaperLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lltattoo:
		case R.id.btnTattoo:
			selectTattoo();
			break;
		case R.id.lleffect:
		case R.id.btnEffect:
			showEffectPanel();
			break;
		case R.id.llundo:
		case R.id.btnUndo:
			undoTattoo();
			break;
		case R.id.llsetwallpaper:
		case R.id.btnSetWallpaper:
			setWallpaper();
			break;
		case R.id.llsave:
		case R.id.btnSave:
			saveImage();
			break;
		case R.id.llshare:
		case R.id.btnShare:
			shareImage();
			break;
		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// Back closes an open effect panel first and leaves the activity only on the next press.
		if(effectPanelVisible){
			effectLayout.setVisibility(View.INVISIBLE);
			effectPanelVisible = false;
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stickers is static, so without this the next editor would start out holding views from
		// this destroyed one.
		stickers.clear();
		// savedImageFile is static too: the next editor's picture has no saved file yet.
		savedImageFile = null;
	}

	/**
	 * Writes the bitmap as a timestamped PNG in the app folder on external storage, shows a toast
	 * and triggers a media scan. savedImageFile is set before the write so a failure can reset it.
	 */
	private void saveBitmap(Bitmap bitmap) {
		final SimpleDateFormat sdf = new SimpleDateFormat(
				DATE_FORMAT);

		String imageName = sdf.format(new Date()) + "_Image";
		File imageFolder = new File(Environment.getExternalStorageDirectory()
				.toString(), getString(R.string.app_folder));
		if (!imageFolder.exists()) {
			// mkdir creates only the last folder level, which is enough because the external
			// storage root already exists.
			imageFolder.mkdir();
		}
		savedImageFile = new File(imageFolder, imageName + ".png");
		try (FileOutputStream out = new FileOutputStream(savedImageFile)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Toast.makeText(getApplicationContext(), "Image Saved Successfully",
					Toast.LENGTH_SHORT).show();
			// The scan broadcast lets gallery apps index the new file without waiting for a full
			// rescan.
			notifyMediaScanner(savedImageFile);
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing was saved, so the next save or share writes again.
			savedImageFile = null;
		}
	}

	public void notifyMediaScanner(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		getApplicationContext().sendBroadcast(mediaScanIntent);
	}

	/**
	 * Draws the view's current hierarchy into a new bitmap of the view's size. RGB_565 uses 16
	 * bits per pixel and keeps no alpha. The view must already be laid out, because a width or
	 * height of 0 makes createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap captureView(View v){
		Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(screenshot);
		v.draw(c);
		return screenshot;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used in selectTattoo.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// If the "pos" extra is missing, the first tattoo is used.
			int index = data.getIntExtra("pos", 0);
			addTattoo(ids[index]);
		}
	}

	public void addTattoo(int id) {
		currentTattooView=new TattooImageView(getApplicationContext());
		// MATRIX draws the image through the view's image matrix instead of fitting it to the
		// view's bounds.
		currentTattooView.setScaleType(ImageView.ScaleType.MATRIX);
		currentTattooView.setImageResource(id);
		stickers.add(currentTattooView);
		FrameLayout myFrame = findViewById(R.id.myFrame);
		// stickers.get(tattooCount) is the view just added only while tattooCount equals the list
		// size before the add; undoTattoo decrements it to keep the two in step.
		myFrame.addView(stickers.get(tattooCount));
		currentTattooView.invalidate();
		tattooCount++;
		savedImageFile = null;
	}

	private int tattooCount = 0;

	public void selectTattoo() {
		if(effectPanelVisible){
			effectLayout.setVisibility(View.INVISIBLE);
			effectPanelVisible = false;
		}
		startActivityForResult(new Intent(this, TattooImagesActivity.class), 1);
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "Select Tattoo Method");
	}

	/**
	 * Toggles the effect panel, but only when at least one tattoo exists, since the sliders need a
	 * last sticker to act on.
	 */
	public void showEffectPanel() {
		if (stickers.size() > 0) {
			if(effectPanelVisible){
				effectLayout.setVisibility(View.INVISIBLE);
				effectPanelVisible = false;
			}else{
				effectLayout.setVisibility(View.VISIBLE);
				effectPanelVisible = true;
				// The alpha bar is switched on each time the panel opens.
				colorSlider.setShowAlphaBar(effectPanelVisible);
			}
		}else{
			Toast.makeText(this, "No Select any tattoo", Toast.LENGTH_SHORT).show();
		}
		// Requests an interstitial ad through AdsConfig on every press, whether or not the panel
		// changed.
		AdsConfig.getInstance(this).setAdMobInterstitialAds();
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "Select Effect Method");

	}

	public void undoTattoo() {
		if(effectPanelVisible){
			effectLayout.setVisibility(View.INVISIBLE);
			effectPanelVisible = false;
		}
		if (stickers.size() > 0) {
			FrameLayout myFrame = findViewById(R.id.myFrame);
			int index = stickers.size()-1;
			// The view is detached from the frame before the list entry is removed, so the same
			// index names it in both steps.
			myFrame.removeView(stickers.get(index));
			stickers.remove(index);
			tattooCount--;
			savedImageFile = null;
		}else{
			Toast.makeText(this, "No Select any tattoo", Toast.LENGTH_SHORT).show();
		}
		AdsConfig.getInstance(this).setAdMobInterstitialAds();
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "Select Undo Method");
	}

	/**
	 * Captures the frame as it is drawn now and installs it as the system wallpaper.
	 */
	public void setWallpaper(){
		if(effectPanelVisible){
			effectLayout.setVisibility(View.INVISIBLE);
			effectPanelVisible = false;
		}
		try {
			wallpaperManager.setBitmap(captureView(tattooFrame));
			// Passes the full screen size in pixels as the wallpaper's desired size.
			wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
			Toast.makeText(this, "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
		}
		AdsConfig.getInstance(this).setAdMobInterstitialAds();
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "Select Set Wallpaper Method");
	}

	/**
	 * Writes a file only when the composition changed since the last save; pressing save again
	 * with no edits writes nothing.
	 */
	public void saveImage(){
		if (savedImageFile == null) {
			if(effectPanelVisible){
				effectLayout.setVisibility(View.INVISIBLE);
				effectPanelVisible = false;
			}
			saveBitmap(captureView(tattooFrame));
		}
		AdsConfig.getInstance(this).setAdMobInterstitialAds();
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "Select Save Method");
	}

	/**
	 * Shares a promotional text along with the current picture. If the picture has not been saved
	 * yet, it is saved first. If that save fails, savedImageFile stays null and only the text is
	 * shared.
	 */
	public void shareImage(){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/png");
		String appName = getResources().getString(R.string.app_name);
		String shareBody = "Hey!\nTry this awesome app '"
				+ appName
				+ "' at\nhttps://play.google.com/store/apps/details?id="
				+ getPackageName()
				+ ".\nThis Tattoo Editor has been shared with you..\n";
		i.putExtra(Intent.EXTRA_SUBJECT, appName);
		i.putExtra(Intent.EXTRA_TEXT, shareBody);
		if (savedImageFile == null) {
			if(effectPanelVisible){
				effectLayout.setVisibility(View.INVISIBLE);
				effectPanelVisible = false;
			}
			saveBitmap(captureView(tattooFrame));
		}
		if (savedImageFile != null) {
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedImageFile));
		}
		startActivity(Intent.createChooser(i, "Share Via"));
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "Select Share Method");
	}

}
