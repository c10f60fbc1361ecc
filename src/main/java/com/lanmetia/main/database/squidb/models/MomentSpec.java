/*
 * Declares an empty class with no fields, methods or state.
 */
package com.lanmetia.main.database.squidb.models;

public class MomentSpec {
}
