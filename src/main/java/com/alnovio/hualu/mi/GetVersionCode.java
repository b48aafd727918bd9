/*
 * Prints a fixed version string to standard output when run as a program.
 */
package com.alnovio.hualu.mi;

public class GetVersionCode {
    public static void main(String[] args) {
        String versionCode = "1.0.20";
        System.out.println(versionCode);
    }
}
