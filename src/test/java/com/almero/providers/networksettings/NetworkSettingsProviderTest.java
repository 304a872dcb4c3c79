/*
 * Exercises the excluded-network content provider through the app's ContentResolver under
 * Robolectric. It covers query, insert, update, delete and getType on the list and item URIs,
 * change notifications, errors for unknown URIs, and database rebuilds when the version changes.
 * setUp sets the SIM operator to 45005 before any resolver call, so the table is seeded from that
 * carrier's list (nine rows, ids 1 to 9). The expected counts and ids in each test depend on that
 * seed.
 */
package com.almero.providers.networksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsProviderTest {
	private static final Uri EXCLUDED = Uri.parse("content://networksettings/excluded");

	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// This must run before the first query, because the provider seeds its table when the
		// database is first created, and every test assumes this seed.
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("45005");
		resolver = context.getContentResolver();
	}

	/**
	 * Returns the ssid column of each matching row in cursor order. The try-with-resources closes
	 * the cursor even when an assertion inside a caller's loop would throw.
	 */
	private List<String> ssids(String selection, String[] args, String sortOrder) {
		List<String> ssids = new ArrayList<>();
		try (Cursor c = resolver.query(EXCLUDED, new String[] {"ssid"}, selection, args, sortOrder)) {
			while (c.moveToNext()) {
				ssids.add(c.getString(0));
			}
		}
		return ssids;
	}

	private static ContentValues ssid(String ssid) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		return values;
	}

	/**
	 * Robolectric's shadow resolver records each notifyChange in order, and the list accumulates
	 * within a test, so later checks also see earlier notifications.
	 */
	private List<Uri> notified() {
		List<Uri> uris = new ArrayList<>();
		shadowOf(resolver).getNotifiedUris().forEach(n -> uris.add(n.uri));
		return uris;
	}

	@Test
	public void queryAppliesProjectionSelectionAndSortAndWatchesItsUri() {
		try (Cursor c = resolver.query(EXCLUDED, null, null, null, null)) {
			assertEquals(EXCLUDED, c.getNotificationUri());
		}
		try (Cursor c = resolver.query(Uri.withAppendedPath(EXCLUDED, "2"), new String[] {"ssid"}, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("ollehWiFi", c.getString(0));
		}
		// Binary ordering puts lowercase 'z' (122) above 'Z' (90) above 'A' (65), so DESC yields
		// U+zone, U+Zone, U+ACN.
		assertEquals(List.of("U+zone", "U+Zone", "U+ACN"), ssids("ssid LIKE ?", new String[] {"U+%"}, "ssid DESC"));
	}

	@Test
	public void insertReturnsAndNotifiesTheNewRowUri() {
		Uri row = resolver.insert(EXCLUDED, ssid("home"));
		// The nine seeded rows take ids 1 to 9, so the first insert gets id 10.
		assertEquals(Uri.parse("content://networksettings/excluded/10"), row);
		assertEquals(List.of(row), notified());
		assertEquals(List.of("home"), ssids("_id = ?", new String[] {"10"}, null));

		// An insert with no values fails, and the provider reports it as an SQLException naming
		// the list URI.
		SQLException e = assertThrows(SQLException.class, () -> resolver.insert(EXCLUDED, new ContentValues()));
		assertEquals("Failed to insert row into " + EXCLUDED, e.getMessage());
	}

	@Test
	public void updateCountsRowsAndNotifiesOnlyWhenSomeChanged() {
		ContentValues included = new ContentValues();
		included.put("excluded", 0);
		assertEquals(3, resolver.update(EXCLUDED, included, "ssid LIKE ?", new String[] {"U+%"}));
		assertEquals(List.of(EXCLUDED), notified());
		assertEquals(List.of("U+ACN", "U+zone", "U+Zone"), ssids("excluded = 0", null, "_id"));

		// No row matches, so the count is 0 and the notified list still holds only the one earlier
		// entry.
		assertEquals(0, resolver.update(EXCLUDED, included, "ssid = ?", new String[] {"none"}));
		assertEquals(List.of(EXCLUDED), notified());

		// The item URI narrows the update to _id 1, the seeded NESPOT row, which now joins the
		// three U+ rows.
		assertEquals(1, resolver.update(Uri.withAppendedPath(EXCLUDED, "1"), included, null, null));
		assertEquals(List.of("NESPOT", "U+ACN", "U+zone", "U+Zone"), ssids("excluded = 0", null, "_id"));
	}

	@Test
	public void deleteOneRowThenMatchingRowsThenAllOnNoSelection() {
		// Trace: 9 rows, minus row 1, minus two QOOK rows, leaves 6. A null selection then deletes
		// all 6 and reports that count.
		assertEquals(1, resolver.delete(Uri.withAppendedPath(EXCLUDED, "1"), null, null));
		assertEquals(2, resolver.delete(EXCLUDED, "ssid LIKE ?", new String[] {"QOOK%"}));
		assertEquals(6, ssids(null, null, null).size());
		assertEquals(6, resolver.delete(EXCLUDED, null, null));
		assertEquals(List.of(), ssids(null, null, null));
	}

	@Test
	public void getTypeTellsListFromItem() {
		assertEquals("vnd.android.cursor.dir/excluded", resolver.getType(EXCLUDED));
		assertEquals("vnd.android.cursor.item/excluded", resolver.getType(Uri.withAppendedPath(EXCLUDED, "3")));
	}

	@Test
	public void everyCallOnAnUnknownUriThrows() {
		// Both a different path and a non-numeric id are rejected by every operation with the same
		// message.
		for (Uri uri : new Uri[] {Uri.parse("content://networksettings/other"), Uri.withAppendedPath(EXCLUDED, "abc")}) {
			for (ThrowingRunnable call : new ThrowingRunnable[] {
					() -> resolver.query(uri, null, null, null, null),
					() -> resolver.insert(uri, ssid("x")),
					() -> resolver.update(uri, ssid("x"), null, null),
					() -> resolver.delete(uri, null, null),
					() -> resolver.getType(uri)}) {
				assertEquals("Unknown URL " + uri, assertThrows(IllegalArgumentException.class, call).getMessage());
			}
		}
	}

	@Test
	public void versionChangeDropsAndReseedsFromTheCarrierList() {
		resolver.insert(EXCLUDED, ssid("home"));
		NetworkSettingsProvider provider = (NetworkSettingsProvider)
				resolver.acquireContentProviderClient(EXCLUDED).getLocalContentProvider();

		shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("45008");
		// Opening a helper at version 2 on the same file triggers the upgrade, which drops the
		// table and reseeds it from the new SIM's list, giving 6 rows with the inserted home row
		// gone.
		provider.new NetworkSettingsDatabseHelper(context, "networksettings.db", null, 2).getWritableDatabase();
		assertEquals(6, ssids(null, null, null).size());

		resolver.insert(EXCLUDED, ssid("home"));
		// Going back to version 1 is a downgrade, and it likewise discards the inserted row and
		// reseeds the 6 rows.
		provider.new NetworkSettingsDatabseHelper(context, "networksettings.db", null, 1).getWritableDatabase();
		assertEquals(6, ssids(null, null, null).size());
	}
}
