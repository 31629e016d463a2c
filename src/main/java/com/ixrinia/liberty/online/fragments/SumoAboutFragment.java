/*
 * Shows the About screen: the app version, a support email link, and a list of suppliers built
 * from the signed-in user's consumer or installer sessions, with the list hidden for guests.
 * onCreateView binds all views first and then calls setupUI, which picks the consumer, installer
 * or guest path by user type; the view fields are only valid after that binding. Each supplier row
 * can dial a helpline, start an email or request an FAQ PDF. For an FAQ, viewFAQ looks for a
 * cached copy and either offers to open it or calls fetchFAQ, whose result comes back through
 * downloadFaqCallback and is opened by openExistingDownloadedFile.
 */
package com.ixrinia.liberty.online.fragments;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerAboutAdapter;
import com.ixrinia.liberty.online.adapter.installer.InstallerAboutAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.FaqDownloadResultDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.DownloadFAQTask;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class SumoAboutFragment extends Fragment {

    /**
     * Cleared in onDetach, so that onButtonPressed stops forwarding after the fragment leaves its
     * host.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The supplier list is hidden for guests and is made visible only when an adapter with at
     * least one supplier is set.
     */
    private RecyclerView rvSupplier;
    /**
     * Holds the policy links; it is hidden on the consumer and installer paths and shown by
     * setupUIForDisplayTerms.
     */
    private LinearLayoutCompat llMesVds;
    private TextView tvRefundPolicy;
    private TextView tvPrivacyPolicy;
    private TextView tvTermsAndConditions;
    private TextView tvDisclaimer;

    public SumoAboutFragment() {

    }

    /**
     * Opens the dialer with the number filled in. ACTION_DIAL does not place the call, so no call
     * permission is needed, and failures such as having no dialer app are only logged.
     */
    private void callHelpline(String phoneNumber) {
        try {
            final Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setType("plain/text");
            final String telNo = "tel:" + phoneNumber;
            callIntent.setData(Uri.parse(telNo));
            startActivity(callIntent);
        } catch (Exception e) {
            Timber.e(e);

        }
    }

    /**
     * Requests FAQ data through AppController. A usable response is handed to a DownloadFAQTask,
     * whose result arrives in downloadFaqCallback.
     */
    private void fetchFAQ(final FAQRequestVO faqRequestVO) {
        try {
            AppController.DownloadFAQ(getActivity(), faqRequestVO, new IAnonymousCallback<Void, FaqDTO>() {
                @Override
                public Void execute(FaqDTO faqDTO) {
                    // A null response, or one missing its body or its request, ends here with no
                    // prompt; only an exception thrown while starting the request shows the error
                    // below.
                    if (faqDTO != null && faqDTO.responseBody != null && faqDTO.faqRequestVO != null) {
                        new DownloadFAQTask(downloadFaqCallback).execute(faqDTO);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Shared.displayErrorPrompt(getActivity(), getString(R.string.pdf_open_error));
        }
    }

    public static SumoAboutFragment newInstance() {
        final SumoAboutFragment fragment = new SumoAboutFragment();
        return fragment;
    }

    /**
     * Opens a PDF in an external viewer and dismisses the progress message just before launching
     * it. Any exception shows the pdf_open_error prompt.
     */
    private void openExistingDownloadedFile(File file) {
        try {
            Uri fileURI;
            final Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileURI = FileProvider.getUriForFile(Objects.requireNonNull(getContext()),
                        "com.ixrinia.liberty.online.provider", file);
                pdfViewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                fileURI = Uri.fromFile(file);
            }
            pdfViewIntent.setDataAndType(fileURI, "application/pdf");
            // From API 30, package visibility can hide viewers from queryIntentActivities, so the
            // intent is started directly. With no viewer installed, startActivity throws and the
            // catch shows the error.
            if (Build.VERSION.SDK_INT >= 30) {
                Shared.dismissProgressMessage(getContext());
                startActivity(pdfViewIntent);
            } else {
                final PackageManager packageManager = Objects.requireNonNull(getContext()).getPackageManager();
                // Below API 30 the viewers are listed first, and an empty list means no app can
                // open PDFs, so only the error prompt is shown.
                final List<ResolveInfo> resolvedIntentActivities = packageManager.queryIntentActivities(pdfViewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                final boolean isIntentSafe = resolvedIntentActivities.size() > 0;
                if (isIntentSafe) {
                    for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                        final String packageName = resolvedIntentInfo.activityInfo.packageName;
                        // Each resolved viewer package is given read and write access to the URI
                        // explicitly.
                        getContext().grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        // On Marshmallow and older, the URI is also attached as ClipData, which
                        // the grant flags on the intent act on.
                        pdfViewIntent.setClipData(ClipData.newRawUri("", fileURI));
                    }
                    Shared.dismissProgressMessage(getContext());
                    startActivity(pdfViewIntent);
                } else {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_open_error));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_open_error));
        }
    }

    /**
     * Opens the address in whichever app handles ACTION_VIEW for it.
     */
    private void openURL(final String url) {
        final Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW);
        openBrowserIntent.setData(Uri.parse(url));
        startActivity(openBrowserIntent);
    }

    /**
     * Builds one row per supplier short code from the user's consumer sessions. No user, no
     * sessions, or no entry with a code falls back to the guest UI.
     */
    private void refreshConsumerRecyclerView() {
        final AppUserDTO userDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (userDTO != null) {
            List<ConsumerAppDTO> consumerAppDTOs = userDTO.consumerAppDTOList;
            if (consumerAppDTOs != null && consumerAppDTOs.size() > 0) {
                final List<ConsumerAppDTO> distinctConsumers = new ArrayList<>();
                final Map<String, ConsumerAppDTO> distinctConsumerListDictionary = new HashMap<>();
                // For example, sessions (A, gas), (A, water), (A, gas), (B, gas) give row A with
                // supply types [gas, water] and row B with [gas]. Entries with a null or empty
                // short code are skipped.
                for (ConsumerAppDTO consumerAppDTO : consumerAppDTOs) {
                    if (!Shared.isNullOrEmpty(consumerAppDTO.supplierShortCode)) {
                        if (distinctConsumerListDictionary.containsKey(consumerAppDTO.supplierShortCode)) {
                            final ConsumerAppDTO tempCA = distinctConsumerListDictionary.get(consumerAppDTO.supplierShortCode);
                            if (!Objects.requireNonNull(tempCA).supplyTypeList.contains(consumerAppDTO.supplyType)) {
                                tempCA.supplyTypeList.add(consumerAppDTO.supplyType);
                                distinctConsumerListDictionary.put(consumerAppDTO.supplierShortCode, tempCA);
                            }
                        } else {
                            // The first session for each code becomes the row, and its
                            // supplyTypeList is replaced so it starts with only its own supply
                            // type. This writes into the session objects themselves.
                            consumerAppDTO.supplyTypeList = new ArrayList<>();
                            consumerAppDTO.supplyTypeList.add(consumerAppDTO.supplyType);
                            distinctConsumerListDictionary.put(consumerAppDTO.supplierShortCode, consumerAppDTO);

                        }
                    }
                }
                if (distinctConsumerListDictionary.size() > 0) {
                    // Rows follow HashMap iteration order, not the order of the sessions.
                    for (Map.Entry<String, ConsumerAppDTO> entry : distinctConsumerListDictionary.entrySet()) {
                        distinctConsumers.add(entry.getValue());
                    }
                }
                if (distinctConsumers.size() > 0) {
                    final ConsumerAboutAdapter consAdapter = new ConsumerAboutAdapter(getContext(), distinctConsumers);
                    consAdapter.setListener(new ConsumerAboutAdapter.ClickListener() {
                        @Override
                        public void onCall(String phoneNo) {
                            callHelpline(phoneNo);
                        }

                        @Override
                        public void onDownload(FAQRequestVO faqRequestVO, List<String> supplyList) {

                            // With two or more supply types the user picks one, and the choice
                            // overwrites supplyType on the request before viewFAQ; a null pick
                            // does nothing. Zero or one type goes straight to viewFAQ with the
                            // request unchanged.
                            if (supplyList != null && supplyList.size() > 1) {
                                Shared.displaySupplyTypeOptions(getActivity(), supplyList, new IAnonymousCallback<Void,
                                        ApiEnums.SupplyType>() {
                                    @Override
                                    public Void execute(ApiEnums.SupplyType inputDTO) {
                                        if (inputDTO != null) {
                                            faqRequestVO.supplyType = inputDTO.toString();
                                            viewFAQ(faqRequestVO);
                                        }
                                        return null;
                                    }
                                });
                            } else {
                                viewFAQ(faqRequestVO);
                            }

                        }

                        @Override
                        public void onEmail(String emailAddress) {
                            sendEmail(emailAddress);
                        }
                    });
                    rvSupplier.setVisibility(View.VISIBLE);
                    rvSupplier.setAdapter(consAdapter);
                } else {
                    setupUIForGuest();
                }
            } else {
                setupUIForGuest();
            }
        } else {
            setupUIForGuest();
        }


    }

    /**
     * Lists one row per supplier short code from the installer sessions, keeping the first session
     * seen for each code in input order. It uses the same guest fallback as the consumer path.
     */
    private void refreshInstallerRecyclerView() {

        final AppUserDTO userDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (userDTO != null) {
            List<InstallerAppDTO> installerAppDTOs = userDTO.installerAppDTOList;
            if (installerAppDTOs != null && installerAppDTOs.size() > 0) {
                final List<InstallerAppDTO> distinctConsumers = new ArrayList<>();
                final Map<String, InstallerAppDTO> distinctConsumerListDictionary = new HashMap<>();
                for (InstallerAppDTO installerAppDTO : installerAppDTOs) {
                    if (!Shared.isNullOrEmpty(installerAppDTO.supplierShortCode)) {
                        // Later sessions with a code already seen are dropped without merging
                        // anything into the kept row.
                        if (!distinctConsumerListDictionary.containsKey(installerAppDTO.supplierShortCode)) {
                            distinctConsumerListDictionary.put(installerAppDTO.supplierShortCode, installerAppDTO);
                            distinctConsumers.add(installerAppDTO);
                        }
                    }
                }
                if (distinctConsumers.size() > 0) {
                    final InstallerAboutAdapter consAdapter = new InstallerAboutAdapter(distinctConsumers);
                    consAdapter.setListener(new InstallerAboutAdapter.ClickListener() {
                        @Override
                        public void onCall(String phoneNo) {
                            callHelpline(phoneNo);
                        }

                        @Override
                        public void onDownload(FAQRequestVO faqRequestVO, ApiEnums.SupportedSupply supportedSupply) {
                            // Installers always pick a supply type from the supported-supply
                            // options, and a null supportedSupply makes the tap do nothing.
                            if (supportedSupply != null) {
                                Shared.displaySupplyTypeOptions(getActivity(), supportedSupply, new IAnonymousCallback<Void,
                                        ApiEnums.SupplyType>() {
                                    @Override
                                    public Void execute(ApiEnums.SupplyType inputDTO) {
                                        if (inputDTO != null) {
                                            faqRequestVO.supplyType = inputDTO.toString();
                                            viewFAQ(faqRequestVO);
                                        }
                                        return null;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onEmail(String emailAddress) {
                            sendEmail(emailAddress);
                        }
                    });
                    rvSupplier.setVisibility(View.VISIBLE);
                    rvSupplier.setAdapter(consAdapter);
                } else {
                    setupUIForGuest();
                }
            } else {
                setupUIForGuest();
            }
        } else {
            setupUIForGuest();
        }
    }

    /**
     * Starts a mailto intent through a chooser titled "Send email"; ACTION_SENDTO with a mailto
     * URI limits the targets to email apps. Failures are only logged.
     */
    private void sendEmail(final String emailAddress) {
        try {
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("plain/text");
            emailIntent.setData(Uri.parse("mailto:" + emailAddress));
            startActivity(Intent.createChooser(emailIntent, "Send email"));

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Both consumer types share the consumer path; any other type, or no type at all, hides the
     * supplier list.
     */
    private void setupUI() {
        final Enums.AppUserType _userType = BaseSessionActivity.getAppUserType();
        if (_userType != null) {
            switch (_userType) {
                case SecondaryConsumer:
                case RegisteredConsumer:
                    setupUIForConsumer();
                    break;
                case Installer:
                    setupUIForInstaller();
                    break;
                default:
                    setupUIForGuest();
                    break;
            }
        } else {
            setupUIForGuest();
        }
    }

    private void setupUIForConsumer() {
        llMesVds.setVisibility(View.GONE);
        refreshConsumerRecyclerView();
    }

    /**
     * Shows the policy block and binds each of its four links to openURL.
     */
    private void setupUIForDisplayTerms() {
        llMesVds.setVisibility(View.VISIBLE);
        tvRefundPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });
        tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });
        tvDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });
    }

    /**
     * Only the supplier list is hidden; the policy block keeps whatever visibility it already had.
     */
    private void setupUIForGuest() {
        rvSupplier.setVisibility(View.GONE);
    }

    private void setupUIForInstaller() {
        llMesVds.setVisibility(View.GONE);
        refreshInstallerRecyclerView();
    }

    /**
     * Works out the local path for the requested FAQ. If a copy already exists, it asks whether to
     * open it or download again; otherwise it downloads at once.
     */
    private void viewFAQ(final FAQRequestVO faqRequestVO) {
        try {
            // From API 30 the app-specific external directory is used, which needs no storage
            // permission; older versions use the shared Documents directory.
            File path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? SumoProgram.getAppContext.getExternalFilesDir(null) :
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File dwnldsPath = new File(path, "SUMO");
            // mkdirs returns false when the folder already exists, so its result is only logged
            // and nothing depends on it.
            boolean created = dwnldsPath.mkdirs();
            Timber.v("directory created: %s", created);
            // The cached file name is derived from the whole request by Shared.GetFAQFileName.
            final String fileName = Shared.GetFAQFileName(faqRequestVO);
            File existingFile = new File(dwnldsPath, fileName);

            if (existingFile.exists()) {
                Runnable reDownloadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fetchFAQ(faqRequestVO);
                    }
                };
                Runnable openRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openExistingDownloadedFile(existingFile);
                    }
                };
                // The dialog receives the open action and then the re-download action, next to the
                // yes and download-again labels, plus a cancel button.
                Shared.showAlertDialog(getContext(), getString(R.string.confirm_re_download),
                        getString(R.string.yes), getString(R.string.download_again), true, false, openRunnable, reDownloadRunnable, true,
                        getString(R.string.cancel));
            } else {
                fetchFAQ(faqRequestVO);
            }
        } catch (Exception e) {
            // Errors while setting up the path or the dialog show the download error, not the open
            // error.
            Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
        }
    }

    /**
     * This gets the result of DownloadFAQTask. The file is opened only when isSuccess is non-null
     * and true and a file is present; anything else shows the download error prompt. A result that
     * arrives after the screen was left is dropped.
     */
    private final IAnonymousCallback<Void, FaqDownloadResultDTO> downloadFaqCallback = new IAnonymousCallback<Void, FaqDownloadResultDTO>() {
        @Override
        public Void execute(FaqDownloadResultDTO message) {
            if (!isAdded())
                return null;
            try {
                if (message != null && message.isSuccess != null && message.isSuccess && message.downloadedFile != null) {
                    openExistingDownloadedFile(message.downloadedFile);
                } else {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
                }
            } catch (Exception ex) {
                // openExistingDownloadedFile catches its own errors, so this catch covers failures
                // in the checks and the prompt around it.
                ex.printStackTrace();
                Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
            }
            return null;
        }
    };

    /**
     * Forwards a URI to mListener when one is set; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasOptionsMenu must be enabled in order for menu to be shown for fragments
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_about, container, false);
        final String version = Shared.getAppVersionName();
        final TextView textVersion = view.findViewById(R.id.text_version);
        final TextView tvEmail = view.findViewById(R.id.SMLEmailText);
        final String emailAddress = "support@mail.example";
        tvEmail.setText(emailAddress);
        // These fields must be bound before setupUI at the end of this method, because setupUI and
        // its helpers read rvSupplier and llMesVds.
        rvSupplier = view.findViewById(R.id.about_recycler_view);
        rvSupplier.setLayoutManager(new LinearLayoutManager(getActivity()));
        llMesVds = view.findViewById(R.id.ll_mes_vds);
        tvRefundPolicy = view.findViewById(R.id.tv_refund_policy);
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy);
        tvTermsAndConditions = view.findViewById(R.id.tv_terms);
        tvDisclaimer = view.findViewById(R.id.tv_disclaimer);
        // The suffix is added only when neither build flavor enum value's string equals
        // "production", ignoring case; otherwise the plain version line is shown.
        final String buildFlavour = Enums.BuildFlavor.production.toString();
        if ("production".equalsIgnoreCase(buildFlavour) || "production".equalsIgnoreCase(Enums.BuildFlavor.mesvds.toString())) {
            textVersion.setText(getString(R.string.pl_app_version, version));
        } else {
            textVersion.setText(getString(R.string.pl_app_version, version) +
                    String.format(" %s", "production".toUpperCase()));
        }
        // Tapping the address opens the same email chooser that the supplier rows use.
        tvEmail.setOnClickListener(v -> sendEmail(emailAddress));
        setupUI();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes 1 and 0 each place a direct ACTION_CALL to a fixed number once the first
        // permission is granted. An empty result array, as from a cancelled request, is treated as
        // a denial.
        switch (requestCode) {

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:5550100"));
                    startActivity(callIntent);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.permissionDenied));
                }
                break;
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent callIntent1 = new Intent(Intent.ACTION_CALL);
                    callIntent1.setData(Uri.parse("tel:5550101"));
                    startActivity(callIntent1);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.permissionDenied));
                }
                break;
        }
    }

    /**
     * Implemented by a host that wants the URI events sent from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
