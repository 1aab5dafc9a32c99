/*
 * Checked exception whose message is the fixed template with the page name or code put in place of
 * %s.
 */
package com.ixrenix.apaas.engine.bizuiengine.exception;

public class PageNotFoundException extends Exception {

     static String templete = "没有找到名字或code为%s的表单";
     public PageNotFoundException(String pageNameOrPageCode) {
         super(String.format(templete,pageNameOrPageCode));
     }

}
