package com.norretro.view;

/**
 * The image picker's answer.
 */
public class ImagePickerView {

	public interface ImagePickerViewListener {
		void onPick(String... paths);

		void onCancel();
	}
}
