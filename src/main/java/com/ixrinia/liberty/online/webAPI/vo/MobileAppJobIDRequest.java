/*
 * Request body that adds only a JobID to MobileAppBaseRequest, so unlike most requests here it
 * carries no AppRegistrationID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class MobileAppJobIDRequest extends MobileAppBaseRequest
{
    @Expose
    private long JobID;

    public long getJobID()
    {
        return JobID;
    }

    public void setJobID(long jobID)
    {
        this.JobID = jobID;
    }

}
