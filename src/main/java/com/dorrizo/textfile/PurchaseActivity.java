package com.dorrizo.textfile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;

public class PurchaseActivity extends Activity {
    
	private String TAG = "TextFile";
    
	// Buttons
	private Button proFeaturesButton;
	private Button premiumFeaturesButton;
	
	// Text views
	private TextView textProPrice;
	private TextView textPremiumPrice;
	private TextView textPrices;	
	private Boolean toggleProFeaturesButton;
	private Boolean togglePremiumFeaturesButton;
	private TextView textDealCanada;
	private TextView textDealAustralia;
	private TextView textDealNewZealand;
	private TextView textSalePrice;
	private TextView textSalePercent;
	private TextView textSaleIntro;
	private String checkedString;
	

    static final String SKU_PRO = "upgrade.pro";
    static final String SKU_PREMIUM = "upgrade.premium";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Display activity
		setContentView(R.layout.layout_purchase);
		
		// Add action bar home/up navigation
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
        // More buttons
        proFeaturesButton = (Button) findViewById(R.id.proFeaturesButton);
        premiumFeaturesButton = (Button) findViewById(R.id.premiumFeaturesButton);
        
        // Instantiate text view objects
        textProPrice = (TextView) findViewById(R.id.text_pro_price);
        textPremiumPrice = (TextView) findViewById(R.id.text_premium_price);
        textPrices = (TextView) findViewById(R.id.text_prices);
        textDealCanada = (TextView) findViewById(R.id.text_purchase_canada);
        textDealAustralia = (TextView) findViewById(R.id.text_purchase_australia);
        textDealNewZealand = (TextView) findViewById(R.id.text_purchase_new_zealand);
        textSalePercent = (TextView) findViewById(R.id.text_sale_percent);
        textSaleIntro = (TextView) findViewById(R.id.text_sale_intro);
        textSalePrice = (TextView) findViewById(R.id.text_sale_price);
        
		// Restore feature button states from sharedpreferences
		// Connect to SharedPreferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Check boolean value for proFeatures setting
		toggleProFeaturesButton = prefs.getBoolean("settings_enable_pro_features", false);
		
		// Check boolean value for premiumFeatures setting
		togglePremiumFeaturesButton = prefs.getBoolean("settings_enable_premium_features", false);
		
        // Google public key to validate in-app billing
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
        // The key is stored with its first two characters swapped;
        // checkString restores the original order before it is handed to IabHelper.
        checkedString = checkString(base64EncodedPublicKey);
        mHelper = new IabHelper(this, checkedString);
        
        // Check if Play Store is currently installed
        checkGoogleAccountPlayStoreSetPurchases();
	}
       
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		    boolean handled = true;
		    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Go back to files activity
	        	launchFilesActivity();
	        	break;
	        case R.id.action_purchase_info:
	        	displayPurchaseInfoDialog();
	        	break;
	        default: handled = super.onOptionsItemSelected(item);
		    }
		    return handled;
		  }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_purchase, menu);
		return true;
	}
	
	public void launchFilesActivity() {
        Intent launchFilesViaMenuItemIntent = new Intent(this, FilesActivity.class);
        launchFilesViaMenuItemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchFilesViaMenuItemIntent);
        overridePendingTransition(0,0);
	}
    
    public void displayNoPlayStoreDialog() {
        AlertDialog.Builder playStoreAlertBuilder = new AlertDialog.Builder(this);
    	
    	// Set alert's properties
    	playStoreAlertBuilder.setTitle("Please Install Play Store");    	
    	playStoreAlertBuilder.setMessage("TextFile does not work correctly and may crash or do unexpected things if the Google Play Store is not installed. Please install the Google Play Store app and download TextFile from the Play Store.");
    	playStoreAlertBuilder.setNegativeButton(R.string.close,
    			new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    		// User closed the dialog
    		dialog.cancel();
    	}
    	});    	
    	
    	AlertDialog playStoreAlert = playStoreAlertBuilder.create();
    	
    	// Show alert dialog
    	playStoreAlert.show();
    }      

    public void displayNoGoogleAccountDialog() {
        AlertDialog.Builder googleAccountAlertBuilder = new AlertDialog.Builder(this);
    	
    	// Set alert's properties
    	googleAccountAlertBuilder.setTitle("Please Add Google Account");    	
    	googleAccountAlertBuilder.setMessage("TextFile does not work correctly and may crash or do unexpected things if you are not using a Google account. Please add your Google account in the settings for your device or by opening the Google Play Store app.");
    	googleAccountAlertBuilder.setNegativeButton(R.string.close,
    			new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    		// User closed the dialog
    		dialog.cancel();
    	}
    	});    	
    	
    	AlertDialog googleAccountAlert = googleAccountAlertBuilder.create();
    	
    	// Show alert dialog
    	googleAccountAlert.show();
    }      
	
	public void displayPurchaseInfoDialog() {
		// Instantiate the builder and set options
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.text_purchase_info);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked CLOSE button
		        	   dialog.dismiss();
		           }
		       });
		// Get the alertdialog object from builder
		AlertDialog purchaseInfoDialog = builder.create();
		
		// Show alertdialog object
		purchaseInfoDialog.show();
	}    
    
    public void proFeaturesButtonClicked(View v) {
    	String accountNameString = getAccountName();
    	
    	// If there is no Google account, display error message
    	if (accountNameString == "") {
        	displayNoGoogleAccountDialog();
    	} else {
	        mHelper.launchPurchaseFlow(this, SKU_PRO, "inapp", 10001,
	                mPurchaseFinishedListener, accountNameString);    		
    	}
    }

    public void premiumFeaturesButtonClicked(View v) {
    	String accountNameString = getAccountName();
    	
    	// If there is no Google account, display error message
    	if (accountNameString == "") {
        	displayNoGoogleAccountDialog();
    	} else {
	        mHelper.launchPurchaseFlow(this, SKU_PREMIUM, "inapp", 10001,
	                mPurchaseFinishedListener, accountNameString);
    	}
    }
	
    public void checkGoogleAccountPlayStoreSetPurchases() {
    	// Check if google play store app is installed
    	boolean playStoreInstalledBoolean = isPackageInstalled("com.android.vending", this);

    	// Check if there is a google account logged in
    	String accountNameString = getAccountName();
    	
    	boolean accountNameStringEquals;
    	if (accountNameString.equals("")) {
    		accountNameStringEquals = true;
    	} else {
    		accountNameStringEquals = false;
    	}   		
    	
    	if (playStoreInstalledBoolean == false ) {
    		displayNoPlayStoreDialog();
    	}else if (accountNameStringEquals) {
        	displayNoGoogleAccountDialog();    		
    	} else {
    		// Sets up helper
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {                
	                if (!result.isSuccess()) {
	                    // Setup problems are not reported
	                }
	                
	                // Have we been disposed of in the meantime? If so, quit.
	                if (mHelper == null) return;
	                
	                // Get a list of skus to check for
	                ArrayList<String> skuList = new ArrayList<String>();
	                skuList.add(SKU_PRO);
	                skuList.add(SKU_PREMIUM);
	                
	                // Triggers the onQueryInventoryFinished listener
	                mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
	            }
	        });	
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, intent)) {
            // Not handled by the billing helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
  
	@Override
	public void onDestroy() {
		super.onDestroy();
		
        if (mHelper != null) {
       		mHelper.dispose();
        }
        mHelper = null;
	}
	
	IabHelper mHelper;
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
		= new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        
	    	if (result.isFailure()) {
	            return;
	        }
	    
	        // Pro features purchase
	        if (purchase.getSku().equals(SKU_PRO)) {
				proFeaturesButton.setEnabled(false);
				proFeaturesButton.setText("Unlocked!");		
				setProEnabled();
	        }else if (purchase.getSku().equals(SKU_PREMIUM)) {
				premiumFeaturesButton.setEnabled(false);
				premiumFeaturesButton.setText("Unlocked!");		
				proFeaturesButton.setEnabled(false);
				proFeaturesButton.setText("Unlocked!");		
				setPremiumEnabled();
	        }
	    }
	};
	
	
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener 
	  = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        if (mHelper == null) return;

	        // Is it a failure?
	        if (result.isFailure()) {
	            return;
	        }

	        // Check if user has paid for pro features, if so, disable button
	        if (inventory.hasPurchase(SKU_PRO) || inventory.hasPurchase(SKU_PREMIUM)) {				

		        textProPrice.setVisibility(View.GONE);
	        	proFeaturesButton.setText("Unlocked!");
	        }else {
		        // Get the prices from Google Play
		        String proPriceString = inventory.getSkuDetails(SKU_PRO).getPrice();
		        String premiumPriceString = inventory.getSkuDetails(SKU_PREMIUM).getPrice();        	
		        showDeals(inventory.getSkuDetails(SKU_PRO).getPriceCurrencyCode());
		        
		        textPrices.setText(
		        		"\u2022 Premium - " +
		        		premiumPriceString +
		        		" per month\n" +
		        		"\u2022 Professional - " +
		        		proPriceString +
		        		" per month");
		         
		        // Set text from Google Play API for the individual price views
		        textProPrice.setText(proPriceString);
		        textPremiumPrice.setText(premiumPriceString);          

		        
		        // Toggle pro features button from settings
		        if (toggleProFeaturesButton) {
		        	proFeaturesButton.setEnabled(false);
		        	proFeaturesButton.setText("Unlocked!");
		        }else {
		        	proFeaturesButton.setEnabled(true);
		        }
		        
		        // Toggle premium features button from settings
		        if (togglePremiumFeaturesButton) {
		        	premiumFeaturesButton.setEnabled(false);
		        	premiumFeaturesButton.setText("Unlocked!");
		        	proFeaturesButton.setEnabled(false);
		        	proFeaturesButton.setText("Unlocked!");
		        }else {
		        	premiumFeaturesButton.setEnabled(true);
		        }        
		        
		        // Get prices in micros before math
		        int proPrice = (int) inventory.getSkuDetails(SKU_PRO).getPriceAmountMicros();
		        int premiumPrice = (int) inventory.getSkuDetails(SKU_PREMIUM).getPriceAmountMicros();
		        
		        /* Toggles visibility of the percentage amount ((1 - a/b) x 100)
		         * saved by the pro plan compared to the premium plan.
		         * This value is rounded down to a multiple of 5%.
		         * If there is a sale, the introductory text is also shown
		         * and the regular price is crossed out.
		         * 
		         * a = pro price
		         * b = premium price
		         */		        
		        
		        // Toggles whether there is a percentage sale or not
		        Boolean saleOn = false;

		        
		        // Convert price to dollars
		        double proPriceDollars = proPrice;
		        double premiumPriceDollars = premiumPrice;
		        proPriceDollars = (proPriceDollars / 1000000);
		        premiumPriceDollars = (premiumPriceDollars / 1000000);
		        
		        // Percentage of cost of pro features with respect to premium features
		        double costPercentage = (proPriceDollars / premiumPriceDollars);
		        
		        // Percentage for the amount saved for getting pro plan
		        double savePercentage = (1 - costPercentage);
		        
		        // Get percentage off to percentage multiplied by amount
		        double savePercentMultiplied = (savePercentage * 100);	
		        
		        // There is a sale whenever the prices differ
		        if (savePercentage != 0) {
		        	saleOn = true;
		        }
		        
		     
		        // if there is a sale toggle display window
		        if (saleOn) {
		        	
			        // Get number of increments of 5% saved            
			        double numberOfIncrements = savePercentMultiplied / 5.0;
			        // Get absolute value of increments in case its negative
			        double numberOfIncrementsAbsolute = Math.abs(numberOfIncrements);
			        // Round the number down to the nearest increment of 5%
			        double roundNumberIncrements = Math.floor(numberOfIncrementsAbsolute);
			        // Get percentage that you save again
			        double dollarPercentSaved = roundNumberIncrements * 5.0;
			        
			        // Convert double to int to get rid of decimal number
			        int dollarPercentSavedInt = (int) dollarPercentSaved;
			        
			        // Convert to String textfield and display in view
			        String dollarPercentSavedString = ("Save " + dollarPercentSavedInt + "%");
			        textSalePercent.setText(dollarPercentSavedString);

			        // Set price for sale on dialog
			        textSalePrice.setText(proPriceString);
			        
			        // Show the regular price crossed out
			        textProPrice.setText(premiumPriceString);
			        textProPrice.setPaintFlags(textProPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			        // Set the text views sale percent, sale intro, and sale price to visible
			        textSalePercent.setVisibility(View.VISIBLE);
			        textSaleIntro.setVisibility(View.VISIBLE);
			        textSalePrice.setVisibility(View.VISIBLE);	    
		        }			        
	        }
	    }
	};   
	
	// Swaps the first two characters in the string back to their original order
	public String checkString(String checkedString) {
		String fString = checkedString;
		// fixes first two characters
		fString = fString.replaceFirst("(.)(.)", "$2$1");
		return fString;
	}
	    
	// Gets account name, if there is none, returns empty string
	public String getAccountName() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		String accountNameString; 
		if (accounts.length == 0){
			accountNameString = "";
		}else {
			accountNameString = accounts[0].name;
		}
		return accountNameString;
	}
	
	// Checks if the given package is installed
	private boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	// Checks to see what currency is currently being used, display certain sales.
	public void showDeals(String currencyCode) {
		// Canadian dollars
		if (currencyCode.equals("CAD")) {
			// Show canadian deal
	        textDealCanada.setVisibility(View.VISIBLE);
	        textDealAustralia.setVisibility(View.GONE);
	        textDealNewZealand.setVisibility(View.GONE);
	        
	        // Australian dollars
		} else if (currencyCode.equals("AUD")) {
			// Show australian deal
	        textDealCanada.setVisibility(View.GONE);
	        textDealAustralia.setVisibility(View.VISIBLE);
	        textDealNewZealand.setVisibility(View.GONE);
	        
	        // New Zealand dollars
		} else if (currencyCode.equals("NZD")) {
			// Show NZD deal
	        textDealCanada.setVisibility(View.GONE);
	        textDealAustralia.setVisibility(View.GONE);
	        textDealNewZealand.setVisibility(View.VISIBLE);
		}
	}
	
	// Sets pro features to enabled in sharedpreferences
	public void setProEnabled() {
		// Connect to SharedPreferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putBoolean("settings_enable_pro_features", true);
		editor.commit();
	}
	
	// Sets premium features to enabled in sharedpreferences
	public void setPremiumEnabled() {
		// Connect to SharedPreferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putBoolean("settings_enable_premium_features", true);
		editor.commit();
	}
}
