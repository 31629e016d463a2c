package com.gartenix.liberty.online.Utils;

/**
 * Encryption of the customer fields at rest: the same cipher as the app's own
 * com.ixrinia.liberty.online.common.Encryption (null and empty pass through; a value that does not
 * decrypt gives null).
 */
public class Encryption extends com.ixrinia.liberty.online.common.Encryption {
}
