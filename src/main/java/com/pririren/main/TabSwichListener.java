/*
 * Single-method callback interface whose onTabSwitch takes no arguments and returns nothing.
 */
package com.pririren.main;

public interface TabSwichListener {
	public void onTabSwitch();

}
