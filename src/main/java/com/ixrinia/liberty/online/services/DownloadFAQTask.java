/*
 * Saves a downloaded FAQ body to a file in a "SUMO" folder on a background thread and hands a
 * result object to the callback on the main thread. doInBackground passes the first FaqDTO to
 * writeResponseBodyToDisk. That method's result starts as a failure and turns into a success only
 * after the whole body has been copied. onPostExecute then forwards the result, so on any failure
 * the callback still receives it, with isSuccess false.
 */
package com.ixrinia.liberty.online.services;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.FaqDownloadResultDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Shared;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class DownloadFAQTask extends AsyncTask<FaqDTO, Void, FaqDownloadResultDTO>
{
	/**
	 * May be null, in which case the result is simply dropped after the task finishes.
	 */
	private final IAnonymousCallback<Void, FaqDownloadResultDTO> mCallback;

	public DownloadFAQTask(IAnonymousCallback<Void, FaqDownloadResultDTO> callback)
	{
		mCallback = callback;
	}

	private FaqDownloadResultDTO writeResponseBodyToDisk(FaqDTO faqInfo)
	{
		FaqDownloadResultDTO result = new FaqDownloadResultDTO();
		result.isSuccess = false;

		try
		{
			try
			{
				File directory;
				// On API 30 and above the file goes under the app's own external files directory;
				// older versions use the shared Documents directory.
				if (Build.VERSION.SDK_INT >= 30) {
					directory = SumoProgram.getAppContext1.getExternalFilesDir(null);
				} else {
					directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
				}

				File SUMOFolder = new File(directory, "SUMO");
				// mkdirs returns false when the folder already exists, so a logged false does not
				// by itself mean the folder is missing.
				boolean isCreated = SUMOFolder.mkdirs();
				Timber.v("Directory created: %s", isCreated);

				String fileName = Shared.GetFAQFileName(faqInfo.faqRequestVO);
				File faqFile = new File(SUMOFolder, fileName);

				InputStream inputStream = null;
				FileOutputStream outputStream = null;

				try
				{
					byte[] fileReader = new byte[4096];

					long fileSize = faqInfo.responseBody.contentLength();

					// A length of zero or below, including an unknown length reported as negative,
					// skips writing entirely and leaves isSuccess false with no downloadedFile.
					if (fileSize > 0)
					{
						inputStream = faqInfo.responseBody.byteStream();
						outputStream = new FileOutputStream(faqFile);
						// Copies in 4096-byte chunks until read returns -1 at the end of the
						// stream; each write uses only the count actually read.
						while (true)
						{
							int read = inputStream.read(fileReader);

							if (read == -1)
							{
								break;
							}

							outputStream.write(fileReader, 0, read);
						}

						outputStream.flush();

						result.downloadedFile = faqFile;
						result.isSuccess = true;
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					if (inputStream != null)
					{
						inputStream.close();
					}

					if (outputStream != null)
					{
						outputStream.close();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (Throwable t)
		{

		}

		return result;
	}

	@Override
	protected FaqDownloadResultDTO doInBackground(FaqDTO... info)
	{
		return writeResponseBodyToDisk(info[0]);
	}

	@Override
	protected void onPostExecute(FaqDownloadResultDTO faqDownloadResultDTO)
	{
		if (mCallback != null)
		{
			mCallback.execute(faqDownloadResultDTO);
		}
	}
}
