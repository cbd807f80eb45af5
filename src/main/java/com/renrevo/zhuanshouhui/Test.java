/*
 * Holds one public static mutable string named url, which starts out empty.
 */
package com.renrevo.zhuanshouhui;

public class Test {
	 public static String url ="";

}
