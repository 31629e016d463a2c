/*
 * Displays the text stored in the log file and lets the user empty that file after confirming.
 * onCreate reads the file into savedLog, and onCreateView puts it in a TextView and wires the
 * clear button. clearLogFile clears the file, reads it again and refreshes the TextView.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.FileOperation;

public class LoggingFragment extends Fragment {
    FileOperation fileOperation;
    FileNames fileNames = new FileNames();
    /**
     * Copy of the log text as last read from the file; it is updated after each clear.
     */
    public String savedLog = "";
    AlertDialog.Builder dialogBuilder;
    public ProgressDialog mProgressDlg;
    private OnFragmentInteractionListener mListener;

    TextView logTextView;

    public LoggingFragment() { }

    public static LoggingFragment newInstance() {
        return new LoggingFragment();
    }

    /**
     * Builds a Yes/No dialog on the given context, and nothing is cleared unless Yes is pressed.
     * On Yes, a progress dialog the user cannot cancel is shown, the file is cleared and then read
     * again so the view shows what the file holds afterwards. The progress dialog is dismissed on
     * both the success path and the exception path.
     */
    public void clearLogFile(final Context context) {
        try {
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(context.getString(R.string.clearPendingList));
            dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        mProgressDlg = new ProgressDialog(context);
                        mProgressDlg.setMessage("To be clear....");
                        mProgressDlg.setCancelable(false);
                        mProgressDlg.show();
                        fileOperation = new FileOperation(context);
                        fileOperation.clearFile(fileNames.STORE_LOG);
                        savedLog = fileOperation.readStringData(fileNames.STORE_LOG);
                        // The method is public and may run before onCreateView, when there is no
                        // TextView to update yet.
                        if(logTextView != null) {
                            logTextView.setText(savedLog);
                        }
                        mProgressDlg.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mProgressDlg.dismiss();
                    }
                }
                });
                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // No only closes the dialog; the file and savedLog are left unchanged.
                        dialog.cancel();
                    }
                });
                dialogBuilder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file is read once here, so log entries written after this read are not shown until
        // savedLog is read again.
        fileOperation = new FileOperation(getActivity());
        savedLog = fileOperation.readStringData(fileNames.STORE_LOG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logging, container, false);

        logTextView = (TextView) view.findViewById(R.id.log_TextView);

        Button clearLog = (Button) view.findViewById(R.id.clearLog);
        clearLog.setBackgroundColor(Color.parseColor("#5e9a8e"));
        try {
            logTextView.setText(savedLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the host activity as the context for both the dialog and the file access.
        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLogFile(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback that onButtonPressed forwards a Uri to; onDetach sets mListener back to null.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
