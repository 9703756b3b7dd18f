/*
 * Drives the upgrade screen against the IabHelper classes, whose catalogue and owned SKUs are
 * static collections that each test fills itself. The tests cover the dialogs shown when the Play
 * Store package or a Google account is missing, and the prices and sale text built from the
 * catalogue. They also check how stored feature preferences and owned SKUs lock the buttons, the
 * menu items, and which regional notice a currency shows. A purchase succeeds only for a SKU
 * already placed in IabHelper.OWNED; otherwise launchPurchaseFlow reports failure.
 */
package com.dorrizo.textfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@After
	public void emptyStore() {
		// Both collections are static and outlive the test, so clearing them stops one test's
		// owned SKUs from making another test's purchases succeed.
		IabHelper.CATALOGUE.clear();
		IabHelper.OWNED.clear();
	}

	private void installPlayStore() {
		PackageInfo playStore = new PackageInfo();
		// Registering a package with this name lets the screen pass the Play Store check that
		// missingPlayStoreOrAccountShowsDialog shows failing.
		playStore.packageName = "com.android.vending";
		shadowOf(context.getPackageManager()).installPackage(playStore);
	}

	// Play Store, a Google account, and both SKUs in the store at the given currency
	private PurchaseActivity open(String currency) {
		installPlayStore();
		// An account of type com.google avoids the dialog asking for a Google account.
		shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
		// Micros are millionths of the currency unit, so 2490000 is 2.49, matching the "$2.49"
		// string.
		IabHelper.CATALOGUE.put(PurchaseActivity.SKU_PRO, new SkuDetails("$2.49", 2490000, currency));
		IabHelper.CATALOGUE.put(PurchaseActivity.SKU_PREMIUM, new SkuDetails("$3.99", 3990000, currency));
		// Both SKUs are in the catalogue because queryInventoryAsync fails the whole query as soon
		// as one requested SKU is missing.
		return Robolectric.setupActivity(PurchaseActivity.class);
	}

	private String text(PurchaseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String dialogTitle() {
		// Reads the most recent alert dialog recorded in this test.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void missingPlayStoreOrAccountShowsDialog() {
		// There is neither the Play Store package nor an account yet, and the Play Store dialog is
		// the one expected.
		Robolectric.setupActivity(PurchaseActivity.class);
		assertEquals("Please Install Play Store", dialogTitle());

		installPlayStore();
		PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
		assertEquals("Please Add Google Account", dialogTitle());

		// Clears the recorded dialogs, so the next title check passes only if the button click
		// itself shows the dialog again.
		ShadowDialog.reset();
		activity.findViewById(R.id.proFeaturesButton).performClick();
		assertEquals("Please Add Google Account", dialogTitle());
	}

	@Test
	public void openingShowsPricesAndSale() {
		PurchaseActivity activity = open("USD");
		// Premium is listed before Professional, and each line is marked as a monthly price.
		assertEquals("\u2022 Premium - $3.99 per month\n\u2022 Professional - $2.49 per month", text(activity, R.id.text_prices));
		assertEquals("$3.99", text(activity, R.id.text_premium_price));
		assertTrue(activity.findViewById(R.id.proFeaturesButton).isEnabled());
		assertTrue(activity.findViewById(R.id.premiumFeaturesButton).isEnabled());

		// 1 - 2.49 / 3.99 = 37.6%, rounded down to 35%; the regular price struck through
		assertEquals("Save 35%", text(activity, R.id.text_sale_percent));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_sale_intro).getVisibility());
		// The sale price is Professional's $2.49, while the struck-through price in text_pro_price
		// below is Premium's $3.99.
		assertEquals("$2.49", text(activity, R.id.text_sale_price));
		TextView regular = (TextView) activity.findViewById(R.id.text_pro_price);
		assertEquals("$3.99", regular.getText().toString());
		assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// With USD, no regional notice is expected; the Canadian one stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.text_purchase_canada).getVisibility());
	}

	@Test
	public void storedFeaturesAndOwnedSkuShowUnlocked() {
		// Stored before the screen opens; with premium features on, both buttons start disabled.
		prefs.edit().putBoolean("settings_enable_premium_features", true).commit();
		PurchaseActivity activity = open("USD");
		assertFalse(activity.findViewById(R.id.premiumFeaturesButton).isEnabled());
		assertFalse(activity.findViewById(R.id.proFeaturesButton).isEnabled());

		// OWNED is changed before a second screen is built, so its setup sees Professional as
		// bought; the premium preference stored above is still set.
		IabHelper.OWNED.add(PurchaseActivity.SKU_PRO);
		activity = Robolectric.setupActivity(PurchaseActivity.class);
		assertEquals("Unlocked!", text(activity, R.id.proFeaturesButton));
		assertEquals(View.GONE, activity.findViewById(R.id.text_pro_price).getVisibility());
	}

	@Test
	public void buyingUnlocksOnlyWhatIsOwned() {
		PurchaseActivity activity = open("USD");
		Button pro = (Button) activity.findViewById(R.id.proFeaturesButton);
		Button premium = (Button) activity.findViewById(R.id.premiumFeaturesButton);

		// checkedPerformClick fails the test if the button cannot be clicked; the SKU is not owned
		// yet, so the purchase reports failure and nothing is stored.
		shadowOf(pro).checkedPerformClick();
		assertTrue(pro.isEnabled());
		assertFalse(prefs.contains("settings_enable_pro_features"));

		// Owning the SKU first makes the next launchPurchaseFlow call report success.
		IabHelper.OWNED.add(PurchaseActivity.SKU_PRO);
		shadowOf(pro).checkedPerformClick();
		assertEquals("Unlocked!", pro.getText().toString());
		assertFalse(pro.isEnabled());
		assertTrue(prefs.getBoolean("settings_enable_pro_features", false));
		// Buying Professional leaves Premium available and its preference unwritten.
		assertTrue(premium.isEnabled());
		assertFalse(prefs.contains("settings_enable_premium_features"));

		IabHelper.OWNED.add(PurchaseActivity.SKU_PREMIUM);
		shadowOf(premium).checkedPerformClick();
		assertEquals("Unlocked!", premium.getText().toString());
		assertFalse(premium.isEnabled());
		assertTrue(prefs.getBoolean("settings_enable_premium_features", false));
	}

	@Test
	public void infoItemAndHome() {
		PurchaseActivity activity = open("USD");
		shadowOf(activity).clickMenuItem(R.id.action_purchase_info);
		// The info item shows the purchase info string as a dialog message.
		assertEquals(context.getString(R.string.text_purchase_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The home item leads back to the files screen.
		assertEquals(FilesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void currencyShowsItsDeal() {
		// With AUD prices, only the Australian notice is visible.
		PurchaseActivity activity = open("AUD");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_purchase_australia).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.text_purchase_canada).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.text_purchase_new_zealand).getVisibility());
	}
}
