/*
 * Pairs an OkHttp response body with an FAQ request.
 */
package com.ixrinia.liberty.online.appDTO;

import okhttp3.ResponseBody;

public class FaqDTO {
   public ResponseBody responseBody;

    public FAQRequestVO faqRequestVO;
}
