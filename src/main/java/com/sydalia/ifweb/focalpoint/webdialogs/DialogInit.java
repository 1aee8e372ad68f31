/*
 * Declares an empty final class with no fields or methods.
 */
package com.sydalia.ifweb.focalpoint.webdialogs;

public final class DialogInit {
}
