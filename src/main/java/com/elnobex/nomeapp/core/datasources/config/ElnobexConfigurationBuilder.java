/*
 * Reflection maps JSON keys to ElnobexConfiguration's public fields by name, and keys with no
 * matching field are ignored. Any read failure, parse failure or type mismatch becomes an
 * IllegalStateException naming the asset.
 */
package com.elnobex.nomeapp.core.datasources.config;

import android.content.Context;

import com.elnobex.nomeapp.core.datasources.config.pojo.ElnobexConfiguration;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Builds the ElnobexConfiguration from a JSON file in the assets. Each key sets the field of the
 * same name; fields the file leaves out stay null, so the readers' defaults apply.
 */
public class ElnobexConfigurationBuilder {

	public static ElnobexConfiguration get(Context context, String assetsFile) {
		ElnobexConfiguration config = new ElnobexConfiguration();
		try (InputStream in = context.getAssets().open(assetsFile)) {
			JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			for (Field field : ElnobexConfiguration.class.getFields()) {
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// leaves the field at its Java default. A value must already have the field's
				// type: a JSON true arrives as Boolean.
				if (!json.isNull(field.getName()))
					field.set(config, json.get(field.getName()));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Unable to read the configuration " + assetsFile, e);
		}
		return config;
	}
}
