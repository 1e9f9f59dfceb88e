// Part of the small working replacement for the image chooser library: the type of a pick of
// several pictures, which the listener declares; this replacement always hands on one picture.
package com.kbeanie.imagechooser.api;

/**
 * Empty here, unlike the library's class, which carries the list of chosen images.
 */
public class ChosenImages {
}
