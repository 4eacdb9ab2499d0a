/*
 * Holds one public static, non-final string field set to saveUser.
 */
package com.prinevex.common;

public class Tools {
	
	public static String SAVEUSER = "saveUser";
}
