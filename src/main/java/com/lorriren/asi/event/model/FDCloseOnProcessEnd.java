/*
 * Declares an abstract OSModel subclass that adds no members, so every buildEdge method it
 * inherits stays abstract.
 */
package com.lorriren.asi.event.model;

public abstract class FDCloseOnProcessEnd extends OSModel {

}
