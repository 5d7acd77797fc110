/*
 * Shows XML preferences inside a support Fragment. PreferenceManager's constructor and its screen
 * methods are called by reflection, always through the single manager made in onCreate.
 * onCreateView supplies the ListView that the screen binds to. addPreferencesFromResource may run
 * before or after that view exists, because bindPreferences is called from both places and skips
 * whatever is still missing.
 */
package com.welneren.quickcallrecorder.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support Fragment that owns a PreferenceManager and shows its PreferenceScreen in a list. The
 * PreferenceManager members it needs are hidden from apps, so they are reached by reflection.
 */
public class BasePreferenceFragment extends Fragment {
	/**
	 * Created once in onCreate; every reflective call in invoke runs against it, so none of the
	 * public methods can be used before onCreate.
	 */
	private PreferenceManager preferenceManager;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> constructor =
					PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			// The int argument 100 is passed to the constructor exactly as written.
			preferenceManager = constructor.newInstance(getActivity(), 100);
		} catch (Exception e) {
			// Any reflective failure becomes an unchecked exception, so the fragment fails at
			// creation instead of running later with a null manager.
			throw new IllegalStateException("PreferenceManager cannot be created", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new ListView is built for each view creation. A screen that was already loaded is
		// bound to it at once.
		listView = new ListView(getActivity());
		bindPreferences();
		return listView;
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	public PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
	}

	public void addPreferencesFromResource(int preferencesResId) {
		// The current screen, which is null on the first call, is passed as the root, so each
		// resource is merged into the screen already loaded.
		Object screen = invoke("inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class },
				getActivity(), preferencesResId, getPreferenceScreen());
		// setPreferences returns true only when the screen changes, and only then is the list
		// rebound.
		if ((Boolean) invoke("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen)) {
			bindPreferences();
		}
	}

	private void bindPreferences() {
		PreferenceScreen screen = getPreferenceScreen();
		// Either value may still be null: no resource added yet, or no view created yet.
		if (screen != null && listView != null) {
			screen.bind(listView);
		}
	}

	/**
	 * The method is found by name and exact parameter types on each call, so a wrong name or types
	 * array fails here, wrapped with that name.
	 */
	private Object invoke(String name, Class<?>[] types, Object... args) {
		try {
			Method method = PreferenceManager.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(preferenceManager, args);
		} catch (Exception e) {
			throw new IllegalStateException("PreferenceManager." + name + " failed", e);
		}
	}
}
