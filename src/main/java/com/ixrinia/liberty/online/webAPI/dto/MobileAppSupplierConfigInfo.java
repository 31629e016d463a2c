/*
 * Supplier settings for the mobile app: a wait period for NoWan reinstallation and two permission
 * flags.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class MobileAppSupplierConfigInfo {
	public int NoWanReInstallationWaitPeriod;
	public boolean IsAllowedSwitchAntenna;
	public boolean IsAllowedForceNoWanInstallation;
	

	
	public int getNoWanReInstallationWaitPeriod() {
		return NoWanReInstallationWaitPeriod;
	}

	public void setAllowedForceNoWanInstallation(boolean isAllowedForceNoWanInstallation) {
		this.IsAllowedForceNoWanInstallation = isAllowedForceNoWanInstallation;
	}

	public void setAllowedSwitchAntenna(boolean isAllowedSwitchAntenna) {
		this.IsAllowedSwitchAntenna = isAllowedSwitchAntenna;
	}

	public void setNoWanReInstallationWaitPeriod(int noWanReInstallationWaitPeriod) {
		this.NoWanReInstallationWaitPeriod = noWanReInstallationWaitPeriod;
	}

}
