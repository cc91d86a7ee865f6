/*
 * Value object for a customised droid: three part indices plus a name, converted to and from JSON
 * with Gson using the field names. The indices select drawables from fixed five-element arrays,
 * and getDroidBitmap places the three images in a layout and renders it to a bitmap 250 dp square.
 */
package com.alvonor.hiddenobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

public class Droid {
	/**
	 * Index into getResHead(), as body and legs index their own arrays; 0 to 4 for the five
	 * drawables.
	 */
	int head;
	int body;
	int legs;
	String name;

	public Droid(int head, int body, int legs, String name) {
		this.head = head;
		this.body = body;
		this.legs = legs;
		this.name = name;
	}

	public static Droid fromJson(String json) {
		// Null JSON gives null, which CustomizationFragment replaces with a default droid.
		if (json != null) {
			Gson gson = new Gson();
			return gson.fromJson(json, Droid.class);
		}
		return null;
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static int[] getResHead() {
		return new int[] { R.drawable.droid_head1, R.drawable.droid_head2, R.drawable.droid_head3, R.drawable.droid_head4, R.drawable.droid_head5 };
	}

	public static int[] getResBody() {
		return new int[] { R.drawable.droid_body1, R.drawable.droid_body2, R.drawable.droid_body3, R.drawable.droid_body4, R.drawable.droid_body5 };
	}

	public static int[] getResLegs() {
		return new int[] { R.drawable.droid_legs1, R.drawable.droid_legs2, R.drawable.droid_legs3, R.drawable.droid_legs4, R.drawable.droid_legs5 };
	}

	private int getResourceForItem(int[] ids, int pos) {
		// An index at or past the end of the array yields 0 instead of a drawable id.
		if (ids != null && pos < ids.length) {
			return ids[pos];
		}
		return 0;
	}

	public int getHeadResource() {
		return getResourceForItem(getResHead(), head);
	}

	public int getBodyResource() {
		return getResourceForItem(getResBody(), body);
	}

	public int getLegsResource() {
		return getResourceForItem(getResLegs(), legs);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	public Bitmap getDroidBitmap(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.item_droid, null, false);
		((ImageView)v.findViewById(R.id.head)).setImageResource(getHeadResource());
		((ImageView)v.findViewById(R.id.body)).setImageResource(getBodyResource());
		((ImageView)v.findViewById(R.id.legs)).setImageResource(getLegsResource());
		v.setDrawingCacheEnabled(true);
		// 250 dp converted to pixels for this display, for example 500 px at density 2.0.
		int dimensionInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
		
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dimensionInPx, View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(dimensionInPx, View.MeasureSpec.EXACTLY);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache(true);
		// Copies the cache into a new bitmap before the cache is switched off and cleared.
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false); // clear drawing cache
		return b;
	}

}
