/*
 * Shows the images saved in the app folder as a grid and opens DoneActivity for a tapped one.
 * onCreate attaches a FileGridAdapter and starts LoadFilesTask. The task lists the folder on a
 * background thread and publishes each path to the main thread, where it is added to the static
 * imagePaths list. The adapter and the click listener both read that same list. onDestroy cancels
 * the task and empties the list.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quickcode.adsconfig.AdsConfig;
import com.quickcode.analyticsconfig.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ViewFilesActivity extends Activity {
	/**
	 * Set in onCreate to the latest instance.
	 */
	public static Activity activeInstance;
	/**
	 * Shared by the adapter and the click listener, so a grid position and a list index name the
	 * same file.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<String>();
	FileGridAdapter adapter;
	LoadFilesTask loadTask;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			Intent intent = new Intent(ViewFilesActivity.this,
					DoneActivity.class);
			intent.putExtra("IMG_PATH", imagePaths.get(position));
			// The position is sent along with the path; it indexes imagePaths in the order the
			// files were loaded.
			intent.putExtra("pos", position);
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		// The background loop checks isCancelled after each file, so it stops early.
		loadTask.cancel(true);
		imagePaths.clear();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdsConfig.getInstance(this).setAdMobInterstitialAds();
		setContentView(R.layout.activity_viewfiles);
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "OnCreate Method");
		activeInstance = this;
		GridView imagegrid = findViewById(R.id.gridview);
		adapter = new FileGridAdapter(this);
		imagegrid.setAdapter(adapter);
		loadTask = new LoadFilesTask(adapter);
		loadTask.execute();
		imagegrid.setOnItemClickListener(itemClickListener);
	}

	public class LoadFilesTask extends AsyncTask<Void, String, Void> {
		FileGridAdapter adapter;
		File folder;

		public LoadFilesTask(FileGridAdapter fileGridAdapter) {
			adapter = fileGridAdapter;
		}
		@Override
		protected void onPreExecute() {
			folder = new File(Environment.getExternalStorageDirectory()
					.toString(), getString(R.string.app_folder));
			// Runs on the main thread before doInBackground, so the list is empty before any path
			// is published.
			adapter.clearPaths();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {

			File[] listOfFiles = folder.listFiles();
			// Null until the first save creates the folder, or when it cannot be read.
			if (listOfFiles == null) {
				return null;
			}
			// File sorts by path name; with the timestamp prefix used by the editor, this puts the
			// oldest saves first.
			Arrays.sort(listOfFiles);
			for (File file : listOfFiles) {
				// Paths are handed to the main thread one at a time, because only onProgressUpdate
				// may touch the adapter's list.
				this.publishProgress(file.getAbsolutePath());
				if (isCancelled()) {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			adapter.addPath(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The grid redraws once, after all paths are added.
			adapter.notifyDataSetChanged();
			super.onPostExecute(aVoid);
		}

	}

	public class FileGridAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public String getPath(int position) {
			return imagePaths.get(position);
		}

		void addPath(String path) {
			imagePaths.add(path);
		}

		void clearPaths() {
			imagePaths.clear();
		}

		public FileGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return getPath(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.grid_theme, parent, false);
				// Caches the ImageView in the row's tag so recycled rows skip the findViewById
				// lookup.
				view.setTag(R.id.picture, view.findViewById(R.id.picture));
			} else {
				view = convertView;
			}
			ImageView picture = (ImageView) view.getTag(R.id.picture);

			Uri uri = Uri.fromFile(new File(getPath(position)));
			// The image is set on every bind because a recycled row still shows its previous
			// picture.
			picture.setImageURI(uri);

			return view;
		}
	}
}
