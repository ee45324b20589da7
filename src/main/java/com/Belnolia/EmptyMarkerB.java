/*
 * Declares an empty public class with no fields or methods.
 */
package com.Belnolia;

public class EmptyMarkerB
{
}
