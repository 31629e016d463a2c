/*
 * Blocking screen shown while the device clock is not set to automatic time. It shows the utility
 * name and logo and offers a button to the system date settings. It opens AppLaunchActivity once
 * Common.isTimeAutomatic reports automatic time, checking in onCreate and again in onResume.
 */
package com.gartenix.liberty.online.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Handler.LoggingExceptionHandler;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;

public class DateTimeChangeActivity extends Activity {
    TextView utilityText;
    ImageView logoImageView;

    /**
     * Back sends the whole task to the background instead of leaving this screen.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        new LoggingExceptionHandler(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_date_time_change);

        // Name and logo errors are caught together; a null MainActivity.bitmap throws here, and
        // the bundled logo is shown only if the image view was already found.
        try {
            Encryption encryption = new Encryption();
            IxriniaCustomerInfoTable info=DBHelper.GetDBCostumerModel();
            if (info != null) {
            utilityText = findViewById(R.id.utilityText);
            if(info.getUtilityName()!=null){
                utilityText.setText(encryption.decrypt(info.getUtilityName()));
            }
            }

            logoImageView = findViewById(R.id.utilityLogoImageView);
            if(!MainActivity.bitmap.sameAs(null)) {
                logoImageView.setImageBitmap(MainActivity.bitmap);
            }

        }catch (Exception ex){
            if(logoImageView!=null)
                logoImageView.setImageResource(R.drawable.libertylogo);
            ex.printStackTrace();
        }

        if (Common.isTimeAutomatic(this))
        {
            startActivity(new Intent(this, AppLaunchActivity.class));
        }
        Button btnAutoTimeSettings = (Button) findViewById(R.id.btnAutoDateTime);
        btnAutoTimeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from the system settings resumes this activity, where onResume repeats
                // the automatic-time check.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Common.isTimeAutomatic(this))
        {
            startActivity(new Intent(this, AppLaunchActivity.class));
        }
    }
}
