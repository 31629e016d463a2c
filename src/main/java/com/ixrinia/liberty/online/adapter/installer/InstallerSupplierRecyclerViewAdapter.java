/*
 * Shows installer accounts as list rows, each with a supplier name, an expired label and an
 * overflow menu that either makes the account the default or removes it. Choosing default goes
 * through markAsDefault. For an account flagged expired, it first runs an online status check that
 * returns through getAppStatusCallback. Otherwise, or once the account proves active,
 * updateDefaultAccount records the choice, reloads the user info and opens the installer
 * dashboard, sometimes after a launch status check. mSelectedInstaller carries the chosen account
 * across the asynchronous check, so a second selection made before the callback returns replaces
 * it. Removal asks for confirmation and then sends a deregistration request.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

public class InstallerSupplierRecyclerViewAdapter extends RecyclerView.Adapter<InstallerSupplierRecyclerViewAdapter.InstallerAppDTOViewHolder> {

    /**
     * May be null; getItemCount and onBindViewHolder then treat the list as empty.
     */
    private final List<InstallerAppDTO> installerAppDTOList;
    final Activity context;
    /**
     * Written by markAsDefault before any status check and read back by getAppStatusCallback,
     * since the callback receives only a Boolean and not the account.
     */
    private InstallerAppDTO mSelectedInstaller;
    /**
     * The Boolean has three outcomes: true continues to updateDefaultAccount, false shows the
     * expired-account alert, and null (status unknown) shows the try-again alert.
     */
    private final IAnonymousCallback<Void, Boolean> getAppStatusCallback = new IAnonymousCallback<Void, Boolean>() {
        @Override
        public Void execute(Boolean isAccountActive) {

            if (isAccountActive != null) {
                if (isAccountActive) {
                    updateDefaultAccount(mSelectedInstaller);
                } else {
                    Shared.showAlertDialog(context, context.getString(R.string.action_acc_expired));
                }
            } else
                Shared.showAlertDialog(context, context.getString(R.string.error_try_again));
            return null;
        }
    };

    public InstallerSupplierRecyclerViewAdapter(Activity activity, List<InstallerAppDTO> installerAppDTOList) {
        this.context = activity;
        this.installerAppDTOList = installerAppDTOList;
    }

    /**
     * Shows the progress message before branching, so each path that ends the flow is responsible
     * for dismissing it.
     */
    final void markAsDefault(final InstallerAppDTO installerAppDTO) {

        Shared.showProgressMessage(context, context.getString((R.string.progress_processing)));
        mSelectedInstaller = installerAppDTO;
        // This is the locally stored flag; the live check may still find the account active and
        // let it become the default.
        if (mSelectedInstaller.isAccountExpired) {
            if (Utils.isNetworkAvailable(context)) {
                //Check account status
                AppController.CheckInstallerAccountExpiredStatus(installerAppDTO, context, getAppStatusCallback);
            } else {
                // Offline, an expired account cannot be rechecked, so the flow stops here with the
                // expired error.
                Shared.dismissProgressMessage(context);
                Shared.showAlertDialog(context, context.getString(R.string.error_acc_expired));
            }
        } else {
            updateDefaultAccount(installerAppDTO);
        }
    }

    /**
     * Deregistration needs only the registration id and phone number; the request is handed to
     * AppController.DeRegisterInstaller and nothing in this adapter changes.
     */
    final void removeInstallerAccount(final InstallerAppDTO installerAppDTO) {
        MobileAppRequest mobileAppRequest = new MobileAppRequest();
        mobileAppRequest.setAppRegistrationID(installerAppDTO.appRegistrationId);
        mobileAppRequest.setPhoneNo(installerAppDTO.phoneNo);
        AppController.DeRegisterInstaller(context, mobileAppRequest);
    }

    /**
     * A null account does nothing. Otherwise every branch ends by starting
     * InstallerDashboardActivity.
     */
    private void updateDefaultAccount(final InstallerAppDTO installerAppDTO) {

        if (installerAppDTO != null) {
            // The order matters: the app info is updated first and the cached user info cleared,
            // so getLoggedInUserInfo reads the user only after the new default has been stored.
            AppController.UpdateAppInfo(Enums.AppUserType.Installer, installerAppDTO.appRegistrationId);
            BaseSessionActivity.clearLoggedInUserInfo(true);
            AppUserDTO userDTO = BaseSessionActivity.getLoggedInUserInfo();
            if (userDTO != null) {
                InstallerAppDTO defaultInstaller = userDTO.getDefaultInstallerSession();
                // The launch status check is skipped when there is no default session, when it
                // already ran today, or when there is no network; the dashboard then opens at
                // once.
                if (defaultInstaller == null || defaultInstaller.isStatusCheckedToday() || !Utils.isNetworkAvailable(context)) {
                    Shared.dismissProgressMessage(context);
                    context.startActivity(new Intent(context, InstallerDashboardActivity.class));
                } else {
                    // The dashboard opens whatever the status result is. The progress message is
                    // dismissed before it opens.
                    APIClientWorker.checkAppStatusAtLaunch(context, defaultInstaller.appRegistrationId, defaultInstaller.phoneNo, null, new IAnonymousCallback<Void, AppStatusCallback>() {
                        @Override
                        public Void execute(AppStatusCallback parameter) {
                            Shared.dismissProgressMessage(context);
                            context.startActivity(new Intent(context, InstallerDashboardActivity.class));
                            return null;
                        }
                    });
                }
            } else {
                context.startActivity(new Intent(context, InstallerDashboardActivity.class));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (installerAppDTOList == null) ? 0 : installerAppDTOList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InstallerAppDTOViewHolder holder, int position) {
        if (installerAppDTOList != null) {
            // Captured so that the click listeners created below act on this row's account.
            InstallerAppDTO data = installerAppDTOList.get(position);
            holder.supplierName.setText(data.supplierName);
            // Both branches set the visibility because a recycled holder may still show the label
            // from an earlier expired row.
            if (data.isAccountExpired) {
                holder.accountStatusLabel.setVisibility(View.VISIBLE);
                holder.accountStatusLabel.setText(context.getString(R.string.label_account_expired));
            } else {
                holder.accountStatusLabel.setVisibility(View.GONE);
            }

            holder.menuImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each tap. Default accounts get their own menu
                    // resource, so the set of actions depends on isDefault.
                    PopupMenu popup = new PopupMenu(context, holder.menuImage);
                    if (data.isDefault)
                        popup.inflate(R.menu.menu_overflow_installer_default_account);
                    else
                        popup.inflate(R.menu.menu_overflow_installer_account);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            if (item.getItemId() == R.id.default_installer_session) {

                                markAsDefault(data);

                            } else if (item.getItemId() == R.id.remove_installer_account) {

                                Shared.showAlertDialog(context, context.getString(R.string.remove_account_confirmation), context.getString(R.string.yes), context.getString(R.string.cancel), true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        removeInstallerAccount(data);
                                    }
                                }, null);

                            }
                            // Returning false reports the menu click as not consumed, even after
                            // it has been handled.
                            return false;
                        }
                    });
                    popup.show();

                    // Reflection reaches PopupMenu's private helper, then that helper's own mPopup
                    // field, and reads the popup width. It sets a horizontal offset of minus that
                    // width and shows the popup again, shifting it left by its own width: a popup
                    // 300 px wide gets an offset of -300. Any failure, such as a renamed field, is
                    // caught and printed, and the popup stays where popup.show() placed it.
                    try {
                        Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
                        mPopup.setAccessible(true);
                        Object menuPopupHelper = mPopup.get(popup);
                        Class<?> classPopupHelper = Objects.requireNonNull(menuPopupHelper).getClass();
                        Field mPopup2 = classPopupHelper.getDeclaredField("mPopup");
                        mPopup2.setAccessible(true);
                        Object menuPopupHelper2 = mPopup2.get(menuPopupHelper);
                        Class<?> classPopupHelper2 = Objects.requireNonNull(menuPopupHelper2).getClass();
                        Method getWidthMenu = classPopupHelper2.getDeclaredMethod("getWidth");
                        int popupWidth = (int) Objects.requireNonNull(getWidthMenu.invoke(menuPopupHelper2));
                        Method setHorizontalOffset = classPopupHelper2.getDeclaredMethod("setHorizontalOffset", Integer.TYPE);
                        setHorizontalOffset.invoke(menuPopupHelper2, -popupWidth);
                        Method show = classPopupHelper2.getDeclaredMethod("show");
                        show.invoke(menuPopupHelper2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Default rows get the grey overlay background.
            if (installerAppDTOList.get(position).isDefault) {
                holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_overlay));
            }
        }
    }

    @NonNull
    @Override
    public InstallerAppDTOViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false attaches the row to the parent only for layout parameters; RecyclerView
        // adds it to the list itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_installer_supplier_layout, parent, false);
        return new InstallerAppDTOViewHolder(v);
    }

    /**
     * Looks up the four row views once per holder, so binding does not repeat findViewById.
     */
    static class InstallerAppDTOViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout cardView;
        final TextView supplierName;
        final ImageView menuImage;
        final TextView accountStatusLabel;

        InstallerAppDTOViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view_fuel);
            supplierName = itemView.findViewById(R.id.text_view_supplier_name);
            menuImage = itemView.findViewById(R.id.image_view_menu);
            accountStatusLabel = itemView.findViewById(R.id.label_account_status);
        }
    }
}
