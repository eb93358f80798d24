/*
 * Declares an empty class with no fields or methods.
 */
package com.service;

public class LocationService {
}
