package com.fentalor.stock.utils;

/**
 * The app module's service, registered in SingleManager at start.
 */
public class AppSingleService {
}
