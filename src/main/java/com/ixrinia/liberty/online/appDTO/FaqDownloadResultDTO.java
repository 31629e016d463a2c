/*
 * Holds a downloaded file and a nullable Boolean success flag.
 */
package com.ixrinia.liberty.online.appDTO;

import java.io.File;

public class FaqDownloadResultDTO{
    public File downloadedFile;

    public Boolean isSuccess;

}
