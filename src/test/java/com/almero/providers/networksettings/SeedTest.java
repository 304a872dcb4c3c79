/*
 * Checks, once per SIM operator code, that the first resolver query creates networksettings.db and
 * fills it with that carrier's excluded networks. Each case runs in a fresh Robolectric
 * application, so the query finds no database yet.
 */
package com.almero.providers.networksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

/** The first call creates the database and seeds it from the SIM carrier's list. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SeedTest {
	@Parameters(name = "sim {0}")
	public static List<Object[]> carriers() {
		// Each pair holds a SIM operator and the expected row count. The empty operator, which
		// getGuaranteedVendor maps to null, still yields one seeded row.
		return Arrays.asList(new Object[][] {{"45005", 9}, {"45008", 6}, {"45006", 7}, {"", 1}});
	}

	private final String simOperator;
	private final int rows;

	public SeedTest(String simOperator, int rows) {
		this.simOperator = simOperator;
		this.rows = rows;
	}

	@Test
	public void firstCallCreatesAndSeedsTheTable() {
		Context context = RuntimeEnvironment.getApplication();
		// The operator must be set before the query, because seeding happens when the database is
		// created.
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
		try (Cursor c = context.getContentResolver().query(Uri.parse("content://networksettings/excluded"),
				null, "excluded = 1", null, null)) {
			assertEquals(rows, c.getCount());
		}
		assertTrue(context.getDatabasePath("networksettings.db").exists());
	}
}
