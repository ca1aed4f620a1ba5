/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.airbnb.lottie.utils;

public final class c {}
