/*
 * Declares an empty class with no fields or methods.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm;

public class CommDataItemHelper {

}
