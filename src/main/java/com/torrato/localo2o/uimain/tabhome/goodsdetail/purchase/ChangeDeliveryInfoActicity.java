/*
 * Declares an empty public class with no fields or methods.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase;

public class ChangeDeliveryInfoActicity {
}
