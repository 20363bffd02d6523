/*
 * Holds a public list of CarBstInfo entries and has no behavior.
 */
package com.nordevia.ui.carbrand;

import com.nordevia.model.CarBstInfo;

import java.util.ArrayList;

public class CarBst {

	public ArrayList<CarBstInfo> allList;

}
