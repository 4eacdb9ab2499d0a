/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.prinevex.device;

public class gps {

}
