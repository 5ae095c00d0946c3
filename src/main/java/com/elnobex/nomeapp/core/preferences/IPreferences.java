/*
 * Read access to the default display and its size and density.
 */
package com.elnobex.nomeapp.core.preferences;

import android.view.Display;

public interface IPreferences {

	Display getDisplay();

	int getDisplayHeight();

	int getDisplayWidth();

	float getDensityScale();
}
