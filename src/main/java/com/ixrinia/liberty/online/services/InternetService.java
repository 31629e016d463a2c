/*
 * When a network connection is available, starts the background sync that matches the current app
 * user type, from the IntentService worker thread. Installers run InstallerBackgroundTask,
 * secondary and registered consumers run ConsumerBackgroundTask, and any other user type does
 * nothing.
 */
package com.ixrinia.liberty.online.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.utils.Utils;

public class InternetService extends IntentService
{
	public InternetService()
	{
		super("InternetService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent)
	{
		if (Utils.isNetworkAvailable(BaseSessionActivity.getActivity()))
		{
			if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer)
			{
				new InstallerBackgroundTask().execute();
			}
			else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer ||
					BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer)
			{
				new ConsumerBackgroundTask().execute();
			}
		}
	}
}
