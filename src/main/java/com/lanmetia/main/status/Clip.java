/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.lanmetia.main.status;

public class Clip {
}
