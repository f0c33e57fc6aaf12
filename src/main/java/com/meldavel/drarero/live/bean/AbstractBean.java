/*
 * Empty base class with no fields or methods.
 */
package com.meldavel.drarero.live.bean;

@SuppressWarnings("unused")
public class AbstractBean {

}
