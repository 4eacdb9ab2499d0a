/*
 * Application subclass exposing one static map from string keys to longs.
 */
package com.prinevex.view;

import android.app.Application;

import java.util.Map;

public class App extends Application {
	public static Map<String, Long> map;
}
