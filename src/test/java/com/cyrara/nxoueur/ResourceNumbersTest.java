package com.cyrara.nxoueur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceNumbersTest {

	/** The code finds its resources by R.java's numbers: each one that ships must carry it. */
	@Test
	public void shippedResourcesKeepTheNumbersOfRJava() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources resources = app.getResources();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				String name = type.getSimpleName() + "/" + field.getName();
				// getIdentifier gives 0 when no resource of that name ships. Every layout must
				// ship, while other types may be absent.
				int shipped = resources.getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
				if (type == R.layout.class) {
					assertNotEquals(name + " ships", 0, shipped);
				}
				if (shipped != 0) {
					// The fields are static, so no instance is passed.
					assertEquals(name, field.getInt(null), shipped);
				}
			}
		}
	}
}
