package com.calvilix.express.bean;

/**
 * A phone contact read from the address book. The caller only creates it.
 */
public class ManInfo {

}
