/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvirex.base;

public class NewClass {

}
