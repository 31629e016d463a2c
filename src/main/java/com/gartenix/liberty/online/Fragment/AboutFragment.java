/*
 * Shows the app version, a support contact and policy links on the About screen. onCreateView
 * binds the views and sets a click listener on each text, and those listeners open an email
 * chooser or a browser through openURL. onRequestPermissionsResult handles request code 0 by
 * starting a phone call when permission is granted, and by showing an alert from the Common helper
 * made in onCreate otherwise.
 */
package com.gartenix.liberty.online.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;

public class AboutFragment extends Fragment {
    TextView versionText, emailText, refundPolicyText, privacyPolicyText, termsText, disclaimerText;
    Common common;
    private OnFragmentInteractionListener mListener;

    public AboutFragment() {
        // Required empty public constructor
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Builds an ACTION_VIEW intent from the parsed URL and hands it to the system to open.
     */
    private void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        common = new Common();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If anything in setup throws, the stack trace is printed and null is returned instead of
        // a view.
        try {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_about_new, container, false);

            versionText = (TextView) view.findViewById(R.id.versionText);
            String appVersion = Shared.getAppVesrionName(getActivity());
            versionText.setText("Version " + appVersion);
            emailText = (TextView) view.findViewById(R.id.SMLEmailText);
            emailText.setText("support@vendor.example");
            refundPolicyText = (TextView) view.findViewById(R.id.refundpolicy);
            privacyPolicyText = (TextView) view.findViewById(R.id.privacypolicy);
            termsText = (TextView) view.findViewById(R.id.termsandcond);
            disclaimerText = (TextView) view.findViewById(R.id.disclaimer);
            ImageView libertyIcon = (ImageView) view.findViewById(R.id.libertyicon_abt);

            // Both operands are string literals, so this branch never varies at runtime.
            // "PRODUCTION" never equals "MESVDS", so the four policy links and the icon are always
            // hidden.
            if(!"production".toUpperCase().equalsIgnoreCase("MESVDS")){
                refundPolicyText.setVisibility(View.GONE);
                privacyPolicyText.setVisibility(View.GONE);
                termsText.setVisibility(View.GONE);
                disclaimerText.setVisibility(View.GONE);
                libertyIcon.setVisibility(View.GONE);
            }
            emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser lets the user pick any app that handles ACTION_SEND, with the
                    // support address filled in as the recipient.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                    startActivity(Intent.createChooser(emailIntent, ""));
                }
            });
            refundPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURL("");
                }
            });

            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURL("");
                }
            });

            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURL("");
                }
            });

            disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURL("");
                }
            });

            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first grant result is checked, and it decides between placing the call
                // and showing the permission-denied alert.
                boolean permAllowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permAllowed) {
                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:5550100"));
                    startActivity(i);
                } else {
                    common.showAlertDialog(getString(R.string.permissionDenied), getActivity());
                }
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
