/*
 * Holds the five udf values, named like PayUResponse's udf fields.
 */
package com.gartenix.liberty.online.DataContract;

public class PayUUDFParams {
    public String udf1;
    public String udf2;
    public String udf3;
    public String udf4;
    public String udf5;
}
