/*
 * Prints a view tree depth first, one line per visible view. Each line holds the simple class
 * name, the resource entry name when the view has an id, and the text when the view is a TextView.
 * Children are indented two spaces more than their parent.
 */
package com.bralaro.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Prints the visible views of a window, one a line, with their texts. */
public class ExampleScreen {

	public static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		String id = view.getId() > 0 ? safeName(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	/**
	 * Gives "" when the id has no resource entry, so a view whose id was set in code prints with
	 * no name.
	 */
	private static String safeName(View view) {
		try {
			return " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
