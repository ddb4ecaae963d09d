/*
 * Single-method callback contract whose urlClose returns a boolean; WebActionInterface extends it.
 */
package com.weldeno.moduel.web;

public interface UrlCloseAction
{
    boolean urlClose();
}
