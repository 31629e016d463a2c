/*
 * Static helpers for an Android app's UI and session handling: alert and progress dialogs, toasts,
 * keyboard control, screen navigation, text highlighting, slide-out animations, and closing the
 * app after clearing local data. One alert dialog and one progress dialog are kept in static
 * fields, and dialogType records which was shown last so toggleProgressAndAlertDialog can hide or
 * reshow it. The static flags isGUI and isShowToast, written by the constructors and setters,
 * decide whether dialog and toast requests do anything. Dialog and toast work is posted with
 * runOnUiThread and skipped when the context is not an Activity or the Activity is finishing.
 */
package com.gartenix.liberty.online.Shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Program;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.AndroidSecurity;
import com.gartenix.liberty.online.Utils.Utility;

public final class Shared {
	public Context _context;
	/**
	 * Gates showAlertDialog, showProgressMessage, dismissProgressMessage and showToastMsg; being
	 * static, one setting applies to every caller at once.
	 */
	private static boolean isGUI;
	/**
	 * Extra gate read only by showToastMsg; it stays false until the one-argument constructor or
	 * setIsShowToast sets it.
	 */
	private static boolean isShowToast;
	/**
	 * Replaced with a fresh builder on every showAlertDialog call.
	 */
	private static android.app.AlertDialog.Builder alertDialogBuilder;
	/**
	 * The single progress dialog; a new showProgressMessage call replaces it, and showing an alert
	 * dismisses it.
	 */
	private static ProgressDialog mProgressDlg;
	/**
	 * Kept so a later call can dismiss the previous alert or toggleProgressAndAlertDialog can hide
	 * and reshow it.
	 */
	static AlertDialog alertDialog;
	/**
	 * Static so the hide-button listener runs whatever the most recent showProgressMessage call
	 * stored here, read at click time.
	 */
	static Runnable progressCancelAction;
	/**
	 * Null until the first dialog call sets it; set to ProgressBar or AlertDialog on show and to
	 * UnKnown on dismiss, button click or failure.
	 */
	static Enumerators.DialogType dialogType;

	/**
	 * Turns both dialogs and toasts on for the whole app, since the flags are static.
	 */
	public Shared(Context context) {
		_context = context;
		isGUI = true;
		isShowToast = true;
	}

	/**
	 * Sets only the dialog flag; isShowToast keeps whatever value it already had.
	 */
	public Shared(Context context, boolean isGUI) {
		_context = context;
		Shared.isGUI = isGUI;
	}

	/**
	 * An interruption or other failure is logged rather than rethrown, so the caller cannot tell
	 * that the sleep ended early.
	 */
	public static void ThreadSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			Utility.LogException(Program.getInstance(), e);
		}
	}

	public static void callNextActivity(Activity activity, Class<?> nextActivity) {
		callNextActivity(activity, nextActivity, false, null);
	}

	public static void callNextActivity(Activity activity, Class<?> nextActivity, boolean isFinish) {
		callNextActivity(activity, nextActivity, isFinish, null);
	}

	public static boolean checkMigrationStatus(String responseCD, Common common, Context context) {
		return checkMigrationStatus(responseCD, common, context, false);
	}

	public static void closeApp(Context context) {
		closeApp(context, true);
	}

	/**
	 * For Back press
	 */
	public static void commonActivityHeaderEvent(final Activity activity, String title) {
		commonActivityHeaderEvent(activity, title, null);
	}

	/**
	 * A null or empty message falls back to the default close-app text. The OK action clears local
	 * data and closes without a second prompt; with showNegative a Cancel button is added that
	 * only dismisses, since its action is null. The dialog cannot be dismissed by touching outside
	 * it.
	 */
	public static void deleteLocalSessionAndCloseAppWithMessage(final Context context, String message, boolean showNegative) {
		message = message == null || message.isEmpty() ? context.getString(R.string.message_app_close) : message;
		Runnable action = new Runnable() {
			@SuppressWarnings("unused")
			@Override
			public void run() {
				clearUserDetails(context);
				closeApp(context, false);
			}
		};
		if (showNegative) {
			showAlertDialog(context, message, context.getString(R.string.ok), context.getString(R.string.cancel), true, false, action, null);
		} else {
			showAlertDialog(context, message, context.getString(R.string.ok), null, false, false, action, null);
		}
	}

	static void clearUserDetails(Context context) {
		deleteUserDetailsOnDeregister(context);
	}

	/**
	 * Table deletions run in sequence; if one throws, the remaining deletions and the preference
	 * write are skipped and the exception is only printed. The preferences object is also stored
	 * in AppLaunchActivity.settings, and apply() writes FIRST_RUN asynchronously.
	 */
	private static void deleteUserDetailsOnDeregister(Context context) {
		try {
			DBHelper.DeleteCustomerInfo();
			DBHelper.DeleteIxriniaRechargeTokenInfo();
			DBHelper.DeleteMeterReadingCodeInfo();
			DBHelper.DeleteReissueTableInfo();
			DBHelper.DeleteSettingsInfo();
			DBHelper.DeletePairConnectInfo();
			AppLaunchActivity.settings = context.getSharedPreferences("PREFS_NAME", 0);
			SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
			editor.putBoolean("FIRST_RUN", false);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets dialogType to UnKnown so toggleProgressAndAlertDialog will not reshow the dismissed
	 * dialog.
	 */
	public static void dismissProgressMessage(final Context context) {
		try {
			if (isGUI && context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (mProgressDlg != null) {
									mProgressDlg.dismiss();
								}
								dialogType = Enumerators.DialogType.UnKnown;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces the app name followed by the sub name in parentheses, e.g. "Name(Sub)".
	 */
	public static Spanned getAppName(Context context) {
		return Html.fromHtml("<font size='15px'>" + context.getString(R.string.app_name) + "<font size='10px'>(" + context.getString(R.string.app_sub_name) + ")</font></font>");
	}

	/**
	 * Returns only the version code; a package lookup failure is thrown to the caller.
	 */
	public static String getAppVersion(Context context) throws Exception {
		return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
	}

	/**
	 * Joins name and code with a dot, e.g. name "2.1" and code 37 give "2.1.37"; any failure is
	 * logged and the empty string returned.
	 */
	public static String getAppVesrionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pinfo.versionName + "." + pinfo.versionCode;
		} catch (Exception e) {
			Utility.LogException(context, e);
		}
		return versionName;
	}

	public static String getStringWrapper(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * Does nothing when no view has focus or the context is not an Activity.
	 */
	public static void hideKeyBoard(Context context) {
		try {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) (context).getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			Utility.LogException(context, e);
		}
	}

	/**
	 * Uses the field's own window token, so it works whether or not that field currently has
	 * focus.
	 */
	public static void hideSoftKeyboard(Context context, EditText editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Case-insensitive: first removes every background-colour span already on the text, then marks
	 * each non-overlapping match in yellow. For text "Abcabc" and search "ABC", matches are found
	 * at 0 and 3 and the next search from 6 returns -1. An empty search only clears spans;
	 * searching "aa" in "aaa" marks only 0 to 2, because the scan resumes after each match.
	 */
	public static void highlightString(TextView tv, String textToHighlight) {
		String tvt = textToHighlight.toLowerCase();
		SpannableString spannableString = new SpannableString(tv.getText());
		BackgroundColorSpan[] backgroundSpans = spannableString.getSpans(0, spannableString.length(), BackgroundColorSpan.class);
		for (BackgroundColorSpan span : backgroundSpans) {
			spannableString.removeSpan(span);
		}
		for (int ofs = spannableString.toString().toLowerCase().indexOf(tvt); ofs >= 0 && !tvt.isEmpty(); ofs = spannableString.toString().toLowerCase().indexOf(tvt, ofs + tvt.length())) {
			spannableString.setSpan(new BackgroundColorSpan(Color.YELLOW), ofs, ofs + tvt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(spannableString);
	}

	/**
	 * Returns the input unchanged when, lowercased, it equals "incorrect" or "duplicate" or
	 * contains "wrong tar" or "credit hi"; otherwise the empty string. For example "WRONG TAR X"
	 * is returned as is; null input fails inside the try and yields "".
	 */
	public static String returnReasonStringFromBufferValue(String bufferValue) {
		String token_failure_reason = "";
		try {
			String inputString = bufferValue.toLowerCase();
			inputString.equalsIgnoreCase("rejected");
			if (inputString.equalsIgnoreCase("incorrect") || inputString.contains("wrong tar") || inputString.equalsIgnoreCase("duplicate") || inputString.contains("credit hi")) {
				token_failure_reason = bufferValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token_failure_reason;
	}

	/**
	 * Made focusable, including in touch mode, before requestFocus, since requestFocus does not
	 * move focus to a view that cannot take it.
	 */
	public static void setFocus(EditText editText) {
		if (editText == null) {
			return;
		}
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	public static void setIsGUIFlag(boolean isGUI) {
		Shared.isGUI = isGUI;
	}

	public static void setIsShowToast(boolean isShowToast) {
		Shared.isShowToast = isShowToast;
	}

	public static void setPasswordTransformation(EditText editText) {
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public static void setSimpleTransformation(EditText editText) {
		editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}

	/**
	 * Shows only an OK button with no action.
	 */
	public static void showAlertDialog(Context context, String message) {
		showAlertDialog(context, message, null);
	}

	/**
	 * When the dynamic menu contains the connect-device page, OK does nothing and the second
	 * button opens that page through MainActivity.menuItemClick. That button casts the context, so
	 * in this branch it must be a MainActivity.
	 */
	public static void showAlertDialogWithConnectDevice(final Context context) {
		if (MainActivity.dynamicMenuList.contains(String.valueOf(Enumerators.AppPages.ConnectDevice.getValue()))) {
			showAlertDialog(context, context.getString(R.string.connectFreedom), context.getString(R.string.ok), context.getString(R.string.title_section1), true, false, new Runnable() {
				@Override
				public void run() {
				}
			}, new Runnable() {
				@Override
				public void run() {
					MainActivity.menuItemClick(context.getString(R.string.title_section1), ((MainActivity) context).getSupportFragmentManager());
				}
			});
		} else {
			showAlertDialog(context, context.getString(R.string.connectFreedom));
		}
	}

	/**
	 * To show device security info
	 */
	public static void showAndroidSecurity(Context context) {
		// Lists the five AndroidSecurity check results, one per line.
		showAlertDialog(context, "Is debug mode: " + AndroidSecurity.checkDebuggable(context) + "\nIs rooted: " + AndroidSecurity.isRooted() + "\nIs signature matched: " + AndroidSecurity.checkAppSignature(context) + "\nIs verified installer: " + AndroidSecurity.verifyInstaller(context) + "\nIs emulator: " + AndroidSecurity.checkEmulator());
	}

	/**
	 * Opens the keyboard for the focused view; does nothing when nothing is focused or the context
	 * is not an Activity.
	 */
	public static void showKeyBoard(Context context) {
		try {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(activity.getCurrentFocus(), 0);
				}
			}
		} catch (Exception e) {
			Utility.LogException(context, e);
		}
	}

	public static void showProgressMessage(Context context, String message) {
		showProgressMessage(context, message, null, false);
	}

	public static void showSoftKeyboard(Context context, EditText editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the input method to open even when it would not by default.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Needs both static flags set and a live Activity; the toast uses the application context, so
	 * it is not tied to that Activity's window.
	 */
	public static void showToastMsg(final Context context, final String message) {
		try {
			if (isGUI && isShowToast && context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Utility.LogException(context, e);
							}
						}
					});
				}
			}
		} catch (Exception e) {
			Utility.LogException(context, e);
		}
	}

	/**
	 * The view is set GONE at once while the 500 ms translate plays; fillAfter holds the end
	 * position. Size is read at call time, so a view not yet laid out has height 0 and does not
	 * move.
	 */
	public static void slideToBottom(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	/**
	 * Moves left by the view's full width.
	 */
	public static void slideToLeft(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, -view.getWidth(), 0, 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	/**
	 * Moves right by the view's full width.
	 */
	public static void slideToRight(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, view.getWidth(), 0, 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	//Slide up animation
	public static void slideToTop(View view) {
		// Moves up by the view's full height.
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	/**
	 * Show forces isGUI back to true; Hide leaves it as it is. Only the dialog named by dialogType
	 * is affected, and hide() keeps the dialog object so a later Show restores it. Unlike the
	 * other dialog helpers, isGUI is not checked here.
	 */
	public static void toggleProgressAndAlertDialog(final Context context, final Enumerators.VisibilityType visibility) {
		try {
			if (visibility == Enumerators.VisibilityType.Show) {
				isGUI = true;
			}
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								switch (dialogType) {
									case ProgressBar:
										if (mProgressDlg != null) {
											if (visibility == Enumerators.VisibilityType.Show) {
												mProgressDlg.show();
											} else if (visibility == Enumerators.VisibilityType.Hide) {
												mProgressDlg.hide();
											}
										}
										break;
									case AlertDialog:
										if (alertDialog != null) {
											if (visibility == Enumerators.VisibilityType.Show) {
												alertDialog.show();
											} else if (visibility == Enumerators.VisibilityType.Hide) {
												alertDialog.hide();
											}
										}
										break;
									case UnKnown:
										break;
								}
							} catch (Exception e) {
								Utility.LogException(context, e);
							}
						}
					});
				}
			}
		} catch (Exception e) {
			Utility.LogException(context, e);
		}
	}

	/**
	 * @param activity     Previous context activity nextActivity Next class to be call
	 * @param nextActivity Class to be invoked
	 * @param isFinish     finish the previous activity or retain it in the activity stack
	 * @param bundle       Bundle values to be sharing with nextActivity
	 */
	public static void callNextActivity(Activity activity, Class<?> nextActivity, boolean isFinish, Bundle bundle) {
		Intent intent = new Intent(activity, nextActivity);
		// An empty bundle is not attached.
		if (bundle != null && !bundle.isEmpty()) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// Runs after startActivity, so the caller leaves the back stack only once the next screen
		// has been requested.
		if (isFinish) {
			activity.finish();
		}
	}

	/**
	 * 1. Migrating devices status code : 973
	 * 2. Closing app status code: 974
	 * show status code alert for migrating devices or closing the app in function & any background process
	 */
	public static boolean checkMigrationStatus(String responseCD, final Common common, final Context context, boolean isSilent) {
		// Returns true only for codes 973 or 974 with non-null common and context; null, empty or
		// other codes give false. Code 973 dismisses common's progress dialog and shows an alert
		// unless isSilent. Code 974 ignores isSilent: local data is deleted first, then an alert
		// whose OK closes the app without confirmation. Both use Common's own dialogs, not the
		// static ones here.
		boolean isSuccess = false;
		if (responseCD != null && !responseCD.isEmpty()) {
			try {
				if ((responseCD.equals("973") && common != null && context != null)) {
					isSuccess = true;
					if (!isSilent) {
						try {
							if (common.mProgressDlg != null) {
								common.mProgressDlg.dismiss();
							}
							common.showAlertDialog(context.getString(R.string.message_973), context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if ((responseCD.equals("974") && common != null && context != null)) {
					isSuccess = true;
					try {
						final Runnable action = new Runnable() {
							@SuppressWarnings("unused")
							@Override
							public void run() {
								closeApp(context, false);
							}
						};
						deleteUserDetailsOnDeregister(context);
						common.showAlertDialog(context.getString(R.string.message_974), context, action);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Close the activity stack in function & any background process
	 */
	public static void closeApp(final Context context, boolean isConfirmation) {
		// Starts Common.disableChannel on a new thread, finishes the Activity and its task
		// affinity, then kills the process. The kill and exit run even if the Activity steps throw
		// or the context is not an Activity.
		final Runnable runnableAction = new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Common.disableChannel();
						}
					});
					thread.start();

					if (context != null && context instanceof Activity) {
						Activity activity = (Activity) context;
						Shared.hideKeyBoard(activity);
						activity.finish();
						ActivityCompat.finishAffinity(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		};
		// The Yes button runs the shutdown; No only dismisses.
		if (isConfirmation) {
			showAlertDialog(context, context.getString(R.string.closeAppPrompt), context.getString(R.string.yes), context.getString(R.string.no), true, false, runnableAction, null);
		} else {
			runnableAction.run();
		}
	}

	/**
	 * The layout must contain pageHeading and backButton; if either is missing the exception is
	 * printed and no listener is set. The back button runs action when given, otherwise finishes
	 * the Activity.
	 */
	public static void commonActivityHeaderEvent(final Activity activity, String title, final Runnable action) {
		try {
			TextView pageHeading = activity.findViewById(R.id.pageHeading);
			pageHeading.setText(title);
			android.widget.Button backBtn = activity.findViewById(R.id.backButton);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (action != null) {
						action.run();
					} else {
						activity.finish();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show alert dialog in function & any background process
	 */
	public static void showAlertDialog(Context context, String message, @Nullable Runnable runnableYes) {
		showAlertDialog(context, message, null, null, false, false, runnableYes, null);
	}

	/**
	 * @param context      Activity context
	 * @param message      String message
	 * @param positiveText Positive button text
	 * @param negativeText Negative button text
	 * @param isNegative   To show or hide negative button
	 * @param cancelable   Able to dismiss the dialog box on the outside of the dialog box
	 * @param runnableYes  runnable for positive button
	 * @param runnableNo   runnable for negative button
	 *                     <p>
	 *                     show alert dialog in function & any background process
	 */
	public static void showAlertDialog(final Context context, final String message, @Nullable final String positiveText, @Nullable final String negativeText, final boolean isNegative, final boolean cancelable, @Nullable final Runnable runnableYes, @Nullable final Runnable runnableNo) {
		try {
			if (isGUI && context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Null labels fall back to the OK and Cancel strings.
								String yes = Utility.nullToReplaceString(positiveText, context.getString(R.string.ok));
								String no = Utility.nullToReplaceString(negativeText, context.getString(R.string.cancel));
								// Dismissing the previous alert keeps only one on screen, and a
								// fresh builder ensures a negative button from an earlier call
								// does not carry over.
								if (alertDialog != null) {
									alertDialog.dismiss();
									alertDialog = null;
								}
								if (alertDialogBuilder != null) {
									alertDialogBuilder = null;
								}
								if (alertDialogBuilder == null) {
									alertDialogBuilder = new AlertDialog.Builder(context);
								}

								alertDialogBuilder.setMessage(message);
								alertDialogBuilder.setCancelable(cancelable);
								alertDialogBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// dialogType is reset before the callback runs, so a
										// dialog opened inside the callback keeps its own type.
										dialog.cancel();
										dialogType = Enumerators.DialogType.UnKnown;
										if (runnableYes != null) {
											runnableYes.run();
										}
									}
								});
								if (isNegative) {
									alertDialogBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											dialog.cancel();
											dialogType = Enumerators.DialogType.UnKnown;
											if (runnableNo != null) {
												runnableNo.run();
											}
										}
									});
								}
								alertDialog = alertDialogBuilder.create();
								alertDialog.show();
								// The pending progress dialog is closed; dismissProgressMessage
								// sets UnKnown, so the AlertDialog type must be assigned after it.
								dismissProgressMessage(context);
								dialogType = Enumerators.DialogType.AlertDialog;
							} catch (Exception e) {
								// A failure while building leaves no dialog recorded.
								dialogType = Enumerators.DialogType.UnKnown;
							}
						}
					});
				}
			}
		} catch (Exception e) {
			dialogType = Enumerators.DialogType.UnKnown;
			Utility.LogException(context, e);
		}
	}

	/**
	 * Show progress indicator message
	 */
	public static void showProgressMessage(Context context, String message, boolean isBottomPosition) {
		showProgressMessage(context, message, null, isBottomPosition);
	}

	/**
	 * Uses no button labels and a non-cancelable dialog.
	 */
	public static void showProgressMessage(Context context, String message, @Nullable Runnable action, boolean isBottomPosition) {
		showProgressMessage(context, message, null, null, false, action, null, isBottomPosition);
	}

	/**
	 * @param context                 Activity context
	 * @param message                 String message
	 * @param actionCancelButtonName  Cancel button text
	 * @param actionPositiveButtonNam Hide button text
	 * @param cancelable              Able to dismiss the dialog box on the outside of the dialog box
	 * @param cancelAction            runnable for cancel button
	 * @param actionPositiveButton    runnable for Hide button
	 *                                <p>
	 *                                show alert dialog in function & any background process
	 *                                show progress indicator
	 */
	public static void showProgressMessage(final Context context, final String message, @Nullable final String actionCancelButtonName, @Nullable final String actionPositiveButtonNam, final boolean cancelable, @Nullable final Runnable cancelAction, @Nullable final Runnable actionPositiveButton, final boolean isBottomPosition) {
		try {
			if (isGUI && context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Any earlier progress dialog is dismissed and replaced.
								if (mProgressDlg != null) {
									mProgressDlg.dismiss();
									mProgressDlg = null;
								}
								if (mProgressDlg == null) {
									mProgressDlg = new ProgressDialog(context);
								}
								mProgressDlg.setCancelable(cancelable);
								mProgressDlg.setMessage(message);
								String hideButton = actionPositiveButtonNam;
								// By default the hide button runs the caller's
								// actionPositiveButton.
								progressCancelAction = actionPositiveButton;
								// The cancel label is placed on BUTTON_POSITIVE and added only
								// when non-empty.
								if (!Utility.nullToReplaceString(actionCancelButtonName).isEmpty()) {
									mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, actionCancelButtonName, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (cancelAction != null) {
												cancelAction.run();
											}
										}
									});
								}
								// In dev mode a hide button always appears, labelled with the hide
								// string when no name is given, and its action is replaced with
								// dismissing the dialog.
								if (Constants.IS_DEV_MODE) {
									hideButton = Utility.nullToReplaceString(actionPositiveButtonNam, context.getString(R.string.hide));
									progressCancelAction = new Runnable() {
										@Override
										public void run() {
											mProgressDlg.dismiss();
										}
									};
								}
								// The negative button is added only when a label exists.
								if (!Utility.nullToReplaceString(hideButton).isEmpty()) {
									mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, hideButton, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (progressCancelAction != null) {
												progressCancelAction.run();
											}
										}
									});
								}
								mProgressDlg.show();
								// Showing progress closes any alert, the reverse of what
								// showAlertDialog does.
								if (alertDialog != null) {
									alertDialog.dismiss();
									alertDialog = null;
								}
								// An empty message makes the window background transparent, so
								// only the spinner shows; a null message throws here and is
								// logged.
								if (message.isEmpty()) {
									mProgressDlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								}
								if (isBottomPosition) {
									// Anchors the dialog at the bottom centre instead of the
									// default centred position.
									mProgressDlg.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
								}
								dialogType = Enumerators.DialogType.ProgressBar;
							} catch (Exception e) {
								Utility.LogException(context, e);
								dialogType = Enumerators.DialogType.UnKnown;
							}
						}
					});
				}
			}
		} catch (Exception e) {
			dialogType = Enumerators.DialogType.UnKnown;
			Utility.LogException(context, e);
		}
	}
}
