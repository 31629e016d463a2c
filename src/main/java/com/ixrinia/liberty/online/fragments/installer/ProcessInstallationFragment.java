/*
 * Shows one installation job, picked by index from the shared installation-history response, and
 * lets the installer confirm or scan the meter serial number and submit the job. onCreateView
 * reads the index and an optional meter number from the arguments and binds the views. setupUI
 * then either fills collapsible sections from the job or shows the empty layout when the index is
 * out of range. Submitting requests basic meter info and stores a local consumer-info row from the
 * reply. Then, by WAN status, it either modifies the job and locks the screen, or modifies it and
 * opens commissioning. The job and localId fields link these asynchronous steps, and outcomes are
 * also written to static BaseSessionActivity fields when the app was opened by another app.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

public class ProcessInstallationFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Index into Shared.appInstallationHistoryResponse's installation list; it stays -1 unless the
     * arguments carry "position", and -1 makes setupUI show the empty layout.
     */
    private int position = -1;
    /**
     * Row id returned by InsertInstallerConsumerInfo in successCallback;
     * modifyWanInstallationJobCallback passes it to commissioning, so it only holds a value after
     * a successful meter-info reply.
     */
    private Long localId;

    private ScrollView mainContainer;
    private LinearLayout emptyLayout;
    private RelativeLayout cvPrePaymentInfo;
    private RelativeLayout cvTempConnectionInfo;

    private ImageView ivScan;

    private SumoEditText editMeterSerialNo;

    private ImageView ivExpandGeneralInfo, ivExpandConsumerInfo, ivExpandPrePaymentInfo, ivExpandTempInfo, ivExpandOtherInfo;
    private RelativeLayout rlGeneralInfo, rlConsumerInfo, rlPrepaymentInfo, rlTempConnectionInfo, rlOtherInfo;
    /**
     * Each flag mirrors whether its detail layout is visible; the matching toggle method flips the
     * flag, arrow icon and visibility together. toggleAllDetails does not touch these flags, so
     * they stay in step only because all start false when it collapses everything.
     */
    private boolean isGeneralInfoExpanded = false;
    private boolean isConsumerInfoExpanded = false;
    private boolean isPrePaymentInfoExpanded = false;
    private boolean isTempInfoExpanded = false;
    private boolean isOtherInfoExpanded = false;

    private TextView textSupplyType;
    private TextView textServicePointNumber;
    private TextView textTariffCategory;
    private TextView textAccountingMode;
    private TextView textConnectionMode;
    private ImageView ivSupplyType;

    private TextView linkEditConsumerInfo;
    private TextView linkCancelEditConsumerInfo;

    private SumoEditText editConsumerId;
    private SumoEditText editFirstName;
    private SumoEditText editLastName;
    private SumoEditText editHouseNumber;
    private SumoEditText editAddress1;
    private SumoEditText editAddress2;
    private SumoEditText editAddress3;
    private SumoEditText editAddress4;
    private SumoEditText editPostalCode;
    private SumoEditText editPhone1;
    private SumoEditText editPhone2;

    private TextView textVendAmount;
    private TextView textMaxCreditLimit;

    private TextView textTempConnectionDays;
    private TextView textTempConnectionActivationTime;
    private TextView textTempConnectionEndTime;

    private TextView textSanctionedLoad;

    private Button buttonPerformInstallation;
    private Button buttonCancel;

    /**
     * Job shown on screen, set by fillDetails or lazily by cancelEditConsumerInfo;
     * verifyAndSubmitJob writes the entered meter number into it before it is sent to
     * ModifyInstallationJob.
     */
    private InstallationJob job = null;

    /**
     * Meter number from the "meter_no" argument; used when the job has none, and compared with the
     * job's number to offer a choice.
     */
    private String mMeterNumber;
    /**
     * Background for the enabled install button; fillDetails replaces it by supply type, so every
     * later enable, including from the text watcher, uses the job's colour.
     */
    private int themeColor = Color.parseColor("#4B8EAB");
    /**
     * Background used whenever the install button is disabled, both by the text watcher and after
     * a successful submission.
     */
    private final int disabledColor = Color.parseColor("#cfd1d6");

    public ProcessInstallationFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with no arguments; a caller must set "position" (and optionally
     * "meter_no") through setArguments, otherwise setupUI shows the empty layout.
     */
    public static ProcessInstallationFragment newInstance() {
        return new ProcessInstallationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_process_installation, container, false);

        // Arguments are read before setupUI because setupUI and fillDetails depend on position and
        // mMeterNumber.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            mMeterNumber = getArguments().getString("meter_no");
        }

        emptyLayout = view.findViewById(R.id.empty_layout);
        mainContainer = view.findViewById(R.id.process_installation_container);
        cvPrePaymentInfo = view.findViewById(R.id.card_view_pre_payment_info);
        cvTempConnectionInfo = view.findViewById(R.id.card_view_temp_connection_info);

        ivScan = view.findViewById(R.id.iv_meter_scan);
        editMeterSerialNo = view.findViewById(R.id.input_serial_no);

        ivExpandGeneralInfo = view.findViewById(R.id.btn_general_info_expand);
        ivExpandConsumerInfo = view.findViewById(R.id.btn_consumer_info_expand);
        ivExpandPrePaymentInfo = view.findViewById(R.id.btn_pre_payment_info_expand);
        ivExpandTempInfo = view.findViewById(R.id.btn_temp_info_expand);
        ivExpandOtherInfo = view.findViewById(R.id.btn_other_info_expand);

        rlGeneralInfo = view.findViewById(R.id.general_info_detail_layout);
        rlConsumerInfo = view.findViewById(R.id.consumer_info_detail_layout);
        rlPrepaymentInfo = view.findViewById(R.id.pre_payment_info_detail_layout);
        rlTempConnectionInfo = view.findViewById(R.id.temp_info_detail_layout);
        rlOtherInfo = view.findViewById(R.id.other_info_detail_layout);

        textSupplyType = view.findViewById(R.id.text_supply_type);
        textServicePointNumber = view.findViewById(R.id.text_service_point_no);
        textTariffCategory = view.findViewById(R.id.text_tariff_description);
        textAccountingMode = view.findViewById(R.id.text_accounting_mode);
        textConnectionMode = view.findViewById(R.id.text_connection_mode);

        ivSupplyType = view.findViewById(R.id.iv_supply_type);

        linkEditConsumerInfo = view.findViewById(R.id.link_edit_consumer_info);
        linkCancelEditConsumerInfo = view.findViewById(R.id.link_cancel_edit_consumer_info);

        editConsumerId = view.findViewById(R.id.input_consumer_id);
        editFirstName = view.findViewById(R.id.input_first_name);
        editLastName = view.findViewById(R.id.input_last_name);
        editHouseNumber = view.findViewById(R.id.input_house_no);
        editAddress1 = view.findViewById(R.id.input_address1);
        editAddress2 = view.findViewById(R.id.input_address2);
        editAddress3 = view.findViewById(R.id.input_address3);
        editAddress4 = view.findViewById(R.id.input_address4);
        editPostalCode = view.findViewById(R.id.input_postal_code);
        editPhone1 = view.findViewById(R.id.input_phone1);
        editPhone2 = view.findViewById(R.id.input_phone2);

        textVendAmount = view.findViewById(R.id.text_vend_amount);
        textMaxCreditLimit = view.findViewById(R.id.text_max_credit_limit);

        textTempConnectionDays = view.findViewById(R.id.text_temp_connection_days);
        textTempConnectionActivationTime = view.findViewById(R.id.text_temp_connection_activation_time);
        textTempConnectionEndTime = view.findViewById(R.id.text_temp_connection_end_time);

        textSanctionedLoad = view.findViewById(R.id.text_sanctioned_load);

        buttonPerformInstallation = view.findViewById(R.id.btn_perform_installation);
        buttonCancel = view.findViewById(R.id.btn_cancel_installation);

        // Must run after every view above is bound. It runs before the text watcher below is
        // attached, so the setText calls in fillDetails do not reach the watcher; that is why
        // fillDetails enables the button itself.
        setupUI();

        // Meter Scan
        ivScan.setOnClickListener(v -> startScanActivity());

        editMeterSerialNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked: "12345" (5 characters) enables the button with the
                // theme colour, while "1234" or an emptied field disables it.
                if (s.length() > 4) {
                    buttonPerformInstallation.setEnabled(true);
                    buttonPerformInstallation.setBackgroundColor(themeColor);
                } else {
                    buttonPerformInstallation.setEnabled(false);
                    buttonPerformInstallation.setBackgroundColor(disabledColor);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Submission reads the serial field at click time, so a scanned or typed value replaces
        // whatever fillDetails put there.
        buttonPerformInstallation.setOnClickListener(v -> processInstallationProcess());

        buttonCancel.setOnClickListener(v -> cancelInstallationProcess());

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void setupUI() {
        // The index must be in range 0 to size minus one; for a list of 3 jobs, position 3 or -1
        // shows the empty layout and no listeners or details are set up.
        if (Shared.appInstallationHistoryResponse != null
                && Shared.appInstallationHistoryResponse.getInstallationList() != null
                && Shared.appInstallationHistoryResponse.getInstallationList().size() > position && position >= 0) {
            mainContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // Edit consumer details
            linkEditConsumerInfo.setOnClickListener(view -> {
                editConsumerInfo();
            });

            linkCancelEditConsumerInfo.setOnClickListener(view -> {
                cancelEditConsumerInfo(true);
            });

            // Collapses every section and then toggles general info, which flips its flag from
            // false to true, so only the general section starts open.
            toggleAllDetails(false);
            setExpandOnClickListeners();
            fillDetails();
            toggleGeneralInfo();
        } else {
            mainContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires each arrow icon to its own section toggle; sections open and close independently.
     */
    private void setExpandOnClickListeners() {
        ivExpandGeneralInfo.setOnClickListener(view -> toggleGeneralInfo());

        ivExpandConsumerInfo.setOnClickListener(view -> toggleConsumerInfo());

        ivExpandPrePaymentInfo.setOnClickListener(view -> togglePrePaymentInfo());

        ivExpandTempInfo.setOnClickListener(view -> toggleTempInfo());

        ivExpandOtherInfo.setOnClickListener(view -> toggleOtherInfo());
    }

    /**
     * With true it shows every detail layout but leaves icons and flags unchanged; with false it
     * resets every icon to the down arrow and hides every layout.
     */
    private void toggleAllDetails(boolean b) {
        if (b) {
            rlGeneralInfo.setVisibility(View.VISIBLE);
            rlConsumerInfo.setVisibility(View.VISIBLE);
            rlPrepaymentInfo.setVisibility(View.VISIBLE);
            rlTempConnectionInfo.setVisibility(View.VISIBLE);
            rlOtherInfo.setVisibility(View.VISIBLE);
        } else {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_down);
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_down);
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_down);
            ivExpandTempInfo.setImageResource(R.drawable.ic_down);
            ivExpandOtherInfo.setImageResource(R.drawable.ic_down);

            rlGeneralInfo.setVisibility(View.GONE);
            rlConsumerInfo.setVisibility(View.GONE);
            rlPrepaymentInfo.setVisibility(View.GONE);
            rlTempConnectionInfo.setVisibility(View.GONE);
            rlOtherInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Each toggle method below follows this pattern: an expanded section gets the down icon, a
     * false flag and GONE; a collapsed one gets the up icon, a true flag and VISIBLE.
     */
    private void toggleGeneralInfo() {
        if (isGeneralInfoExpanded) {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_down);
            isGeneralInfoExpanded = false;
            rlGeneralInfo.setVisibility(View.GONE);
        } else {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_up);
            isGeneralInfoExpanded = true;
            rlGeneralInfo.setVisibility(View.VISIBLE);
        }
    }

    private void toggleConsumerInfo() {
        if (isConsumerInfoExpanded) {
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_down);
            isConsumerInfoExpanded = false;
            rlConsumerInfo.setVisibility(View.GONE);
        } else {
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_up);
            isConsumerInfoExpanded = true;
            rlConsumerInfo.setVisibility(View.VISIBLE);
        }
    }

    private void togglePrePaymentInfo() {
        if (isPrePaymentInfoExpanded) {
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_down);
            isPrePaymentInfoExpanded = false;
            rlPrepaymentInfo.setVisibility(View.GONE);
        } else {
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_up);
            isPrePaymentInfoExpanded = true;
            rlPrepaymentInfo.setVisibility(View.VISIBLE);
        }
    }

    private void toggleTempInfo() {
        if (isTempInfoExpanded) {
            ivExpandTempInfo.setImageResource(R.drawable.ic_down);
            isTempInfoExpanded = false;
            rlTempConnectionInfo.setVisibility(View.GONE);
        } else {
            ivExpandTempInfo.setImageResource(R.drawable.ic_up);
            isTempInfoExpanded = true;
            rlTempConnectionInfo.setVisibility(View.VISIBLE);
        }
    }

    private void toggleOtherInfo() {
        if (isOtherInfoExpanded) {
            ivExpandOtherInfo.setImageResource(R.drawable.ic_down);
            isOtherInfoExpanded = false;
            rlOtherInfo.setVisibility(View.GONE);
        } else {
            ivExpandOtherInfo.setImageResource(R.drawable.ic_up);
            isOtherInfoExpanded = true;
            rlOtherInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the selected job into the views. setupUI has already checked that position is in
     * range, and the installer session DTO supplies currency symbols and the supplier date-time
     * format.
     */
    private void fillDetails() {

        InstallerAppDTO dto = AppController.GetAppUser().getDefaultInstallerSession();
        // The job is stored in the field because cancelEditConsumerInfo and the submit path read
        // the same object later.
        job = Shared.appInstallationHistoryResponse.getInstallationList().get(position);

        if (job != null) {
            textServicePointNumber.setText(job.ServicePointNo);

            if (job.SupplyType != null) {
                textSupplyType.setText(job.SupplyType.toString());
                // Gas picks its own theme colour and every other non-null supply type picks the
                // default; a null supply type leaves themeColor as it was.
                switch (job.SupplyType) {
                    case Gas:
                        themeColor = Color.parseColor("#DEAE2A");
                        break;
                    default:
                        themeColor = Color.parseColor("#4B8EAB");
                        break;
                }
            }
            if (job.TariffCode != null) {
                textTariffCategory.setText(job.TariffCode);
            }

            // A null SupplyType sets no icon. Only Electricity, Gas and Heat set an icon; any other
            // value keeps the layout's default.
            if (job.SupplyType != null) switch (job.SupplyType) {
                case Electricity:
                    ivSupplyType.setImageResource(R.drawable.ic_ux_e_color);
                    break;
                case Gas:
                    ivSupplyType.setImageResource(R.drawable.ic_ux_g_color);
                    break;
                case Heat:
                    ivSupplyType.setImageResource(R.drawable.ic_heat);
                    break;
            }

            // The job's own meter number wins over the argument; when both are empty the field
            // stays empty and the button keeps its layout state until four-plus characters are
            // typed.
            if (!Shared.isNullOrEmpty(job.MeterNo)) {
                editMeterSerialNo.setText(job.MeterNo);
                buttonPerformInstallation.setEnabled(true);
                buttonPerformInstallation.setBackgroundColor(themeColor);
            } else if (!Shared.isNullOrEmpty(mMeterNumber)) {
                editMeterSerialNo.setText(mMeterNumber);
                buttonPerformInstallation.setEnabled(true);
                buttonPerformInstallation.setBackgroundColor(themeColor);
            }

            // Just in case we have a mismatch between server and client meter numbers
            if (!Shared.isNullOrEmpty(mMeterNumber) && !Shared.isNullOrEmpty(job.MeterNo) && !job.MeterNo.equals(mMeterNumber)) {
                // The field already shows job.MeterNo at this point; the first Runnable (yes)
                // switches it to the argument's number, and the second (no) keeps the job's
                // number.
                Shared.showAlertDialog(getContext(), getString(R.string.change_meter_number), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        editMeterSerialNo.setText(mMeterNumber);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        editMeterSerialNo.setText(job.MeterNo);
                    }
                });
            }

            editConsumerId.setText(job.ConsumerID);
            editFirstName.setText(job.FirstName);
            editLastName.setText(job.LastName);
            editHouseNumber.setText(job.HouseNo);
            editAddress1.setText(job.Address1);
            editAddress2.setText(job.Address2);
            editAddress3.setText(job.Address3);
            editAddress4.setText(job.Address4);
            editPostalCode.setText(job.PostCode);
            editPhone1.setText(job.Phone1);
            editPhone2.setText(job.Phone2);

            // Credit hides the prepayment card and Prepayment shows it with vend amount and credit
            // limit; any other mode leaves the card as the layout defines it.
            if (job.AccountingMode != null) {
                textAccountingMode.setText(job.AccountingMode.toString());

                switch (job.AccountingMode) {
                    case Credit:
                        cvPrePaymentInfo.setVisibility(View.GONE);
                        break;
                    case Prepayment:
                        cvPrePaymentInfo.setVisibility(View.VISIBLE);
                        if (job.VendAmount != null) {
                            // toPlainString prints the amount without exponent notation, and the
                            // vend amount uses the vend currency symbol while the credit limit
                            // below uses the default one.
                            textVendAmount.setText(MessageFormat.format("{0} {1}", dto.getVendDisplayCurrencySymbol(), BigDecimal.valueOf(job.VendAmount).toPlainString()));
                        }
                        // A null IsRuleBasedMonetaryLimits counts as false; when true a fixed
                        // label replaces the amount, so MaxCreditLimit is ignored.
                        if(job.IsRuleBasedMonetaryLimits != null && job.IsRuleBasedMonetaryLimits) {
                            textMaxCreditLimit.setText(getString(R.string.installation_job_ecl_mcl_type));
                        } else if (job.MaxCreditLimit != null) {
                            textMaxCreditLimit.setText(MessageFormat.format("{0} {1}", dto.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(job.MaxCreditLimit).toPlainString()));
                        }
                        break;
                }
            }

            if (job.ConnectionMode != null) {
                textConnectionMode.setText(job.ConnectionMode.toString());

                // Permanent hides the temporary-connection card and Temporary shows it; other
                // values leave it as the layout defines it.
                switch (job.ConnectionMode) {
                    case Permanent:
                        cvTempConnectionInfo.setVisibility(View.GONE);
                        break;
                    case Temporary:
                        cvTempConnectionInfo.setVisibility(View.VISIBLE);
                        if (job.TempConnectionStartDate != null && job.TempConnectionEndDate != null) {
                            int days = DateUtil.daysBetweenTwoDates(job.TempConnectionStartDate, job.TempConnectionEndDate);
                            // A negative day count, such as an end date before the start date,
                            // leaves the days field untouched rather than showing a negative
                            // number.
                            if (days >= 0) {
                                textTempConnectionDays.setText(String.format(Locale.ENGLISH, "%d", days));
                            }
                        }
                        if (job.TempConnectionStartDate != null) {
                            // requireNonNull throws here if the session has no default installer
                            // DTO, and nothing in fillDetails catches it.
                            textTempConnectionActivationTime.setText(Utils.formatDateTime(job.TempConnectionStartDate, Objects.requireNonNull(dto).supplierDateTimeFormat));
                        }
                        if (job.TempConnectionEndDate != null) {
                            textTempConnectionEndTime.setText(Utils.formatDateTime(job.TempConnectionEndDate, Objects.requireNonNull(dto).supplierDateTimeFormat));
                        }
                        break;
                }
            }

            if (job.SanctionedLoad != null) {
                // Locale.ENGLISH keeps a dot as the decimal separator on any device, so a load of
                // 7.5 shows as "7.50".
                textSanctionedLoad.setText(String.format(Locale.ENGLISH, "%.2f", job.SanctionedLoad));
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanned text is written into the serial field, which runs the text watcher, so the
        // install button is enabled only if the code is longer than four characters.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result.getContents() != null) {
            try {
                String contents = result.getContents();
                editMeterSerialNo.setText(contents);
            } catch (Exception e) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidQR));
            }
        }
    }

    /**
     * Forwards the URI to the host listener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach keeps onButtonPressed from calling into a host the
        // fragment has left.
        mListener = null;
    }

    private boolean validateInput() {
        return true;
    }

    /**
     * Callback for passing interactions of this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Unlocks the name, house, address, postal-code and phone fields for editing; the consumer ID
     * field is not enabled here.
     */
    private void editConsumerInfo() {
        editFirstName.setEnabled(true);
        editLastName.setEnabled(true);
        editHouseNumber.setEnabled(true);
        editAddress1.setEnabled(true);
        editAddress2.setEnabled(true);
        editAddress3.setEnabled(true);
        editAddress4.setEnabled(true);
        editPostalCode.setEnabled(true);
        editPhone1.setEnabled(true);
        editPhone2.setEnabled(true);
    }

    /**
     * With restoreOldData true (the cancel link) the fields are reset from the job before locking.
     * With false (after a successful submission) the current text is kept and only the fields are
     * locked.
     */
    private void cancelEditConsumerInfo(boolean restoreOldData) {

        // Re-assign the installation job if it is not set
        if (job == null) {
            // Lookup uses position as is, relying on setupUI having validated it before any
            // listener that reaches here was set.
            job = Shared.appInstallationHistoryResponse.getInstallationList().get(position);
        }

        if (job != null && restoreOldData) {
            editFirstName.setText(job.FirstName);
            editLastName.setText(job.LastName);
            editAddress1.setText(job.Address1);
            editAddress2.setText(job.Address2);
            editAddress3.setText(job.Address3);
            editAddress4.setText(job.Address4);
            editPostalCode.setText(job.PostCode);
            editPhone1.setText(job.Phone1);
            editPhone2.setText(job.Phone2);
        }

        editFirstName.setEnabled(false);
        editLastName.setEnabled(false);
        editHouseNumber.setEnabled(false);
        editAddress1.setEnabled(false);
        editAddress2.setEnabled(false);
        editAddress3.setEnabled(false);
        editAddress4.setEnabled(false);
        editPostalCode.setEnabled(false);
        editPhone1.setEnabled(false);
        editPhone2.setEnabled(false);
    }

    /**
     * Builds a ZXing scan intent with a prompt, a 1000 by 600 scan area and locked orientation. It
     * starts it from the fragment so the result arrives in this fragment's onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void scanMeterSerialNumber() {
        try {
            Intent intent = new IntentIntegrator(getActivity()).createScanIntent();
            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 600);
            intent.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * On API 23 and above the camera permission is checked at run time; if it is missing, the
     * permission is requested with request code 1 and this tap does not open the scanner.
     */
    private void startScanActivity() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    scanMeterSerialNumber();
                }
            } else {
                scanMeterSerialNumber();
            }
        } catch (Exception exception) {
        }
    }

    private void processInstallationProcess() {
        // An empty field shows the enter-meter-number dialog; otherwise the text is passed on as
        // typed, without trimming.
        if (Objects.requireNonNull(editMeterSerialNo.getText()).toString().isEmpty()) {
            Shared.showAlertDialog(getContext(), getString(R.string.enterMeterNo));
        } else {
            verifyAndSubmitJob(editMeterSerialNo.getText().toString());
        }
    }

    private void cancelInstallationProcess() {
        // Only the yes action does anything: it replaces the installer container with the search
        // screen without adding a back-stack entry, so back does not return to this job.
        Shared.showAlertDialog(getContext(), getString(R.string.confirmCancelInstallation), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.installer_container, SearchInstallationFragment.newInstance());
                ft.commit();
            }
        }, null);
    }

    /**
     * The meter number is written into the shared job before the meter-info request, so a later
     * ModifyInstallationJob call sends the number the installer confirmed.
     */
    private void verifyAndSubmitJob(String meterNo) {
        if (validateInput()) {
            job.MeterNo = meterNo;
            getMeterInfo(meterNo, job.SupplyType);
        }
    }

    /**
     * Builds the meter-info request from the meter number, supply type, active registration id and
     * logged-in phone number. The reply comes back asynchronously through successCallback or
     * failureCallback.
     */
    private void getMeterInfo(String meterNo, ApiEnums.SupplyType supplyType) {
        try {

            AppMeterInfoRequest request = new AppMeterInfoRequest();
            request.MeterNo = meterNo;
            request.SupplyType = supplyType;
            request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
            request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);

            AppController.GetBasicMeterInfo(getActivity(), request, successCallback, failureCallback);
        } catch (Exception e) {
            Timber.e(e);
            // Only an exception whose message is exactly "Invalid request" shows a toast; any
            // other failure is only logged.
            if(Objects.equals(e.getMessage(), "Invalid request")) {
                Shared.showToastMsg(getActivity(), "Invalid request");
            }
        }
    }

    /**
     * Handles the meter-info reply. A null reply, a null return code or a non-success code each
     * set gMessage and show an error. Success stores a consumer-info row and moves on to modifying
     * the job, with the next step chosen by WAN status.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        // One instance per callback; the service point number and BLE keys are encrypted before
        // they go into the local table.
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse response) {
            try {
                if (response != null) {
                    // When the return code is missing, the error text comes from the reply's
                    // XStatusCode instead.
                    if (response.getReturnCode() != null) {
                        Timber.v("get meter info Success callback : %s", response.getReturnCode().toString());
                        if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                            InstallerConsumerInfoTable installerConsumerInfoTable = new InstallerConsumerInfoTable();

                            installerConsumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            installerConsumerInfoTable.setMeterNo(response.MeterNo);
                            installerConsumerInfoTable.setMeterProtocol(response.MeterProtocol.getValue());
                            installerConsumerInfoTable.setSupplyType(response.SupplyType.getValue());
                            installerConsumerInfoTable.setServicePointNumber(encryption.encrypt(response.ServicePointNo));
                            installerConsumerInfoTable.setBleKey(encryption.encrypt(response.BLEKeys));
                            installerConsumerInfoTable.setMeterStatus(response.MeterStatus.getValue());

                            // A missing Bluetooth protocol is stored as None, while a missing WAN
                            // status leaves that column unset.
                            if (response.BluetoothProtocol != null) {
                                installerConsumerInfoTable.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                            } else {
                                installerConsumerInfoTable.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }

                            if (response.WanStatus != null) {
                                Timber.v("WAN STATUS : %s", response.WanStatus.name());
                                installerConsumerInfoTable.setWanStatus(response.WanStatus.getValue());
                            }

                            installerConsumerInfoTable.setIsMeterInfoCalled(true);

                            // localId must be assigned before ModifyInstallationJob is called
                            // below, because modifyWanInstallationJobCallback reads it to open
                            // commissioning.
                            localId = AppController.InsertInstallerConsumerInfo(installerConsumerInfoTable, true);

                            // Any status other than WanAvailable, including null, modifies the job
                            // and reports to modifyInstallationJobCallback. WanAvailable
                            // additionally needs BLE keys and a started GPS, and reports to
                            // modifyWanInstallationJobCallback.
                            if (response.WanStatus != ApiEnums.WanStatus.WanAvailable) {
                                AppController.ModifyInstallationJob(getActivity(), job, modifyInstallationJobCallback, false, null);
                            } else {
                                if (!Shared.isNullOrEmpty(response.BLEKeys)) {

                                    // The cast requires the host activity to be
                                    // InstallerDashboardActivity; any exception here is caught by
                                    // the catch below and only printed.
                                    if (((InstallerDashboardActivity) Objects.requireNonNull(getActivity())).startGPS()) {
                                        Timber.v("WAN STATUS Calling ModifyInstallationJob to update Installer Details : ");
                                        AppController.ModifyInstallationJob(getActivity(), job, modifyWanInstallationJobCallback, true, null);
                                    } else {
                                        Shared.showAlertDialog(getContext(), "Please enable GPS before processing.");
                                    }
                                } else {
                                    String errMsg = getString(R.string.error_commissioning_ble_key_na);
                                    BaseSessionActivity.gMessage = errMsg;
                                    Shared.showAlertDialog(getContext(), errMsg);
                                }
                            }
                        } else {
                            String errMsg = Shared.getDescriptionByXStatusCode(getContext(), (response.getReturnCode().getValue()));
                            BaseSessionActivity.gMessage = errMsg;
                            Shared.showAlertDialog(getContext(), errMsg);
                        }
                    } else {
                        String errMsg = Shared.getDescriptionByXStatusCode(getContext(), (response.XStatusCode));
                        BaseSessionActivity.gMessage = errMsg;
                        Shared.showAlertDialog(getContext(), errMsg);
                    }
                } else {
                    String errMsg = getString(R.string.fetch_metre_info_error);
                    BaseSessionActivity.gMessage = errMsg;
                    Shared.showAlertDialog(getContext(), errMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The keyboard is hidden and the progress message dismissed for a null reply or any
            // non-WanAvailable reply; for WanAvailable replies the progress message is not
            // dismissed here.
            if (response != null) {
                if (response.WanStatus != ApiEnums.WanStatus.WanAvailable) {
                    Shared.hideKeyBoard(getContext());
                    Shared.dismissProgressMessage(getContext());
                }
            } else {
                Shared.hideKeyBoard(getContext());
                Shared.dismissProgressMessage(getContext());
            }
            return null;
        }
    };

    /**
     * Result of modifying a WAN job. Success opens commissioning with localId and the job's
     * service point number. A null code does nothing, and exceptions are only logged.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyWanInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {

        @Override
        public Void execute(ApiEnums.ReturnCodes returnCode) {
            if (returnCode != null) {
                try {
                    switch (returnCode) {
                        case Success:
                            navigateToCommissioningFragment(localId, job.ServicePointNo);
                            break;
                        // After marking the installer account as expired this case falls through
                        // into default, so the status description is also shown.
                        case Authentication_User_AC_Expired:
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                        default:
                            String message = Shared.getDescriptionByXStatusCode(getContext(), returnCode.getValue());
                            Shared.showAlertDialog(getContext(), message);
                            break;
                        // Not-authentic shows a dialog whose action deletes the installer for the
                        // active registration and restarts the dashboard activity.
                        case Authentication_User_Not_Authentic:

                            final Runnable installer_task = new Runnable() {
                                @Override
                                public void run() {
                                    AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    startActivity(new Intent(getContext(),
                                            InstallerDashboardActivity.class));
                                }
                            };
                            Shared.showAlertDialog(getContext(), getString(R.string.error_user_not_authentic), installer_task);

                            break;
                    }
                } catch (Exception e) {
                    Timber.e(e, "modifyWanInstallationJobCallback");
                }
            }
            return null;
        }
    };

    /**
     * Called when the meter-info request fails; it only dismisses the progress message.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
            }
        }
    };

    /**
     * Result of modifying a non-WAN job. Success disables the install and cancel buttons, both
     * edit links, the serial field and the scanner, and locks the consumer fields with their
     * current text. A null code does nothing.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(ApiEnums.ReturnCodes returnCode) {
            if (returnCode != null) {
                try {
                    switch (returnCode) {
                        case Success:
                            buttonPerformInstallation.setEnabled(false);
                            buttonPerformInstallation.setBackgroundColor(disabledColor);
                            buttonCancel.setEnabled(false);
                            linkEditConsumerInfo.setEnabled(false);
                            linkCancelEditConsumerInfo.setEnabled(false);
                            editMeterSerialNo.setEnabled(false);
                            ivScan.setEnabled(false);
                            cancelEditConsumerInfo(false);
                            // When another app launched this flow, the submit status, job id and
                            // message are recorded in static BaseSessionActivity fields.
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                if (job != null) {
                                    BaseSessionActivity.gJobId = job.JobID;
                                }
                                BaseSessionActivity.gMessage = getString(R.string.installation_job_success);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.installation_job_success));
                            break;
                        // Falls through into default after marking the account as expired, so the
                        // error status and description are recorded and shown as for other codes.
                        case Authentication_User_AC_Expired:
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                        default:
                            String message = Shared.getDescriptionByXStatusCode(getContext(), returnCode.getValue());
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                BaseSessionActivity.gMessage = message;
                            }
                            Shared.showAlertDialog(getContext(), message);
                            break;
                        // Records an error status for a calling app, then shows a dialog whose
                        // action deletes the installer for the active registration and restarts
                        // the dashboard.
                        case Authentication_User_Not_Authentic:

                            final Runnable installer_task = new Runnable() {
                                @Override
                                public void run() {
                                    AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    startActivity(new Intent(getContext(),
                                            InstallerDashboardActivity.class));
                                }
                            };
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                BaseSessionActivity.gMessage = getString(R.string.error_user_not_authentic);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.error_user_not_authentic), installer_task);
                            break;
                    }
                } catch (Exception e) {
                    Timber.e(e, "modifyInstallationJobCallback");
                }
            }
            return null;
        }
    };

    /**
     * Replaces the installer container with the commissioning fragment, passing the local row id,
     * service point number and list index. It tags it "dialog" and adds it to the "installer_b"
     * back-stack entry so back returns to this screen.
     */
    private void navigateToCommissioningFragment(Long localId, String servicePointNumber) {

        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.installer_container, InstallerCommissioningFragment.newInstance(localId, servicePointNumber, position), "dialog")
                .addToBackStack("installer_b").commit();
    }

}
