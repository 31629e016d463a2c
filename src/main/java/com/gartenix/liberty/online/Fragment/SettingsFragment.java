/*
 * Shows a list of settings actions and the last connected device, and runs the chosen action when
 * a row is tapped. onCreate loads the settings and customer records through DBHelper, and
 * onCreateView reads them when it builds the rows from a string array resource, adding two more
 * rows in dev mode. A click handler then dispatches on the row position. The first three positions
 * open dialogs that delete stored readings or history, or save a low credit limit back through the
 * shared settingsModel, and the fourth copies the database. The security-check row is matched by
 * its text after the switch, not by its position.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment {

    ListView settingsListView;
    TextView connectedDeviceView;
    /**
     * Loaded once in onCreate; the limit dialog reads its low credit limit and, on a valid entry,
     * changes and saves this same object.
     */
    IxriniaSettingsTable settingsModel;
    IxriniaRechargeInfoTable rechargeInfoModel;
    Common common;
    Encryption encryption;
    /**
     * Customer record from onCreate; only its encrypted currency description is used here, for the
     * limit dialog heading.
     */
    IxriniaCustomerInfoTable customerInfoModel;
    /**
     * Replaced by a new builder on every row click, so no buttons or views carry over from an
     * earlier dialog.
     */
    AlertDialog.Builder alertDialogBuilder;
    LinearLayout dialogLayout;
    /**
     * Kept as a field so the dialog's Ok listener can read the text that was entered when the
     * button is pressed.
     */
    EditText limitEditText;
    FileNames fileNames;
    /**
     * onButtonPressed forwards only while this is set, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Static, so the value is shared by every instance of this fragment; the limit dialog fills it
     * from the settings model before it opens and again after a successful save.
     */
    static String lowCreditLimit = "";

    ArrayAdapter settingsAdapter;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Passes no arguments, so the result is the same as calling the public constructor.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Forwards the uri only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The models are fetched here, once per fragment creation, and not in onCreateView, so a
     * recreated view reuses the records loaded at creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsModel= DBHelper.GetSettingsModel();
        rechargeInfoModel= new IxriniaRechargeInfoTable();
        common= new Common();
        encryption= new Encryption();
        fileNames= new FileNames();
        customerInfoModel= DBHelper.GetDBCostumerModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_settings, container, false);
        // Any exception while building the list is only logged, and the inflated view is still
        // returned, possibly without adapter or click handling.
        try{
            settingsListView= view.findViewById(R.id.settingslistView);
            connectedDeviceView= view.findViewById(R.id.connectedDevice);
            // Arrays.asList returns a fixed-size list, so the items are copied into an ArrayList
            // before the dev-mode rows are appended.
            List<String> settingsArray=Arrays.asList(getResources().getStringArray(R.array.settings_array));
            ArrayList<String> arraylist = new ArrayList<>();
            arraylist.addAll(settingsArray);

            // The two extra rows go after every resource item, so the positions of the resource
            // rows are unchanged.
            if(Constants.IS_DEV_MODE){
                arraylist.add(getString(R.string.backupdb));
                arraylist.add(getString(R.string.mSecurityCheck));
            }

            // The click handler casts each row view to AppCompatTextView, so the root of this row
            // layout has to be that type.
            settingsAdapter = new ArrayAdapter(getActivity(), R.layout.navlistitem, arraylist);
            settingsListView.setAdapter(settingsAdapter);

            settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                    // Positions follow the order of settings_array; a row past position 3 runs no
                    // case and falls through to the text check below.
                    switch(position){
                        case 0:
                            try{
                                // Asks for confirmation before the recharge history is deleted;
                                // the dialog cannot be dismissed by tapping outside it.
                                alertDialogBuilder= new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setMessage(getString(R.string.confirm));
                                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // In dev mode the recharge token info is deleted as well;
                                        // the toast shows in both modes.
                                        DBHelper.DeleteRechargeHistory();
                                        if(Constants.IS_DEV_MODE)
                                            DBHelper.DeleteIxriniaRechargeTokenInfo();
                                        common.toastMessage(getString(R.string.historyCleared), getActivity());
                                    }
                                });
                                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only dismisses the dialog; nothing is deleted.
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog= alertDialogBuilder.create();
                                alertDialog.show();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            break;

                        case 1:
                            try{
                                alertDialogBuilder= new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setMessage(getString(R.string.clearABC));
                                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Reads the entries for argument 1, gathers their
                                            // month values, and deletes those months for the same
                                            // argument; the block below repeats this with argument
                                            // 0.
                                            List<IxriniaMeterReadingCodeTable> last12MonthsRechargeHistory = DBHelper.GetMeterReadingCodeDataListMonth(1);
                                            List<String> listMon = new ArrayList<String>(last12MonthsRechargeHistory.size());
                                            for (int i = 0; i < last12MonthsRechargeHistory.size(); i++) {
                                                listMon.add(last12MonthsRechargeHistory.get(i).getMonth());
                                            }
                                            // Passing the months just read deletes every entry
                                            // that the read returned.
                                            DBHelper.DeleteMeterReadingCodeInfo_Main_AUX(listMon,1);
                                            List<IxriniaMeterReadingCodeTable> last12MonthsRechargeHistory2 = DBHelper.GetMeterReadingCodeDataListMonth(0);
                                            List<String> listMon2 = new ArrayList<String>(last12MonthsRechargeHistory.size());
                                            for (int i = 0; i < last12MonthsRechargeHistory2.size(); i++) {
                                                listMon2.add(last12MonthsRechargeHistory2.get(i).getMonth());
                                            }
                                            DBHelper.DeleteMeterReadingCodeInfo_Main_AUX(listMon2,0);


                                            // Dev mode additionally clears the whole meter reading
                                            // code info.
                                            if (Constants.IS_DEV_MODE) {
                                                DBHelper.DeleteMeterReadingCodeInfo();
                                            }
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        common.toastMessage(getString(R.string.abcCleared), getActivity());
                                    }
                                });
                                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog= alertDialogBuilder.create();
                                alertDialog.show();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            break;

                        case 2:
                            try{
                                // Reads the stored limit first so the text field opens filled with
                                // the current value.
                                lowCreditLimit= settingsModel.getLowCreditLimit();
                                alertDialogBuilder= new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setCancelable(false);
                                //layout
                                dialogLayout= new LinearLayout(getActivity());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                                dialogLayout.setLayoutParams(params);
                                dialogLayout.setGravity(Gravity.CLIP_VERTICAL);
                                int dialogPadding= 2;
                                dialogLayout.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);

                                //heading
                                TextView headingView= new TextView(getActivity());
                                // Puts the decrypted currency in brackets after the heading, e.g.
                                // heading "Alarm limit" and currency "USD" give "Alarm limit
                                // (USD)".
                                String heading=MessageFormat.format("{0} ({1})",
                                        getString(R.string.alarmDialogHeading),
                                        encryption.decrypt(customerInfoModel.getCurrencyDescription()));
                                headingView.setText(heading);
                                headingView.setPadding(40, 40, 40, 40);
                                headingView.setGravity(Gravity.CENTER);
                                headingView.setTextSize(20);
                                headingView.setTextColor(Color.parseColor("#000000"));

                                //edit text
                                limitEditText= new EditText(getActivity());
                                limitEditText.setText(lowCreditLimit);
                                limitEditText.setTextSize(15);
                                // Number input accepts digits only, so no sign or decimal point
                                // can be typed.
                                limitEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                // Selecting the prefilled text lets the first keystroke replace
                                // the old limit.
                                limitEditText.selectAll();

                                LinearLayout.LayoutParams editParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                editParams.leftMargin= 14;
                                editParams.rightMargin= 14;
                                editParams.bottomMargin= 5;
                                editParams.topMargin= 7;

                                dialogLayout.addView(limitEditText, editParams);
                                //setting view
                                alertDialogBuilder.setView(dialogLayout);
                                alertDialogBuilder.setCustomTitle(headingView);
                                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Checks are exact string comparisons: "" and "0" are
                                        // rejected with a toast and nothing is saved, while "00"
                                        // or "007" pass and are stored as typed.
                                        if(limitEditText.getText().toString().equals("")){
                                            common.toastMessage(getString(R.string.nonEmptyLimit), getActivity());
                                        }
                                        else if(limitEditText.getText().toString().equals("0")){
                                            common.toastMessage(getString(R.string.notZeroLimit), getActivity());
                                        }
                                        else {
                                            // A valid entry updates the static copy, the in-memory
                                            // model and the database, in that order.
                                            lowCreditLimit = limitEditText.getText().toString();
                                            settingsModel.setLowCreditLimit(lowCreditLimit);
                                            DBHelper.SaveSettings(settingsModel);
                                            common.toastMessage(getString(R.string.limitSaved), getActivity());
                                        }
                                    }
                                });
                                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog= alertDialogBuilder.create();
                                // Both the builder and the created dialog are set not cancelable,
                                // so only Ok or Cancel closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            break;

                        case 3:
                            // Position 3 copies the database through DBManager; no confirmation is
                            // asked.
                            DBManager.copyDatabase(getActivity());
                            break;
                    }
                    // Runs after the switch for every row, so a row whose text equals
                    // mSecurityCheck triggers the check wherever it sits in the list.
                    AppCompatTextView textView= (AppCompatTextView) view;
                    String itemText= textView.getText().toString();
                    // The match ignores case.
                    if(itemText.equalsIgnoreCase(getString(R.string.mSecurityCheck))) {
                        Shared.showAndroidSecurity(getActivity());
                    }
                }
            });
            // Fills the label with the last connected device, as reported by DBManager.
            connectedDeviceView.setText(DBManager.getLastConnectedDevice(getActivity()));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return  view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host callback for onButtonPressed; the fragment itself only calls it and clears the
     * reference in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
