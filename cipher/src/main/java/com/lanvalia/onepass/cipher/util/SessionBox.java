/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvalia.onepass.cipher.util;

public class SessionBox {
}
