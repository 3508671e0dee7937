/*
 * Declares an empty public class that holds no fields or methods yet.
 */
package com.lorriren.asi.event;

public class EventBuilder {
}
