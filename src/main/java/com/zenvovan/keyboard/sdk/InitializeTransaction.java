/*
 * Single-method interface that receives a KeyboardSDK instance through init.
 */
package com.zenvovan.keyboard.sdk;

public interface InitializeTransaction {

  void init(KeyboardSDK sdk);
}
