/*
 * Wraps a public, mutable list of PointF points; @Keep stops code shrinkers from removing or
 * renaming it.
 */
package com.pf.ymk.engine;

import android.graphics.PointF;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class FaceLandmarkList {
	public ArrayList<PointF> point_list = new ArrayList<PointF>();
}
