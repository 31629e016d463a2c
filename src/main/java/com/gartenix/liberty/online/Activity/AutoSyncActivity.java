/*
 * Settings screen for automatic syncing. A switch turns the token and ABC background services on
 * or off together, two spinners pick each service's timer, and a third spinner stores an on/off
 * Bluetooth preference. Every change is written straight to the stored settings through DBHelper,
 * and each handler first re-reads the settings so it saves on top of the latest stored values.
 * onCreate loads the settings once, restores the switch and spinner positions from them, and only
 * then attaches the switch listener. returnPosition links timer strings to spinner positions, and
 * both the spinner handlers and the switch start or stop the services.
 */
package com.gartenix.liberty.online.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Service.SendABCService;
import com.gartenix.liberty.online.Service.SendTokenService;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

public class AutoSyncActivity extends BaseActivity {

    Switch autoSyncSwitch;
    Spinner bluetoothSpinner, tokenSpinner, abcSpinner;
    Button backButton;
    /**
     * Text of the item last picked in a spinner; timerSelection is shared by the token and ABC
     * listeners, each overwriting it on every pick.
     */
    String bluetoothSelection, timerSelection;
    Common common;
    Encryption encryption;
    /**
     * In-memory settings row. onCreate reads it to seed the controls, then every listener replaces
     * it with a fresh read before changing one field and saving.
     */
    IxriniaSettingsTable settings;
    TextView utilityText,connectedDevice;

    FileNames fileNames;
    FileOperation fileOperation;
    IxriniaCustomerInfoTable customerInfo;
    ImageView utilityLogoImageView;

    /**
     * Fills the Bluetooth spinner from R.array.bluetooth_array, shows the stored state and saves
     * each new pick; it reads the settings field, so onCreate must load it before calling this.
     */
    public void initailizeBluetoothSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.bluetooth_array, R.layout.spinneritem);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Apply the adapter to the spinner
        bluetoothSpinner.setAdapter(adapter);

        // Only the exact value "On" selects position 0; any other stored value, including "Off",
        // shows position 1, and a null stored value throws from equals.
        if (settings.getAutoBluetoothState().equals("On")) {
            bluetoothSpinner.setSelection(0);
        } else {
            bluetoothSpinner.setSelection(1);
        }

        // spinner on item selected listener
        bluetoothSpinner.setOnItemSelectedListener(

                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The chosen text, not its index, decides what is stored, so an array
                        // entry spelled other than "On" or "Off" falls through the switch and
                        // nothing is saved.
                        bluetoothSelection = String.valueOf(adapterView.getItemAtPosition(i));
                        // Reloaded so the save writes the current stored row with just this field
                        // changed, instead of the copy read in onCreate.
                        settings = DBHelper.GetSettingsModel();

                        switch (bluetoothSelection) {

                            case "On":
                                settings.setAutoBluetoothState("On");
                                DBHelper.SaveSettings(settings);
                                break;

                            case "Off":
                                settings.setAutoBluetoothState("Off");
                                DBHelper.SaveSettings(settings);
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
    }


    /**
     * Same pattern as the Bluetooth spinner, applied to the ABC service timer, with returnPosition
     * turning the stored timer text into the index to show.
     */
    public void initializeABCSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.abc_array, R.layout.spinneritem);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Apply the adapter to the spinner
        abcSpinner.setAdapter(adapter);
        // For example, a stored "Monthly" gives position 4.
        abcSpinner.setSelection(returnPosition(settings.getAbcServiceTimer()));

        // spinner on item selected listener
        abcSpinner.setOnItemSelectedListener(

                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        timerSelection = String.valueOf(adapterView.getItemAtPosition(i));
                        settings = DBHelper.GetSettingsModel();

                        // Every value except "Never" stores the timer and, only while auto sync is
                        // on, starts SendABCService if Common reports it is not already running,
                        // so no second start is sent; with auto sync off the value is just stored.
                        switch (timerSelection) {

                            case "Hourly":
                                settings.setAbcServiceTimer("Hourly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendABCService.class));
                                    }
                                }
                                break;

                            case "Daily":
                                settings.setAbcServiceTimer("Daily");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendABCService.class));
                                    }
                                }
                                break;

                            case "Weekly":
                                settings.setAbcServiceTimer("Weekly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendABCService.class));
                                    }
                                }
                                break;

                            case "Fortnightly":
                                settings.setAbcServiceTimer("Fortnightly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendABCService.class));
                                    }
                                }
                                break;

                            case "Monthly":
                                settings.setAbcServiceTimer("Monthly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendABCService.class));
                                    }
                                }
                                break;

                            // Stops the ABC service whether or not auto sync is on, so choosing
                            // Never halts it at once.
                            case "Never":
                                settings.setAbcServiceTimer("Never");
                                DBHelper.SaveSettings(settings);
                                stopService(new Intent(getBaseContext(), SendABCService.class));
                                break;

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
    }

    /**
     * Mirror of initializeABCSpinner for the token service timer, using R.array.token_array and
     * SendTokenService.
     */
    public void initializeTokenSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.token_array, R.layout.spinneritem);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Apply the adapter to the spinner
        tokenSpinner.setAdapter(adapter);
        tokenSpinner.setSelection(returnPosition(settings.getTokenServiceTimer()));

        // spinner on item selected listener
        tokenSpinner.setOnItemSelectedListener(

                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        timerSelection = String.valueOf(adapterView.getItemAtPosition(i));
                        settings = DBHelper.GetSettingsModel();

                        // As with ABC, values other than "Never" store the timer and start
                        // SendTokenService only when auto sync is on and it is not already
                        // running.
                        switch (timerSelection) {

                            case "Hourly":
                                settings.setTokenServiceTimer("Hourly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendTokenService.class));
                                    }
                                }
                                break;

                            case "Daily":
                                settings.setTokenServiceTimer("Daily");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendTokenService.class));
                                    }
                                }
                                break;

                            case "Weekly":
                                settings.setTokenServiceTimer("Weekly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendTokenService.class));
                                    }
                                }
                                break;

                            case "Fortnightly":
                                settings.setTokenServiceTimer("Fortnightly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendTokenService.class));
                                    }
                                }
                                break;

                            case "Monthly":
                                settings.setTokenServiceTimer("Monthly");
                                DBHelper.SaveSettings(settings);
                                if (autoSyncSwitch.isChecked()) {
                                    if (!common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this)) {
                                        startService(new Intent(getBaseContext(), SendTokenService.class));
                                    }
                                }
                                break;

                            // Stops the token service regardless of the switch state.
                            case "Never":
                                settings.setTokenServiceTimer("Never");
                                DBHelper.SaveSettings(settings);
                                stopService(new Intent(getBaseContext(), SendTokenService.class));
                                break;

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
    }

    /**
     * Builds the screen in a fixed order: views, settings, header, restored switch state,
     * spinners, then the switch listener and the last-connected-device label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_autosync);

        fileOperation = new FileOperation(this);
        fileNames = new FileNames();

        autoSyncSwitch = findViewById(R.id.autoSyncSwitch);
        bluetoothSpinner = findViewById(R.id.bluetoothSpinner);
        tokenSpinner = findViewById(R.id.tokenSpinner);
        abcSpinner = findViewById(R.id.abcSpinner);
        backButton = findViewById(R.id.backButton);
        utilityText = findViewById(R.id.utilityText);
        utilityLogoImageView = findViewById(R.id.utilityLogoImageView);

        // Must run before setChecked and the spinner initializers below, which all read this
        // field.
        settings = DBHelper.GetSettingsModel();

        // If MainActivity.bitmap is null, calling sameAs on it throws and the catch shows the
        // bundled icon instead.
        try {
            if (!MainActivity.bitmap.sameAs(null)) {
                utilityLogoImageView.setImageBitmap(MainActivity.bitmap);
            }
        } catch (Exception ex) {
            utilityLogoImageView.setImageResource(R.drawable.libertyicon);
            ex.printStackTrace();
        }

        encryption = new Encryption();
        common = new Common();
        // The utility name is stored encrypted and decrypted only for display; with no customer
        // row the text view keeps its layout default.
        customerInfo = DBHelper.GetDBCostumerModel();
        if (customerInfo != null) {
            utilityText.setText(encryption.decrypt(customerInfo.getUtilityName()));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // set autosync switch state from DB
        autoSyncSwitch.setChecked(settings.getAutoSyncFlag());

        // Each initializer reads the settings field loaded above to pick its starting position.
        initailizeBluetoothSpinner();
        initializeTokenSpinner();
        initializeABCSpinner();

        // autosync switch checked change listener
        autoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Registered only after setChecked applied the stored flag, so loading the screen does
            // not fire this handler or start or stop services.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    settings = DBHelper.GetSettingsModel();

                    // Turning off saves the flag and stops both services; turning on saves it and
                    // starts both, whatever each spinner's timer says, including Never. Exceptions
                    // are only printed, so a failed save still leaves the switch changed on
                    // screen.
                    if (!autoSyncSwitch.isChecked()) {
                        settings.setAutoSyncFlag(false);
                        DBHelper.SaveSettings(settings);
                        common.toastMessage(getString(R.string.syncDisabled), AutoSyncActivity.this);
                        AutoSyncActivity.this.stopService(new Intent(getBaseContext(), SendTokenService.class));
                        AutoSyncActivity.this.stopService(new Intent(getBaseContext(), SendABCService.class));
                    } else {
                        settings.setAutoSyncFlag(true);
                        DBHelper.SaveSettings(settings);
                        common.toastMessage(getString(R.string.syncEnabled), AutoSyncActivity.this);
                        AutoSyncActivity.this.startService(new Intent(getBaseContext(), SendTokenService.class));
                        AutoSyncActivity.this.startService(new Intent(getBaseContext(), SendABCService.class));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Shows the last connected device name as recorded by DBManager.
        connectedDevice=findViewById(R.id.connectedDevice);
        connectedDevice.setText(DBManager.getLastConnectedDevice(this));
    }

    /**
     * Maps a stored timer name to its spinner index, e.g. "Fortnightly" gives 3. An unknown name
     * falls back to 0 (Hourly), and a null name throws from the switch. The order must match the
     * entries of the token and ABC arrays.
     */
    public int returnPosition(String arg) {
        int pos = 0;
        switch (arg) {

            case "Hourly":
                pos = 0;
                break;

            case "Daily":
                pos = 1;
                break;

            case "Weekly":
                pos = 2;
                break;

            case "Fortnightly":
                pos = 3;
                break;

            case "Monthly":
                pos = 4;
                break;

            case "Never":
                pos = 5;
                break;
        }

        return pos;
    }


}
