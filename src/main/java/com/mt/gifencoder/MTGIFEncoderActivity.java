/*
 * A demo activity. It loads a native library when the class loads, then in `onCreate` shows its
 * layout and encodes three JPEGs from a folder on external storage into a GIF in that same folder
 * via `MTGIFEncoder.GIFEncoder`. The encoding runs synchronously on the UI thread, and the return
 * code is ignored.
 */
package com.mt.gifencoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.htc.camera.LOG;
import com.htc.lib1.useragree.R;

import java.util.ArrayList;

public class MTGIFEncoderActivity extends Activity {

	static {
		try {
		// This runs once, at class load. On failure it logs and does not rethrow, so the activity
		// still starts.
		System.loadLibrary("cimagegif-jni");
		} catch (UnsatisfiedLinkError e) {
			LOG.E("MTGIFEncoderActivity", "Cannot load native library", e);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Prepare input image files 
		String picPath = Environment.getExternalStorageDirectory() + "/..JqTest/";
		ArrayList<String> fstr = new ArrayList<String>();
		fstr.add(picPath +"testpic1.jpg");
		fstr.add(picPath +"testpic2.jpg");
		fstr.add(picPath +"testpic3.jpg");
		
		// Prepare gif parameters 
		Bundle info = new Bundle();
		// `MTGIFEncoder` reads these values back through the same keys: 160×120 output and a time
		// delay of 5.
		info.putInt(MTGIFEncoder.BUNDLEKEY_HEIGHT, 120);
		info.putInt(MTGIFEncoder.BUNDLEKEY_WIDTH, 160);
		info.putInt(MTGIFEncoder.BUNDLEKEY_TIMEDELAY,  5);

		// Call library: GIFEncoder
		MTGIFEncoder.GIFEncoder(fstr, Environment
				.getExternalStorageDirectory().toString()
				+ "/..JqTest/tt.gif", info);
	}
}
