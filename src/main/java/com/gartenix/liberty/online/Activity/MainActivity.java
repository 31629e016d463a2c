/*
 * Hosts the app's toolbar, navigation drawer and one fragment container, and builds the drawer
 * menu from a comma-separated list of menu positions stored in the customer record. onCreate loads
 * that record, decrypts the stored names and credentials into fields (static ones other classes
 * can read), builds the menu and opens the start screen. Each drawer choice goes through the
 * static menuItemClick, which matches the item title against string resources, records it in the
 * infoList stack and swaps the fragment in R.id.container. Static helpers reach the activity
 * through getInstance, so onCreate must run before any of them.
 */
package com.gartenix.liberty.online.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.Fragment.AboutFragment;
import com.gartenix.liberty.online.Fragment.HistoryFragment;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.gartenix.liberty.online.Fragment.LoggingFragment;
import com.gartenix.liberty.online.Fragment.PairConnectFragment;
import com.gartenix.liberty.online.Fragment.PaymentOptionsFragment;
import com.gartenix.liberty.online.Fragment.RechargeFragment;
import com.gartenix.liberty.online.Fragment.RechargeMeterFragment;
import com.gartenix.liberty.online.Fragment.ReissueVendFragment;
import com.gartenix.liberty.online.Fragment.SettingsFragment;
import com.gartenix.liberty.online.Fragment.UserDetailsFragment;
import com.gartenix.liberty.online.PaymentGateway.PaymentGatewayType;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.gartenix.liberty.online.Utils.Utility;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

/*
 * MainActivity is the main container activity in the application. 
 * It has toolbar, drawer container and fragmental container
 * 
 */

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{
	// This variable is used to perform onBackPressed
	static boolean backPressedOnce = false;

	// menuList store all items of dynamic menu
	public static ArrayList<String> dynamicMenuList = new ArrayList<String>();

	/**
	 * Copied from the customer record in onCreate. In menuItemClick "2" opens the online recharge
	 * screen, while "1" and any other value show an alert. "1" or "2" also makes onCreate decrypt
	 * the stored credentials. Deregistration resets it to "0".
	 */
	public static String featureFlag = "0";

	/**
	 * Set only when featureFlag is "1" or "2", to "Basic " followed by the unwrapped Base64 of
	 * mobile number, colon and password. Otherwise it stays empty.
	 */
	public static String base64EncodedCredentials = "";
	/**
	 * Header name view, refreshed in onResume and on every press of the toolbar navigation button.
	 */
	public static TextView displayUserName;
	// decrypted UserName
	String userName;
	public static String decryptedMobileNo = "";
	public static String decryptedServerUrl = "";
	public static String decryptedAppID="";
	/**
	 * Null until onCreate assigns it. Every static method here reads strings and views through it.
	 */
	public static MainActivity mainActivity;

	public static final Handler mHandler = new Handler();

	String utilityName;
	String password = "";
	String siteId = "";	

	FileOperation fileOperation;

	FileNames fileNames;

	public static Toolbar toolbar;

	public static TextView utName;


	/**
	 * Used by the instance overload of menuItemClick.
	 */
	FragmentManager fragmentManager = getSupportFragmentManager();

	DrawerLayout drawerLayout;
	NavigationView navigationView;

	ImageView libertyIcon;
	public static Bitmap bitmap;

	Menu menu;

	Encryption encryption;

	Common common;

	IxriniaCustomerInfoTable customerInfo;

	/**
	 * Comma-separated 1-based positions into menuTitles, for example "1,2,3,6,7,8". It is read
	 * from the customer record in onCreate and consumed by createMenu.
	 */
	String dynamicMenuString = "";

	public static MainActivity getInstance()
	{
		return mainActivity;
	}

	// maintain infoList string list for storing the header string ie. menu string
	public static Stack<String> infoList = new Stack<String>();

	// set default info when it enters into the activity for the very first time
	private static String defaultInfo = "";
	/**
	 * Title of the last item passed to menuItemClick. onBackPressed compares it with defaultInfo
	 * to decide whether back returns home or arms the exit.
	 */
	public static String _info = "";

	/**
	 * Rebuilds the parallel menuTitles and menuIcons lists, where index i of each belongs to menu
	 * position i+1. Both lists must keep the same order and length, because createMenu and
	 * menuPosition index them by position minus one.
	 */
	void loadMenuItems()
	{
		// Defining menu item Lists
		menuTitles = new ArrayList<String>();

		// 1
		menuTitles.add(getString(R.string.title_section15));
		// 2
		menuTitles.add(getString(R.string.title_section1));
		// 3
		menuTitles.add(getString(R.string.title_section3));
		// 4
		menuTitles.add(getString(R.string.title_section11));
		// 5
		menuTitles.add(getString(R.string.title_section13));
		// 6
		menuTitles.add(getString(R.string.title_section4));
		// 7
		menuTitles.add(getString(R.string.title_section8));
		// 8
		menuTitles.add(getString(R.string.title_section9));

		menuIcons = new ArrayList<Integer>();
		// 1
		menuIcons.add(R.drawable.homeicon);// Home page icon
		// 2
		menuIcons.add(R.drawable.pairconnect);// Pair and Connect icon
		// 3
		menuIcons.add(R.drawable.offlinerecharge);// Offline Recharge
		// 4
		menuIcons.add(R.drawable.onlinerecharge);// Online Recharge
		// 5
		menuIcons.add(R.drawable.reissuevend);// Re-Issue vend
		// 6
		menuIcons.add(R.drawable.abcfragmenticon);// ABC
		// 7
		menuIcons.add(R.drawable.history);// History
		// 8
		menuIcons.add(R.drawable.settings);// Settings
	}

	// Returns the 1-based menu position held in s, or 0 when s is not a valid position.
	private int menuPosition(String s)
	{
		try
		{
			int p = Integer.parseInt(s);
			// The bounds come from menuTitles, so loadMenuItems must run first. With eight titles,
			// "9", "0" or "-1" all give 0.
			return (p >= 1 && p <= menuTitles.size()) ? p : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}


	// crateMenu for dynamic menu
	public void createMenu()
	{
		try
		{

			// Appends one item per non-empty entry, then About, then a blank spacer. Group id,
			// item id and order share one running counter, so getItem(GroupId) relies on the menu
			// starting empty. For "1,2,3,6,7,8" the six items take ids 0 to 5, About takes 6 and
			// the spacer 7.
			menu = navigationView.getMenu();
			loadMenuItems();
			dynamicMenuList = new ArrayList<String>();
			// An empty string splits into a single empty entry, which the loop below skips.
			String[] MenuNumber = dynamicMenuString.split(",");

			for (String s : MenuNumber)
			{
				dynamicMenuList.add(s);
			}
			int GroupId = 0;
			for (String s : dynamicMenuList)
			{
				Log.d("Dynamicmenu",s);

				if(!s.equals("")) {
					// Position s selects the title and icon at index s-1. A non-numeric or
					// out-of-range entry throws, and the outer catch then ends the method, keeping
					// the items already added but skipping About and the spacer.
					menu.add(GroupId, GroupId, GroupId,menuTitles.get(Integer.valueOf(s) - 1));
					// Making each group non-checkable means no drawer item stays highlighted after
					// it is tapped.
					menu.setGroupCheckable(GroupId, false, false);
					menu.getItem(GroupId).setIcon(menuIcons.get(Integer.valueOf(s) - 1));
					GroupId++;
				}
			}
			//About Section
			menu.add(GroupId, GroupId, GroupId, getString(R.string.title_section10));
			menu.setGroupCheckable(GroupId, false, false);
			menu.getItem(GroupId).setIcon(R.drawable.about);
			//Blank Section for adjusting spaces
			menu.add(GroupId+1, GroupId+1, GroupId+1, "");
			menu.setGroupCheckable(GroupId+1, false, false);

			// Entries are compared as exact strings. Position 1 sets and saves the customer's
			// Bluetooth flag, and position 2 sets offlineAvailable.
			if(dynamicMenuList.contains("1")){
				customerInfo.setBluetoothFlag("1");
				DBHelper.SaveCustomerInfo(customerInfo);
			}
			if(dynamicMenuList.contains("2")){
				offlineAvailable = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set true by createMenu when position 2 is listed. Nothing in this class sets it back to
	 * false.
	 */
	public static boolean offlineAvailable = false;

	public void finishActivity()
	{
		this.finish();
	}


	/**
	 * Shows the profile fragment under a fixed "Profile" title. Unlike menuItemClick it leaves
	 * infoList and _info unchanged, so a later back press still compares against the last menu
	 * title.
	 */
	public void headerClicked()
	{

		toolbar.setTitle(Html.fromHtml("<font color='#000000'>Profile</font>"));
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();


		UserDetailsFragment userDetailsFragment = UserDetailsFragment.newInstance();
		t.replace(R.id.container, userDetailsFragment);

		t.commitAllowingStateLoss();

	}

	/**
	 * Routes a drawer title to its screen by comparing it with string resources. A title that
	 * matches none, such as the blank spacer, only updates the history and closes the drawer. Any
	 * exception is logged through Utility.LogException and the drawer stays as it was.
	 */
	public static void menuItemClick(String itemTitle, FragmentManager fragmentManager)
	{
		try
		{
			FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

			// The latest title is recorded before routing, even when it matches no screen.
			MainActivity._info = itemTitle;

			// Store in Array
			if (!MainActivity._info.equals(defaultInfo))
			{
				// Choosing any screen other than the start screen cancels a pending "press back
				// again" exit.
				MainActivity.backPressedOnce = false;

				// Avoid adding same info in infolist (Check with peek)
				if (MainActivity.infoList != null && MainActivity.infoList.size() > 0)
				{
					// The peek check skips re-pushing the current top title. pushInFoList also
					// removes an earlier copy deeper down, so stack [A, B] followed by a click on
					// A becomes [B, A].
					if (!MainActivity._info.equals(MainActivity.infoList.peek()))
						MainActivity.pushInFoList(MainActivity._info);
				}
				else
					MainActivity.pushInFoList(MainActivity._info);

			}
			else
			{
				// Choosing the start screen empties the history instead of pushing onto it.
				if (MainActivity.infoList != null)
					MainActivity.infoList.clear();
			}

			// Home
			if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section15)))
			{
				MainActivity.showDefaultFragment(fragmentManager);
			}

			// Pair Device
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section1)))
			{
				try
				{
					// The title is rendered in black through Html.fromHtml. A failure here is
					// caught, so the fragment swap below still happens.
					MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section1) + "</font>"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				mFragmentTransaction.replace(R.id.container, PairConnectFragment.newInstance());
				// This is the only screen added to the fragment back stack. All other screens
				// replace the container without a back-stack entry.
				mFragmentTransaction.addToBackStack(null);
				mFragmentTransaction.commitAllowingStateLoss();
			}

			// OfflineRecharge
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section3)))
			{
				try
				{
					MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section3) + "</font>"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				mFragmentTransaction.replace(R.id.container, RechargeFragment.newInstance());
				mFragmentTransaction.commitAllowingStateLoss();
			}

			// Online recharge
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section11)))
			{
				// Only "2" opens the screen. "1" shows the not-opted alert, and "0" or any other
				// value shows the registration prompt with no screen change.
				if (featureFlag.equals("2"))
				{
					try
					{
						MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section11) + "</font>"));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					mFragmentTransaction.replace(R.id.container, RechargeMeterFragment.newInstance());
					mFragmentTransaction.commitAllowingStateLoss();
				}
				else if (featureFlag.equals("1"))
				{
					Shared.showAlertDialog(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.utilityDidntOpt));
				}
				else
				{
					Shared.showAlertDialog(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.featureRegUser) + " " + MainActivity.getInstance().getString(R.string.registerRequest));
				}
			}

			// Reissue vend
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section13)))
			{
				try
				{
					MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section13) + "</font>"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				mFragmentTransaction.replace(R.id.container, ReissueVendFragment.newInstance());
				mFragmentTransaction.commitAllowingStateLoss();
			}

			// ABC fragment
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section4)))
			{
				try
				{
					MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section4) + "</font>"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				mFragmentTransaction.replace(R.id.container, ABCFragment.newInstance());
				mFragmentTransaction.commitAllowingStateLoss();
			}

			// History
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section8)))
			{
				try
				{
					MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section8) + "</font>"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				mFragmentTransaction.replace(R.id.container, HistoryFragment.newInstance());
				mFragmentTransaction.commitAllowingStateLoss();
			}

			// Settings
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section9)))
			{
				try
				{
					MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section9) + "</font>"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				mFragmentTransaction.replace(R.id.container, SettingsFragment.newInstance());
				mFragmentTransaction.commitAllowingStateLoss();
			}

			// About
			else if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section10)))
			{
				try
				{
					MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section10) + "</font>"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				mFragmentTransaction.replace(R.id.container, AboutFragment.newInstance());
				mFragmentTransaction.commitAllowingStateLoss();
			}

			// Logging
			if (Constants.IS_DEV_MODE)
			{
				// Both logging titles are matched only in dev mode. These are separate checks
				// after the chain above, not part of it.
				if (itemTitle.equals(MainActivity.getInstance().getString(R.string.title_section12)))
				{
					try
					{
						MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section12) + "</font>"));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					LoggingFragment loggingFragment = LoggingFragment.newInstance();
					mFragmentTransaction.replace(R.id.container, loggingFragment);
					mFragmentTransaction.commitAllowingStateLoss();
				}

				if (itemTitle.equals("Clear " + MainActivity.getInstance().getString(R.string.title_section12)))
				{
					try
					{
						// A new, unattached LoggingFragment is created only to call clearLogFile,
						// so the visible screen does not change.
						LoggingFragment loggingFragment = new LoggingFragment();
						loggingFragment.clearLogFile(MainActivity.getInstance());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// Close drawer
			((DrawerLayout) MainActivity.getInstance().findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		}
		catch (Exception e)
		{
			Utility.LogException(MainActivity.getInstance(), e);
		}

	}

	// Menu list store all menu items of drawer

	ArrayList<String> menuTitles = new ArrayList<String>();
	ArrayList<Integer> menuIcons = new ArrayList<Integer>();

	/**
	 * Routes through the activity's own support fragment manager.
	 */
	public void menuItemClick(String itemTitle)
	{
		menuItemClick(itemTitle, fragmentManager);
	}

	/*
	 * Method to show the default fragment for the home page.
	 * 
	 * @param fragmentManager
	 */
	public static void showDefaultFragment(FragmentManager fragmentManager)
	{
		// Replaces the container with the home screen without adding a back-stack entry. It does
		// not touch infoList or _info, so callers that need history tracking must go through
		// menuItemClick.
		FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
		try
		{
			MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + MainActivity.getInstance().getString(R.string.title_section15) + "</font>"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mFragmentTransaction.replace(R.id.container, HomescreenFragment.newInstance());
		mFragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Deletes the stored customer record, stores FIRST_RUN false in PREFS_NAME and resets
	 * featureFlag. Only then does it clear the local session and close the app, showing the
	 * deregister and app-close messages joined by a space.
	 */
	public void callUserRegistrationOnDeregister(){
		DBHelper.DeleteCustomerInfo();
		AppLaunchActivity.settings = getSharedPreferences("PREFS_NAME", 0);
		SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
		editor.putBoolean("FIRST_RUN", false);
		// Commit the edits!
		editor.apply();
		featureFlag = "0";
		Shared.deleteLocalSessionAndCloseAppWithMessage(this, String.format("%s %s",getString(R.string.deregisterMsg), getString(R.string.message_app_close)), false);

	}

	/**
	 * Order matters here. customerInfo must load before its fields are read, mainActivity must be
	 * set before the final menuItemClick, menuTitles must exist before defaultInfo is chosen, and
	 * displayUserName must be bound before that menuItemClick runs.
	 */
	@Override
	@SuppressLint("RestrictedApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window out of screenshots and hides its content in the recent-apps
		// view.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_main);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		try
		{
			fileOperation = new FileOperation(MainActivity.this);
			fileNames = new FileNames();
			common = new Common();
			customerInfo = DBHelper.GetDBCostumerModel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// About is the fallback start screen. The block below replaces it with the first valid
		// dynamic menu entry.
		defaultInfo = getString(R.string.title_section10);

		MainActivity.mainActivity = this;

		// Initialise encryption class object
		encryption = new Encryption();

		loadMenuItems();
		dynamicMenuString = customerInfo.getDynamicMenuString();
		dynamicMenuList = new ArrayList<String>();
		if(dynamicMenuString!=null && !dynamicMenuString.isEmpty()){
			String[] MenuNumber = dynamicMenuString.split(",");
			Collections.addAll(dynamicMenuList, MenuNumber);
			// The first menu entry becomes the start screen; for "1,2,3,6,7,8" that is index 0,
			// Home. A first entry that is not a valid position leaves the About fallback in place.
			if(dynamicMenuList!=null&&dynamicMenuList.size()>0&&menuPosition(dynamicMenuList.get(0))>0)
				defaultInfo = menuTitles.get(menuPosition(dynamicMenuList.get(0))-1);
		}

		try
		{
			// Check the feature here then show here.
			featureFlag = customerInfo.getFeatureFlag();
			libertyIcon = (ImageView) findViewById(R.id.libertyonlineicon);
			libertyIcon.setImageResource(R.drawable.libertyicon);
			// The bundled icon is set first, and the stored utility logo replaces it when it can
			// be loaded. Any failure is caught and leaves the bundled icon in place.
			bitmap = fileOperation.getImageBitmap(fileNames.STORE_UTILITY_LOGO);
		  	if(!bitmap.sameAs(null)) {
				  libertyIcon.setImageBitmap(bitmap);
			  }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Default service address, replaced below by the decrypted stored URL when featureFlag is
		// "1" or "2".
		decryptedServerUrl = "https://meter-service.example/service/MeterService.svc";
		// Only registered profiles (flag "1" or "2") carry credentials. For any other flag the
		// mobile number, password, site id and app id are not decrypted here.
		if(featureFlag.equals("1")||featureFlag.equals("2")) {
			decryptedMobileNo = encryption.decrypt(customerInfo.getUserMobileNumber());

			String mPassword = customerInfo.getPassword();
			password = encryption.decrypt(mPassword);

			decryptedServerUrl = encryption.decrypt(customerInfo.getServerURL());

			siteId = encryption.decrypt(customerInfo.getSiteId());

			decryptedAppID = encryption.decrypt(customerInfo.getAppId());

			// Encode credentials
			String credentials = decryptedMobileNo + ":" + password;
			try {
				base64EncodedCredentials = "Basic " + Base64.encodeToString(
						credentials.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		utName = (TextView) findViewById(R.id.utility_Name);

		String username= customerInfo.getUserName();
		userName = encryption.decrypt(username);
		this.utilityName = encryption.decrypt(customerInfo.getUtilityName());

		// The header shows the utility name only when decryption returned a non-null value.
		if (this.utilityName != null)
			utName.setText(this.utilityName);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		createMenu();

		try
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);

			// The drawer indicator is replaced with a custom icon, so the toggle no longer opens
			// the drawer by itself. The listener below opens or closes it instead.
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawerToggle.setHomeAsUpIndicator(R.drawable.ic_reorder_24dp);
			drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (drawerLayout.isDrawerOpen(GravityCompat.START))
					{
						drawerLayout.closeDrawer(GravityCompat.START);
					}
					else
					{
						drawerLayout.openDrawer(GravityCompat.START);
					}
					// Re-reads the name from the cached customerInfo, which onResume refreshes.
					userName = encryption.decrypt(customerInfo.getUserName());
					displayUserName.setText(userName);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Tapping the drawer header toggles the drawer and then opens the profile screen.
		final View headerView = navigationView.getHeaderView(0);
		headerView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (drawerLayout.isDrawerOpen(GravityCompat.START))
				{
					drawerLayout.closeDrawer(GravityCompat.START);
				}
				else
				{
					drawerLayout.openDrawer(GravityCompat.START);

				}
				headerClicked();

			}
		});

		// The field is bound after the click listeners that use it are registered, which works
		// because those listeners only run on a later click.
		displayUserName = (TextView) headerView.findViewById(R.id.userName);
		displayUserName.setText(userName);

		try
		{
			// Opening the start screen through menuItemClick with defaultInfo also clears
			// infoList.
			menuItemClick(defaultInfo);
			navigationView.setFitsSystemWindows(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The options menu holds only the auto-sync entry, which onOptionsItemSelected maps to
		// AutoSyncActivity.
		menu.add(Menu.NONE, R.id.autoSyncMenu, Menu.NONE, R.string.autoSync);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		try
		{
			// Hides the soft keyboard before handling any options item. Failures are caught so the
			// item is still handled.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (item.getItemId() == R.id.autoSyncMenu)
		{
			startActivity(new Intent(this, AutoSyncActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Routing is by visible title, so drawer titles must match the string resources compared
		// in menuItemClick.
		String itemTitle = (String) item.getTitle();

		menuItemClick(itemTitle);

		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{

			// Reloads the customer record so the header name reflects changes saved while the
			// activity was paused.
			customerInfo = DBHelper.GetDBCostumerModel();

			userName = encryption.decrypt(customerInfo.getUserName());
			displayUserName.setText(userName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
	}

	/**
	 * Moves an existing title to the top instead of adding a duplicate.
	 */
	private static void pushInFoList(String mInfo)
	{
		if (MainActivity.infoList.contains(mInfo))
			MainActivity.infoList.remove(mInfo);
		MainActivity.infoList.push(mInfo);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// For PayU
		if (PaymentOptionsFragment.SelectedPaymtGateway != PaymentGatewayType.PayU)
		{

			// The result is forwarded only when the selected gateway is not PayU and a
			// PaymentOptionsFragment sits in paymentOptionsContainer. Otherwise only super handles
			// it.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.paymentOptionsContainer);

            if (fragment instanceof PaymentOptionsFragment)
				fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Close drawer is its open and user presses the back key
		try
		{
			// An open drawer is closed, and the same press continues through the checks below.
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (drawerLayout.isDrawerOpen(GravityCompat.START))
				drawerLayout.closeDrawer(GravityCompat.START);

			// A second press within three seconds of the exit toast closes the app.
			if (MainActivity.backPressedOnce)
			{
				Shared.closeApp(this);
			}
			else
			{
				// if stack is empty go to default info
				if (infoList.size() <= 1 && !_info.equals(defaultInfo))
				{
					// Away from the start screen, back returns to defaultInfo whatever the history
					// size, and menuItemClick then clears the stack.
					menuItemClick(defaultInfo);
				}
				else if (infoList.size() > 1 && !_info.equals(defaultInfo))
				{
					menuItemClick(defaultInfo);

				}
				else
				{
					// On the start screen, the first press arms the exit flag and shows the toast.
					backPressedOnce = true;

					Common common = new Common();
					// Toast with press again to quit the application
					common.toastMessage(getString(R.string.backPressMsg), this);

					// Show the exit message for 3 seconds only
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Disarms the exit 3000 ms later, so a back press after that shows
								// the toast again instead of closing.
								backPressedOnce = false;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}, 3000);
				}
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

}
