/*
 * Opens the system content picker for an image through a fragment with no view that is added to
 * the caller's Activity, because a fragment can receive the picker's result. The fragment starts
 * the picker as soon as it is created. When the result comes back, it removes itself and copies
 * the chosen content into the Activity's cache folder. It then passes the copy's path to the
 * listener, or calls onCancel when nothing was picked or the copy failed.
 */
package com.bralaro.sdks.imagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.norretro.view.ImagePickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the player pick an image with the system picker; the listener gets a local copy's path.
 */
public class ImagePickerHelper {
	private static final int REQUEST_PICK = 0x1d0;
	private static ImagePickerHelper instance;

	public static synchronized ImagePickerHelper getInstance() {
		if (instance == null) {
			instance = new ImagePickerHelper();
		}
		return instance;
	}

	public void invokeImagePicker(Activity activity, ImagePickerView.ImagePickerViewListener listener) {
		PickFragment fragment = new PickFragment();
		fragment.listener = listener;
		// commitAllowingStateLoss lets the fragment be added even after the Activity has saved its
		// state.
		activity.getFragmentManager().beginTransaction().add(fragment, "vsgm_image_picker").commitAllowingStateLoss();
	}

	/** Starts the picker once it is attached, and hands on what comes back. */
	public static class PickFragment extends Fragment {
		ImagePickerView.ImagePickerViewListener listener;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The fragment is removed before anything else, so it goes away on every outcome, even
			// when no listener is set.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (listener == null) return;
			String path = resultCode == Activity.RESULT_OK && data != null ? copy(data.getData()) : null;
			if (path == null) {
				listener.onCancel();
			} else {
				listener.onPick(path);
			}
		}

		private String copy(Uri uri) {
			try {
				// The millisecond stamp gives each pick its own file name, so an earlier copy is
				// not overwritten.
				File file = new File(getActivity().getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
				InputStream in = getActivity().getContentResolver().openInputStream(uri);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				return file.getAbsolutePath();
			} catch (Exception e) {
				return null;
			}
		}
	}
}
