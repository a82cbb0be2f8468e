package com.talrerel.osmose.core.model.enums.cart;

/**
 * Fields of the form filled before the cart or a quote is sent.
 */
public enum SenderFormField {
  NAME,
  EMAIL,
  PHONE,
  STORE,
  MESSAGE
}
